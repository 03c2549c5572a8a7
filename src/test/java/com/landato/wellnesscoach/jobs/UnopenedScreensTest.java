package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvilio.icdevicemanager.ICDeviceManager;
import cn.galvilio.icdevicemanager.model.device.ICScanDeviceInfo;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.fragment.DeviceDetectedFragment;
import com.landato.wellnesscoach.fragment.DeviceSuccessFragment;
import com.landato.wellnesscoach.fragment.FoodChartFragment;
import com.landato.wellnesscoach.fragment.GoogleFitFragment;
import com.landato.wellnesscoach.fragment.InfoBirthdayFragment;
import com.landato.wellnesscoach.fragment.TensioStep1Fragment;
import com.landato.wellnesscoach.fragment.WeightChartFragment;
import com.landato.wellnesscoach.fragment.WellandAdminQrcodeFragment;
import com.landato.wellnesscoach.fragment.WellandFirstSettingFragment;
import com.landato.wellnesscoach.fragment.WellandMemberPopupFragment;
import com.landato.wellnesscoach.fragment.WellandSettingDialogFragment;
import com.landato.wellnesscoach.fragment.WellandSuccessFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Screens that nothing in the app opens, each opened with MainActivity.goFragment as the app opens
 * its screens (with the arguments its neighbours pass) on a signed-in app started from the start,
 * and driven by taps: the nutrition and weight charts of the local records, the onboarding step of
 * gender and birth date, the scale's "paired" screen, its QR code and settings pages, the Google
 * Fit page.
 */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest {

    @Rule
    public final AppHost host = new AppHost();

    /** A signed-in app with eight days of records on the server, started and synced. */
    private MainActivity withEightDays() throws Exception {
        MTUser user = Steps.store();
        J22DetailedDataTest.storeEightDays(host, user);
        MainActivity main = Steps.launch(host);
        AppHost.run(1500);
        return main;
    }

    /** Opens the screen as the app opens its screens, with a record's day as the data pages pass it. */
    private static <T extends Fragment> T open(MainActivity main, T screen, String shareDay) {
        Bundle args = new Bundle();
        args.putString("SHAREDAY", shareDay);
        screen.setArguments(args);
        main.goFragment(screen);
        AppHost.run(800);
        return screen;
    }

    @Test
    public void foodChartShowsTheDaysNutritionAndDeletesAProduct() throws Exception {
        MainActivity main = withEightDays();
        FoodChartFragment chart = open(main, new FoodChartFragment(), Steps.daysAgo(0, "dd-MMM-yyyy") + " 00:00:00");
        View v = chart.getView();
        assertEquals(Steps.daysAgo(0, "EEEE,dd MMM yyyy"), Steps.text(v, R.id.weight_chart_date));
        RecyclerView products = v.findViewById(R.id.food_chart_list);
        assertEquals(1, Steps.rows(products));
        assertTrue(Steps.text(Steps.drawn(chart), R.id.food_text), Steps.text(v, R.id.food_text).contains("78"));

        // the product's details, its delete icon, confirmed: gone from the server and the phone
        Steps.click(Steps.row(products, "Apple, raw").findViewById(R.id.meals_item_layout));
        Steps.click(ShadowDialog.getLatestDialog().findViewById(R.id.meal_info_img));
        Steps.click(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        AppHost.run(1500);
        assertEquals(7, host.server.stored("cooking/recipe").size());
        assertEquals(0, Steps.rows(products));
    }

    @Test
    public void weightChartShowsTheWeekOfTheDayAndNoneThreeWeeksBefore() throws Exception {
        MainActivity main = withEightDays();
        WeightChartFragment chart = open(main, new WeightChartFragment(), Steps.daysAgo(0, "dd-MMM-yyyy") + " 08:00:00");
        // a weighing of this week (one a day, 70 kg today, a kilo more each day before)
        String shown = Steps.text(Steps.drawn(chart), R.id.weight_text1);
        assertTrue(shown, shown.matches("Weight: 7\\d\\.0kg"));
        for (int i = 0; i < 3; i++) Steps.click(chart.getView().findViewById(R.id.weight_chart_left));
        assertEquals("Weight: -kg", Steps.text(Steps.drawn(chart), R.id.weight_text1));
    }

    @Test
    public void birthdayStepKeepsGenderAndDateAndGoesOnForTheDeviceChosen() throws Exception {
        MainActivity activity = DeviceJobs.signedIn(host, Steps.store());
        // the blood pressure monitor row of the pairing list chooses the device the step goes on for
        DeviceJobs.openPairing(activity, 2);
        activity.goFragment(new InfoBirthdayFragment());
        InfoBirthdayFragment step = Steps.await(activity, InfoBirthdayFragment.class, 3000);
        assertTrue(Steps.text(step.getView(), R.id.common_title).contains("Anna"));
        assertFalse(step.getView().findViewById(R.id.scale_info3_next).isEnabled());
        Steps.click(step, R.id.scale_info3_Female);
        Steps.click(step, R.id.scale_birthday_layout);
        Steps.pickDate(1985, 4, 20);
        assertEquals("1985", Steps.text(step.getView(), R.id.scale_info_year));
        Steps.click(step, R.id.scale_info3_next);
        Steps.await(activity, TensioStep1Fragment.class, 3000);
        assertEquals("F", activity.mtUser.getGender());
        assertEquals("20051985", activity.mtUser.getBirthday());
    }

    @Test
    public void scalePairedScreenOffersMembersAndLeadsTheOwnerToItsSettingsOnceItConnects() throws Exception {
        MainActivity activity = DeviceJobs.signedIn(host, Steps.store());
        ICScanDeviceInfo scale = new ICScanDeviceInfo();
        scale.name = "WEIGHT CONNECT";
        scale.macAddr = "A4:C1:38:00:00:02";
        DeviceJobs.searchScale(activity, R.id.select_welland);
        ICDeviceManager.shared().playDevice(scale, null);
        AppHost.run(300);
        Steps.click(Steps.await(activity, DeviceDetectedFragment.class, 3000), R.id.bluescale_step5_next);
        // the found scale, as the pairing's last screen hands it on
        LsDeviceInfo found = Steps.await(activity, DeviceSuccessFragment.class, 3000).getArguments().getParcelable("LsDeviceInfo");
        WellandSuccessFragment paired = new WellandSuccessFragment();
        Bundle args = new Bundle();
        args.putParcelable("LsDeviceInfo", found);
        paired.setArguments(args);
        activity.goFragment(paired);
        Steps.await(activity, WellandSuccessFragment.class, 3000);

        Steps.click(paired, R.id.welland_member_btn);
        assertTrue(paired.getChildFragmentManager().findFragmentByTag("111") instanceof WellandMemberPopupFragment);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        Steps.click(popup.findViewById(R.id.welland_admin_canle));

        Steps.click(paired, R.id.welland_owner_btn);
        ICDeviceManager.shared().playDevice(scale, null);
        AppHost.run(300);
        WellandFirstSettingFragment settings = Steps.await(activity, WellandFirstSettingFragment.class, 3000);
        assertEquals(scale.macAddr, ((LsDeviceInfo) settings.getArguments().getParcelable("LsDeviceInfo")).getMacAddress());
        assertFalse(paired.isVisible());
    }

    /** A signed-in app started from the start, with the screen opened as the app opens its screens. */
    private <T extends Fragment> T openSignedIn(T screen) throws Exception {
        Steps.signedIn(host).goFragment(screen);
        AppHost.run(300);
        assertTrue(screen.isVisible());
        return screen;
    }

    @Test
    public void adminQrCodeScreenShowsItsCode() throws Exception {
        WellandAdminQrcodeFragment qr = openSignedIn(new WellandAdminQrcodeFragment());
        assertEquals("test", J35QrPairedScaleTest.qrCode((ImageView) qr.getView().findViewById(R.id.welland_admin_qrcode)));
    }

    @Test
    public void scaleSettingsPageShowsItsModesReadOnly() throws Exception {
        WellandSettingDialogFragment settings = openSignedIn(new WellandSettingDialogFragment());
        assertEquals(settings.getString(R.string.device_info_title), Steps.text(settings.getView(), R.id.welland_setting_common_title));
        for (int id : new int[]{R.id.welland_setting_pregnancy_switch, R.id.welland_setting_small_switch}) {
            SwitchCompat mode = settings.getView().findViewById(id);
            assertFalse(mode.isEnabled() || mode.isClickable());
        }
    }

    @Test
    public void googleFitPageShowsItsName() throws Exception {
        GoogleFitFragment fit = openSignedIn(new GoogleFitFragment());
        assertTrue(Steps.lines(fit.getView()).contains(fit.getString(R.string.google_fit_name)));
    }
}
