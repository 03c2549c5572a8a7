package com.landato.wellnesscoach.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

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

    /** The fragment shown innermost: the shown fragment's visible child, if it has one, and so on. */
    public static Fragment inner(Activity activity) {
        Fragment f = shown(activity);
        for (boolean deeper = true; deeper; ) {
            deeper = false;
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c.isVisible()) {
                    f = c;
                    deeper = true;
                }
            }
        }
        return f;
    }

    /** The view with this id on the shown fragment, out of its hidden parts (child screens) if it can. */
    public static <T extends View> T view(Activity activity, int id) {
        View root = shown(activity).getView();
        View v = visible(root, id);
        if (v == null) v = root.findViewById(id);
        if (v == null) throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " on " + shown(activity));
        return (T) v;
    }

    private static View visible(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = visible(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view with this id on the shown fragment, then lets the app run. */
    public static void click(Activity activity, int id) {
        view(activity, id).performClick();
        AppHost.run(300);
    }

    /** Clicks the row at this position of the list with this id on the shown fragment. */
    public static void clickRow(Activity activity, int listId, int position) {
        RecyclerView list = view(activity, listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.run(300);
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE...) of the dialog shown last. */
    public static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        AppHost.run(300);
    }

    /** Picks a date in the date picker dialog shown last and confirms it. */
    public static void pickDate(int year, int month, int day) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(300);
    }

    /** The user grants these permissions in the system's dialog. */
    public static void grant(String... permissions) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Types the text into the EditText with this id on the shown fragment. */
    public static void type(Activity activity, int id, String text) {
        EditText e = view(activity, id);
        e.requestFocus();
        e.setText(text);
    }

    /** The text of the TextView with this id on the shown fragment. */
    public static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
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

    /**
     * From the welcome screen of a first launch, signs up the shortest way (no device: name,
     * birthday and body, account), which ends logged in on the dashboard.
     */
    public static MainActivity signUp(MainActivity a, String firstname, String email, String password) {
        click(a, R.id.welcome_sign_btn);
        click(a, R.id.registe1_explortext);
        type(a, R.id.scale_info2_name, firstname);
        click(a, R.id.scale_info2_next);
        click(a, R.id.thermometer_info_Male);
        click(a, R.id.thermometer_birthday_layout);
        pickDate(1980, 2, 3);
        type(a, R.id.thermometer_info_height_value, "180");
        type(a, R.id.thermometer_info_weight_value, "80");
        click(a, R.id.thermometer_info_next);
        type(a, R.id.registe_step2_account, email);
        type(a, R.id.registe_step2_password, password);
        click(a, R.id.registe_step2_check1);
        click(a, R.id.registe_btn);
        AppHost.run(3000);
        return a;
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
