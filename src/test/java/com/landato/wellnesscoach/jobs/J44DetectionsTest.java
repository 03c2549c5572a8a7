/*
 * Robolectric test that traces paired devices through the app's content provider. Two devices are
 * recorded on the server for the stored account before launch; after the dashboard syncs, the test
 * reads them back by querying the provider directly and through MTDeviceDAO. It then unpairs the
 * scale from the device list's row menu and checks the provider, the DAO and the server again.
 * names and allViews are its helpers for reading provider rows and locating row menus.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.detections.MTDeviceContentProvider;
import com.landato.wellnesscoach.fragment.BindedDeviceFragment;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J44: the paired devices (detections) are written through MTDeviceContentProvider when the
 * dashboard syncs them from the server, read back through it by MTDeviceDAO and the device list,
 * and removed through it when a device is unpaired.
 */
@RunWith(RobolectricTestRunner.class)
public class J44DetectionsTest {

    /**
     * Held as a JUnit rule and passed to Steps.launch; its server field gives the records checked
     * at the end.
     */
    @Rule
    public final AppHost host = new AppHost();

    private static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(MTDeviceContentProvider.CONTENT_URI,
                new String[]{"device_name", "device_type", "device_address"}, null, null, "device_type")) {
            while (c.moveToNext()) names.add(c.getString(0) + "/" + c.getString(1) + "/" + c.getString(2));
        }
        return names;
    }

    /**
     * Depth-first search that collects every view with this id, hidden ones included. Each device
     * row has its own menu under the same id, so a single findViewById would return only the
     * first.
     */
    private static void allViews(View v, int id, List<View> found) {
        if (v.getId() == id) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) allViews(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    @Test
    public void pairedDevicesWrittenReadAndRemovedThroughTheProvider() throws Exception {
        // Steps.store() opens the account and stores its login; both devices are then created for
        // that account's token.
        String token = Steps.store().getToken();
        Steps.post("devices/create", "token", token, "device_name", "Body Scale",
                "device_type", "02", "device_address", "AA:BB:CC:DD:EE:02", "device_id", "S1", "protocol_type", "A6");
        Steps.post("devices/create", "token", token, "device_name", "405A0",
                "device_type", "04", "device_address", "AA:BB:CC:DD:EE:01", "device_id", "T1", "protocol_type", "A5");
        // Launching syncs the server's devices into the provider before the dashboard shows.
        MainActivity activity = Steps.launch(host);

        assertEquals(List.of("Body Scale/02/AA:BB:CC:DD:EE:02", "405A0/04/AA:BB:CC:DD:EE:01"), names(activity));
        // The DAO finds the scale by its type and the tracker by its MAC address, both through the
        // provider.
        assertEquals("AA:BB:CC:DD:EE:02", MTDeviceDAO.getDeviceByDeviceType(activity, "02").getMacAddress());
        assertEquals("T1", MTDeviceDAO.getDeviceByMacAdress(activity, "AA:BB:CC:DD:EE:01").getDeviceId());

        Steps.click(Steps.shown(activity, DashboardFragment.class), R.id.dashboard_device_layout);
        BindedDeviceFragment devices = Steps.shown(activity, BindedDeviceFragment.class);
        // Steps.lines joins the texts with line breaks, so contains checks for the count text
        // shown on the screen.
        assertTrue(Steps.lines(devices.requireView()).contains("2 paired devices"));

        // the scale's menu: its one entry unpairs it
        List<View> menus = new ArrayList<>();
        // Collects one menu per device row.
        allViews(devices.requireView(), R.id.binded_device_meun, menus);
        View scaleMenu = null;
        for (View menu : menus) {
            // Climbs from the menu until the next parent is binded_device_layout, or is no longer
            // a View. The row found is the child directly under that layout, so its texts belong
            // to a single device.
            View row = (View) menu.getParent();
            while (row.getParent() instanceof View && ((View) row.getParent()).getId() != R.id.binded_device_layout) {
                row = (View) row.getParent();
            }
            // Matches a substring of the row's texts; if several rows matched, the last one would
            // win.
            if (Steps.lines(row).contains("scale")) scaleMenu = menu;
        }
        assertNotNull(scaleMenu);
        // The menu opens a dialog sheet, and ShadowDialog returns the most recent dialog.
        Steps.click(scaleMenu);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's only entry, at row 0, is the unpair action; the tap goes to its inner
        // layout, not to the row itself.
        Steps.click(Steps.row(sheet.findViewById(R.id.alarm_popu_list), 0).findViewById(R.id.detailed_popu_layout));
        // Lets the removal through the provider and the server call finish.
        AppHost.run(1500);

        // Only the tracker remains in the provider, and the DAO lookup by type "02" now gives
        // null.
        assertEquals(List.of("405A0/04/AA:BB:CC:DD:EE:01"), names(activity));
        assertNull(MTDeviceDAO.getDeviceByDeviceType(activity, "02"));
        // The server keeps one device record for the account.
        assertEquals(1, host.server.records("device", Steps.EMAIL).size());
    }
}
