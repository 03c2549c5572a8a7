package com.landato.wellnesscoach.chart;

/**
 * Whether a chart writes its description, the view's content description, in its bottom right
 * corner.
 */
public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
