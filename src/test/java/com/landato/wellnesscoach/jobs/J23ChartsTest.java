package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.fragment.ActivityChartFragment;
import com.landato.wellnesscoach.fragment.BloodChartFragment;
import com.landato.wellnesscoach.fragment.FoodMealChartFragment;
import com.landato.wellnesscoach.fragment.SleepChartFragment;
import com.landato.wellnesscoach.fragment.SportsChartFragment;
import com.landato.wellnesscoach.fragment.TemperatureChartFragment;
import com.landato.wellnesscoach.fragment.WeightChartFragment2;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J23: each data page's chart, opened from its card, period by period: with the eight days of
 * records in the period the chart reports a value of them (the value the chart selects when it is
 * drawn, or taps, for the weight curve), and after stepping back to a period without records it
 * reports none. A bracelet workout opens its own chart from the activity history.
 */
@RunWith(RobolectricTestRunner.class)
public class J23ChartsTest {

    @Rule
    public final AppHost host = new AppHost();
    private MTUser user;

    @Before
    public void setUp() throws Exception {
        user = Steps.store();
    }

    /** Taps the middle of a chart view. */
    private static void tap(View chart) {
        long t = SystemClock.uptimeMillis();
        float x = chart.getWidth() / 2f, y = chart.getHeight() / 2f;
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.run(300);
    }

    /** A non-zero figure: a value, not a dash or a zero. */
    private static boolean hasDigit(String s) {
        return s.matches(".*[1-9].*");
    }

    /**
     * Opens the chart of a data page from its card; for each period tab: a value in the period
     * holding the records, none after stepping back (steps[i] times), and forward again; then back
     * to the dashboard. Returns the texts of the first period.
     */
    private static List<String> check(MainActivity main, String page, int cardChart, Class<? extends Fragment> type,
                              int[] periods, int[] steps, int left, int right, int valueId) {
        Steps.tab(main, page);
        Steps.click(Steps.view(main, cardChart));
        Fragment chart = Steps.shown(main);
        assertTrue(page + " opens " + chart, type.isInstance(chart));
        List<String> firstPeriod = null;
        for (int i = 0; i < periods.length; i++) {
            String name = main.getResources().getResourceEntryName(periods[i]);
            Steps.click(chart.getView().findViewById(periods[i]));
            String value = Steps.text(Steps.drawn(chart), valueId);
            assertTrue(name + ": " + value, hasDigit(value));
            if (i == 0) firstPeriod = Steps.texts(chart.getView());
            for (int s = 0; s < steps[i]; s++) Steps.click(chart.getView().findViewById(left));
            value = Steps.text(Steps.drawn(chart), valueId);
            assertFalse(name + " earlier: " + value, hasDigit(value));
            for (int s = 0; s < steps[i]; s++) Steps.click(chart.getView().findViewById(right));
        }
        Steps.click(chart.getView().findViewById(R.id.chart_common_back));
        return firstPeriod;
    }

