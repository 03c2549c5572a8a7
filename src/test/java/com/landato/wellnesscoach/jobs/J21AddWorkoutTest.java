/*
 * Robolectric test of the add-activity form. It picks Running from AddSportListFragment, sets a
 * one-hour duration and moves the start back one hour in AddSportDataTimeFragment. It then saves
 * and reads back the workout that host.server kept under workout, together with the local row from
 * MTWorkoutDAO. The calorie figure is checked three times against the same 535: on the form, in
 * the posted TotalCalories, and in the local entity.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTSportsEntity;
import com.landato.wellnesscoach.fragment.AddSportDataTimeFragment;
import com.landato.wellnesscoach.fragment.AddSportFragment;
import com.landato.wellnesscoach.fragment.AddSportListFragment;
import com.landato.wellnesscoach.sqlite.MTWorkoutDAO;
import java.util.List;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J21: "+", activity: a sport from the list (its MET value from the bundled data), one hour, a start
 * an hour earlier: the calories are MET x weight x hours, and the workout goes to WorkOut/BatchCreate.
 */
@RunWith(RobolectricTestRunner.class)
public class J21AddWorkoutTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void workoutCaloriesFollowTheSportsMet() throws Exception {
        MainActivity main = Steps.signedIn(host);
        Steps.click(Steps.addMenu(main), R.id.add_activity_layout);
        View form = Steps.shown(main, AddSportFragment.class).getView();
        // Before a sport is chosen, the add button is disabled.
        assertFalse(form.findViewById(R.id.activity_add_button).isEnabled());
        Steps.click(form.findViewById(R.id.activity_choose_layout));
        RecyclerView sports = Steps.shown(main, AddSportListFragment.class).getView().findViewById(R.id.activity_list);
        Steps.click(Steps.row(sports, "Running"));

        // The form view is looked up again after coming back from the sport list instead of
        // reusing the earlier reference.
        form = Steps.shown(main, AddSportFragment.class).getView();
        // One step on the hour wheel sets the duration to one hour, which is posted as Time "60"
        // (minutes).
        Steps.drag(form.findViewById(R.id.activity_duration_hour), 1);
        // Running is 8.3 MET; 8.3 x 64.5 kg x 1 h = 535 kcal.
        assertEquals("535", Steps.text(form, R.id.activity_calories_value));

        Steps.click(form.findViewById(R.id.activity_datetime_layout));
        View time = Steps.shown(main, AddSportDataTimeFragment.class).getView();
        Steps.click(time.findViewById(R.id.food_date_time_layout));
        // The first two characters of the shown time are the current hour, e.g. "14" from "14:05".
        int hour = Integer.parseInt(Steps.text(time, R.id.food_hour).substring(0, 2));
        // The start is one hour before now, but at hour 0 it becomes 1, so the start stays on
        // today's date, which the StartUTC check expects; for example, 14 gives 13 and 0 gives 1.
        int start = hour == 0 ? 1 : hour - 1;
        // The drag distance is the difference between the two: -1 normally, and +1 when the hour
        // is 0.
        Steps.drag(time.findViewById(R.id.food_time_hour), start - hour);
        Steps.click(time.findViewById(R.id.food_time_btn));
        // The same button is clicked a second time before the form is looked up again.
        Steps.click(time.findViewById(R.id.food_time_btn));
        form = Steps.shown(main, AddSportFragment.class).getView();
        Steps.click(form.findViewById(R.id.activity_add_button));
        AppHost.run(2000);

        List<Map<String, String>> onServer = host.server.stored("workout");
        assertEquals(1, onServer.size());
        Map<String, String> workout = onServer.get(0);
        assertEquals("24", workout.get("SportsMode"));
        assertEquals("60", workout.get("Time"));
        assertEquals(535, Double.parseDouble(workout.get("TotalCalories")), 0.01);
        String day = Steps.daysAgo(0, "yyyy-MM-dd");
        // Only the first 14 characters, "yyyy-MM-dd HH:", are compared, so minutes and seconds are
        // free; the end hour is start + 1 because the duration is one hour.
        assertEquals(String.format("%s %02d:", day, start), workout.get("StartUTC").substring(0, 14));
        assertEquals(String.format("%s %02d:", day, start + 1), workout.get("EndUTC").substring(0, 14));
        List<MTSportsEntity> local = MTWorkoutDAO.getSportsForUser(main, main.mtUser);
        assertEquals(1, local.size());
        assertEquals(535, local.get(0).getTotalCalories(), 0.01);
    }
}
