/*
 * Checks the chart's axis label formatters on concrete values. The default locale is set to US
 * before each test and restored afterwards, so number output does not depend on the machine
 * running the tests. Both date patterns and the pound and stone formats are covered.
 */
package com.landato.wellnesscoach.graph.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.landato.wellnesscoach.graph.DefaultLabelFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The axis labels of the weight chart: days, years, kilograms, pounds and stones. */
@RunWith(RobolectricTestRunner.class)
public class LabelFormatterTest {

    private Locale saved;

    @Before
    public void setUp() {
        saved = Locale.getDefault();
        // The US locale keeps the decimal separator a point, as "72.5" expects.
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        Locale.setDefault(saved);
    }

    @Test
    public void dateLabelsOnXAndNumbersOnY() {
        Context context = RuntimeEnvironment.getApplication();
        // GregorianCalendar and SimpleDateFormat both use the default time zone, so local midnight
        // of 5 March formats as day 05, a Tuesday.
        long tuesday = new GregorianCalendar(2024, Calendar.MARCH, 5).getTimeInMillis();
        DateAsXAxisLabelFormatter week = new DateAsXAxisLabelFormatter(context, new SimpleDateFormat("dd \nE", Locale.ENGLISH));
        assertEquals("05 \nTue", week.formatLabel(tuesday, true));
        DateAsXAxisLabelFormatter year = new DateAsXAxisLabelFormatter(context, new SimpleDateFormat("MMM", Locale.ENGLISH));
        assertEquals("Mar", year.formatLabel(tuesday, true));
        // With false, the value is a y label, so the date formatter falls back to plain number
        // formatting.
        assertEquals("72.5", week.formatLabel(72.5, false));

        // the All view puts calendar years on x
        DefaultLabelFormatter plain = new DefaultLabelFormatter();
        assertEquals("2023", plain.formatLabel(2023, true));
        assertEquals("65", plain.formatLabel(65.0, false));
        // A value just below zero shows as "0", with no minus sign.
        assertEquals("0", plain.formatLabel(-0.01, false));
    }

    @Test
    public void poundLabelsRoundToWholePoundsAndSplitIntoStones() {
        Context context = RuntimeEnvironment.getApplication();
        // The boolean picks the stones:pounds form over whole pounds.
        LbAsYAxisLableFormatter pounds = new LbAsYAxisLableFormatter(context, false);
        LbAsYAxisLableFormatter stones = new LbAsYAxisLableFormatter(context, true);
        assertEquals("165", pounds.formatLabel(165.4, false));
        // A half rounds up: 165.5 gives 166.
        assertEquals("166", pounds.formatLabel(165.5, false));
        // 165 lb is 11 stones (154 lb) and 11 lb
        assertEquals("11:11", stones.formatLabel(165.4, false));
        // 153.6 rounds to 154: exactly 11 stones
        assertEquals("11:0", stones.formatLabel(153.6, false));
    }
}
