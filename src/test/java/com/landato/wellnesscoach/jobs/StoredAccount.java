package com.landato.wellnesscoach.jobs;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.activity.MainActivity;

/**
 * The steps J39HealthConnectTest takes by their former names, until it is written with Steps:
 * each hands on to its step in Steps. Nothing else uses them.
 */
final class StoredAccount {

    private StoredAccount() {
    }

    static void store(AppHost host, String email) throws Exception {
        Steps.store("email", email);
    }

    static <T extends Fragment> T shown(MainActivity activity, Class<T> type) {
        return Steps.shown(activity, type);
    }

    static void click(Fragment f, int id) {
        Steps.click(f, id);
    }

    static View row(RecyclerView list, int position) {
        return Steps.row(list, position);
    }

    static void clickRow(RecyclerView list, int position) {
        Steps.click(Steps.row(list, position));
    }

    static String texts(View v) {
        return Steps.lines(v);
    }
}