    @Test
    public void everyChartShowsItsPeriodsWithAndWithoutRecords() throws Exception {
        J22DetailedDataTest.storeEightDays(host, user);
        String y = Steps.daysAgo(1, "yyyy-MM-dd");
        Steps.post("WorkOut/BatchCreate", "token", user.getToken(), "entitys", "[{\"Time\":1800,"
                + "\"TotalSteps\":4200,\"TotalCalories\":260,\"MaxHeartRate\":158,\"AvgHeartRate\":132,\"Distance\":4800,"
                + "\"StartUTC\":\"" + y + " 18:00:00\",\"EndUTC\":\"" + y + " 18:30:00\",\"MeasureTime\":\"" + y + " 18:00:00\","
                + "\"SportsMode\":\"RUNNING\",\"HeartRates\":\"120,130,140,150\",\"Calories\":\"60,70,60,70\","
                + "\"Source\":\"BluetoothBracelet\"}]");
        MainActivity main = Steps.launch(host);
        AppHost.run(1500);
        // Steps back to a period without records: ten days, three weeks, two months, two years.
        List<String> day = check(main, "Activity", R.id.activity_chart_layout, ActivityChartFragment.class,
                new int[]{R.id.activity_chart_everyday, R.id.activity_chart_week, R.id.activity_chart_month, R.id.activity_chart_year},
                new int[]{10, 3, 2, 2}, R.id.activity_chart_left, R.id.activity_chart_right, R.id.activity_chart_text1);
        assertTrue(day.toString(), day.contains("Steps: 5000"));
        check(main, "Blood pressure", R.id.blood_chart_layout, BloodChartFragment.class,
                new int[]{R.id.blood_chart_day, R.id.blood_chart_week, R.id.blood_chart_month, R.id.blood_chart_year},
                new int[]{10, 3, 2, 2}, R.id.blood_chart_left, R.id.blood_chart_right, R.id.blood_text1);
        check(main, "Nutrition", R.id.food_chart_layout, FoodMealChartFragment.class,
                new int[]{R.id.food_chart_day, R.id.food_chart_week, R.id.food_chart_month, R.id.food_chart_year},
                new int[]{10, 3, 2, 2}, R.id.food_chart_left, R.id.food_chart_right, R.id.food_text);
        check(main, "Temperature", R.id.temperature_chart_layout, TemperatureChartFragment.class,
                new int[]{R.id.temperature_chart_day, R.id.temperature_chart_week, R.id.temperature_chart_month},
                new int[]{10, 3, 2}, R.id.temperature_chart_left, R.id.temperature_chart_right, R.id.temperature_text);
        day = check(main, "Sleep", R.id.sleep_chart_layout, SleepChartFragment.class,
                new int[]{R.id.sleep_chart_everyday, R.id.sleep_chart_week, R.id.sleep_chart_month, R.id.sleep_chart_year},
                new int[]{10, 3, 2, 2}, R.id.sleep_chart_left, R.id.sleep_chart_right, R.id.sleep_chart_text1);
        // a night of 0.5 h awake, 4 h light, 3 h deep
        assertTrue(day.toString(), day.containsAll(Arrays.asList("Awake: 6%", "Light sleep: 53%", "Deep sleep: 41%")));

        // The weight curve: the card's day heads it; a tap on the curve reports a recorded weight
        // in each period.
        Steps.tab(main, "Weight");
        Steps.click(Steps.view(main, R.id.weight_chart_layout));
        Fragment weight = Steps.shown(main);
        assertTrue(weight instanceof WeightChartFragment2);
        assertEquals(Steps.daysAgo(0, "EEEE,dd MMM yyyy"), Steps.text(weight.getView(), R.id.weight_chart_date));
        for (int period : new int[]{R.id.weight_chart_week, R.id.weight_chart_month, R.id.weight_chart_year}) {
            Steps.click(weight.getView().findViewById(period));
            tap(weight.getView().findViewById(R.id.weight_graphView));
            assertTrue(Steps.texts(weight.getView()).toString(),
                    Steps.texts(weight.getView()).stream().anyMatch(t -> t.matches("Weight: 7\\d\\.\\dkg")));
        }
        Steps.click(weight.getView().findViewById(R.id.chart_common_back));

        // Yesterday's bracelet workout, from the activity history.
        Steps.tab(main, "Activity");
        RecyclerView history = (RecyclerView) Steps.view(main, R.id.activity_history_list);
        Steps.click(Steps.row(history, "Yesterday").findViewById(R.id.activity_history_time_layout));
        RecyclerView workouts = Steps.row(history, "Yesterday").findViewById(R.id.activity_history_item_list);
        Steps.rows(workouts);
        Steps.click(workouts.getChildAt(0).findViewById(R.id.sport_layout));
        Fragment sport = Steps.shown(main);
        assertTrue(sport instanceof SportsChartFragment);
        View workout = sport.getView();
        assertEquals("00:30:00", Steps.text(workout, R.id.workout_duration_time));
        assertEquals("260 kcal", Steps.text(workout, R.id.workout_calories_value));
        assertEquals("4200 steps", Steps.text(workout, R.id.workout_steps_value));
        assertEquals("6min15s/km", Steps.text(workout, R.id.workout_speed_min_value)); // 1800 s over 4.8 km
        assertEquals("132 bpm", Steps.text(workout, R.id.workout_chart_hr_average_value));
        assertEquals("158 bpm", Steps.text(workout, R.id.workout_chart_hr_high_value));
    }
}
