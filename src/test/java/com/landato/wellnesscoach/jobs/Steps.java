package com.landato.wellnesscoach.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import com.landato.wellnesscoach.view.HorizontalPickerView;
import com.landato.wellnesscoach.view.PickerView;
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

    /** Taps the view with this id on the shown fragment, then lets the app run. */
    public static void click(Activity activity, int id) {
        tap(view(activity, id));
    }

    /** Taps the view, which must take taps (a user's tap on a disabled view does nothing). */
    private static void tap(View v) {
        if (!v.isEnabled() || !v.isClickable()) {
            throw new AssertionError(v + " takes no tap");
        }
        v.performClick();
        AppHost.run(300);
    }

    /** Clicks the row at this position of the list with this id on the shown fragment. */
    public static void clickRow(Activity activity, int listId, int position) {
        clickRow((RecyclerView) view(activity, listId), position, 0);
    }

    /** Clicks the view with id childId in the row at this position of the list with this id. */
    public static void clickInRow(Activity activity, int listId, int position, int childId) {
        clickRow((RecyclerView) view(activity, listId), position, childId);
    }

    /** Types the text into the EditText with id editId in the row at this position of the list. */
    public static void typeInRow(Activity activity, int listId, int position, int editId, String text) {
        RecyclerView list = view(activity, listId);
        layOut(list);
        EditText e = list.findViewHolderForAdapterPosition(position).itemView.findViewById(editId);
        e.requestFocus();
        e.setText(text);
    }

    /** Clicks the row at this position of the list with this id in the dialog shown last. */
    public static void clickDialogRow(int listId, int position) {
        clickRow((RecyclerView) ShadowDialog.getLatestDialog().findViewById(listId), position, 0);
    }

    /** The texts of all the rows of the list with this id on the shown fragment. */
    public static List<String> rowTexts(Activity activity, int listId) {
        RecyclerView list = view(activity, listId);
        layOut(list);
        List<String> found = new ArrayList<>();
        collect(list, found);
        return found;
    }

    /** Lays the list out tall enough for all its rows, as scrolling through it would show them. */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    private static void clickRow(RecyclerView list, int position, int childId) {
        layOut(list);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        tap(childId == 0 ? row : row.findViewById(childId));
        AppHost.run(300);
    }

    /**
     * Drags the row at position from of the list with this id by its handle (a view of the row)
     * onto the row at position to, as a finger would, and lets go. Not onto the first row: held
     * at the list's edge, the drag scrolls on every frame and the looper never idles.
     */
    public static void dragRow(Activity activity, int listId, int handleId, int from, int to) {
        RecyclerView list = view(activity, listId);
        View row = list.findViewHolderForAdapterPosition(from).itemView;
        View handle = row.findViewById(handleId);
        int[] l = new int[2];
        int[] h = new int[2];
        list.getLocationInWindow(l);
        handle.getLocationInWindow(h);
        float x = h[0] - l[0] + handle.getWidth() / 2f;
        float y = h[1] - l[1] + handle.getHeight() / 2f;
        // the dragged row a quarter row past the target row's top, where the two have swapped
        float end = y + list.findViewHolderForAdapterPosition(to).itemView.getTop() - row.getTop()
                + (to < from ? -0.25f : 0.25f) * row.getHeight();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        AppHost.run(0);
        for (float at = y; at != end; at = Math.abs(end - at) < 4 ? end : at + (end > at ? 4 : -4)) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, at, 0));
            AppHost.run(0);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, end, 0));
        AppHost.run(0);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, end, 0));
        AppHost.run(500);
    }

    /**
     * Drags the picker (PickerView or HorizontalPickerView) with this id as a finger would, until
     * it shows the value (a number, as the picker writes it), then lifts the finger and lets the picker settle.
     */
    public static void pick(Activity activity, int id, String value) {
        View picker = view(activity, id);
        boolean vertical = picker instanceof PickerView;
        float at = 100;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at, at, 0));
        for (int i = 0; i < 100000 && !value.equals(selected(picker)); i++) {
            at += number(value) > number(selected(picker)) ? -4 : 4;
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, vertical ? 100 : at, vertical ? at : 100, 0));
        }
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, vertical ? 100 : at, vertical ? at : 100, 0));
        AppHost.run(1000);
        if (!value.equals(selected(picker))) throw new AssertionError("picker shows " + selected(picker));
    }

    /** A picker's number, written with a space between thousands or not ("10 000"). */
    private static double number(String text) {
        return Double.parseDouble(text.replace(" ", ""));
    }

    private static String selected(View picker) {
        return picker instanceof PickerView ? ((PickerView) picker).getCurrentSelectedText()
                : ((HorizontalPickerView) picker).getSelectedString();
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE...) of the dialog shown last. */
    public static void dialogButton(int which) {
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which));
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
