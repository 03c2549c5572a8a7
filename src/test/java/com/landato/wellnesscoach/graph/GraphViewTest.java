/*
 * Builds a 1000 by 600 GraphView with a kilogram weight series and a percent fat series. It lays
 * the view out and draws it once, then checks three things: how values map to pixels, which point
 * a tap reports, and how far a drag scrolls. setUp runs before each test; it fixes a six-day x
 * window and a 60..80 y range and registers one listener on both series that appends every tap to
 * taps. The touch helper turns a start and end position into down, optional move and up events.
 * Tests find positions through xToPixel and yToPixel, so they do not depend on label widths or
 * margins.
 */
package com.landato.wellnesscoach.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.landato.wellnesscoach.graph.series.DataPoint;
import com.landato.wellnesscoach.graph.series.DataPointInterface;
import com.landato.wellnesscoach.graph.series.LineGraphSeries;
import com.landato.wellnesscoach.graph.series.OnDataPointTapListener;
import com.landato.wellnesscoach.graph.series.Series;

import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The weight chart's graph: where dated weights and percentages land for a given size, which
 * point a tap reports, and how far the week window scrolls.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphViewTest {

    /**
     * One day in milliseconds; x values are epoch millis, so the tap listener divides offsets by
     * it to get whole days.
     */
    private static final long DAY = 86400000L;
    private static final long START = 1709596800000L; // a midnight in March 2024, UTC

    private GraphView graph;
    private LineGraphSeries<DataPoint> weight;
    private LineGraphSeries<DataPoint> fat;
    /**
     * Each entry reads "<series> <day offset>:<y>", for example "fat 3:25.0" for the fat point
     * three days after START.
     */
    private final List<String> taps = new ArrayList<>();

    @Before
    public void setUp() {
        graph = new GraphView(RuntimeEnvironment.getApplication());
        // The first weight lies a week before the window, so the scroll test has data earlier than
        // what is shown; the other three points fall inside it.
        weight = new LineGraphSeries<>(new DataPoint[]{
                new DataPoint(START - 7 * DAY, 68), new DataPoint(START, 66),
                new DataPoint(START + 3 * DAY, 70), new DataPoint(START + 6 * DAY, 74)});
        // The fat series gets fixed 0..100 bounds and the percent flag; the mapping test expects
        // its y values to follow that scale, not the viewport's 60..80.
        fat = new LineGraphSeries<>(new DataPoint[]{new DataPoint(START + 3 * DAY, 25)});
        fat.setSeriesMinY(0);
        fat.setSeriesMaxY(100);
        fat.setPercent(true);
        OnDataPointTapListener listener = new OnDataPointTapListener() {
            @Override
            public void onTap(Series series, DataPointInterface point) {
                // The cast to long truncates the day offset, and getY is a double, so 25 prints as
                // "25.0".
                taps.add((series == fat ? "fat " : "weight ") + (long) ((point.getX() - START) / DAY) + ":" + point.getY());
            }
        };
        weight.setOnDataPointTapListener(listener);
        fat.setOnDataPointTapListener(listener);

        // the week view: six days up to the last weight, 60..80 kg, percentages on the right
        graph.getViewport().setMaxX(START + 6 * DAY);
        graph.getViewport().setMinX(START);
        // Manual bounds make the viewport keep the ranges set here, which every pixel expectation
        // below relies on.
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setYAxisBoundsManual(true);
        graph.getViewport().setMinY(60);
        graph.getViewport().setMaxY(80);
        graph.getViewport().setScrollable(true);
        graph.getGridLabelRenderer().setHumanRounding(false);
        // Human rounding off and seven labels give one label per day, from day 0 to day 6.
        graph.getGridLabelRenderer().setNumHorizontalLabels(7);
        graph.setLeftUnit("kg");
        graph.setRightUnit("%");
        graph.addSeries(weight);
        graph.addSeries(fat);

        // The pixel assertions rely on the graph having been measured, laid out and drawn once at
        // exactly this size.
        graph.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, 1000, 600);
        graph.draw(new Canvas(Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888)));
    }

    /**
     * When toX equals x this is a tap, a down then an up at one point; otherwise it is a drag with
     * moves at the halfway point and at toX. All events share down time t and are 50 ms apart.
     */
    private void touch(float x, float y, float toX) {
        long t = SystemClock.uptimeMillis();
        graph.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (toX != x) {
            graph.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x + toX) / 2, y, 0));
            graph.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        }
        graph.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void datesMapAcrossTheWindowAndPercentagesOnTheirOwnScale() {
        float first = graph.xToPixel(START);
        float middle = graph.xToPixel(START + 3 * DAY);
        float last = graph.xToPixel(START + 6 * DAY);
        assertTrue(first > 0 && first < last && last < 1000);
        // The date mapping is linear, so day 3 must sit exactly halfway between day 0 and day 6.
        assertEquals((first + last) / 2, middle, 0.01f);
        // 70 kg is the middle of 60..80, as 50 % is of 0..100; 25 % a quarter of the way up
        float bottom = graph.yToPixel(60, weight);
        float top = graph.yToPixel(80, weight);
        assertTrue(top > 0 && top < bottom && bottom < 600);
        assertEquals((top + bottom) / 2, graph.yToPixel(70, weight), 0.01f);
        assertEquals(graph.yToPixel(70, weight), graph.yToPixel(50, fat), 0.01f);
        assertEquals(bottom - (bottom - top) / 4, graph.yToPixel(25, fat), 0.01f);
    }

    @Test
    public void aTapReportsTheNearestPointOfItsSeries() {
        // The first tap lands 5 px left of and below the last weight point; the second lands 3 px
        // below the fat point. Both count as hits.
        touch(graph.xToPixel(START + 6 * DAY) - 5, graph.yToPixel(74, weight) + 5, graph.xToPixel(START + 6 * DAY) - 5);
        touch(graph.xToPixel(START + 3 * DAY), graph.yToPixel(25, fat) + 3, graph.xToPixel(START + 3 * DAY));
        // far from every point: nothing
        touch(graph.xToPixel(START + DAY + DAY / 2), graph.yToPixel(79, weight), graph.xToPixel(START + DAY + DAY / 2));
        // the weight a week earlier lies outside the window and cannot be tapped
        touch(graph.xToPixel(START - 7 * DAY), graph.yToPixel(68, weight), graph.xToPixel(START - 7 * DAY));
        // Only the two near taps are recorded, in the order they were made.
        assertEquals(List.of("weight 6:74.0", "fat 3:25.0"), taps);
    }

    @Test
    public void draggingScrollsTheWindowWithinTheData() {
        // This is the pixel width of three days, half of the six-day window.
        float halfWindow = (graph.xToPixel(START + 3 * DAY) - graph.xToPixel(START));
        // dragging right by half the window shows three days earlier
        touch(500, 300, 500 + halfWindow);
        // A right drag of three days moves the window's end from START + 6 days to START + 3 days;
        // the tolerance is one second.
        assertEquals(START + 3 * DAY, graph.getViewport().getMaxX(false), 1000);
        // A drag must not be reported as a tap.
        assertTrue(taps.isEmpty());
        // and never earlier than the first weight
        touch(100, 300, 900);
        touch(100, 300, 900);
        // Two 800 px drags would overshoot, but the window stops with its start at the first
        // weight, START - 7 days, so its end is START - 7 + 6 = START - 1 day.
        assertEquals(START - DAY, graph.getViewport().getMaxX(false), 1000);
    }
}
