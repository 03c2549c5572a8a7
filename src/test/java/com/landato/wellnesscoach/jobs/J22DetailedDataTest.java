/*
 * Robolectric tests of the detailed data pages. Records are first posted straight to host.server,
 * and the app is launched afterwards, so it only sees them through its sync. storeEightDays posts
 * one record of each of six kinds for each of the last eight days and is also called by
 * J23ChartsTest, while the two sleep tests post their own nights. The checks cover the latest
 * value on a page's card, the history list before and after scrolling to its end, and deletion
 * through the private delete helper. After a deletion, the record count on the server and in the
 * matching DAO must both drop by one.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.fragment.AcitivityDetailedDataFragment;
import com.landato.wellnesscoach.fragment.BloodDetailedDataFragment;
import com.landato.wellnesscoach.fragment.FoodDetailedDataFragment;
import com.landato.wellnesscoach.fragment.SleepDatailedDataFragment;
import com.landato.wellnesscoach.fragment.TemperatureDetailedDataFragment;
import com.landato.wellnesscoach.fragment.WeightDetailedDataFragment;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTTemperatureDao;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.IntSupplier;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J22: the data pages with eight days of records of every kind on the server (synced at start): the
 * latest record on the top card, the history in pages of five that grow when the page is scrolled
 * to its end (temperatures are listed at once), and a record deleted from its row menu, on the server and locally.
 */
@RunWith(RobolectricTestRunner.class)
public class J22DetailedDataTest {

    @Rule
    public final AppHost host = new AppHost();
    /**
     * Set in setUp by Steps.store; its token and id are the credentials sent on every seeded post.
     */
    private MTUser user;

    @Before
    public void setUp() throws Exception {
        // Runs before each test so that the user exists before any records are posted for it.
        user = Steps.store();
    }

    /** Eight days of records of every kind, today's last; weights 77 (seven days ago) to 70 (today). */
    static void storeEightDays(AppHost host, MTUser user) throws Exception {
        String t = user.getToken(), m = user.getIdUser();
        // Days run from 7 down to 0, so today's records are posted last. Values grow with d: today
        // gets the lowest values (weight 70, systolic 120, 5000 steps, 36.5) and seven days ago
        // the highest (77, 127, 5007, 37.2).
        for (int d = 7; d >= 0; d--) {
            String day = Steps.daysAgo(d, "dd-MMM-yyyy");
            Steps.post("weight/create", "token", t, "memberId", m, "weight", String.valueOf(70 + d), "date", day + " 08:00:00");
            Steps.post("tensiometer/create", "token", t, "memberId", m, "systolic", String.valueOf(120 + d),
                    "diastolic", "80", "heartbeat", "70", "date", day + " 09:00:00");
            Steps.post("pedometer/create", "token", t, "memberId", m, "step", String.valueOf(5000 + d),
                    "calories", "200", "distance", "3.5", "uptime", "60", "date", day + " 12:00:00");
            Steps.post("sleep/create", "token", t, "memberId", m, "sleepTime", "7.5", "bedtime", "82800",
                    "sunrise", "111600", "awakening", "0.5", "lightSleep", "4", "deepSleep", "3", "date", day + " 07:00:00");
            Steps.post("thermometer/create", "token", t, "temperature", String.valueOf(36.5 + d / 10.0), "date", day + " 10:00:00");
            // Every day gets the same 150 g apple record at 78 kcal, which is the figure the
            // nutrition card is expected to show.
            Steps.post("cooking/recipe/create", "token", t, "memberId", m, "name", "Apple, raw", "type", "Lunch",
                    "PointId", "2", "dayDate", day, "hourDate", "12:30:00", "quantitiesConsumed", "150",
                    "productList", "[{\"name\":\"Apple, raw\",\"calories\":78,\"protein\":0.5,\"carbohydrate\":17,"
                            + "\"lipid\":0.3,\"fiber\":3.6,\"sodium\":0.001,\"quantity\":150}]");
        }
    }

