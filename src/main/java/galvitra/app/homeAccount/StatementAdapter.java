/*
 * Renders each AccountBalance of the backing list as a statement row of four text fields. getView
 * reuses or inflates the row, then fills the fields from the item at the given position,
 * formatting amounts through AppUtils.formatAmount and appending label strings from resources.
 */
package galvitra.app.homeAccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import galvitra.app.R;
import galvitra.app.AppUtils;
import galvitra.app.model.AccountBalance;
import galvitra.app.model.DateFormatter;

import java.util.ArrayList;

public class StatementAdapter extends ArrayAdapter<AccountBalance> {
    private final Context context;
    private ArrayList<AccountBalance> items;

    public StatementAdapter(Context context, int layoutResourceId, ArrayList<AccountBalance> items) {
        super(context, layoutResourceId, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_statemententry, parent, false);
        }

        AccountBalance accountBalance = items.get(position);

        TextView txNature = (TextView) v.findViewById(R.id.txNature);
        TextView txDate = (TextView) v.findViewById(R.id.txDate);
        TextView txAmount = (TextView) v.findViewById(R.id.txAmount);
        TextView txFees = (TextView) v.findViewById(R.id.txFees);

        String txDateString = DateFormatter.formatDate(context, accountBalance.getAccountNumber());

        // Only one of debit or credit is shown: when the debit formats to exactly "0" the credit
        // is used instead, so a row whose debit renders "0" and whose credit is 2500 shows the
        // formatted 2500; any other debit wins even if a credit is also set.
        double dAmount;
        if (AppUtils.formatAmount(accountBalance.getDebit()).equals("0"))
            dAmount = accountBalance.getCredit();
        else
            dAmount = accountBalance.getDebit();
        String txAmountString = AppUtils.formatAmount(dAmount) + " " + context.getString(R.string.DASmall);
        // Each amount and its suffix label are separated by one space.
        String txFeesString = AppUtils.formatAmount(accountBalance.getBalance()) + " " + context.getString(R.string.balanceDetailFees);

        txNature.setText(accountBalance.getOwnerName());
        txDate.setText(txDateString);
        txAmount.setText(txAmountString);
        txFees.setText(txFeesString);

        return v;
    }

}
