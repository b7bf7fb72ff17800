/*
 * Shows an account's current balance with its latest transaction and a chart of past balances. On
 * view creation it reads the account and session tokens from the fragment arguments, binds views
 * with the loading screen shown, and starts a balance request. The first reply to onResult is
 * handed to a LoginSigner with "BALANCE", and later replies are parsed on the main thread by
 * showBalance. showBalance fills the screen, saves the new balance to the local database and
 * charts every stored balance for the account. The pending flag is the only thing that tells the
 * two kinds of reply apart.
 */
package galvitra.app.homeAccount;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import galvitra.app.AppUtils;
import galvitra.app.R;
import galvitra.app.model.DateFormatter;
import galvitra.app.model.Operation;
import galvitra.app.model.OperationsDatabase;
import galvitra.app.network.HttpLoginClient;
import galvitra.app.network.LoginSigner;
import galvitra.app.network.RequestSession;
import galvitra.app.network.ResponseListener;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

import org.json.JSONObject;

public class BalanceFragment extends Fragment implements ResponseListener {

    /**
     * Set in requestBalance and used afterwards by drawChart and by the Handler in onResult, so
     * requestBalance must run before either.
     */
    private Context context;
    private LinearLayout loadingLayout;
    private LinearLayout contentLayout;
    private TextView accountNumberText;
    private TextView ownerNameText;
    private TextView balanceText;
    private TextView extractionDateText;
    private LineChart chart;
    private TextView chartUnavailableText;

    private TextView operationText;
    private TextView amountText;
    private TextView fromAccountText;
    private TextView feesText;

    private String accountNumber;
    private String accountOwnerName;

    private JSONObject sessionTokens;

    /**
     * True from sending the request until the first reply, which onResult then routes to the
     * signer instead of parsing it.
     */
    private boolean pending = false;
    /**
     * A new session is created for each request, and error dialogs from parsing are shown through
     * it.
     */
    private RequestSession session;

    /**
     * Builds one entry per operation in list order with x starting at 1, and keeps a parallel list
     * of dates at index x-1 for BalanceChartMarker.
     */
    private void drawChart(ArrayList<Operation> operations) {
        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        int i = 1;
        for (Operation op : operations) {
            entries.add(new Entry(i, (float) op.getAmount()));
            labels.add(op.getOperationDate());
            i++;
        }

        // Fewer than three values: no chart is drawn
        if (i <= 3) {
            // i ends one past the number of operations, so two operations leave i at 3 and swap
            // the chart for the unavailable text.
            chart.setVisibility(View.GONE);
            chartUnavailableText.setVisibility(View.VISIBLE);
            return;
        }

        // The data set label never shows, because the legend is disabled further down.
        LineDataSet dataSet = new LineDataSet(entries,"Evolution solde");
        dataSet.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        dataSet.setLineWidth(3f);
        dataSet.setDrawValues(false);
        dataSet.setCircleColor(getResources().getColor(R.color.colorPrimaryDark));
        dataSet.setCircleHoleColor(Color.WHITE);
        dataSet.setCircleRadius(4f);
        dataSet.setCircleHoleRadius(2f);
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        XAxis xAxis = chart.getXAxis();
        YAxis rightYAxis = chart.getAxisRight();
        YAxis leftYAxis = chart.getAxisLeft();

        xAxis.setEnabled(false);
        // The axis is hidden, but a granularity of 1 keeps its steps on the whole-number entry
        // positions.
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);

        rightYAxis.setEnabled(false);
        leftYAxis.setEnabled(false);
        chart.setScaleEnabled(false);

        chart.getLegend().setEnabled(false);
        chart.getDescription().setEnabled(false);

        // The marker gets the same labels list built above, so its order must stay aligned with
        // the entries.
        BalanceChartMarker marker = new BalanceChartMarker(context, R.layout.chart_datechip, labels);
        chart.setMarker(marker);

