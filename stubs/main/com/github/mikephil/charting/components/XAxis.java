// Stand-in for MPAndroidChart (com.github.mikephil.charting): only the members the app calls.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
    private float granularity = 1f;
    private boolean granularityEnabled;

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    /** Distance between two ticks drawn on the axis. */
    public float getGranularity() {
        return granularityEnabled ? granularity : 1f;
    }
}
