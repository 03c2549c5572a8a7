/*
 * Stand-in for the Health Connect system service (Android 14 on: "healthconnect",
 * android.health.connect.HealthConnectManager), which Robolectric does not publish. It is not the
 * platform's service: it is a Robolectric shadow of HealthConnectManager written from the calls
 * the androidx connect-client makes for the app, with its records kept in memory, and the health
 * permissions held where the platform holds them (the app's package, as its manifest requests
 * them). Tests that use it register it with @Config(shadows = HealthConnectStandIn.class).
 */
package com.landato.wellnesscoach.healthconnect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.health.connect.HealthConnectException;
import android.health.connect.HealthConnectManager;
import android.health.connect.InsertRecordsResponse;
import android.health.connect.ReadRecordsRequest;
import android.health.connect.ReadRecordsRequestUsingFilters;
import android.health.connect.ReadRecordsResponse;
import android.health.connect.TimeInstantRangeFilter;
import android.health.connect.aidl.IHealthConnectService;
import android.health.connect.datatypes.InstantRecord;
import android.health.connect.datatypes.IntervalRecord;
import android.health.connect.datatypes.Record;
import android.health.connect.internal.datatypes.RecordInternal;
import android.os.Handler;
import android.os.Looper;
import android.os.OutcomeReceiver;
import android.os.Process;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Health Connect on this machine. {@link #publish()} puts the service where the platform looks it
 * up, so that HealthConnectClient finds it available; inserts and reads then go to the records
 * here (reads by type and time range, start inclusive and end exclusive, in the order asked, a
 * page at a time). A run plays another app writing to Health Connect with {@link #put}, the user
 * granting or revoking in Health Connect's settings with {@link #grant}, and the user answering
 * the permission screen the app opens with {@link #answerPermissionScreen}.
 */
@Implements(value = HealthConnectManager.class, minSdk = 34)
public class HealthConnectStandIn {

    private static final List<Record> records = new ArrayList<>();

    /** Publishes the service, empty: getSystemService("healthconnect") then returns its manager. */
    public static void publish() {
        synchronized (records) {
            records.clear();
        }
        ShadowServiceManager.addBinderService(Context.HEALTHCONNECT_SERVICE, IHealthConnectService.class,
                ReflectionHelpers.createNullProxy(IHealthConnectService.class));
    }

    /**
     * Takes the service away again, as on a phone without it. Robolectric keeps published services
     * from one test to the next, so a test that published it ends with this.
     */
    public static void unpublish() {
        ReflectionHelpers.<Map<String, ?>>getStaticField(ShadowServiceManager.class, "binderServices")
                .remove(Context.HEALTHCONNECT_SERVICE);
    }

    /** The app with this package writes these records, as the service stores an insert. */
    public static void put(String packageName, List<? extends Record> some) {
        for (Record r : some) {
            RecordInternal<?> kept = r.toRecordInternal().setUuid(UUID.randomUUID())
                    .setPackageName(packageName).setLastModifiedTime(System.currentTimeMillis());
            r.getMetadata().setId(kept.getUuid().toString());
            synchronized (records) {
                records.add(kept.toExternalRecord());
            }
        }
    }

    /** The records of this type held, in the order written. */
    public static <T extends Record> List<T> records(Class<T> type) {
        List<T> found = new ArrayList<>();
        synchronized (records) {
            for (Record r : records) {
                if (type.isInstance(r)) found.add(type.cast(r));
            }
        }
        return found;
    }

    private static Instant time(Record r) {
        return r instanceof InstantRecord ? ((InstantRecord) r).getTime() : ((IntervalRecord) r).getStartTime();
    }

    /**
     * The service answers after the call has returned, as its answer comes back over binder: here
     * through the main looper, then on the caller's executor. (An answer before the client's
     * coroutine suspends would return it directly, and a caller that passes its own Continuation
     * from Java would never hear of it.)
     */
    private static void answer(Executor executor, Runnable result) {
        new Handler(Looper.getMainLooper()).post(() -> executor.execute(result));
    }

    @Implementation
    protected void insertRecords(List<Record> toInsert, Executor executor,
            OutcomeReceiver<InsertRecordsResponse, HealthConnectException> callback) {
        put(RuntimeEnvironment.getApplication().getPackageName(), toInsert);
        answer(executor, () -> callback.onResult(new InsertRecordsResponse(toInsert)));
    }

    @Implementation
    protected <T extends Record> void readRecords(ReadRecordsRequest<T> request, Executor executor,
            OutcomeReceiver<ReadRecordsResponse<T>, HealthConnectException> callback) {
        ReadRecordsRequestUsingFilters<T> filters = (ReadRecordsRequestUsingFilters<T>) request;
        TimeInstantRangeFilter range = (TimeInstantRangeFilter) filters.getTimeRangeFilter();
        List<T> found = records(request.getRecordType());
        found.removeIf(r -> time(r).isBefore(range.getStartTime()) || !time(r).isBefore(range.getEndTime()));
        Comparator<T> order = Comparator.comparing(HealthConnectStandIn::time);
        found.sort(filters.isAscending() ? order : order.reversed());
        int from = (int) Math.max(0, filters.getPageToken());
        int to = Math.min(found.size(), from + filters.getPageSize());
        ReadRecordsResponse<T> page = new ReadRecordsResponse<>(new ArrayList<>(found.subList(from, to)),
                to < found.size() ? to : -1);
        answer(executor, () -> callback.onResult(page));
    }

    /** The user grants (or revokes) these health permissions of the app. */
    public static void grant(boolean granted, String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        for (String p : permissions) {
            if (granted) {
                pm.grantRuntimePermission(app.getPackageName(), p, Process.myUserHandle());
            } else {
                pm.revokeRuntimePermission(app.getPackageName(), p, Process.myUserHandle());
            }
        }
        if (granted) {
            Shadows.shadowOf(app).grantPermissions(permissions);
        } else {
            Shadows.shadowOf(app).denyPermissions(permissions);
        }
    }

    /**
     * Answers the permission screen the app opened from this activity as the user does: "Allow
     * all" (allow) grants every permission asked, "Don't allow" none; the screen's result goes back
     * to the activity as the system hands it back.
     */
    public static void answerPermissionScreen(Activity activity, boolean allow) {
        Intent screen;
        do {
            screen = Shadows.shadowOf(activity).getNextStartedActivity();
        } while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(screen.getAction()));
        String[] asked = screen.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        grant(allow, asked);
        int[] results = new int[asked.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Shadows.shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }
}
