/*
 * Supplies the pop-up shown over a highlighted chart point. It looks up the point's date label
 * from its x position and shows the point's value with no decimals. It sits above the point,
 * centred horizontally.
 */
package galvitra.app.homeAccount;

import android.content.Context;
import android.widget.TextView;

import galvitra.app.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;

public class BalanceChartMarker extends MarkerView {
    private TextView amountText;
    private TextView dateText;
    private ArrayList<String> labels;

    public BalanceChartMarker(Context context, int layoutResource, ArrayList<String> labels) {
        super(context, layoutResource);
        amountText = findViewById(R.id.chipOperationAmount);
        dateText = findViewById(R.id.chipOperationDate);
        this.labels = labels;
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Entries are numbered from 1, so x=1 reads labels index 0 and x=4 reads index 3. An x
        // outside 1 to labels.size() throws IndexOutOfBoundsException.
        String date = labels.get((int) e.getX() - 1);
        dateText.setText(date);

        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            // Candle entries show their high value, while every other entry type shows its y
            // value.
            amountText.setText(Utils.formatNumber(ce.getHigh(), 0, true));
        } else {
            amountText.setText(Utils.formatNumber(e.getY(), 0, true));
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifting left by half the width and up by the full height puts the marker's
        // bottom-centre on the touched point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
