/*
 * Renders each Operation of the backing list as a history row: getView reuses the recycled row
 * when the list passes one and otherwise inflates the history-entry layout, then writes the
 * operation's date through DateFormatter and its amount followed by a currency label from string
 * resources.
 */
package galvitra.app.homeAccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import galvitra.app.R;
import galvitra.app.model.DateFormatter;
import galvitra.app.model.Operation;

import java.util.ArrayList;

public class HistoryAdapter extends ArrayAdapter<Operation> {
    private final Context context;
    private ArrayList<Operation> items;

    public HistoryAdapter(Context context, int layoutResourceId, ArrayList<Operation> items) {
        super(context, layoutResourceId, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_historyentry, parent, false);
        }

        TextView txDate = (TextView) v.findViewById(R.id.historyOperationDate);
        TextView txAmount = (TextView) v.findViewById(R.id.historyOperationAmount);

        // The amount is joined to the label with a single space and no number formatting, so an
        // amount of 1200 gives "1200 " followed by the label text.
        String amount = items.get(position).getAmount() + " " + context.getString(R.string.DZD);

        txDate.setText(DateFormatter.formatDate(context, items.get(position).getOperationDate()));
        txAmount.setText(amount);

        return v;
    }
}
