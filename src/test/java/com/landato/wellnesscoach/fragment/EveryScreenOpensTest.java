/*
 * Builds one parameterized case per fragment class. Each case holds the class, an opener that
 * reproduces how the app reaches that screen from MainActivity, and whether the case starts
 * without Steps.store. opens() starts the app through AppHost, runs the opener, lets 1000 of
 * AppHost time pass and finds the fragment anywhere in the fragment tree. It then checks that the
 * root is laid out, that every id the source looks up on mRootView exists in that root, and that
 * no other thread threw. Helpers build arguments, sample entities and the shared add-data sheet.
 */
package com.landato.wellnesscoach.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.DeviceUserInfoEntity;
import com.landato.wellnesscoach.entity.MTSportsEntity;
import com.landato.wellnesscoach.entity.MTTension;
import com.landato.wellnesscoach.entity.MemberEntity;
import com.landato.wellnesscoach.entity.TemperatureEntity;
import com.landato.wellnesscoach.jobs.Steps;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

/**
 * Every screen of fragment/ opens inside the started app the way the app opens it (goFragment,
 * a dashboard tab, the add-data bottom sheet, a dialog), lays out, and finds every view it looks
 * up: one case per fragment class.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class EveryScreenOpensTest {

    /**
     * Date string in day-month-year form, used for SHAREDAY arguments and entity dates below.
     */
    private static final String DAY = "01-Jan-2024 00:00:00";
    /**
     * Matches mRootView, any non-word characters such as "." or "?.", then findViewById with an
     * optional type argument, and captures the R.id name. For
     * "mRootView.findViewById<TextView>(R.id.title)" group 1 is "title"; lookups on other views or
     * through a variable do not match.
     */
    private static final Pattern LOOKUP = Pattern.compile("mRootView\\W*findViewById(?:<\\w+>)?\\(R\\.id\\.(\\w+)\\)");

    /** Screens the app opens with goFragment(new X()) and nothing more. */
    private static final List<Class<? extends Fragment>> PLAIN = Arrays.asList(
            AddMemberStep1Fragment.class, AlarmListFragment.class, BandStep1Fragment.class,
            BraceletAlarmFragment.class, CalculateBMIFragment.class, ChangeBirthDateFragment.class,
            ChangeCaloryGoalFragment.class, ChangeEmailFragment.class, ChangeFamilyFragment.class,
            ChangeGenderFragment.class, ChangeHeightFragment.class, ChangeInitialWeightFragment.class,
            ChangeNutrientGoalFragment.class, ChangePasswordFragment.class, ChangeSportsFragment.class,
            ChangeStepGoalFragment.class, ChangeUserNameFragment.class, ChangeWeightFragment.class,
            ChangeWeightGoalFragment.class, CustomDisPlayFragment.class, CustomizeMealsFragment.class,
            DailyCalorieGoalFragment.class, DeleteAccountFragment.class, DialOutlookFragment.class,
            FamilyMembersFragment.class, GoogleFitFragment.class, GoogleHealthFragment.class,
            HeartSettingFragment.class, InfoBirthdayAndBodyFragment.class, InfoPracticeFragment.class,
            LocationPermissionFragment.class, MemberManagmentFragment.class, MyGoalsFragment.class,
            NoDeviceDetectedFragment.class, OrderPreferencesFragment.class, PartnerDispalyFragment.class,
            PartnerPreferenceFragment.class, PartnerSportsFragment.class, ProtectAccountFragment.class,
            ReceiveNewsletterFragment.class, SamsungHealthFragment.class, ScanFoodFragment.class,
            ScanWellandQrcodeFragment.class, SelectApplicationFragment.class, SelectBraceletFragment.class,
            SelectScaleFragment.class, SelectWifiDeviceFragment.class, SmartCodeStep1Fragment.class,
            SmartCodeStep2Fragment.class, SmartScanStep1Fragment.class, StandReminderFragment.class,
            StepGoalFragment.class, TensioStep1Fragment.class, TrackingCurveFragment.class,
            UnitsPreferencesFragment.class, WellandAdminQrcodeFragment.class,
            WellandSelectorFragment.class, WellandSettingDialogFragment.class, WellandSettingFragment.class,
            WifiScaleNetErrorFragment.class, WifiScaleStep2Fragment.class, WifiScaleStep3Fragment.class,
            WifiScaleStep4Fragment.class, WifiScaleStep5Fragment.class, WifiScaleWifiErrorFragment.class);

    /**
     * The name pattern {0} uses each row's first element, the simple class name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        List<Object[]> rows = new ArrayList<>();
        // PLAIN fragments are made by reflection through their no-argument constructor and opened
        // with goFragment alone.
        for (Class<? extends Fragment> c : PLAIN) rows.add(row(c, false, a -> a.goFragment(create(c))));
        // Shown by the started app: the dashboard with its data pages, or the welcome screen.
        for (Class<? extends Fragment> c : Arrays.asList(DashboardFragment.class, DetailedDataFragment.class,
                WeightDetailedDataFragment.class, AcitivityDetailedDataFragment.class, FoodDetailedDataFragment.class,
                BloodDetailedDataFragment.class, SleepDatailedDataFragment.class, TemperatureDetailedDataFragment.class)) {
            // The opener does nothing: for these non-guest rows the class must already be in the
            // fragment tree once the app has started.
            rows.add(row(c, false, a -> { }));
        }
        // The only guest row that opens nothing, so WelcomeFragment must be what the app shows
        // when Steps.store has not run.
        rows.add(row(WelcomeFragment.class, true, a -> { }));
        // Dashboard tabs and the add-data sheet.
        rows.add(row(AccountInfomationFragment.class, false, a -> click(a, DashboardFragment.class, R.id.dashboard_user_layout)));
        rows.add(row(BindedDeviceFragment.class, false, a -> click(a, DashboardFragment.class, R.id.dashboard_device_layout)));
        rows.add(row(CheckUpFragment.class, false, a -> click(a, DashboardFragment.class, R.id.dashboard_check_layout)));
        // The sheet and AddDataMainFragment are both reached just by opening the sheet; find
        // searches child managers, so the second may sit inside the first.
        rows.add(row(BottomAddDataDialogFragment.class, false, EveryScreenOpensTest::sheet));
        rows.add(row(AddDataMainFragment.class, false, EveryScreenOpensTest::sheet));
        for (Class<? extends Fragment> c : Arrays.asList(AddFoodDataFragemt.class, AddWeightDataFragemt.class,
                AddBloodDataFragemt.class, AddSportFragment.class, AddTempertureGuideFragment.class,
                AddTemperatureValueFragment.class)) {
            // Each add-data page is shown inside the open sheet through showFragmemt.
            rows.add(row(c, false, a -> sheet(a).showFragmemt(create(c))));
        }
        // The blood time page is given a tension record dated DAY on the sheet before it is shown.
        rows.add(row(AddBloodDataTimeFragment.class, false, a -> {
            MTTension t = new MTTension();
            t.setDate(DAY);
            sheet(a).setMtTension(t);
            sheet(a).showFragmemt(new AddBloodDataTimeFragment());
        }));
        // Both sport pages get a sport record with a start time, set on the sheet first.
        for (Class<? extends Fragment> c : Arrays.asList(AddSportListFragment.class, AddSportDataTimeFragment.class)) {
            rows.add(row(c, false, a -> {
                MTSportsEntity sport = new MTSportsEntity();
                sport.setStartUTC("2024-01-01 08:00:00");
                sheet(a).setSportsEntity(sport);
                sheet(a).showFragmemt(create(c));
            }));
        }
        for (Class<? extends Fragment> c : Arrays.asList(AddTemperatureFragment.class, AddTemperatureDataFragment.class,
                AddTemperatureMedecineFragment.class)) {
            // Each of these three rows opens AddTemperatureFragment; a case passes only if its own
            // row class is then found in the fragment tree.
            rows.add(row(c, false, a -> sheet(a).showFragmemt(new AddTemperatureFragment())));
        }
        for (Class<? extends Fragment> c : Arrays.asList(AddTemperatureDataTimeFragment.class,
                AddTemperatureFamilysFragment.class, AddTemperatureMececineTimeFragment.class)) {
            // These three pages share a temperature record dated DAY, set on the sheet before the
            // page is shown.
            rows.add(row(c, false, a -> {
                TemperatureEntity t = new TemperatureEntity();
                t.setDate(DAY);
                sheet(a).setTemperature(t);
                sheet(a).showFragmemt(create(c));
            }));
        }
        // The type is set on the sheet, the family page is opened through the activity, and the
        // sheet is dismissed, leaving the family page to be found.
        rows.add(row(AddFamilyFragment.class, false, a -> {
            sheet(a).setAddTemperatureType(0);
            a.goFragment(new AddFamilyFragment());
            sheet(a).dismiss();
        }));
        // Screens opened with arguments or activity settings.
        for (Class<? extends Fragment> c : Arrays.asList(ActivityChartFragment.class, FoodChartFragment.class,
                FoodMealChartFragment.class, FoodMealsFragment.class, SleepChartFragment.class, WeightChartFragment.class)) {
            // Chart screens take the day to show under the key SHAREDAY.
            rows.add(row(c, false, a -> a.goFragment(args(create(c), "SHAREDAY", DAY))));
        }
        // Keys and value types differ per screen: familyId is a String for the temperature chart,
        // while FamilyId is an int for the weight chart and member screens. args picks the Bundle
        // method by the value's runtime type, so "0" versus 0 decides putString versus putInt.
        rows.add(row(BloodChartFragment.class, false, a -> a.goFragment(args(new BloodChartFragment(), "SHAREDAY", DAY, "index", 0))));
        rows.add(row(TemperatureChartFragment.class, false,
                a -> a.goFragment(args(new TemperatureChartFragment(), "SHAREDAY", DAY, "familyId", "0", "index", 0))));
        rows.add(row(WeightChartFragment2.class, false, a -> a.goFragment(args(new WeightChartFragment2(), "SHAREDAY", DAY, "FamilyId", 0))));
        rows.add(row(AddMemberStep2Fragment.class, false, a -> a.goFragment(args(new AddMemberStep2Fragment(), "MemberInfo", member()))));
        rows.add(row(AddMemberStep3Fragment.class, false, a -> a.goFragment(args(new AddMemberStep3Fragment(), "MemberInfo", member()))));
        rows.add(row(MemberInfoFragment.class, false, a -> a.goFragment(args(new MemberInfoFragment(), "MemberInfo", member(), "FamilyId", 1))));
        // Some screens read activity fields instead of arguments, so the setter runs before
        // goFragment.
        rows.add(row(BlueScaleStep1Fragment.class, false, a -> {
            a.setBlueScaleId(1);
            a.goFragment(new BlueScaleStep1Fragment());
        }));
        rows.add(row(BlueScaleUsersFragment.class, false, a -> {
            ArrayList<DeviceUserInfoEntity> users = new ArrayList<>();
            // Eight users numbered 1 to 8; only user 1 is named "Bound".
            for (int i = 1; i <= 8; i++) {
                DeviceUserInfoEntity u = new DeviceUserInfoEntity();
                u.setUserNumber(i);
                u.setUserName(i == 1 ? "Bound" : "Unbound");
                users.add(u);
            }
            Fragment f = args(new BlueScaleUsersFragment(), "LsDeviceInfo", device());
            // The user list goes in as a parcelable array list, which args does not handle, so it
            // is added afterwards. getArguments() is not null here because args has already set a
            // bundle.
            f.getArguments().putParcelableArrayList("DeviceUserInfo", users);
            a.goFragment(f);
        }));
        rows.add(row(ChangePracticeFragment.class, false, a -> {
            a.setAddUserActivityLevel(false);
            a.goFragment(new ChangePracticeFragment());
        }));
        rows.add(row(DeviceDetectedFragment.class, false, a -> a.goFragment(args(new DeviceDetectedFragment(), "From", 0, "LsDeviceInfo", device()))));
        rows.add(row(DeviceSuccessFragment.class, false, a -> a.goFragment(args(new DeviceSuccessFragment(),
                "DeviceName", a.getString(R.string.pairing_activity_smart_start_product), "DeviceType", "Activity Bracelet"))));
        rows.add(row(InfoTallFragment.class, false, a -> {
            a.setSelectDeviceId(3);
            a.goFragment(new InfoTallFragment());
        }));
        rows.add(row(InfoWeighFragment.class, false, a -> {
            a.setSelectDeviceId(3);
            a.goFragment(new InfoWeighFragment());
        }));
        rows.add(row(PairDeviceListFragment.class, false, a -> a.goFragment(args(new PairDeviceListFragment(), "from", 345))));
        rows.add(row(RemindTimeFragment.class, false, a -> {
            // RemindTimeFragment is opened on top of StandReminderFragment rather than alone.
            a.goFragment(new StandReminderFragment());
            a.goFragment(args(new RemindTimeFragment(), "remindstart", true, "time", "08:00"));
        }));
        rows.add(row(SelectBlueScaleFragment.class, false, a -> {
            a.setWorkType(1);
            a.goFragment(new SelectBlueScaleFragment());
        }));
        // A null value matches no instanceof branch and falls through to putSerializable, storing
        // null under "alarm".
        rows.add(row(SetAlarmFragment.class, false, a -> a.goFragment(args(new SetAlarmFragment(), "alarm", null))));
        rows.add(row(SmartStep1Fragment.class, false, a -> {
            a.setACTIVITYSMART(true);
            a.goFragment(new SmartStep1Fragment());
        }));
        rows.add(row(SportsChartFragment.class, false, a -> {
            MTSportsEntity sport = new MTSportsEntity();
            sport.setSportsMode(a.getString(R.string.pairing_activity_partner_sport_8));
            sport.setSource("BluetoothBracelet");
            sport.setMeasureTime("2024-01-01 08:00:00");
            sport.setStartUTC("2024-01-01 08:00:00");
            sport.setEndUTC("2024-01-01 08:30:00");
            a.goFragment(args(new SportsChartFragment(), "SportData", sport));
        }));
        rows.add(row(SynchronisationLoadingFragment.class, false, a -> a.goFragment(args(new SynchronisationLoadingFragment(), "From", 21))));
        rows.add(row(WeightGoalFragment.class, false, a -> a.goFragment(args(new WeightGoalFragment(), "noWeightTarget", true))));
        rows.add(row(WellandFirstSettingFragment.class, false, a -> a.goFragment(args(new WellandFirstSettingFragment(), "LsDeviceInfo", device()))));
        rows.add(row(WellandSuccessFragment.class, false, a -> a.goFragment(args(new WellandSuccessFragment(), "LsDeviceInfo", device()))));
        // The member popup is reached by clicking the scan view of a shown
        // WellandSelectorFragment.
        rows.add(row(WellandMemberPopupFragment.class, false, a -> {
            a.goFragment(new WellandSelectorFragment());
            click(a, WellandSelectorFragment.class, R.id.welland_step1_scan);
        }));
        // AddDevice with the sample device and a settings screen, then a click on its share view,
        // must bring up the QR code screen.
        rows.add(row(WellandQrcodeFragment.class, false, a -> {
            a.AddDevice(device(), new WellandSettingFragment());
            click(a, WellandSettingFragment.class, R.id.welland_setting_share);
        }));
        rows.add(row(WifiScaleStep1Fragment.class, false, a -> {
            a.setWifiScaleId(1);
            a.goFragment(new WifiScaleStep1Fragment());
        }));
        // Sign-up and login screens, opened before any login.
        rows.add(row(LoginFragment.class, true, a -> a.goFragment(new LoginFragment())));
        // Guest rows like this one skip Steps.store; the null Login_Email goes through
        // putSerializable.
        rows.add(row(ForgotPasswordFragment.class, true, a -> a.goFragment(args(new ForgotPasswordFragment(), "Login_Email", null))));
        rows.add(row(InfoNameFragment.class, true, a -> a.goFragment(new InfoNameFragment())));
        rows.add(row(InfoBirthdayFragment.class, true, a -> a.goFragment(new InfoBirthdayFragment())));
        rows.add(row(RegisteAccountFragment.class, true, a -> a.goFragment(new RegisteAccountFragment())));
        return rows;
    }

    private final Class<? extends Fragment> screen;
    private final Consumer<MainActivity> opener;
    private final boolean guest;
    private AppHost host;

    /**
     * Parameters arrive in row order: simple name, class, opener, guest flag.
     */
    public EveryScreenOpensTest(String name, Class<? extends Fragment> screen, Consumer<MainActivity> opener, boolean guest) {
        this.screen = screen;
        this.opener = opener;
        this.guest = guest;
    }

    @Test
    public void opens() throws Exception {
        List<Throwable> elsewhere = new ArrayList<>();
        // Installed before the app starts, so exceptions thrown on threads without their own
        // handler are collected and asserted empty at the end.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> elsewhere.add(e));
        host = AppHost.start();
        // Steps.store runs only for non-guest rows, and before the activity is launched.
        if (!guest) Steps.store();
        MainActivity activity = (MainActivity) host.launch();
        opener.accept(activity);
        // Gives posted work and fragment transactions 1000 of AppHost time before the screen is
        // looked up.
        AppHost.run(1000);
        Fragment shown = find(activity.getSupportFragmentManager(), screen);
        assertNotNull(screen.getSimpleName() + " is not shown", shown);
        // A DialogFragment with no content view is checked through its dialog window's decor view;
        // every other fragment is checked through getView().
        View root = shown instanceof DialogFragment && shown.getView() == null
                ? ((DialogFragment) shown).getDialog().getWindow().getDecorView() : shown.getView();
        assertTrue(root.isLaidOut());
        // Comparing with an empty list prints the missing ids or the thrown exceptions when the
        // case fails.
        assertEquals("views looked up but not in the layout", new ArrayList<String>(), missingViews(screen, root));
        assertEquals("exceptions on other threads", new ArrayList<Throwable>(), elsewhere);
    }

    /** The ids the screen's code looks up in its own view (mRootView.findViewById) that it lacks. */
    private static List<String> missingViews(Class<?> screen, View root) throws Exception {
        // The source is looked up relative to the working directory under src/main/java, trying
        // .java and then .kt. If neither exists, no ids are checked and the list stays empty.
        List<String> missing = new ArrayList<>();
        for (String ext : new String[] {".java", ".kt"}) {
            Path src = Paths.get("src/main/java", screen.getName().replace('.', '/') + ext);
            if (!Files.exists(src)) continue;
            Matcher m = LOOKUP.matcher(Files.readString(src));
            while (m.find()) {
                // Each captured name is turned into its R.id value by reflection, so a name with
                // no R.id field throws NoSuchFieldException and fails the case. An absent id that
                // is looked up twice is listed twice.
                if (root.findViewById(R.id.class.getField(m.group(1)).getInt(null)) == null) missing.add(m.group(1));
            }
        }
        return missing;
    }

    @After
    public void stop() {
        // Clears the default handler so later cases do not collect into this list; host is null if
        // AppHost.start threw.
        Thread.setDefaultUncaughtExceptionHandler(null);
        if (host != null) host.stop();
    }

    private static Object[] row(Class<? extends Fragment> screen, boolean guest, Consumer<MainActivity> opener) {
        // Element order must match the constructor's parameter order.
        return new Object[] {screen.getSimpleName(), screen, opener, guest};
    }

    private static Fragment create(Class<? extends Fragment> c) {
        try {
            // Needs a no-argument constructor; a reflection failure is rethrown unchecked so this
            // can be called inside a Consumer.
            return c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The add-data sheet as the dashboard's add button opens it (reused once open). */
    private static BottomAddDataDialogFragment sheet(MainActivity a) {
        // Opens the sheet only when none is found, by clicking the dashboard add view and letting
        // 300 of AppHost time pass. Later calls in the same case return the open sheet, and the
        // result is null if the click showed none.
        if (find(a.getSupportFragmentManager(), BottomAddDataDialogFragment.class) == null) {
            click(a, DashboardFragment.class, R.id.dashboard_add_layout);
            AppHost.run(300);
        }
        return (BottomAddDataDialogFragment) find(a.getSupportFragmentManager(), BottomAddDataDialogFragment.class);
    }

    /**
     * Sample member passed under MemberInfo; args stores it with putParcelable or putSerializable,
     * depending on which interface MemberEntity implements.
     */
    private static MemberEntity member() {
        MemberEntity m = new MemberEntity();
        m.setName("Tom");
        m.setGender("M");
        m.setBirthday("01-Jan-2015");
        m.setSize(120);
        m.setWeight(25);
        m.setAthleteLevel(1);
        return m;
    }

    /**
     * Sample A6 scale device, used for LsDeviceInfo arguments and for AddDevice.
     */
    private static LsDeviceInfo device() {
        LsDeviceInfo d = new LsDeviceInfo();
        d.setMacAddress("AA:BB:CC:DD:EE:FF");
        d.setDeviceName("WEIGHT CONNECT");
        d.setProtocolType("A6");
        d.setDeviceType("02");
        return d;
    }

    private static Fragment args(Fragment f, Object... pairs) {
        Bundle b = new Bundle();
        // Pairs alternate key and value, and an odd count throws ArrayIndexOutOfBoundsException.
        // The first matching type wins: ("From", 0) goes to putInt, while ("alarm", null) matches
        // none and reaches putSerializable.
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            String k = (String) pairs[i];
            if (v instanceof String) b.putString(k, (String) v);
            else if (v instanceof Integer) b.putInt(k, (Integer) v);
            else if (v instanceof Boolean) b.putBoolean(k, (Boolean) v);
            else if (v instanceof Parcelable) b.putParcelable(k, (Parcelable) v);
            else b.putSerializable(k, (Serializable) v);
        }
        f.setArguments(b);
        return f;
    }

    /** Clicks the view with the given id of the shown fragment of the given class. */
    private static void click(MainActivity a, Class<? extends Fragment> on, int id) {
        // Steps.await is given the activity, the fragment class and 3000, and the view with the
        // given id is clicked on the fragment it returns.
        Steps.click(Steps.await(a, on, 3000), id);
    }

    private static Fragment find(FragmentManager fm, Class<? extends Fragment> c) {
        // Depth first: an added fragment of the class is returned before its children are
        // searched, and instances that are not added are passed over.
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f) && f.isAdded()) return f;
            Fragment inner = find(f.getChildFragmentManager(), c);
            if (inner != null) return inner;
        }
        return null;
    }
}
