/*
 * Lets the user choose a date range and fetch an account statement for it. showScreen switches
 * between three layouts (date picker, loading and content) so that at most one is visible. The
 * range defaults to one month ago through now, and the button refuses a start after the end;
 * otherwise requestStatement sends the request and shows loading. The first onResult reply goes to
 * a LoginSigner with "STATEMENT", and later replies are parsed on the main thread by
 * showStatement, which fills the header, the range and the transaction list.
 */
package galvitra.app.homeAccount;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import galvitra.app.AppUtils;
import galvitra.app.R;
import galvitra.app.model.AccountBalance;
import galvitra.app.model.DateFormatter;
import galvitra.app.model.NonScrollableListView;
import galvitra.app.network.HttpLoginClient;
import galvitra.app.network.LoginSigner;
import galvitra.app.network.RequestSession;
import galvitra.app.network.ResponseListener;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatementFragment extends Fragment implements ResponseListener {

    /**
     * Set in onViewCreated before bindViews, which needs it to format dates and open the pickers.
     */
    private Context context;
    private LinearLayout datePickerLayout;
    private LinearLayout loadingLayout;
    private LinearLayout contentLayout;
    private TextView dateFromText;
    private TextView dateToText;

    private TextView accountNumberText;
    private TextView ownerNameText;
    private TextView balanceText;
    private TextView dateRangeText;

    /**
     * Both calendars are changed in place by the pickers and passed as they are to the statement
     * request.
     */
    private Calendar dateFrom;
    private Calendar dateTo;
    private String accountNumber;
    private String accountOwnerName;
    private NonScrollableListView statementList;

    private JSONObject sessionTokens;

    /**
     * True from sending the request until the first reply, which is routed to the signer instead
     * of being parsed.
     */
    private boolean pending = false;
    private RequestSession session;

    private void showStatement(JSONObject getStatementResponse) {
        // The content layout is shown before parsing, so the header and range appear even if the
        // transaction list fails.
        showScreen("statementContent");
        // Header
        String accountNumberTxt = getString(R.string.account) + " " + accountNumber;
        accountNumberText.setText(accountNumberTxt);
        ownerNameText.setText(accountOwnerName);

        String dateRange = getString(R.string.from) + " " + DateFormatter.formatDate(context, dateFrom).toUpperCase() + " " + getString(R.string.to) + " " + DateFormatter.formatDate(context, dateTo).toUpperCase();
        dateRangeText.setText(dateRange);

        try {
            // A missing "transactions" array throws, and the error dialog is shown.
            JSONArray stmtEntries = getStatementResponse.getJSONArray("transactions");
            ArrayList<AccountBalance> statementEntries = new ArrayList<>();

            for (int i = 0; i < stmtEntries.length(); i++) {
                JSONObject accountEntry = stmtEntries.getJSONObject(i);

                // txDebit, txCredit and txFees must all be numbers. One bad entry aborts the whole
                // list and shows the error dialog.
                statementEntries.add(new AccountBalance(accountEntry.getString("txDate"), accountEntry.getString("txNature"),
                        accountEntry.getDouble("txDebit"), accountEntry.getDouble("txCredit"),
                        accountEntry.getDouble("txFees")));
            }

            // Get latest balance; an empty range has none, and only the empty list is shown.
            if (stmtEntries.length() > 0) {
                // Uses txBalance of the last array element, so three entries read index 2. A
                // missing txBalance there throws before the adapter is set, so no list is shown.
                String balance = AppUtils.formatAmount(stmtEntries.getJSONObject(stmtEntries.length() - 1).getDouble("txBalance"));
                balanceText.setText(balance);
            }

            // Fill up account statement list
            StatementAdapter statementAdapter = new StatementAdapter(context, R.layout.list_statemententry, statementEntries);
            // The adapter gets the entries in the order the response gave them.
            statementList.setAdapter(statementAdapter);
        } catch (Exception e) {
            AppUtils.logException(e);
            session.showError("eccpRequestError", e.getMessage());
        }
    }

    private void bindViews(View rootView) {
        datePickerLayout = rootView.findViewById(R.id.statementDatePicker);
        loadingLayout = rootView.findViewById(R.id.statementLoadingScreen);
        contentLayout = rootView.findViewById(R.id.statementContentScreen);

        dateFromText = rootView.findViewById(R.id.statementDateFrom);
        dateToText = rootView.findViewById(R.id.statementDateTo);
        Button getStatementCta = rootView.findViewById(R.id.getStatementCTA);

        dateFromText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current start date; Calendar and DatePicker both count
                // months from zero, so the month passes through unchanged.
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Only the year, month and day change, while the time of day from creation
                        // stays. That keeps a same-day range valid, because dateFrom was created
                        // slightly earlier than dateTo.
                        dateFrom.set(Calendar.YEAR, year);
                        dateFrom.set(Calendar.MONTH, month);
                        dateFrom.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        String dateFromText = getString(R.string.statementDateFrom) + " : " + DateFormatter.formatDate(context, dateFrom);
                        // The qualified name is needed because the local string shadows the field
                        // of the same name.
                        StatementFragment.this.dateFromText.setText(dateFromText);
                    }
                }, dateFrom.get(Calendar.YEAR), dateFrom.get(Calendar.MONTH), dateFrom.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        dateToText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Same as the start picker; the time of day set when dateTo was created is
                        // kept.
                        dateTo.set(Calendar.YEAR, year);
                        dateTo.set(Calendar.MONTH, month);
                        dateTo.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        String dateToText = getString(R.string.statementDateTo) + " : " + DateFormatter.formatDate(context, dateTo);
                        StatementFragment.this.dateToText.setText(dateToText);
                    }
                }, dateTo.get(Calendar.YEAR), dateTo.get(Calendar.MONTH), dateTo.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Initial labels show the default range before any picker is used.
        String dateFromTxt = getString(R.string.statementDateFrom) + " : " + DateFormatter.formatDate(context, dateFrom);
        String dateToTxt = getString(R.string.statementDateTo) + " : " + DateFormatter.formatDate(context, dateTo);
        dateFromText.setText(dateFromTxt);
        dateToText.setText(dateToTxt);

        getStatementCta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a start strictly after the end is refused; equal instants pass through to
                // the request.
                if (dateFrom.compareTo(dateTo) > 0) {
                    Toast.makeText(context, getString(R.string.warningEndDatePastStartDate), Toast.LENGTH_LONG).show();
                    return;
                }

                requestStatement();
            }
        });

        accountNumberText = rootView.findViewById(R.id.headerAccountNumber);
        ownerNameText = rootView.findViewById(R.id.headerAccountOwnerName);
        balanceText = rootView.findViewById(R.id.mainBalance);

        dateRangeText = rootView.findViewById(R.id.statementDateRange);
        statementList = rootView.findViewById(R.id.statementList);
    }

    private void showScreen(String screenName) {
        // Every layout is hidden first so that at most one is left visible.
        datePickerLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);

        LinearLayout layoutToDisplay;
        switch (screenName) {
            case "loading":
                layoutToDisplay = loadingLayout;
                break;
            case "statementContent":
                layoutToDisplay = contentLayout;
                break;
            case "datePicker":
                layoutToDisplay = datePickerLayout;
                break;

            // Shouldn't happen
            default:
                // An unknown name returns here, leaving all three layouts hidden.
                return;
        }

        layoutToDisplay.setVisibility(View.VISIBLE);
    }

    private void requestStatement() {
        AppUtils.showInterstitialAd(context);
        AppUtils.logFirebaseEvent(context, "GetStatement", accountNumber);

        /* Request CCP statement */
        pending = true;
        session = new RequestSession(getActivity());
        HttpLoginClient httpLoginClient = new HttpLoginClient(this);
        httpLoginClient.setup(context, session);
        httpLoginClient.sendStatementRequest(sessionTokens, dateFrom, dateTo);
        // The loading screen is shown after the request is handed off, and showStatement later
        // replaces it with the content.
        showScreen("loading");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.act_homeaccount_statement, container, false);
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        final Bundle arguments = getArguments();
        try {
            accountNumber = arguments.getString("CCPAccountNumber");
            accountOwnerName = arguments.getString("CCPAccountOwnerName");
            // A missing or malformed argument is only logged, so the fields it would set stay
            // null.
            sessionTokens = new JSONObject(arguments.getString("sessionsTokens"));
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        context = getContext();

        dateFrom = Calendar.getInstance();
        // Calendar.add clamps the day when the earlier month is shorter, so 31 March becomes the
        // last day of February.
        dateFrom.add(Calendar.MONTH, -1);
        dateTo = Calendar.getInstance();

        // bindViews formats both dates, so the calendars must exist before it runs.
        bindViews(rootView);
        showScreen("datePicker");
    }

    @Override
    public void onResult(String response) {
        // The first reply feeds the signing step, which reports back to this same listener. Every
        // later reply is treated as the statement response.
        if (pending) {
            pending = false;
            // First reply: hand it to the signer for the STATEMENT request
            LoginSigner loginRequest = new LoginSigner(getContext(), this);
            loginRequest.setSession(session);
            loginRequest.sendRequest(accountNumber, "STATEMENT", response);
        } else {
            // Posted to the main looper because showStatement changes views; if the fragment has
            // no activity by then, the reply is only logged.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (getActivity() != null) {
                            showStatement(new JSONObject(response));
                        } else {
                            AppUtils.logDebug("L'utilisateur a changé d'activité sans attendre la réponse");
                        }
                    } catch (Exception e) {
                        AppUtils.logException(e);
                        session.showError("eccpRequestError", e.getMessage());
                    }
                }
            });
        }
    }
}
