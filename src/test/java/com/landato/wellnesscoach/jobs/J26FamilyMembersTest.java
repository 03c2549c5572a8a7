package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MemberResponse;
import com.landato.wellnesscoach.fragment.AccountInfomationFragment;
import com.landato.wellnesscoach.fragment.AddDataMainFragment;
import com.landato.wellnesscoach.fragment.AddFamilyFragment;
import com.landato.wellnesscoach.fragment.AddTemperatureDataFragment;
import com.landato.wellnesscoach.fragment.BindedDeviceFragment;
import com.landato.wellnesscoach.fragment.ChangeFamilyFragment;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.FamilyMembersFragment;
import com.landato.wellnesscoach.fragment.LoginFragment;
import com.landato.wellnesscoach.fragment.MemberInfoFragment;
import com.landato.wellnesscoach.fragment.MemberManagmentFragment;
import com.landato.wellnesscoach.fragment.WellandSettingFragment;
import com.landato.wellnesscoach.sqlite.MTFamilyDao;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * J26: family members listed, added, renamed and deleted from Account > Family members (and
 * added from the temperature entry), each change made on the server (familyAccount/*) and then in
 * the local database; at most eight with the holder; a refused or expired call changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class J26FamilyMembersTest {

    private AppHost host;
    private MainActivity activity;

    private String token;

    /** Signs in; the members named were added earlier (from another phone), the server has them. */
    private void signIn(String... members) throws Exception {
        account(members);
        activity = (MainActivity) host.launch();
    }

    private void account(String... members) throws Exception {
        host = AppHost.start();
        token = StoredAccount.store(host, "alice@example.com").getString("token");
        if (members.length > 0) {
            StoredAccount.post("familyAccount/create", Map.of("token", token,
                    "familyUserList", new JSONArray(List.of(members)).toString()));
        }
    }

    @After
    public void stop() {
        if (host != null) host.stop();
    }

    /** Dashboard > Account > Family members. */
    private FamilyMembersFragment openFamily() {
        DashboardFragment dashboard = StoredAccount.shown(activity, DashboardFragment.class);
        StoredAccount.click(dashboard, R.id.dashboard_user_layout);
        AccountInfomationFragment account = StoredAccount.shown(activity, AccountInfomationFragment.class);
        StoredAccount.clickRow(account.requireView().findViewById(R.id.user_preferences_list), 0);
        return StoredAccount.shown(activity, FamilyMembersFragment.class);
    }

    private ChangeFamilyFragment typeAndSend(String name) {
        ChangeFamilyFragment change = StoredAccount.shown(activity, ChangeFamilyFragment.class);
        ((EditText) change.requireView().findViewById(R.id.change_family_name)).setText(name);
        StoredAccount.click(change, R.id.change_family_btn);
        AppHost.run(1500);
        return change;
    }

    private List<MemberResponse.MembersEntity> local() {
        return MTFamilyDao.getFamilysForUser(activity, activity.mtUser);
    }

    @Test
    public void memberAddedRenamedAndDeleted() throws Exception {
        signIn();
        FamilyMembersFragment family = openFamily();
        assertNotNull(family);
        StoredAccount.click(family, R.id.add_family_layout);
        typeAndSend("Bob");

        List<Map<String, String>> onServer = host.server.records("family", "alice@example.com");
        assertEquals(1, onServer.size());
        assertEquals("Bob", onServer.get(0).get("familyUserName"));
        assertEquals("Bob", local().get(0).getFamilyUserName());
        assertTrue(family.isVisible());
        assertTrue(StoredAccount.texts(family.requireView()).contains("Bob"));

        // the row's edit button opens the member; a new name is sent
        RecyclerView list = family.requireView().findViewById(R.id.family_list);
        StoredAccount.clickInRow(list, 1, R.id.family_delete);
        typeAndSend("Robert");
        assertEquals("Robert", host.server.records("family", "alice@example.com").get(0).get("familyUserName"));
        assertEquals("Robert", local().get(0).getFamilyUserName());

        // delete asks first; the dialog's delete button removes the member on both sides
        StoredAccount.clickInRow(list, 1, R.id.family_delete);
        StoredAccount.click(StoredAccount.shown(activity, ChangeFamilyFragment.class), R.id.userinf_common_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.run(1500);
        assertTrue(host.server.records("family", "alice@example.com").isEmpty());
        assertTrue(local() == null || local().isEmpty());
        assertTrue(family.isVisible());
    }

    @Test
    public void atMostEightWithTheHolderAndANameIsNeeded() throws Exception {
        signIn("Bob", "Carl", "Dina", "Eric", "Fanny", "Gus", "Hugo");
        FamilyMembersFragment family = openFamily();
        RecyclerView list = family.requireView().findViewById(R.id.family_list);
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("eight with the holder: no more", View.GONE,
                family.requireView().findViewById(R.id.add_family_layout).getVisibility());

        // the name as it is cannot be sent; a member deleted makes room again
        StoredAccount.clickInRow(list, 7, R.id.family_delete);
        ChangeFamilyFragment change = StoredAccount.shown(activity, ChangeFamilyFragment.class);
        View send = change.requireView().findViewById(R.id.change_family_btn);
        assertFalse(send.isEnabled());
        ((EditText) change.requireView().findViewById(R.id.change_family_name)).setText("Hugo");
        assertFalse(send.isEnabled());
        ((EditText) change.requireView().findViewById(R.id.change_family_name)).setText("");
        assertFalse(send.isEnabled());
        StoredAccount.click(change, R.id.userinf_common_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.run(1500);
        assertEquals(6, host.server.records("family", "alice@example.com").size());
        assertEquals(View.VISIBLE, family.requireView().findViewById(R.id.add_family_layout).getVisibility());

        StoredAccount.click(family, R.id.add_family_layout);
        ChangeFamilyFragment add = StoredAccount.shown(activity, ChangeFamilyFragment.class);
        View addButton = add.requireView().findViewById(R.id.change_family_btn);
        assertFalse("no name: nothing to send", addButton.isEnabled());
        ((EditText) add.requireView().findViewById(R.id.change_family_name)).setText("Iris");
        assertTrue(addButton.isEnabled());
    }

    @Test
    public void refusedDeleteKeepsTheMemberAndAnEndedSessionLeadsToLogIn() throws Exception {
        signIn("Bob");
        FamilyMembersFragment family = openFamily();
        StoredAccount.clickInRow(family.requireView().findViewById(R.id.family_list), 1, R.id.family_delete);
        ChangeFamilyFragment change = StoredAccount.shown(activity, ChangeFamilyFragment.class);

        // Bob was deleted meanwhile from another phone: the server refuses, Bob stays here
        String bob = host.server.records("family", "alice@example.com").get(0).get("familyId");
        StoredAccount.post("familyAccount/delete", Map.of("token", token, "familyAccountId", bob));
        StoredAccount.click(change, R.id.userinf_common_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.run(1500);
        assertEquals("Bob", local().get(0).getFamilyUserName());
        assertTrue(change.isVisible());

        // the account was closed from another phone: the session is over
        StoredAccount.post("user/delete", Map.of("token", token));
        ((EditText) change.requireView().findViewById(R.id.change_family_name)).setText("Robert");
        StoredAccount.click(change, R.id.change_family_btn);
        AppHost.run(1500);
        assertNotNull(StoredAccount.shown(activity, LoginFragment.class));
        assertEquals("Bob", local().get(0).getFamilyUserName());
    }

    @Test
    public void memberAddedFromTheTemperatureEntry() throws Exception {
        signIn();
        // + > temperature > "family member"
        StoredAccount.click(StoredAccount.shown(activity, DashboardFragment.class), R.id.dashboard_add_layout);
        StoredAccount.click(StoredAccount.shown(activity, AddDataMainFragment.class), R.id.add_temperature_layout);
        StoredAccount.click(StoredAccount.shown(activity, AddTemperatureDataFragment.class), R.id.add_temperature_family);
        AddFamilyFragment add = StoredAccount.shown(activity, AddFamilyFragment.class);
        assertNotNull(add);

        StoredAccount.click(add, R.id.family_add_layout);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertFalse(sheet.findViewById(R.id.family_info_next).isEnabled());
        ((EditText) sheet.findViewById(R.id.family_info_name)).setText("Dina");
        sheet.findViewById(R.id.family_info_next).performClick();
        AppHost.run(300);
        assertTrue(StoredAccount.texts(add.requireView()).contains("Dina"));
        StoredAccount.click(add, R.id.family_next);
        AppHost.run(1500);

        assertEquals("Dina", host.server.records("family", "alice@example.com").get(0).get("familyUserName"));
        assertEquals("Dina", local().get(0).getFamilyUserName());
        assertNotNull(StoredAccount.shown(activity, DashboardFragment.class));
    }

    @Test
    public void membersManagedFromTheConnectedScalesSettings() throws Exception {
        account("Carl");
        StoredAccount.post("devices/create", Map.of("token", token, "device_name", "WEIGHT CONNECT",
                "device_type", "02", "device_address", "AA:BB:CC:DD:EE:03", "device_id", "W1", "user_number", "1"));
        activity = (MainActivity) host.launch();
        // Devices > the scale's menu > its settings > member management
        StoredAccount.click(StoredAccount.shown(activity, DashboardFragment.class), R.id.dashboard_device_layout);
        StoredAccount.click(StoredAccount.shown(activity, BindedDeviceFragment.class), R.id.binded_device_meun);
        StoredAccount.click(StoredAccount.shown(activity, WellandSettingFragment.class), R.id.welland_setting_management);
        MemberManagmentFragment members = StoredAccount.shown(activity, MemberManagmentFragment.class);
        RecyclerView list = members.requireView().findViewById(R.id.family_list);
        assertTrue(StoredAccount.texts(StoredAccount.row(list, 1)).contains("Carl"));

        StoredAccount.clickInRow(list, 1, R.id.family_delete);
        MemberInfoFragment info = StoredAccount.shown(activity, MemberInfoFragment.class);
        ((EditText) info.requireView().findViewById(R.id.change_member_name)).setText("Carlos");
        StoredAccount.click(info, R.id.change_member_Male);
        ((EditText) info.requireView().findViewById(R.id.change_member_height_value)).setText("172");
        ((EditText) info.requireView().findViewById(R.id.change_member_weight_value)).setText("70");
        StoredAccount.click(info, R.id.change_member_next);
        AppHost.run(1500);
        Map<String, String> carlos = host.server.records("family", "alice@example.com").get(0);
        assertEquals("Carlos", carlos.get("familyUserName"));
        assertEquals("M", carlos.get("gender"));
        assertEquals(172, Double.parseDouble(carlos.get("size")), 0.5);
        assertEquals(70, Double.parseDouble(carlos.get("weight")), 0.5);
        assertEquals("Carlos", local().get(0).getFamilyUserName());

        // delete mode: the row's delete mark, then confirm
        members = StoredAccount.shown(activity, MemberManagmentFragment.class);
        StoredAccount.click(members, R.id.userinf_common_delete);
        list = members.requireView().findViewById(R.id.family_list);
        StoredAccount.clickInRow(list, 1, R.id.family_delete_img);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete_welland_confirm).performClick();
        AppHost.run(1500);
        assertTrue(host.server.records("family", "alice@example.com").isEmpty());
        assertTrue(local() == null || local().isEmpty());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
