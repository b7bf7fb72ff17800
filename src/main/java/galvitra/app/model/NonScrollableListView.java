/*
 * A ListView that measures itself tall enough for all its rows and stores that height in its
 * layout params, so it shows every item at full length.
 */
package galvitra.app.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NonScrollableListView extends ListView {

    public NonScrollableListView(Context context) {
        super(context);
    }


    public NonScrollableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE shifted right by two fits the size bits of a MeasureSpec; with AT_MOST,
        // ListView measures every row, and the resulting height then replaces the layout height,
        // which needs layout params to be set.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        getLayoutParams().height = getMeasuredHeight();
    }

}
