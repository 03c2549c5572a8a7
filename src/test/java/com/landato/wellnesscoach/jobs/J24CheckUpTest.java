package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.fragment.CheckUpFragment;
import com.landato.wellnesscoach.utils.MTUtils;
import java.io.File;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * J24: the check-up report from the dashboard footer: the latest record of every kind from the
 * local database, shared as a picture and exported (user/downloadMemberData); without any record
 * the report shows its empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class J24CheckUpTest {

    @Rule
    public final AppHost host = new AppHost();
    private MTUser user;

    @Before
    public void setUp() throws Exception {
        user = Steps.store();
    }

    private static View report(MainActivity main) {
        Steps.click(main.findViewById(R.id.dashboard_check_layout));
        return Steps.shown(main, CheckUpFragment.class).getView();
    }

    @Test
    public void reportShowsLatestOfEachKindAndIsSharedAndExported() throws Exception {
        Steps.storeOneOfEach(user);
        // A new process works out the picture folder from its own files folder; the tests share
        // one process, so it is worked out again for this test's app.
        MTUtils.SAVE_PIC_PATH = MTUtils.getInnerSDCardPath() + "landato" + File.separator + "user_photo";
        MainActivity main = Steps.launch(host);
        View report = report(main);
        assertEquals("68.4", Steps.text(report, R.id.check_weight_value));
        assertEquals("128/82", Steps.text(report, R.id.check_blood_value));
        assertEquals("8421", Steps.text(report, R.id.check_step_value));
        assertEquals("133", Steps.text(report, R.id.check_food_calories_value));
        assertEquals("37.8", Steps.text(report, R.id.check_temperature_value));
        assertEquals("7 h 30 ", Steps.text(report, R.id.check_sleeptime_value));
        // without a water reading the water bar's marker sits at the start of its first segment
        View waterTag = (View) report.findViewById(R.id.check_water_seek).findViewById(R.id.blood_top_tag).getParent();
        assertEquals(0, ((ViewGroup.MarginLayoutParams) waterTag.getLayoutParams()).leftMargin);

        Steps.click(report.findViewById(R.id.check_btn));
        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(Steps.EMAIL, shared.getStringArrayExtra(Intent.EXTRA_CC)[0]);
        Uri picture = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dynasys.landato.fileProvider", picture.getAuthority());

        Steps.click(report.findViewById(R.id.export_btn));
        AppHost.run(1000);
        Dialog answer = ShadowDialog.getLatestDialog();
        assertTrue(answer.isShowing());
        assertEquals("Your data has been sent to your e-mail address.",
                Steps.text(answer.getWindow().getDecorView(), R.id.respone_text));
    }

    /** Weight in stones and pounds: bone mass and the weight bar's BMI limits read st:lb. */
    @Test
    public void reportInStonesShowsStonesAndPounds() throws Exception {
        Steps.post("weight/create", "token", user.getToken(), "memberId", user.getIdUser(), "weight", "64.5",
                "muscle", "26", "boneMass", "3.0", "date", Steps.daysAgo(1, "dd-MMM-yyyy") + " 08:00:00");
        MainActivity main = Steps.launch(host);
        AppHost.run(1500);
        Steps.click(main, R.id.dashboard_user_layout);
        Steps.clickRow(main, R.id.user_preferences_list, 4);
        Steps.click(main, R.id.units_preferences_st);
        Steps.click(main, R.id.units_preferences_btn);
        View report = report(main);
        assertEquals("0:6.6 st lb", Steps.text(report, R.id.check_bone_value) + " " + Steps.text(report, R.id.check_bone_unit));
        // BMI 18.5, 24.9 and 30 at 168 cm: 52.2, 70.3 and 84.7 kg
        View bar = report.findViewById(R.id.check_weight_seek);
        assertEquals("8:3.1st lb 11:1.0st lb 13:4.7st lb", Steps.text(bar, R.id.top_value1) + " "
                + Steps.text(bar, R.id.top_value2) + " " + Steps.text(bar, R.id.top_value3));
    }

    @Test
    public void reportWithoutRecordsShowsTheEmptyState() throws Exception {
        MainActivity main = Steps.launch(host);
        View report = report(main);
        assertEquals(View.VISIBLE, report.findViewById(R.id.checkup_nodata_layout).getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.check_data_layout).getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.check_btn).getVisibility());
    }
}
