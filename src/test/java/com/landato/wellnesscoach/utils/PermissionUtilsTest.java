/*
 * Runs PermissionUtils on an activity whose permissions are granted or denied through the shadow
 * application and package manager. One shared check callback appends an entry to calls for each
 * outcome, so each test asserts the exact sequence of outcomes. The request helpers are checked
 * through the last permission request that the shadow activity recorded.
 */
package com.landato.wellnesscoach.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The screens that pair devices or scan codes go on only with their permission, and ask only for what is missing. */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    private Activity activity;
    /**
     * Each callback appends one entry, so the list order is the order in which outcomes were
     * reported.
     */
    private final List<String> calls = new ArrayList<>();

    private final PermissionUtils.PermissionCheckCallBack check = new PermissionUtils.PermissionCheckCallBack() {
        @Override
        public void onHasPermission() {
            calls.add("has");
        }

        @Override
        public void onUserHasAlreadyTurnedDown(String... permission) {
            // Only the first permission passed is recorded.
            calls.add("turnedDown " + permission[0]);
        }

        @Override
        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
            calls.add("dontAsk " + permission[0]);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void checkPermissionTellsGrantedRefusedAndRefusedForGoodApart() {
        Application app = RuntimeEnvironment.getApplication();
        String location = Manifest.permission.ACCESS_COARSE_LOCATION;

        // Denied, with a rationale to show: checkPermission reports an earlier refusal.
        shadowOf(app).denyPermissions(location);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(location, true);
        PermissionUtils.checkPermission(activity, location, check);
        // Still denied but with no rationale: reported as refused with do-not-ask.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(location, false);
        PermissionUtils.checkPermission(activity, location, check);
        // A result of -1, PackageManager.PERMISSION_DENIED, with no rationale also reports
        // do-not-ask.
        PermissionUtils.onRequestPermissionResult(activity, location, new int[]{-1}, check);
        shadowOf(app).grantPermissions(location);
        PermissionUtils.checkPermission(activity, location, check);
        // After granting, both the check and a result of 0, PackageManager.PERMISSION_GRANTED,
        // report has.
        PermissionUtils.onRequestPermissionResult(activity, location, new int[]{0}, check);

        assertEquals(List.of("turnedDown " + location, "dontAsk " + location, "dontAsk " + location, "has", "has"), calls);
    }

    @Test
    public void checkAndRequestAsksOnlyForTheMissingPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        String fine = Manifest.permission.ACCESS_FINE_LOCATION;
        String coarse = Manifest.permission.ACCESS_COARSE_LOCATION;
        PermissionUtils.PermissionRequestSuccessCallBack success = () -> calls.add("has");

        shadowOf(app).grantPermissions(fine);
        shadowOf(app).denyPermissions(coarse);
        // Fine is held and coarse is not, so the request names only coarse, carries the given code
        // 4097, and success is not called.
        PermissionUtils.checkAndRequestMorePermissions(activity, new String[]{fine, coarse}, 4097, success);
        assertArrayEquals(new String[]{coarse}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(4097, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(List.of(), calls);

        shadowOf(app).grantPermissions(coarse);
        // A fresh activity has no recorded request, so the null below shows that neither call
        // asked for anything.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionUtils.checkAndRequestMorePermissions(other, new String[]{fine, coarse}, 4097, success);
        // The single-permission form finds coarse already held and calls success without asking.
        PermissionUtils.checkAndRequestPermission(other, coarse, 4098, success);
        assertNull(shadowOf(other).getLastRequestedPermission());
        // One success entry from each of the two calls.
        assertEquals(List.of("has", "has"), calls);
    }
}
