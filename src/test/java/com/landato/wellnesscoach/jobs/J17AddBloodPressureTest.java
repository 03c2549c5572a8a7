/*
 * A single Robolectric test that adds a blood pressure reading through the add menu and moves the
 * hour by one on the time screen. It then checks that the server and local records carry that time
 * with today's date. The form and the time screen share the date: the confirmed hour reappears in
 * the form's date field, prefixed with "Today - ".
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTTension;
import com.landato.wellnesscoach.fragment.AddBloodDataFragemt;
import com.landato.wellnesscoach.fragment.AddBloodDataTimeFragment;
import java.util.List;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J17: "+", blood pressure, three values, the time changed on the time screen, save: tensiometer/create. */
@RunWith(RobolectricTestRunner.class)
public class J17AddBloodPressureTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void readingWithChangedTimeIsSaved() throws Exception {
        MainActivity main = Steps.signedIn(host);
        Steps.click(Steps.addMenu(main), R.id.add_data_Blood_layout);
        View form = Steps.shown(main, AddBloodDataFragemt.class).getView();
        ((EditText) form.findViewById(R.id.blood_systolic_edit)).setText("135");
        ((EditText) form.findViewById(R.id.blood_diastolic_edit)).setText("85");
        ((EditText) form.findViewById(R.id.blood_heart_edit)).setText("72");
        Steps.click(form.findViewById(R.id.blood_date_layout));

        View time = Steps.shown(main, AddBloodDataTimeFragment.class).getView();
        Steps.click(time.findViewById(R.id.food_date_time_layout));
        // The first two characters of food_hour are the hour currently shown.
        int hour = Integer.parseInt(Steps.text(time, R.id.food_hour).substring(0, 2));
        // Moves one hour forward, except at 23, where it moves back to 22 so that the date stays
        // today: 14 becomes 15, and 23 becomes 22.
        int picked = hour == 23 ? 22 : hour + 1;
        // Drags the hour wheel by the difference, +1 or -1.
        Steps.drag(time.findViewById(R.id.food_time_hour), picked - hour);
        // The first click confirms the wheel and updates food_hour, while the screen stays open
        // until the second click.
        Steps.click(time.findViewById(R.id.food_time_btn));
        String shown = Steps.text(time, R.id.food_hour);
        assertEquals(String.format("%02d", picked), shown.substring(0, 2));
        Steps.click(time.findViewById(R.id.food_time_btn));

        form = Steps.shown(main, AddBloodDataFragemt.class).getView();
        assertEquals("Today - " + shown, Steps.text(form, R.id.blood_date_edit));
        Steps.click(form.findViewById(R.id.add_blood_next));
        AppHost.run(2500);

        List<Map<String, String>> onServer = host.server.stored("tensiometer");
        assertEquals(1, onServer.size());
        Map<String, String> reading = onServer.get(0);
        assertEquals(135, Double.parseDouble(reading.get("systolic")), 0.01);
        assertEquals(85, Double.parseDouble(reading.get("diastolic")), 0.01);
        // The heart rate comes back under hearthbeat as the exact string "72".
        assertEquals("72", reading.get("hearthbeat"));
        // Today in dd-MMM-yyyy, then the chosen time with ":00" seconds; the local copy must hold
        // the same string.
        String when = Steps.daysAgo(0, "dd-MMM-yyyy") + " " + shown + ":00";
        assertEquals(when, reading.get("date"));
        List<MTTension> local = com.landato.wellnesscoach.sqlite.MTTensionDAO.getTensionsForUser(main, main.mtUser);
        assertEquals(1, local.size());
        assertEquals(when, local.get(0).getDate());
    }
}
