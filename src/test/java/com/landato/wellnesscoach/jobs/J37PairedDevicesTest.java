/*
 * Checks the devices tab against pairings the server already holds for the account. signIn posts
 * two devices/create requests before the app signs in, so the app finds a type 08 monitor and a
 * type 04 tracker when it reads the account's devices at start. devicesTab opens the tab from the
 * dashboard, row finds a device's row by its shown name, and unbind opens that row's menu and
 * clicks its last entry. The first test follows an unbind into the local database, the server's
 * records and the redrawn list. The second restarts the server on the same port with no sessions
 * and expects the log-in screen, with the device still stored locally.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.fragment.BindedDeviceFragment;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.LoginFragment;
import com.landato.wellnesscoach.server.StandInServer;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J37: the devices paired to the account (Devices/Read at start) are listed on the devices tab
 * (BindedDeviceFragment), and one is unbound from its menu (Devices/Delete, then locally); a
 * session the server no longer knows sends the user to log in.
 */
@RunWith(RobolectricTestRunner.class)
public class J37PairedDevicesTest {

    /**
     * Gives host.server, which the second test stops and replaces.
     */
    @Rule
    public final AppHost host = new AppHost();
    private MainActivity activity;

    /** The account's monitor and tracker, paired earlier (on this phone or another). */
    @Before
    public void signIn() throws Exception {
        MTUser user = Steps.store();
        // Posted before the app starts, so both pairings are already on the server when it reads
        // the account's devices.
        Steps.post("devices/create", "token", user.getToken(), "device_name", "810A0", "device_type", "08",
                "device_id", "4643BAAB5EF4", "device_brocastID", "F3EEDB26", "protocol_type", "A3",
                "device_address", "F4:5E:AB:BA:43:46");
        Steps.post("devices/create", "token", user.getToken(), "device_name", "ACTIVI-T S", "device_type", "04",
                "device_id", "AB1ED984BEC4", "device_brocastID", "9764A3E5", "protocol_type", "A5",
                "device_address", "C4:BE:84:D9:1E:AB");
        // DeviceJobs.signedIn takes the same user whose token made the posts above.
        activity = DeviceJobs.signedIn(host, user);
    }

    private BindedDeviceFragment devicesTab() {
        // Reached through the dashboard's device entry, with each wait capped at 3000 ms.
        Steps.click(Steps.await(activity, DashboardFragment.class, 3000), R.id.dashboard_device_layout);
        return Steps.await(activity, BindedDeviceFragment.class, 3000);
    }

    /** The row of the device with this shown name. */
    private static View row(BindedDeviceFragment devices, String name) {
        // The rows are the children of binded_device_layout; the null check below skips any child
        // that has no binded_device_name view.
        ViewGroup rows = devices.getView().findViewById(R.id.binded_device_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView shown = rows.getChildAt(i).findViewById(R.id.binded_device_name);
            // The first child whose name text equals the given name exactly is returned.
            if (shown != null && name.equals(shown.getText().toString())) return rows.getChildAt(i);
        }
        // On no match, the failure lists the tab's lines to show what was there instead.
        throw new AssertionError("no row " + name + " in " + Steps.lines(devices.getView()));
    }

    /** The row's menu -> unbind, the menu's last entry. */
    private void unbind(BindedDeviceFragment devices, String name) {
        row(devices, name).findViewById(R.id.binded_device_meun).performClick();
        // The row's menu opens as a Dialog, and getLatestDialog returns the one opened last.
        Dialog menu = ShadowDialog.getLatestDialog();
        RecyclerView entries = menu.findViewById(R.id.alarm_popu_list);
        // The last entry is found from the adapter's count, so unbind stays the target whatever
        // entries precede it.
        int last = entries.getAdapter().getItemCount() - 1;
        Steps.row(entries, last).findViewById(R.id.detailed_popu_layout).performClick();
        // The 1000 ms run lets the delete request and the local removal finish before the caller
        // checks.
        AppHost.run(1000);
    }

    @Test
    public void pairedDevicesAreListedAndOneIsUnbound() {
        BindedDeviceFragment devices = devicesTab();
        // Steps.lines gives the tab's texts one per line, so each check matches neighbouring texts
        // joined by \n.
        String listed = Steps.lines(devices.getView());
        // Read before any unbind: the count is 2 for the two posted devices, and the monitor is
        // shown as "Blood pressure monitor" rather than its device_name 810A0.
        assertTrue(listed, listed.contains("2 paired devices\nBlood pressure monitor\n"));
        assertTrue(listed, listed.contains("ACTIVI-T Smart\nActivity tracker\n"));
        unbind(devices, "Blood pressure monitor");
        // Unbinding removes the type 08 device from the local table.
        assertNull(MTDeviceDAO.getDeviceByDeviceType(activity, "08"));
        List<Map<String, String>> held = host.server.records("device", Steps.EMAIL);
        // The tracker is left as the only device record the server holds for the account.
        assertEquals(1, held.size());
        assertEquals("04", held.get(0).get("Device_Type"));
        // The same fragment's view is read again, so the list must redraw in place.
        listed = Steps.lines(devices.getView());
        assertTrue(listed, listed.startsWith("1 paired devices\nACTIVI-T Smart\n"));
        assertTrue(listed, !listed.contains("Blood pressure monitor"));
    }

    @Test
    public void unbindingWithASessionTheServerForgotLeadsToLogIn() throws Exception {
        BindedDeviceFragment devices = devicesTab();
        // the server starts again and knows no session
        int port = host.server.port();
        host.server.stop();
        StandInServer again = StandInServer.start(port);
        // The finally block stops the new server even when a step fails.
        try {
            unbind(devices, "Blood pressure monitor");
            Steps.await(activity, LoginFragment.class, 3000);
            // Because the server refused the delete, the monitor stays in the local database.
            assertTrue(MTDeviceDAO.getDeviceByDeviceType(activity, "08") != null);
        } finally {
            again.stop();
        }
    }
}
