package com.landato.wellnesscoach.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The time, weight and goal wheels: which string a drag or the code selects, and what is reported. */
@RunWith(RobolectricTestRunner.class)
public class PickerViewTest {

    private final List<String> reported = new ArrayList<>();

    private static List<String> numbers(int from, int to) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /** 500 px high with two rows each side of the middle: rows of 100 px. */
    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, toY, 0));
        // lets the wheel slide back to rest
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private PickerView hours;

    @Before
    public void setUp() {
        hours = new PickerView(RuntimeEnvironment.getApplication());
        hours.setData(numbers(0, 23));
        hours.setShowOthers(2);
        hours.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                reported.add(text);
            }
        });
        layOut(hours, 200, 500);
    }

    @Test
    public void aDragSettlesOnTheRowNearestTheMiddleAndReportsOnlyAChange() {
        hours.setSelected(8);
        assertEquals("8", hours.getCurrentSelectedText());
        assertTrue("selecting in code reports nothing", reported.isEmpty());

        // up by two rows and 30 px: the row two below "8" is now nearest the middle
        drag(hours, 100, 250, 100, 20);
        assertEquals("10", hours.getCurrentSelectedText());
        assertEquals(List.of("10"), reported);

        // down by less than half a row: the wheel slides back to "10" and reports nothing
        drag(hours, 100, 250, 100, 290);
        assertEquals("10", hours.getCurrentSelectedText());
        assertEquals(List.of("10"), reported);

        // far past the last string: it stops on "23"
        drag(hours, 100, 480, 100, -2000);
        assertEquals("23", hours.getCurrentSelectedText());
        assertEquals(List.of("10", "23"), reported);
    }

    @Test
    public void aSelectionMadeBeforeTheDataIsKeptAndClampedToIt() {
        // the stone and pound wheels are selected first and filled afterwards
        PickerView pounds = new PickerView(RuntimeEnvironment.getApplication());
        pounds.setSelected(12);
        pounds.setData(numbers(0, 13));
        assertEquals("12", pounds.getCurrentSelectedText());
        pounds.setData(numbers(0, 5));
        assertEquals("5", pounds.getCurrentSelectedText());
    }

    @Test
    public void theHorizontalPickerClampsItsIndexAndReportsTextAndPosition() {
        HorizontalPickerView weights = new HorizontalPickerView(RuntimeEnvironment.getApplication());
        final List<String> picks = new ArrayList<>();
        weights.setOnSelectListener(new HorizontalPickerView.OnSelectListener() {
            @Override
            public void onSelect(String text, int position) {
                picks.add(text + "@" + position);
            }
        });
        weights.setData(numbers(1, 300));
        // an index one past the end selects the last weight
        weights.setIndex(weights.getDataCount());
        assertEquals("300", weights.getSelectedString());
        weights.setIndex(51);
        assertEquals("52", weights.getSelectedString());
        assertTrue(picks.isEmpty());

        // 7 items in 700 px: a drag left by 160 px brings the weight two items on to the middle
        layOut(weights, 700, 100);
        drag(weights, 350, 50, 190, 50);
        assertEquals("54", weights.getSelectedString());
        assertEquals(List.of("54@53"), picks);
    }
}
