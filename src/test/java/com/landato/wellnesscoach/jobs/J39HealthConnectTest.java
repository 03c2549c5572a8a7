/*
 * Runs the Health Connect link against HealthConnectStandIn, installed as a Robolectric shadow.
 * Each test publishes it, and the @After step unpublishes it and restores the default time zone.
 * connect seeds the server with a weight, a blood pressure and steps from three days back, starts
 * the app and hands over to link. link walks Account > Health Connect, clicks the given switches,
 * presses connect and answers the permission screen. anotherAppWritesAndTheDashboardSyncs puts
 * records under another package and advances the clock through the dashboard's sync, and onServer
 * and written turn server records and written records into short strings for comparison.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.health.connect.HealthPermissions;
import android.health.connect.datatypes.BloodPressureRecord;
import android.health.connect.datatypes.DistanceRecord;
import android.health.connect.datatypes.HeartRateRecord;
import android.health.connect.datatypes.IntervalRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.StepsRecord;
import android.health.connect.datatypes.TotalCaloriesBurnedRecord;
import android.health.connect.datatypes.WeightRecord;
import android.health.connect.datatypes.units.Mass;
import android.health.connect.datatypes.units.Pressure;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.google.gson.Gson;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.fragment.AccountInfomationFragment;
import com.landato.wellnesscoach.fragment.AddWeightDataFragemt;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.GoogleHealthFragment;
import com.landato.wellnesscoach.healthconnect.HealthConnectStandIn;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * J39: Health Connect on its stand-in (HealthConnectStandIn). From the app's start with a stored
 * login and a weight, a blood pressure and steps of three days ago on the server: Account > Health
 * Connect, the link, import and the weight export switched on, connect, the permission screen
 * answered. What another app then puts into Health Connect is read by the dashboard's sync half a
 * minute after start; a weight added by hand is written to Health Connect. With the steps export on,
 * a paired tracker's readings are written as steps, distance and calories, each since the reading before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HealthConnectStandIn.class)
public class J39HealthConnectTest {

    /**
     * The tracker's address, used by both the posted pairing and every reading played.
     */
    private static final String TRACKER = "C4:BE:84:D9:1E:AB";
    @Rule
    public final AppHost host = new AppHost();
    private MainActivity activity;
    /**
     * The default zone at construction, kept so a test that changes it can be undone afterwards.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void unpublish() {
        // Both steps undo process-wide settings a test may leave behind: the published Health
        // Connect and the default time zone.
        HealthConnectStandIn.unpublish();
        TimeZone.setDefault(zone);
    }

    /** This many days ago at this hour, on the phone's clock. */
    private static Instant daysAgo(int days, int hour) {
        // Uses the system default zone, so it follows any zone a test sets; daysAgo(1, 8), for
        // example, is 08:00 yesterday local time.
        return LocalDate.now().minusDays(days).atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant();
    }

    /** Starts the app and connects Health Connect on its screen, these switches clicked; the user allows all or nothing. */
    private GoogleHealthFragment connect(boolean allow, int... switches) throws Exception {
        // Published before the app starts, so that link's supportHealth check sees Health Connect.
        HealthConnectStandIn.publish();
        MTUser user = Steps.store();
        // All three seeded records fall on the same day three days back, formatted dd-MMM-yyyy
        // with a time appended to each.
        String t = user.getToken(), m = user.getIdUser(), day = Steps.daysAgo(3, "dd-MMM-yyyy");
        Steps.post("weight/create", "token", t, "memberId", m, "weight", "64.5", "date", day + " 08:00:00");
        Steps.post("tensiometer/create", "token", t, "memberId", m, "systolic", "118", "diastolic", "76",
                "heartbeat", "64", "date", day + " 09:00:00");
        Steps.post("pedometer/create", "token", t, "memberId", m, "step", "4000", "calories", "150",
                "distance", "3.0", "uptime", "40", "date", day + " 20:00:00");
        Steps.grant(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN); // allowed before
        // The app is launched only after seeding, so the data is already on the server when it
        // starts.
        activity = (MainActivity) host.launch();
        return link(allow, switches);
    }

    /** Account > Health Connect: the link switched on, these switches clicked, connect, the permission screen answered. */
    private GoogleHealthFragment link(boolean allow, int... switches) {
        // The message says what a failure here means: the app found no Health Connect.
        assertTrue("Health Connect is there", activity.supportHealth);
        Steps.click(Steps.shown(activity, DashboardFragment.class), R.id.dashboard_user_layout);
        RecyclerView preferences = Steps.shown(activity, AccountInfomationFragment.class).requireView()
                .findViewById(R.id.user_preferences_list);
        // Row 7 of the account preferences is the Health Connect entry, so a change to that list's
        // order moves it.
        Steps.click(Steps.row(preferences, 7));
        GoogleHealthFragment link = Steps.shown(activity, GoogleHealthFragment.class);
        // The link switch is turned on first; the later clicks toggle, so a switch given twice
        // ends up off.
        Steps.click(link, R.id.googlehealth_switch);
        for (int s : switches) Steps.click(link, s);
        Steps.click(link, R.id.googlehealth_btn);
        // allow answers the whole permission screen at once, granting everything or refusing
        // everything.
        HealthConnectStandIn.answerPermissionScreen(activity, allow);
        AppHost.run(500);
        return link;
    }

    /** Another app writes weights on two days, steps, a heart rate and a blood pressure; the dashboard syncs. */
    private static void anotherAppWritesAndTheDashboardSyncs() {
        // The records are put under com.example.health, so they come from outside the app.
        HealthConnectStandIn.put("com.example.health", List.of(
                new WeightRecord.Builder(new Metadata.Builder().build(), daysAgo(2, 8), Mass.fromGrams(65000)).build(),
                new WeightRecord.Builder(new Metadata.Builder().build(), daysAgo(1, 8), Mass.fromGrams(64000)).build(),
                new StepsRecord.Builder(new Metadata.Builder().build(), daysAgo(1, 10), daysAgo(1, 11), 3456).build(),
                new HeartRateRecord.Builder(new Metadata.Builder().build(), daysAgo(1, 9), daysAgo(1, 9).plusSeconds(1),
                        List.of(new HeartRateRecord.HeartRateSample(72, daysAgo(1, 9)))).build(),
                new BloodPressureRecord.Builder(new Metadata.Builder().build(), daysAgo(1, 9), 0,
                        Pressure.fromMillimetersOfMercury(125), Pressure.fromMillimetersOfMercury(82), 0).build()));
        // The first 31 s pass the dashboard's half-minute wait before its sync, and 3000 ms run
        // the reads; a further 5 s and 2000 ms give the sync's later steps time to finish.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        AppHost.run(3000);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        AppHost.run(2000);
    }

    private List<String> onServer(String kind, String... fields) {
        // Each server record becomes its named fields joined by "/", in the server's order; a
        // missing field shows as null, as in "64.5/null".
        return host.server.records(kind, Steps.EMAIL).stream()
                .map(r -> Arrays.stream(fields).map(r::get).collect(Collectors.joining("/")))
                .collect(Collectors.toList());
    }

    @Test
    public void connectedHealthConnectIsReadAndWritten() throws Exception {
        // Import and weight export are switched on, while steps export stays off.
        GoogleHealthFragment link = connect(true, R.id.googlehealth_import_switch, R.id.googlehealth_export_weight_switch);
        View screen = link.requireView();
        assertTrue(((SwitchCompat) screen.findViewById(R.id.googlehealth_switch)).isChecked());
        // Once connected, the link switch is checked but disabled.
        assertFalse("connected: the link stays on", screen.findViewById(R.id.googlehealth_switch).isEnabled());
        assertEquals(activity.getString(R.string.health_button_finish),
                ((TextView) screen.findViewById(R.id.googlehealth_btn)).getText().toString());
        // Goes back to the dashboard, whose sync the next step waits out.
        Steps.click(link, R.id.userinf_common_back);

        anotherAppWritesAndTheDashboardSyncs();
        // The order is the server's: the seeded weight with no source comes first, then the two
        // read from Health Connect, oldest first, with 65000 g as 65.0 and 64000 g as 64.0.
        assertEquals(List.of("64.5/null", "65.0/HealthConnet", "64.0/HealthConnet"), onServer("weight", "weight", "source"));
        List<String> tensions = onServer("tensiometer", "systolic", "diastolic", "hearthbeat", "source");
        // The 09:00 blood pressure and the 09:00 heart rate of the same day arrive together as one
        // tensiometer record.
        assertTrue(tensions.toString(), tensions.contains("125.0/82.0/72/HealthConnet"));
        List<String> steps = onServer("pedometer", "step", "source");
        assertTrue(steps.toString(), steps.contains("3456/HealthConnet"));
        // The imported values are also saved locally; the weights, the tension and the steps are
        // each checked there.
        List<Double> weights = MTWeightDAO.getWeightForUser(activity, activity.mtUser, 0).stream()
                .map(MTWeight::getWeight).collect(Collectors.toList());
        assertTrue(weights.toString(), weights.containsAll(List.of(65.0, 64.0)));
        assertTrue(MTTensionDAO.getTensionsForUser(activity, activity.mtUser).stream()
                .anyMatch(x -> x.getSystolic() == 125 && x.getHearthbeat() == 72));
        assertTrue(MTPedometerDAO.getPedometersForUser(activity, activity.mtUser).stream()
                .anyMatch(p -> p.getStep() == 3456));

        // A weight is added by hand through the add menu's weight form.
        Steps.click(Steps.addMenu(activity).getView().findViewById(R.id.add_data_weight_layout));
        View form = Steps.shown(activity, AddWeightDataFragemt.class).getView();
        ((EditText) form.findViewById(R.id.weight_value_edit)).setText("63.8");
        Steps.click(form.findViewById(R.id.add_weight_next));
        // The 2500 ms run lets the save and the write to Health Connect finish.
        AppHost.run(2500);
        // 63.8 kg is 63800 g, matched within 1 g; the data origin must be the app's own package,
        // which sets it apart from the other app's records.
        assertTrue(HealthConnectStandIn.records(WeightRecord.class).stream().anyMatch(w -> Math.abs(w.getWeight().getInGrams() - 63800) < 1
                && activity.getPackageName().equals(w.getMetadata().getDataOrigin().getPackageName())));
    }

    /** Each record of this type written by the app, as "start-end value" on the phone's clock. */
    private <T extends IntervalRecord> List<String> written(Class<T> type, Function<T, Object> value) {
        // Times are formatted in the default zone, which the tracker test sets.
        DateTimeFormatter hour = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault());
        return HealthConnectStandIn.records(type).stream().map(r -> hour.format(r.getStartTime()) + "-"
                + hour.format(r.getEndTime()) + " " + value.apply(r)).collect(Collectors.toList());
    }

    @Test
    public void trackerDayIsWrittenHourByHour() throws Exception {
        // the phone's clock reads past noon, so the tracker's morning lies in the past whenever this runs
        int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // The offset (48 - utcHour) % 24 - 12 always stays within -12..+11 hours and makes the
        // local hour 12: at utcHour 3 it is +9, and at utcHour 20 it is -8.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((12 - utcHour + 36) % 24 - 12)));
        HealthConnectStandIn.publish();
        MTUser user = Steps.store();
        // the tracker paired before, kept with the account
        Steps.post("devices/create", "token", user.getToken(), "device_name", "ACTIVI-T S", "device_type", "04",
                "protocol_type", "A5", "device_address", TRACKER, "device_id", "AB1ED984BEC4", "device_brocastID", "9764A3E5");
        activity = DeviceJobs.signedIn(host, user);
        AppHost.run(3500); // the dashboard takes it up three seconds after reading the devices
        // Import and steps export are on and weight export is off; the back click leaves the link
        // screen at once.
        Steps.click(link(true, R.id.googlehealth_import_switch, R.id.googlehealth_export_steps_switch), R.id.userinf_common_back);

        // its day: a reading on the hour, then one half an hour later
        String today = LocalDate.now() + " ";
        for (String reading : new String[]{"08:00:00',walkSteps:6400,runSteps:1200,calories:310.5,distance:5300,exerciseTime:62",
                "08:30:00',walkSteps:8000,runSteps:1200,calories:350.5,distance:6400,exerciseTime:70"}) {
            // Each reading is completed into JSON with the tracker's device id and today's date;
            // the quote that closes the date is inside the reading string.
            PedometerData data = new Gson().fromJson("{deviceId:'AB1ED984BEC4',date:'" + today + reading + "}", PedometerData.class);
            // Each reading is played as daily measurement data, one reading per list, with 08:00
            // first.
            LsBleManager.getInstance().playDevice(TRACKER, new ArrayList<>(List.of(data)), PacketProfile.DAILY_MEASUREMENT_DATA);
        }
        AppHost.later(1000);
        AppHost.later(11_000);
        AppHost.run(1500);

        // The first reading of the day covers the hour before it with its full totals, 6400 + 1200
        // = 7600 steps over 07:00-08:00; the 08:30 reading writes only the change, 9200 - 7600 =
        // 1600.
        assertEquals(List.of("07:00-08:00 7600", "08:00-08:30 1600"), written(StepsRecord.class, StepsRecord::getCount));
        // Distance follows the same rule: 5300 m, then 6400 - 5300 = 1100 m.
        assertEquals(List.of("07:00-08:00 5300.0", "08:00-08:30 1100.0"), written(DistanceRecord.class, r -> r.getDistance().getInMeters()));
        // getInCalories gives small calories, so 310.5 kcal reads as 310500.0 and the change 350.5
        // - 310.5 = 40 kcal reads as 40000.0.
        assertEquals("kcal", List.of("07:00-08:00 310500.0", "08:00-08:30 40000.0"),
                written(TotalCaloriesBurnedRecord.class, r -> r.getEnergy().getInCalories()));
    }

    @Test
    public void withThePermissionsRefusedNothingIsRead() throws Exception {
        // The same switches as the connected test are clicked, but the permission screen is
        // refused.
        GoogleHealthFragment link = connect(false, R.id.googlehealth_import_switch, R.id.googlehealth_export_weight_switch);
        View connectButton = link.requireView().findViewById(R.id.googlehealth_btn);
        assertEquals(activity.getString(R.string.connection_button), ((TextView) connectButton).getText().toString());
        // After a refusal, the button keeps its connect text and is disabled.
        assertFalse(connectButton.isEnabled());
        Steps.click(link, R.id.userinf_common_back);

        anotherAppWritesAndTheDashboardSyncs();
        // Only the three seeded records remain on the server; nothing from the other app is
        // uploaded.
        assertEquals(List.of("64.5"), onServer("weight", "weight"));
        assertEquals(List.of("118"), onServer("tensiometer", "systolic"));
        assertEquals(List.of("4000"), onServer("pedometer", "step"));
    }

    @Test
    public void anImportSwitchedOffAgainIsNotAsked() throws Exception {
        // The import switch is clicked twice, so it ends up off while weight export stays on.
        connect(true, R.id.googlehealth_import_switch, R.id.googlehealth_export_weight_switch, R.id.googlehealth_import_switch);
        // Only the weight write permission is granted, because the read permission was never asked
        // for.
        assertEquals(PackageManager.PERMISSION_GRANTED, activity.checkSelfPermission(HealthPermissions.WRITE_WEIGHT));
        assertEquals(PackageManager.PERMISSION_DENIED, activity.checkSelfPermission(HealthPermissions.READ_WEIGHT));
    }
}
