package com.landato.wellnesscoach.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTCookingRecipe;
import com.landato.wellnesscoach.entity.MTPedometer;
import com.landato.wellnesscoach.entity.MTSleep;
import com.landato.wellnesscoach.entity.MTTension;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.entity.TemperatureEntity;
import com.landato.wellnesscoach.fragment.AddDataMainFragment;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTTemperatureDao;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the data job tests (J15-J25) share: a signed-in user stored the way LoginFragment stores it
 * after user/login and user/current (an account on the server stand-in, its user row with the
 * session token through MTUserDAO, the login and password in the app's shared preferences), so
 * that the app opens the dashboard at start; and the look-ups, clicks and drags a user does.
 */
final class SignedInApp {

    static final String EMAIL = "anna@example.org";
    static final String PASSWORD = "secret12";

    private SignedInApp() {
    }

    /** Creates the account on the server stand-in and stores its login; fields replace the defaults. */
    static MTUser store(AppHost host, String... fields) throws Exception {
        Map<String, String> form = new LinkedHashMap<>(Map.of("email", EMAIL, "password", PASSWORD, "firstname", "Anna",
                "lastname", "Berg", "gender", "F", "birthday", "12-Mar-1990", "size", "168", "weight", "64.5",
                "athleteLevel", "2"));
        for (int i = 0; i < fields.length; i += 2) form.put(fields[i], fields[i + 1]);
        List<String> pairs = new ArrayList<>();
        form.forEach((k, v) -> { pairs.add(k); pairs.add(v); });
        MTUser user = new MTUser(post("user/add", pairs.toArray(new String[0])).getJSONObject("data"));
        StoredAccount.keep(user, EMAIL, PASSWORD);
        return user;
    }

    /** Posts a form to the server stand-in as another client would (name, value, name, value...). */
    static JSONObject post(String path, String... form) throws Exception {
        return new JSONObject(Steps.post(path, form));
    }

    /** The day so many days ago in the given pattern. */
    static String daysAgo(int days, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    /** One record of each kind, today, in the local database, saved the way the app's sync saves them. */
    static void storeOneOfEach(MTUser user) throws Exception {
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

    /** The visible fragment of the given class, searched through the child managers. */
    static <T extends Fragment> T shown(Activity activity, Class<T> type) {
        return find(((FragmentActivity) activity).getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isAdded() && !f.isHidden()) return type.cast(f);
            if (f.isAdded()) {
                T inner = find(f.getChildFragmentManager(), type);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    /** The last added visible top-level fragment: the screen shown. */
    static Fragment top(Activity activity) {
        Fragment top = null;
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) top = f;
        }
        return top;
    }

    /** The shown view with this id, searched through the visible fragments. */
    static View shownView(Activity activity, int id) {
        return find(((FragmentActivity) activity).getSupportFragmentManager(), id);
    }

    private static View find(FragmentManager manager, int id) {
        for (Fragment f : manager.getFragments()) {
            if (!f.isAdded() || f.isHidden() || f.getView() == null) continue;
            View v = f.getView().findViewById(id);
            if (v != null && v.isShown()) return v;
            View inner = find(f.getChildFragmentManager(), id);
            if (inner != null) return inner;
        }
        return null;
    }

    /** Clicks the view and lets the app run. */
    static void click(View v) {
        v.performClick();
        AppHost.run(500);
    }

    /** "+" on the dashboard: the add-data sheet's menu. */
    static AddDataMainFragment addMenu(MainActivity main) {
        click(main.findViewById(R.id.dashboard_add_layout));
        return shown(main, AddDataMainFragment.class);
    }

    /** Opens the dashboard's data page with this title. */
    static void tab(MainActivity main, String title) {
        TabLayout tabs = main.findViewById(R.id.detailed_data_tablayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).view.performClick();
        }
        AppHost.run(800);
    }

    /** The row of a list that shows this text, the list laid out as the screen shows it. */
    static View row(RecyclerView list, String text) {
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /** The number of rows of a list, laid out as the screen shows it. */
    static int rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getChildCount();
    }

    /** Scrolls a data page to its end, as a swipe would, and lets its list show the next page. */
    static void scrollToEnd(View page, RecyclerView list) {
        ScrollView scroll = page.findViewById(R.id.myScrollView);
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight());
        AppHost.run(500);
        rows(list);
        AppHost.run(1500);
    }

    /** The list of the sheet or dialog shown last. */
    static RecyclerView sheetList(int id) {
        Dialog shown = ShadowDialog.getLatestDialog();
        return shown.findViewById(id);
    }

    /** Drags a picker (PickerView) by the given number of rows: positive picks later entries. */
    static void drag(View picker, int rows) {
        float step = -Math.signum(rows) * picker.getHeight() / 20f;
        long t = android.os.SystemClock.uptimeMillis();
        float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= Math.abs(rows) * 4; i++) {
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + Math.abs(rows) * 4 * step, 0));
        AppHost.run(600);
    }

    /** The texts shown under a view, in layout order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    /** The text of the TextView with this id under a view. */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void collect(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
