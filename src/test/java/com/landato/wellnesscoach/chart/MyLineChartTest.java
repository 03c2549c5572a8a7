/*
 * Lays out a MyLineChart at 600 × 400 px with the left axis fixed to 0–100 and three entries, then
 * checks where getPixelForEntry puts them. It then taps at chosen points and records what the
 * selection listener reports.
 */
package com.landato.wellnesscoach.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.landato.wellnesscoach.chart.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The line chart: where its entries land for a given size, and what a tap selects. */
@RunWith(RobolectricTestRunner.class)
public class MyLineChartTest {

    /**
     * One string per listener call, in call order: "x/y in set i" for a selection, "nothing"
     * otherwise.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * A down and an up 50 ms later at the same point, which the chart handles as a tap.
     */
    private void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void entriesMapOntoTheAxisRangeAndATapSelectsTheNearest() {
        MyLineChart chart = new MyLineChart(RuntimeEnvironment.getApplication());
        // as the weight chart sets it up: left axis pinned to 0..100, no right axis, no legend
        chart.getAxisLeft().setAxisMinimum(0);
        chart.getAxisLeft().setAxisMaximum(100);
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getLegend().setForm(Legend.LegendForm.NONE);
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                events.add(e.getX() + "/" + e.getY() + " in set " + h.getDataSetIndex());
            }

            @Override
            public void onNothingSelected() {
                events.add("nothing");
            }
        });
        Entry low = new Entry(0, 0, null);
        Entry mid = new Entry(1, 25, null);
        Entry high = new Entry(2, 100, null);
        List<Entry> entries = new ArrayList<>();
        // Added out of x order (2, 0, 1); the pixel checks below show that placement follows each
        // entry's x, not its place in the list.
        entries.add(high);
        entries.add(low);
        entries.add(mid);
        List<ILineDataSet> sets = new ArrayList<>();
        sets.add(new LineDataSet(entries, null));
        chart.setData(new LineData(sets));
        // Measure and layout give the chart its size, which pixel positions depend on.
        chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 600, 400);

        PointF p0 = chart.getPixelForEntry(low);
        PointF p1 = chart.getPixelForEntry(mid);
        PointF p2 = chart.getPixelForEntry(high);
        // x spreads the entries evenly from left to right, y rises from 0 at the bottom to 100 at the top
        assertTrue(p0.x >= 0 && p0.x < p1.x && p1.x < p2.x && p2.x <= 600);
        // x = 1 is halfway between 0 and 2, so its pixel is the midpoint. y = 25 is a quarter of
        // the 0–100 range, so it sits a quarter of the way up from the bottom entry toward the top
        // one.
        assertEquals((p0.x + p2.x) / 2, p1.x, 0.01f);
        assertTrue(p2.y >= 0 && p2.y < p1.y && p1.y < p0.y && p0.y <= 400);
        assertEquals(p0.y - (p0.y - p2.y) / 4, p1.y, 0.01f);

        // A tap 4 px off mid still selects mid, and a tap exactly on high selects high. A tap at
        // low's x but at high's height selects nothing, so the vertical distance counts too.
        tap(chart, p1.x + 4, p1.y - 4);
        tap(chart, p2.x, p2.y);
        tap(chart, p0.x, p2.y);
        assertEquals(List.of("1.0/25.0 in set 0", "2.0/100.0 in set 0", "nothing"), events);
    }
}
