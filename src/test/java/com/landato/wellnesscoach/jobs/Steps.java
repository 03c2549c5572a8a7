package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTCookingRecipe;
import com.landato.wellnesscoach.entity.MTPedometer;
import com.landato.wellnesscoach.entity.MTSleep;
import com.landato.wellnesscoach.entity.MTTension;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.entity.TemperatureEntity;
import com.landato.wellnesscoach.fragment.AddDataMainFragment;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTTemperatureDao;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.sqlite.QueriesLibrary;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.HorizontalPickerView;
import com.landato.wellnesscoach.view.PickerView;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The steps the job tests drive the app with, each written once: the screen shown and the views
 * on it, taps that let the app run, lists and their rows, pickers, dialogs, the texts shown; an
 * account on the server stand-in, with its login stored as LoginFragment stores it or typed on
 * the log-in screen, and the app opened with it.
 */
public final class Steps {

    /** The account whose login the tests store (Steps.store). */
    static final String EMAIL = "anna@example.org";
    static final String PASSWORD = "secret12";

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

    /** The visible fragment of this class, on the activity or inside a visible one, or null. */
    public static <T extends Fragment> T shown(Activity activity, Class<T> type) {
        for (Fragment f : visible(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), new ArrayList<>())) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static List<Fragment> visible(List<Fragment> fragments, List<Fragment> found) {
        for (Fragment f : fragments) {
            if (f.isVisible()) {
                found.add(f);
                visible(f.getChildFragmentManager().getFragments(), found);
            }
        }
        return found;
    }

