package com.landato.wellnesscoach.jobs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.sqlite.QueriesLibrary;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The jobs-c tests' shared steps: an account on the server stand-in whose login is stored the way
 * LoginFragment stores it (shared preferences and the user row), so that the app opens the
 * dashboard at start; and the look-ups a user does with the eyes (the fragment shown, a row).
 */
final class StoredAccount {

    static final String PASSWORD = "secret12";

    private StoredAccount() {
    }

    /** Signs up on the server and stores the login; returns the server's user (with its token). */
    static JSONObject store(AppHost host, String email) throws Exception {
        JSONObject data = post("user/add", Map.of("email", email, "password", PASSWORD,
                "firstname", "Alice", "lastname", "Martin", "gender", "F", "birthday", "15-Mar-1990",
                "size", "168", "weight", "61.5", "athleteLevel", "2")).getJSONObject("data");
        keep(new MTUser(data), email, PASSWORD);
        return data;
    }

    /** Stores a login as LoginFragment does: the user's row and the login preferences. */
    static void keep(MTUser user, String email, String password) {
        Context app = RuntimeEnvironment.getApplication();
        QueriesLibrary.open(app);
        MTUserDAO.addUser(app, user);
        MTUtils.setSharedPreferenceValue(app, "landato_login", email);
        MTUtils.setSharedPreferenceValue(app, "landato_password", password);
        MTUtils.setSharedPreferenceValue(app, "FirstTime", true);
    }

    /** Posts a form to the server stand-in, as the app's HTTP client does. */
    static JSONObject post(String path, Map<String, String> form) throws Exception {
        return new JSONObject(Steps.post(path, fields(form)));
    }

    /** A form as name, value, name, value... */
    static String[] fields(Map<String, String> form) {
        List<String> fields = new ArrayList<>();
        form.forEach((name, value) -> {
            fields.add(name);
            fields.add(value);
        });
        return fields.toArray(new String[0]);
    }

    /** The visible fragment of this type, at any depth, or null. */
    static <T extends Fragment> T shown(MainActivity activity, Class<T> type) {
        return shown(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T shown(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && f.isVisible()) return type.cast(f);
            T child = f.isAdded() ? shown(f.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** Clicks the view with this id inside the fragment's view. */
    static void click(Fragment f, int id) {
        View v = f.requireView().findViewById(id);
        if (v == null) throw new AssertionError("no view " + id + " in " + f);
        v.performClick();
        AppHost.run(300);
    }

    /** The row at this position of a list, laid out as the screen shows it. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        if (row == null) throw new AssertionError("no row " + position);
        return row.itemView;
    }

    /** Clicks the row at this position of a list. */
    static void clickRow(RecyclerView list, int position) {
        row(list, position).performClick();
        AppHost.run(300);
    }

    /** Clicks the view with this id inside the row at this position of a list. */
    static void clickInRow(RecyclerView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
        AppHost.run(300);
    }

    /** The texts of the shown views under v, for checks and failure messages. */
    static String texts(View v) {
        StringBuilder all = new StringBuilder();
        collect(v, all);
        return all.toString();
    }

    private static void collect(View v, StringBuilder all) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            all.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), all);
        }
    }
}
