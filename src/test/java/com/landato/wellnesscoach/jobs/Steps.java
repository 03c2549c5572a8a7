package com.landato.wellnesscoach.jobs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import java.util.ArrayList;
import java.util.List;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What the job tests share: the screen shown, clicks and typing on it, an account on the server
 * stand-in and a log-in through the app's screens.
 */
public final class Steps {

    private Steps() {
    }

    /** The fragment on top: the last one added that is visible. */
    public static Fragment shown(Activity activity) {
        Fragment top = null;
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) top = f;
        }
        return top;
    }

    /** Clicks the view with this id on the shown fragment, then lets the app run. */
    public static void click(Activity activity, int id) {
        View v = shown(activity).getView().findViewById(id);
        if (v == null) throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " on " + shown(activity));
        v.performClick();
        AppHost.run(300);
    }

    /** Types the text into the EditText with this id on the shown fragment. */
    public static void type(Activity activity, int id, String text) {
        EditText e = shown(activity).getView().findViewById(id);
        e.requestFocus();
        e.setText(text);
    }

    /** The text of the TextView with this id on the shown fragment. */
    public static String text(Activity activity, int id) {
        return ((TextView) shown(activity).getView().findViewById(id)).getText().toString();
    }

    /** Every text shown on the shown fragment. */
    public static List<String> texts(Activity activity) {
        List<String> found = new ArrayList<>();
        collect(shown(activity).getView(), found);
        return found;
    }

    private static void collect(View v, List<String> found) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) found.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), found);
        }
    }

    /** Opens an account on the server stand-in through its user/add service. */
    public static void account(String email, String password, String firstname) throws Exception {
        String answer = post(ApiConstants.kServiceAddUser, "email", email, "password", password,
                "firstname", firstname, "lastname", "Test", "gender", "M", "birthday", "01-Jan-1990",
                "size", "180", "weight", "80");
        if (!answer.contains("SUCCESS")) throw new AssertionError(answer);
    }

    /** Posts a form to a service of the server stand-in as the app would, and returns its answer. */
    public static String post(String service, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url(ApiConstants.kApiHost + service).post(form.build()).build()).execute()) {
            return r.body().string();
        }
    }

    /** From the welcome screen of a first launch, logs in through LoginFragment and waits. */
    public static MainActivity logIn(MainActivity a, String email, String password) {
        click(a, R.id.welcome_login_text);
        type(a, R.id.login_account, email);
        type(a, R.id.login_password, password);
        click(a, R.id.login_btn);
        AppHost.run(2000);
        return a;
    }
}
