package com.landato.wellnesscoach.chart;

/**
 * The legend below a chart: for each labelled data set, a mark in the set's color and the label.
 */
public class Legend {

    /**
     * The mark drawn before each label; NONE draws no legend at all.
     */
    public enum LegendForm {
        NONE, SQUARE, LINE
    }

    private LegendForm form = LegendForm.SQUARE;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }
}
