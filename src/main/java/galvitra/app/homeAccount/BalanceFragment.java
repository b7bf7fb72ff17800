package galvitra.app.homeAccount;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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

import com.github.mikephil.charting.c.i;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.d.j;
import com.github.mikephil.charting.d.k;
import com.github.mikephil.charting.d.l;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Shows one account's balance through a two-step exchange: both replies arrive in onResult, and
 * the pending flag tells the first reply from the second.
 */
public class BalanceFragment extends android.support.v4.app.g implements ResponseListener {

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

    private boolean pending = false;
    private RequestSession session;

    private void drawChart(ArrayList<Operation> operations) {
        ArrayList<j> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        int i = 1;
        // After the loop, i equals operations.size() + 1. With two operations i is 3, so the check
        // below still hides the chart.
        for (Operation op : operations) {
            // X values start at 1 so that BalanceChartMarker can map an entry back to its label
            // with x - 1.
            entries.add(new j(i, (float) op.getAmount()));
            labels.add(op.getOperationDate());
            i++;
        }

        // Fewer than three values: no chart is drawn
        if (i <= 3) {
            chart.setVisibility(View.GONE);
            chartUnavailableText.setVisibility(View.VISIBLE);
            return;
        }

        l dataSet = new l(entries,"Evolution solde");
        dataSet.c(android.support.v4.a.a_2.c(context, R.color.colorPrimary));
        dataSet.d(3f);
        dataSet.a(false);
        dataSet.g(n().getColor(R.color.colorPrimaryDark));
        dataSet.h(Color.WHITE);
        dataSet.b(4f);
        dataSet.c(2f);
        dataSet.a(l.a_2.CUBIC_BEZIER);

        i xAxis = chart.getXAxis();
        com.github.mikephil.charting.c.j rightYAxis = chart.getAxisRight();
        com.github.mikephil.charting.c.j leftYAxis = chart.getAxisLeft();

        xAxis.b(false);
        xAxis.a(1f);
        xAxis.a(true);

        rightYAxis.b(false);
        leftYAxis.b(false);
        chart.setScaleEnabled(false);

        chart.getLegend().b(false);
        chart.getDescription().b(false);

        // labels is filled in the same order as entries, which the marker relies on when it looks
        // a label up by x.
        BalanceChartMarker marker = new BalanceChartMarker(context, R.layout.chart_datechip, labels);
        chart.setMarker(marker);

        k data = new k(dataSet);
        chart.setData(data);
        chart.invalidate();
    }

    /**
     * Any missing or malformed key throws, and the exception is only logged. The loading screen is
     * swapped out before the fields are read, so a failure part-way leaves the content screen
     * partly filled and the balance neither stored nor charted.
     */
    private void showBalance(JSONObject getBalanceResponse) {
        try {
            // balanceDetails arrives as a JSON string rather than a nested object, so it is parsed
            // a second time.
            JSONObject balance = new JSONObject(getBalanceResponse.getString("balanceDetails"));

            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);

            // Header
            String accountNumberTxt = a(R.string.account) + " " + accountNumber;
            accountNumberText.setText(accountNumberTxt);
            ownerNameText.setText(accountOwnerName);

            String newBalance = AppUtils.formatAmount(getBalanceResponse.getDouble("newBalance"));
            String extractionDate = a(R.string.extractionDate) + " " + DateFormatter.formatDate(context, getBalanceResponse.getString("extractionDate"));

            balanceText.setText(newBalance);
            extractionDateText.setText(extractionDate);

            String amount = AppUtils.formatAmount(balance.getDouble("transactionCredit"));

            double transactionAmount;
            // The formatted credit decides which amount is shown: when it reads "0" the debit is
            // shown, otherwise the credit. Either way the same suffix follows, so direction is not
            // shown.
            if (amount.equals("0")) {
                transactionAmount = balance.getDouble("transactionDebit");
            } else {
                transactionAmount = balance.getDouble("transactionCredit");
            }

            amount = AppUtils.formatAmount(transactionAmount);
            amount += " " + a(R.string.DASmall);

            String fromAccount = a(R.string.account) + " " + balance.getString("fromAccount");
            String fees = AppUtils.formatAmount(balance.getDouble("transactionFees"));
            fees += " " + a(R.string.balanceDetailFees);

            operationText.setText(balance.getString("transactionNature"));
            amountText.setText(amount);
            fromAccountText.setText(fromAccount);
            feesText.setText(fees);

            // Former balances
            Operation op = new Operation(accountNumber, getBalanceResponse.getDouble("newBalance"), getBalanceResponse.getString("extractionDate"));
            // Each successful balance is stored first, then the full stored list is read back, so
            // the chart includes the value just received.
            OperationsDatabase db = new OperationsDatabase(k());
            db.addOperation(op);

            ArrayList<Operation> operations = db.getOperations(accountNumber);
            drawChart(operations);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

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
        context = k();
        AppUtils.showInterstitialAd(context);
        AppUtils.logFirebaseEvent(context, "GetBalance", accountNumber);

        /* Request CCP BALANCE */
        pending = true;
        // The same session is handed to LoginSigner in onResult, so it must be kept in this field
        // until the second reply.
        session = new RequestSession(m());
        HttpLoginClient httpLoginClient = new HttpLoginClient(this);
        httpLoginClient.setup(context, session);
        httpLoginClient.sendBalanceRequest(sessionTokens);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.act_homeaccount_balance, container, false);
    }

    @Override
    public void a(final View rootView, Bundle savedInstanceState) {
        super.a(rootView, savedInstanceState);

        final Bundle arguments = i();
        try {
            accountNumber = arguments.getString("CCPAccountNumber");
            accountOwnerName = arguments.getString("CCPAccountOwnerName");
            sessionTokens = new JSONObject(arguments.getString("sessionsTokens"));

        } catch (Exception e) {
            AppUtils.logException(e);
        }

        bindViews(rootView);
        requestBalance();
    }

    @Override
    public void onResult(String response) {
        // pending is cleared before the signer is called. The signer's reply comes back through
        // this same listener and must take the else branch.
        if (pending) {
            pending = false;
            // First reply: hand it to the signer for the BALANCE request
            LoginSigner loginRequest = new LoginSigner(k(), this);
            loginRequest.setSession(session);
            loginRequest.sendRequest(accountNumber, "BALANCE", response);
        } else {
            // Posting to the main looper keeps the view updates on the UI thread, whatever thread
            // delivers the reply.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // When m() is null the reply is dropped and only a debug line is written.
                        if (m() != null) {
                            String msg = response;
                            showBalance(new JSONObject(msg));
                        } else {
                            AppUtils.logDebug("L'utilisateur a changé d'activité sans attendre la réponse");
                        }
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                }
            });
        }
    }
}