    /** Runs the app until a fragment of this class shows, for at most the given time. */
    public static <T extends Fragment> T await(Activity activity, Class<T> type, long millis) {
        long end = System.currentTimeMillis() + millis;
        T f;
        while ((f = shown(activity, type)) == null && System.currentTimeMillis() < end) {
            AppHost.run(100);
        }
        if (f == null) {
            StringBuilder names = new StringBuilder();
            for (Fragment v : visible(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), new ArrayList<>())) {
                names.append(' ').append(v.getClass().getSimpleName());
            }
            throw new AssertionError(type.getSimpleName() + " not shown; shown:" + names);
        }
        return f;
    }

    /** The view with this id on the shown fragment, out of its hidden parts (child screens) if it can. */
    public static <T extends View> T view(Activity activity, int id) {
        return view(shown(activity).getView(), id);
    }

    /** The view with this id under root, a shown one if there is one. */
    private static <T extends View> T view(View root, int id) {
        View v = visible(root, id);
        if (v == null) v = root.findViewById(id);
        if (v == null) throw new AssertionError("no view " + root.getResources().getResourceEntryName(id) + " in " + root);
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

    /**
     * Taps the view; the app's posted work waits. The view must be enabled: a finger's tap on a
     * disabled view does nothing, though performClick would call its listener.
     */
    public static void press(View v) {
        if (!v.isEnabled()) throw new AssertionError(v + " is disabled: a tap does nothing");
        v.performClick();
    }

    /** Taps the view, then lets the app run. */
    public static void click(View v) {
        press(v);
        AppHost.run(300);
    }

    /** Taps the view with this id on the shown fragment, then lets the app run. */
    public static void click(Activity activity, int id) {
        click(view(activity, id));
    }

    /** Taps the view with this id of the fragment, then lets the app run. */
    public static void click(Fragment f, int id) {
        click(view(f.requireView(), id));
    }

    /** Lays the list out tall enough for all its rows, as scrolling through it would show them. */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    /** The row at this position of a list. */
    public static View row(RecyclerView list, int position) {
        layOut(list);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        if (row == null) throw new AssertionError("no row " + position);
        return row.itemView;
    }

    /** The first row of a list that shows this text. */
    public static View row(RecyclerView list, String text) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /** The number of rows of a list. */
    public static int rows(RecyclerView list) {
        layOut(list);
        return list.getChildCount();
    }

    /** Clicks the row at this position of the list with this id on the shown fragment. */
    public static void clickRow(Activity activity, int listId, int position) {
        click(row((RecyclerView) view(activity, listId), position));
    }

    /** From the account tab, the order of the data pages (J10): the page at this row ticked off, saved. */
    public static void tickOffPage(Activity activity, int position) {
        clickRow(activity, R.id.user_preferences_list, 1);
        click(row((RecyclerView) view(activity, R.id.order_preferences_list), position).findViewById(R.id.order_preferences_check));
        click(activity, R.id.order_preferences_btn);
    }

    /** The texts of all the rows of the list with this id on the shown fragment. */
    public static List<String> rowTexts(Activity activity, int listId) {
        RecyclerView list = view(activity, listId);
        layOut(list);
        return texts(list);
    }

    /** Types the text into the EditText with id editId in the row at this position of the list. */
    public static void typeInRow(Activity activity, int listId, int position, int editId, String text) {
        EditText e = row((RecyclerView) view(activity, listId), position).findViewById(editId);
        e.requestFocus();
        e.setText(text);
    }

    /** The list with this id in the dialog (or sheet) shown last. */
    public static RecyclerView dialogList(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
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

    /** Scrolls a data page to its end, as a swipe would, and lets its list show the next page. */
    public static void scrollToEnd(View page, RecyclerView list) {
        ScrollView scroll = page.findViewById(R.id.myScrollView);
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight());
        AppHost.run(500);
        layOut(list);
        AppHost.run(1500);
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

    /** Drags a picker (PickerView) by the given number of rows, whatever they show: positive picks later entries. */
    public static void drag(View picker, int rows) {
        float step = -Math.signum(rows) * picker.getHeight() / 20f;
        long t = SystemClock.uptimeMillis();
        float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= Math.abs(rows) * 4; i++) {
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + Math.abs(rows) * 4 * step, 0));
        AppHost.run(600);
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE...) of the dialog shown last. */
    public static void dialogButton(int which) {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which));
    }

    /** Picks a date in the date picker dialog shown last and confirms it. */
    public static void pickDate(int year, int month, int day) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        Steps.click(d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Draws the screen, as a frame does, so that its chart reports the value it selects; returns its view. */
    public static View drawn(Fragment screen) {
        View v = screen.requireView();
        v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)));
        AppHost.run(500);
        return v;
    }

    /**
     * The camera behind a barcode view sees a code: the decoder's result goes to the callback the
     * app gave the view, as the view's decoder thread would hand it over.
     */
    public static void cameraSees(DecoratedBarcodeView camera, String code) throws Exception {
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(camera.getBarcodeView())).barcodeResult(
                new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
        AppHost.idle();
    }

    /** The user grants these permissions in the system's dialog. */
    public static void grant(String... permissions) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The system's permission dialog, answered "allow": the permissions asked last are granted. */
    public static void allowAskedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertNotNull("the app asked for permissions", asked);
        grant(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        AppHost.run(500);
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

    /** The text of the TextView with this id under a view. */
    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Every text shown on the shown fragment. */
    public static List<String> texts(Activity activity) {
        return texts(shown(activity).getView());
    }

    /** The texts shown under a view, in layout order. */
    public static List<String> texts(View v) {
        List<String> found = new ArrayList<>();
        collect(v, found);
        return found;
    }

    /** The texts shown under a view, each followed by a line break: for a text looked for among them, and for messages. */
    public static String lines(View v) {
        StringBuilder all = new StringBuilder();
        for (String text : texts(v)) all.append(text).append('\n');
        return all.toString();
    }

    private static void collect(View v, List<String> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) found.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), found);
        }
    }

    /** "+" on the dashboard: the add-data sheet's menu. */
    public static AddDataMainFragment addMenu(MainActivity main) {
        click(await(main, DashboardFragment.class, 3000), R.id.dashboard_add_layout);
        return await(main, AddDataMainFragment.class, 3000);
    }

    /** Opens the dashboard's data page with this title. */
    public static void tab(MainActivity main, String title) {
        TabLayout tabs = main.findViewById(R.id.detailed_data_tablayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).view.performClick();
        }
        AppHost.run(800);
    }

    /** The day so many days ago in the given pattern. */
    public static String daysAgo(int days, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    /** Posts a form (name, value, name, value...) to a service of the server stand-in as the app would, and returns its answer. */
    public static String post(String service, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url(ApiConstants.kApiHost + service).post(form.build()).build()).execute()) {
            return r.body().string();
        }
    }

    /** Opens an account on the server stand-in through its user/add service, to log in with on the app's screens. */
    public static void account(String email, String password, String firstname) throws Exception {
        String answer = post(ApiConstants.kServiceAddUser, "email", email, "password", password,
                "firstname", firstname, "lastname", "Test", "gender", "M", "birthday", "01-Jan-1990",
                "size", "180", "weight", "80");
        if (!answer.contains("SUCCESS")) throw new AssertionError(answer);
    }

    /**
     * Opens Anna's account (EMAIL) on the server stand-in and stores its login as LoginFragment
     * does after user/login and user/current: the user's row with its token, the login
     * preferences. Fields (name, value...) replace the account's defaults. Returns the user.
     */
    public static MTUser store(String... fields) throws Exception {
        Map<String, String> form = new LinkedHashMap<>(Map.of("email", EMAIL, "password", PASSWORD, "firstname", "Anna",
                "lastname", "Berg", "gender", "F", "birthday", "12-Mar-1990", "size", "168", "weight", "64.5",
                "athleteLevel", "2"));
        for (int i = 0; i < fields.length; i += 2) form.put(fields[i], fields[i + 1]);
        List<String> pairs = new ArrayList<>();
        form.forEach((name, value) -> {
            pairs.add(name);
            pairs.add(value);
        });
        MTUser user = new MTUser(new JSONObject(post(ApiConstants.kServiceAddUser, pairs.toArray(new String[0]))).getJSONObject("data"));
        Context app = RuntimeEnvironment.getApplication();
        QueriesLibrary.open(app);
        MTUserDAO.addUser(app, user);
        MTUtils.setSharedPreferenceValue(app, "landato_login", form.get("email"));
        MTUtils.setSharedPreferenceValue(app, "landato_password", form.get("password"));
        MTUtils.setSharedPreferenceValue(app, "FirstTime", true);
        return user;
    }

    /** Launches the app with the login stored, and runs it until the dashboard shows. */
    public static MainActivity launch(AppHost host) {
        MainActivity main = (MainActivity) host.launch();
        await(main, DashboardFragment.class, 3000);
        return main;
    }

    /** Stores Anna's login (Steps.store) and opens the app with it on the dashboard. */
    public static MainActivity signedIn(AppHost host) throws Exception {
        store();
        return launch(host);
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

    /** Ann's account (ann@example.com, secret1) on the server, logged in on the app's screens from its first launch. */
    public static MainActivity loggedIn(AppHost host) throws Exception {
        account("ann@example.com", "secret1", "Ann");
        return logIn((MainActivity) host.launch(), "ann@example.com", "secret1");
    }

    /** One record of each kind, today, in the local database, saved the way the app's sync saves them. */
    public static void storeOneOfEach(MTUser user) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String today = daysAgo(0, "dd-MMM-yyyy");
        String id = user.getIdUser();
        MTWeightDAO.saveWeights(app, one(new MTWeight(new JSONObject().put("id", "w1").put("weight", 68.4)
                .put("memberId", id).put("date", today + " 07:30:00"))), user, false);
        MTTensionDAO.saveTensions(app, one(new MTTension(new JSONObject().put("id", "t1").put("systolic", 128)
                .put("diastolic", 82).put("hearthbeat", 66).put("memberId", id).put("date", today + " 08:00:00"))), user);
        MTPedometerDAO.savePedometers(app, one(new MTPedometer(new JSONObject().put("id", "p1").put("step", 8421)
                .put("calories", 310).put("distance", 6.1).put("uptime", 75).put("memberId", id)
                .put("date", today + " 12:00:00"))), user);
        MTSleepDAO.saveSleeps(app, one(new MTSleep(new JSONObject().put("id", "s1").put("sleepTime", 7.5)
                .put("bedtimeInt", 82800).put("sunriseInt", 111600).put("awakening", 0.5).put("lightSleep", 4)
                .put("deepSleep", 3).put("memberId", id).put("date", today + " 07:00:00"))), id);
        MTCookingRecipe meal = new MTCookingRecipe(new JSONObject().put("id", "r1").put("name", "Banana, raw")
                .put("type", "Lunch").put("dayDate", today).put("hourDate", "12:30:00").put("quantitiesConsumed", 150)
                .put("productList", "[{\"name\":\"Banana, raw\",\"calories\":133,\"quantity\":150}]"));
        meal.setIdUser(id);
        MTCookingDAO.saveRecipes(app, one(meal));
        List<TemperatureEntity> temperatures = one(new Gson().fromJson("{\"thermometerId\":9,\"userId\":\"" + id
                + "\",\"memberId\":" + id + ",\"temperature\":37.8,\"date\":\"" + today + " 10:00:00\"}", TemperatureEntity.class));
        MTTemperatureDao.saveTemperatures(app, temperatures, user);
    }

    private static <T> ArrayList<T> one(T item) {
        ArrayList<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }
}