    /** Row menu of the row, "Delete", confirm. */
    private static void delete(View row, int menuId) {
        // Opens the row's menu image, chooses Delete from the popup list and confirms; the closing
        // run lets the delete request finish before callers count records.
        Steps.click(row.findViewById(menuId));
        Steps.click(Steps.row(Steps.dialogList(R.id.alarm_popu_list), "Delete"));
        Steps.click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.delete_dialog_confirm));
        AppHost.run(1500);
    }

    @Test
    public void weightPageLatestCardHistoryPagesAndDelete() throws Exception {
        storeEightDays(host, user);
        MainActivity main = Steps.launch(host);
        // This wait gives the start-up sync time to bring the seeded records in before the page is
        // read.
        AppHost.run(1500);
        View page = Steps.shown(main, WeightDetailedDataFragment.class).getView();
        assertEquals("70", Steps.text(page, R.id.weight_value));
        assertEquals("Today", Steps.text(page, R.id.weight_day));
        // The seeded weights carry no bone value, so that field must be blank.
        assertEquals("a value, no label of its own", "", Steps.text(page, R.id.bone_value));
        RecyclerView history = page.findViewById(R.id.weight_history_list);
        // Only five of the eight records are listed at first; scrolling to the end loads the other
        // three.
        assertEquals(5, Steps.rows(history));
        Steps.scrollToEnd(page, history);
        assertEquals(8, Steps.rows(history));

        // Yesterday's weight is 70 + 1 = 71, which is why the next check looks for any stored
        // weight starting with "71".
        delete(Steps.row(history, "Yesterday"), R.id.weight_history_img);
        assertEquals(7, host.server.stored("weight").size());
        assertFalse(host.server.stored("weight").stream().anyMatch(w -> w.get("weight").startsWith("71")));
        // The local count has to match the server's seven, so the deletion also reached the device
        // table.
        assertEquals(7, MTWeightDAO.getWeightForUser(main, main.mtUser, 0).size());
        assertFalse(Steps.texts(history).contains("Yesterday"));
    }

    @Test
    public void sleepCardShowsWhenTheNightEnded() throws Exception {
        // last night in two parts, the tracker's hour rows from 23:00 and 05:00
        for (String part : new String[]{Steps.daysAgo(1, "dd-MMM-yyyy") + " 23:00:00", Steps.daysAgo(0, "dd-MMM-yyyy") + " 05:00:00"}) {
            // Two rows for one night: one at 23:00 yesterday and one at 05:00 today.
            Steps.post("sleep/create", "token", user.getToken(), "memberId", user.getIdUser(), "sleepTime", "7", "bedtime", "82800",
                    "sunrise", "111600", "awakening", "0.5", "lightSleep", "2", "deepSleep", "1", "date", part);
        }
        MainActivity main = Steps.launch(host);
        AppHost.run(1500);
        Steps.tab(main, "Sleep");
        View card = Steps.shown(main, SleepDatailedDataFragment.class).getView();
        assertEquals("Today", Steps.text(card, R.id.sleep_day));
        // The card shows the later part's time and dates it today, so the night is shown by the
        // time it ended.
        assertEquals("05:00", Steps.text(card, R.id.sleep_time));
    }

    @Test
    public void deletingANightKeepsTheOtherNightsOfItsMonth() throws Exception {
        // nights of the 5th, 12th and 20th of last month
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        // Nights are posted on days 6, 13 and 21 at 07:00, and their rows carry the day before.
        // That is why the row to delete is looked up as day 5.
        for (int day : new int[]{6, 13, 21}) {
            month.set(Calendar.DAY_OF_MONTH, day);
            Steps.post("sleep/create", "token", user.getToken(), "memberId", user.getIdUser(), "sleepTime", "7.5", "bedtime", "82800",
                    "sunrise", "111600", "awakening", "0.5", "lightSleep", "4", "deepSleep", "3",
                    "date", new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(month.getTime()) + " 07:00:00");
        }
        MainActivity main = Steps.launch(host);
        AppHost.run(1500);
        Steps.tab(main, "Sleep");
        View page = Steps.shown(main, SleepDatailedDataFragment.class).getView();
        RecyclerView history = page.findViewById(R.id.sleep_history_list);
        month.set(Calendar.DAY_OF_MONTH, 5);
        delete(Steps.row(history, new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(month.getTime())), R.id.sleep_history_img);
        // the 12th and 20th still stored (null when none is)
        List<?> left = MTSleepDAO.getSleepsForUser(main, main.mtUser, false);
        // getSleepsForUser can return null, which counts as zero here; two nights must remain.
        assertEquals(2, left == null ? 0 : left.size());
    }

    @Test
    public void everyOtherKindPagesAndDeletes() throws Exception {
        storeEightDays(host, user);
        MainActivity main = Steps.launch(host);
        AppHost.run(1500);
        // Each row holds the tab name, the page fragment, the card value view, the expected card
        // text, the history list, the row menu image, the server path, and a supplier that counts
        // local records.
        Object[][] pages = {
                {"Blood pressure", BloodDetailedDataFragment.class, R.id.blood_value, "120/80", R.id.blood_history_list, R.id.blood_history_img, "tensiometer",
                        (IntSupplier) () -> MTTensionDAO.getTensionsForUser(main, main.mtUser).size()},
                {"Activity", AcitivityDetailedDataFragment.class, R.id.activity_value, "5000", R.id.activity_history_list, R.id.activity_history_img, "pedometer",
                        (IntSupplier) () -> MTPedometerDAO.getPedometersForUser(main, main.mtUser).size()},
                {"Sleep", SleepDatailedDataFragment.class, R.id.sleep_value1, "7 ", R.id.sleep_history_list, R.id.sleep_history_img, "sleep",
                        (IntSupplier) () -> MTSleepDAO.getSleepsForUser(main, main.mtUser, false).size()},
                {"Nutrition", FoodDetailedDataFragment.class, R.id.food_value, "78", R.id.food_history_list, R.id.food_history_img, "cooking/recipe",
                        (IntSupplier) () -> MTCookingDAO.getRecipesForUser(main, main.mtUser).size()},
                {"Temperature", TemperatureDetailedDataFragment.class, R.id.temperature_value, "36.5", R.id.temperature_history_list, R.id.temperature_history_img, "thermometer",
                        (IntSupplier) () -> MTTemperatureDao.getTemperaturesWithIdUserAndFamilyId(main, main.mtUser, null).size()},
        };
        for (Object[] p : pages) {
            String kind = (String) p[0];
            Steps.tab(main, kind);
            @SuppressWarnings("unchecked")
            View page = Steps.shown(main, (Class<androidx.fragment.app.Fragment>) p[1]).getView();
            // The card shows the record posted last, today's, hence the day-0 values such as
            // 120/80, 5000 and 36.5.
            assertEquals(kind, p[3], Steps.text(page, (Integer) p[2]));
            // A page that has records must not show the trackers link that the empty page carries.
            assertFalse(kind + ": the link of the empty page", Steps.texts(page).contains(main.getString(R.string.lb_discover_our_activity_trackers)));
            RecyclerView history = page.findViewById((Integer) p[4]);
            // The oldest record (the oldest night for sleep) is on the second page; temperatures
            // are listed all at once.
            String oldest = Steps.daysAgo("Sleep".equals(kind) ? 8 : 7, "dd MMM yyyy");
            int first = Steps.rows(history);
            // Before scrolling, only the temperature list contains the oldest date; for every
            // other kind it must be missing until the next page loads.
            assertEquals(kind, "Temperature".equals(kind), Steps.texts(history).contains(oldest));
            if (!"Temperature".equals(kind)) {
                Steps.scrollToEnd(page, history);
                assertTrue(kind, Steps.rows(history) > first);
                assertTrue(kind, Steps.texts(history).contains(oldest));
            } else {
                // a plain reading (no medicine) shows its value and unit
                assertEquals(List.of("Yesterday", "10:00", "36.6", "℃"), Steps.texts(Steps.row(history, "Yesterday")));
            }
            // Deleting the second child row leaves seven of the eight records, which both counts
            // below must show.
            delete(history.getChildAt(1), (Integer) p[5]);
            assertEquals(kind, 7, host.server.stored((String) p[6]).size());
            assertEquals(kind, 7, ((IntSupplier) p[7]).getAsInt());
            if ("Sleep".equals(kind) || "Blood pressure".equals(kind)) {
                // the history starts again from its newest row (the latest night is on the card),
                // and scrolling brings the rest (7 blood pressures: a first page of 6, then 1);
                // Steps.row fails when the day is not listed
                Steps.row(history, Steps.daysAgo(2, "dd MMM yyyy"));
                // Scrolling must again reach the oldest day, so the later pages still load after
                // the deletion.
                Steps.scrollToEnd(page, history);
                Steps.row(history, oldest);
            }
        }
    }
}