        LineData data = new LineData(dataSet);
        chart.setData(data);
        // Forces a redraw so the newly set data appears straight away.
        chart.invalidate();
    }

    /**
     * Any missing or malformed key throws, and the error dialog shows. The loading screen is
     * swapped out before the fields are read, so a failure part-way leaves the content screen
     * partly filled and the balance neither stored nor charted.
     */
    private void showBalance(JSONObject getBalanceResponse) {
        try {
            // The transaction detail arrives as a JSON string inside the response and is parsed
            // separately here.
            JSONObject balance = new JSONObject(getBalanceResponse.getString("balanceDetails"));

            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);

            // Header
            String accountNumberTxt = getString(R.string.account) + " " + accountNumber;
            accountNumberText.setText(accountNumberTxt);
            ownerNameText.setText(accountOwnerName);

            String newBalance = AppUtils.formatAmount(getBalanceResponse.getDouble("newBalance"));
            String extractionDate = getString(R.string.extractionDate) + " " + DateFormatter.formatDate(context, getBalanceResponse.getString("extractionDate"));

            balanceText.setText(newBalance);
            extractionDateText.setText(extractionDate);

            // The credit is formatted only to test for zero. When it comes out as exactly "0", the
            // debit is shown instead, so credit 0 with debit 1500 displays 1500.
            String amount = AppUtils.formatAmount(balance.getDouble("transactionCredit"));

            double transactionAmount;
            if (amount.equals("0")) {
                transactionAmount = balance.getDouble("transactionDebit");
            } else {
                transactionAmount = balance.getDouble("transactionCredit");
            }

            // The chosen amount is formatted again and the currency suffix is appended.
            amount = AppUtils.formatAmount(transactionAmount);
            amount += " " + getString(R.string.DASmall);

            String fromAccount = getString(R.string.account) + " " + balance.getString("fromAccount");
            String fees = AppUtils.formatAmount(balance.getDouble("transactionFees"));
            fees += " " + getString(R.string.balanceDetailFees);

            operationText.setText(balance.getString("transactionNature"));
            amountText.setText(amount);
            fromAccountText.setText(fromAccount);
            feesText.setText(fees);

            // Former balances
            Operation op = new Operation(accountNumber, getBalanceResponse.getDouble("newBalance"), getBalanceResponse.getString("extractionDate"));
            // The balance is stored before the list is read back, so the chart's last point
            // includes the balance just shown.
            OperationsDatabase db = new OperationsDatabase(getContext());
            db.addOperation(op);

            ArrayList<Operation> operations = db.getOperations(accountNumber);
            drawChart(operations);
        } catch (Exception e) {
            // Any failure is logged and reported through the current session's error dialog.
            AppUtils.logException(e);
            session.showError("eccpRequestError", e.getMessage());
        }
    }

    /**
     * Starts with the loading layout visible and the content hidden, until showBalance swaps them.
     */
    private void bindViews(View rootView) {
        loadingLayout = rootView.findViewById(R.id.balanceLoadingScreen);
        contentLayout = rootView.findViewById(R.id.balanceContentScreen);

        loadingLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        accountNumberText = rootView.findViewById(R.id.headerAccountNumber);
        ownerNameText = rootView.findViewById(R.id.headerAccountOwnerName);
        balanceText = rootView.findViewById(R.id.mainBalance);
        extractionDateText = rootView.findViewById(R.id.mainBalanceExtractionDate);
        chart = rootView.findViewById(R.id.balanceChart);
        chartUnavailableText = rootView.findViewById(R.id.chartWillBeAvailableSoon);

        operationText = rootView.findViewById(R.id.balanceDetailOperation);
        amountText = rootView.findViewById(R.id.balanceDetailAmount);
        fromAccountText = rootView.findViewById(R.id.balanceDetailFromAccount);
        feesText = rootView.findViewById(R.id.balanceDetailFees);
    }

    private void requestBalance() {
        // Context is captured here, and the Handler in onResult later depends on it.
        context = getContext();
        AppUtils.showInterstitialAd(context);
        AppUtils.logFirebaseEvent(context, "GetBalance", accountNumber);

        /* Request CCP BALANCE */
        pending = true;
        session = new RequestSession(getActivity());
        HttpLoginClient httpLoginClient = new HttpLoginClient(this);
        httpLoginClient.setup(context, session);
        httpLoginClient.sendBalanceRequest(sessionTokens);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.act_homeaccount_balance, container, false);
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        final Bundle arguments = getArguments();
        // A missing or malformed argument is only logged, so the fields it would set stay null and
        // the request still goes out.
        try {
            accountNumber = arguments.getString("CCPAccountNumber");
            accountOwnerName = arguments.getString("CCPAccountOwnerName");
            sessionTokens = new JSONObject(arguments.getString("sessionsTokens"));

        } catch (Exception e) {
            AppUtils.logException(e);
        }

        // Views are bound before the request so that a reply can update them.
        bindViews(rootView);
        requestBalance();
    }

    @Override
    public void onResult(String response) {
        // The first reply feeds the signing step, which reports back to this same listener. Every
        // later reply is treated as the balance response.
        if (pending) {
            pending = false;
            // First reply: hand it to the signer for the BALANCE request
            LoginSigner loginRequest = new LoginSigner(getContext(), this);
            loginRequest.setSession(session);
            loginRequest.sendRequest(accountNumber, "BALANCE", response);
        } else {
            // Posted to the main looper because showBalance changes views, which must happen on
            // the UI thread.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // When getActivity() is null the reply is dropped and only a debug line is written.
                        if (getActivity() != null) {
                            showBalance(new JSONObject(response));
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
