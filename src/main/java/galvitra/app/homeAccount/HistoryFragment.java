/*
 * Shows the balances stored on the device for one account, with no network request. On view
 * creation it reads the account number and owner from the arguments, binds views, and loads the
 * stored operations. With none it shows an empty-state layout. Otherwise it shows the last stored
 * balance and its date, charts all balances in stored order, and then lists them newest first.
 */
package galvitra.app.homeAccount;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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
import galvitra.app.model.NonScrollableListView;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Collections;

public class HistoryFragment extends Fragment {
    private Context context;
    private TextView accountNumberText;
    private TextView ownerNameText;
    private TextView balanceText;
    private TextView lastBalanceDateText;

    private String accountNumber;
    private String accountOwnerName;

    private LinearLayout historyLayout;
    private LinearLayout noHistoryLayout;
    private NonScrollableListView historyList;
    private LineChart chart;
    private TextView chartUnavailableText;
    /**
     * Holds the loaded operations; showHistory reverses this same list in place.
     */
    private ArrayList<Operation> history;

    /**
     * Same as the balance screen: x runs from 1 in list order, and the dates list is kept at index
     * x-1 for the marker.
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
            // Two or fewer operations leave i at 3 or below, so the chart is replaced by the
            // unavailable text.
            chart.setVisibility(View.GONE);
            chartUnavailableText.setVisibility(View.VISIBLE);
            return;
        }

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
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);

        rightYAxis.setEnabled(false);
        leftYAxis.setEnabled(false);
        chart.setScaleEnabled(false);

        chart.getLegend().setEnabled(false);
        chart.getDescription().setEnabled(false);

        // The marker reads the same labels list, so its order must match the entries.
        BalanceChartMarker marker = new BalanceChartMarker(context, R.layout.chart_datechip, labels);
        chart.setMarker(marker);

        LineData data = new LineData(dataSet);
        chart.setData(data);
        chart.invalidate();
    }

    /**
     * No visibility is set here; populateViews chooses between the history and empty layouts.
     */
    private void bindViews(View rootView) {
        accountNumberText = rootView.findViewById(R.id.headerAccountNumber);
        ownerNameText = rootView.findViewById(R.id.headerAccountOwnerName);
        balanceText = rootView.findViewById(R.id.mainBalance);
        lastBalanceDateText = rootView.findViewById(R.id.lastgetBalanceDate);
        chart = rootView.findViewById(R.id.balanceChart);
        chartUnavailableText = rootView.findViewById(R.id.chartWillBeAvailableSoon);
        historyList = rootView.findViewById(R.id.historyList);
        noHistoryLayout = rootView.findViewById(R.id.noHistoryToDisplay);
        historyLayout = rootView.findViewById(R.id.historyContentScreen);
    }

    private void showHistory(ArrayList<Operation> operations) {
        // Display latest operations first
        Collections.reverse(operations);
        // The reversal changes the caller's list too, which is why it runs after drawChart has
        // read the list in stored order.
        HistoryAdapter adapter = new HistoryAdapter(context, R.layout.list_historyentry, operations);
        historyList.setAdapter(adapter);
    }

    private void populateViews() {
        String accountNumberTxt = getString(R.string.account) + " " + accountNumber;
        accountNumberText.setText(accountNumberTxt);
        ownerNameText.setText(accountOwnerName);

        // Get history data
        history = new OperationsDatabase(context).getOperations(accountNumber);

        // With no stored balances, only the empty-state layout shows, and no ad or event is
        // triggered.
        if (history.size() == 0) {
            noHistoryLayout.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.GONE);
        } else {
            AppUtils.showInterstitialAd(context);
            AppUtils.logFirebaseEvent(context, "GetHistory", accountNumber);

            // Read before showHistory reverses the list, so this is the last operation in stored
            // order.
            Operation lastBalance = history.get(history.size() - 1);
            String lastBalanceAmount = AppUtils.formatAmount(lastBalance.getAmount());
            String lastGetBalanceDate = getString(R.string.historyLastGetBalanceDate) + " " + DateFormatter.formatDate(context, lastBalance.getOperationDate());
            balanceText.setText(lastBalanceAmount);
            lastBalanceDateText.setText(lastGetBalanceDate);

            // The chart must be drawn first; showHistory then reorders the same list.
            drawChart(history);
            showHistory(history);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.act_homeaccount_history, container, false);
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Context is set before bindViews and populateViews, which rely on it for resources and
        // the database.
        context = getContext();
        final Bundle arguments = getArguments();
        accountNumber = arguments.getString("CCPAccountNumber");
        accountOwnerName = arguments.getString("CCPAccountOwnerName");

        bindViews(rootView);
        populateViews();
    }
}
