// Stand-in for MPAndroidChart (com.github.mikephil.charting): only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

/**
 * Draws one data set's line and circles scaled to the view; a touch highlights the entry nearest
 * in x and draws the marker there. No zoom: setScaleEnabled is accepted and changes nothing.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ComponentBase legend = new ComponentBase();
    private final ComponentBase description = new ComponentBase();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private MarkerView marker;
    private Entry highlighted;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    /** Kept for the app's setEnabled(false); the stand-in has no description text to draw. */
    public ComponentBase getDescription() {
        return description;
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Screen position of an entry: x and y ranges stretched over the view less a margin. */
    private MPPointF position(List<Entry> values, Entry e) {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Entry v : values) {
            minX = Math.min(minX, v.getX());
            maxX = Math.max(maxX, v.getX());
            minY = Math.min(minY, v.getY());
            maxY = Math.max(maxY, v.getY());
        }
        float margin = dp(12);
        float w = getWidth() - 2 * margin, h = getHeight() - 2 * margin;
        float fx = maxX > minX ? (e.getX() - minX) / (maxX - minX) : 0.5f;
        float fy = maxY > minY ? (e.getY() - minY) / (maxY - minY) : 0.5f;
        return new MPPointF(margin + fx * w, margin + (1 - fy) * h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the first data set is drawn, whereas MPAndroidChart draws every set in the
        // LineData.
        LineDataSet set = data == null ? null : data.getDataSetByIndex(0);
        if (set == null || set.getValues().isEmpty()) {
            paint.setColor(Color.GRAY);
            paint.setTextSize(dp(12));
            canvas.drawText("No chart data available.", dp(8), getHeight() / 2f, paint);
            return;
        }
        List<Entry> values = set.getValues();
        paint.setStrokeWidth(dp(1));
        paint.setColor(Color.GRAY);
        if (xAxis.isEnabled()) {
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
            float first = values.get(0).getX(), last = values.get(values.size() - 1).getX();
            // Ticks are marked but no axis label text is drawn for either axis, unlike
            // MPAndroidChart, which draws labels by default.
            for (float x = first; x <= last; x += xAxis.getGranularity()) {
                float px = position(values, new Entry(x, 0)).x;
                canvas.drawLine(px, getHeight() - dp(4), px, getHeight(), paint);
            }
        }
        if (axisLeft.isEnabled()) {
            canvas.drawLine(0, 0, 0, getHeight(), paint);
        }
        if (axisRight.isEnabled()) {
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight(), paint);
        }
        if (legend.isEnabled()) {
            paint.setTextSize(dp(10));
            // The legend is only the set's label text, without the colored form that
            // MPAndroidChart draws beside it.
            canvas.drawText(set.getLabel(), dp(4), getHeight() - dp(4), paint);
        }

        Path path = new Path();
        MPPointF prev = null;
        for (Entry e : values) {
            MPPointF p = position(values, e);
            if (prev == null) {
                path.moveTo(p.x, p.y);
            } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                // Control points sit at the mid x of each pair, not derived from the set's cubic
                // intensity as in MPAndroidChart.
                float midX = (prev.x + p.x) / 2;
                path.cubicTo(midX, prev.y, midX, p.y, p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
            prev = p;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(9));
        for (Entry e : values) {
            MPPointF p = position(values, e);
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(p.x, p.y, dp(set.getCircleRadius()), paint);
            paint.setColor(set.getCircleHoleColor());
            canvas.drawCircle(p.x, p.y, dp(set.getCircleHoleRadius()), paint);
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getColor());
                // Values are printed with String.valueOf rather than through a value formatter as
                // MPAndroidChart does.
                canvas.drawText(String.valueOf(e.getY()), p.x, p.y - dp(set.getCircleRadius() + 2), paint);
            }
        }

        if (marker != null && highlighted != null) {
            MPPointF p = position(values, highlighted);
            MPPointF offset = marker.getOffset();
            canvas.save();
            // The marker is placed at its offset without the library's shift that keeps a
            // MarkerView inside the chart.
            canvas.translate(p.x + offset.x, p.y + offset.y);
            marker.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LineDataSet set = data == null ? null : data.getDataSetByIndex(0);
        if (set == null || set.getValues().isEmpty()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            List<Entry> values = set.getValues();
            Entry nearest = null;
            float best = Float.MAX_VALUE;
            for (Entry e : values) {
                float distance = Math.abs(position(values, e).x - event.getX());
                if (distance < best) {
                    best = distance;
                    nearest = e;
                }
            }
            highlighted = nearest;
            if (marker != null) {
                marker.refreshContent(nearest, new Highlight(nearest.getX(), nearest.getY(), 0));
            }
            invalidate();
        }
        return true;
    }
}
