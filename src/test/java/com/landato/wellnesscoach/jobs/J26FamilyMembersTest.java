/*
 * Exercises family-member management through the UI, checking every change on both sides: the
 * server's family records for the test e-mail and the local rows that MTFamilyDao returns for the
 * signed-in user. signIn seeds members through familyAccount/create and then launches, so at start
 * they exist only on the server; account does the seeding alone for the test that registers a
 * scale before launch. Changes go through ChangeFamilyFragment, AddFamilyFragment or
 * MemberInfoFragment, each followed by an AppHost.run wait before anything is read. activity and
 * token are set by signIn or account and used by every helper, so one of those must run first in
 * each test.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
import org.junit.Rule;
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

    /**
     * host.server is the server whose family records the asserts read back.
     */
    @Rule
    public final AppHost host = new AppHost();
    private MainActivity activity;

    /**
     * Session token of the stored user, kept so later direct posts act as that same user,
     * including closing the account mid-test.
     */
    private String token;

    /** Signs in; the members named were added earlier (from another phone), the server has them. */
    private void signIn(String... members) throws Exception {
        account(members);
        activity = Steps.launch(host);
    }

    private void account(String... members) throws Exception {
        // A fresh stored user on each call; only its token is kept.
        token = Steps.store().getToken();
        // With no names nothing is posted, so signIn() starts with an empty family; names go as
        // one JSON array string in familyUserList.
        if (members.length > 0) {
            Steps.post("familyAccount/create", "token", token, "familyUserList", new JSONArray(List.of(members)).toString());
        }
    }

    /** Dashboard > Account > Family members. */
    private FamilyMembersFragment openFamily() {
        DashboardFragment dashboard = Steps.shown(activity, DashboardFragment.class);
        Steps.click(dashboard, R.id.dashboard_user_layout);
        AccountInfomationFragment account = Steps.shown(activity, AccountInfomationFragment.class);
        // Row 0 of the account preferences list is the family members entry.
        Steps.click(Steps.row(account.requireView().findViewById(R.id.user_preferences_list), 0));
        return Steps.shown(activity, FamilyMembersFragment.class);
    }

    /**
     * Shared by adding and renaming: fills the name field, presses send, then runs the app for
     * 1500 so the server call and the local update are done before any assert.
     */
    private ChangeFamilyFragment typeAndSend(String name) {
        ChangeFamilyFragment change = Steps.shown(activity, ChangeFamilyFragment.class);
        ((EditText) change.requireView().findViewById(R.id.change_family_name)).setText(name);
        Steps.click(change, R.id.change_family_btn);
        AppHost.run(1500);
        return change;
    }

    /**
     * The local side of each check; the delete asserts accept null as well as an empty list, since
     * an empty family may come back as either.
     */
    private List<MemberResponse.MembersEntity> local() {
        return MTFamilyDao.getFamilysForUser(activity, activity.mtUser);
    }

    @Test
    public void memberAddedRenamedAndDeleted() throws Exception {
        signIn();
        FamilyMembersFragment family = openFamily();
        assertNotNull(family);
        Steps.click(family, R.id.add_family_layout);
        typeAndSend("Bob");

        // One map of fields per family member stored on the server under the test e-mail.
        List<Map<String, String>> onServer = host.server.records("family", Steps.EMAIL);
        assertEquals(1, onServer.size());
        assertEquals("Bob", onServer.get(0).get("familyUserName"));
        assertEquals("Bob", local().get(0).getFamilyUserName());
        assertTrue(family.isVisible());
        // The list text is checked as well, so after adding, the family list must be on screen
        // again and hold the new name.
        assertTrue(Steps.lines(family.requireView()).contains("Bob"));

        // the row's edit button opens the member; a new name is sent
        RecyclerView list = family.requireView().findViewById(R.id.family_list);
        // Bob sits at row 1 because row 0 is the holder, as the eight rows for seven seeded
        // members show; the view with id family_delete is the one that opens the member for
        // editing.
        Steps.click(Steps.row(list, 1).findViewById(R.id.family_delete));
        typeAndSend("Robert");
        assertEquals("Robert", host.server.records("family", Steps.EMAIL).get(0).get("familyUserName"));
        assertEquals("Robert", local().get(0).getFamilyUserName());

        // delete asks first; the dialog's delete button removes the member on both sides
        Steps.click(Steps.row(list, 1).findViewById(R.id.family_delete));
        // Delete on the edit screen only asks first; the dialog's delete button is its negative
        // button, and nothing is removed until it is pressed.
        Steps.click(Steps.shown(activity, ChangeFamilyFragment.class), R.id.userinf_common_delete);
        Steps.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        AppHost.run(1500);
        assertTrue(host.server.records("family", Steps.EMAIL).isEmpty());
        assertTrue(local() == null || local().isEmpty());
        // After the delete the family list is shown again.
        assertTrue(family.isVisible());
    }

    @Test
    public void atMostEightWithTheHolderAndANameIsNeeded() throws Exception {
        // Seven seeded members plus the holder make eight rows, the limit, so the add entry is
        // hidden.
        signIn("Bob", "Carl", "Dina", "Eric", "Fanny", "Gus", "Hugo");
        FamilyMembersFragment family = openFamily();
        RecyclerView list = family.requireView().findViewById(R.id.family_list);
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("eight with the holder: no more", View.GONE,
                family.requireView().findViewById(R.id.add_family_layout).getVisibility());

        // the name as it is cannot be sent; a member deleted makes room again
        Steps.click(Steps.row(list, 7).findViewById(R.id.family_delete));
        // Row 7 is the last member, Hugo. Send starts disabled while the name is unchanged, and
        // stays disabled for the same name typed again or for an empty one.
        ChangeFamilyFragment change = Steps.shown(activity, ChangeFamilyFragment.class);
        View send = change.requireView().findViewById(R.id.change_family_btn);
        assertFalse(send.isEnabled());
        ((EditText) change.requireView().findViewById(R.id.change_family_name)).setText("Hugo");
        assertFalse(send.isEnabled());
        ((EditText) change.requireView().findViewById(R.id.change_family_name)).setText("");
        assertFalse(send.isEnabled());
        // Deleting Hugo leaves six members on the server, seven rows with the holder, so the add
        // entry shows again.
        Steps.click(change, R.id.userinf_common_delete);
        Steps.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        AppHost.run(1500);
        assertEquals(6, host.server.records("family", Steps.EMAIL).size());
        assertEquals(View.VISIBLE, family.requireView().findViewById(R.id.add_family_layout).getVisibility());

        // A new member needs a non-empty name before send is enabled.
        Steps.click(family, R.id.add_family_layout);
        ChangeFamilyFragment add = Steps.shown(activity, ChangeFamilyFragment.class);
        View addButton = add.requireView().findViewById(R.id.change_family_btn);
        assertFalse("no name: nothing to send", addButton.isEnabled());
        ((EditText) add.requireView().findViewById(R.id.change_family_name)).setText("Iris");
        assertTrue(addButton.isEnabled());
    }

    @Test
    public void refusedDeleteKeepsTheMemberAndAnEndedSessionLeadsToLogIn() throws Exception {
        signIn("Bob");
        FamilyMembersFragment family = openFamily();
        Steps.click(Steps.row(family.requireView().findViewById(R.id.family_list), 1).findViewById(R.id.family_delete));
        // The edit screen is opened for Bob before he is deleted on the server, so it holds a
        // member that no longer exists there.
        ChangeFamilyFragment change = Steps.shown(activity, ChangeFamilyFragment.class);

        // Bob was deleted meanwhile from another phone: the server refuses, Bob stays here
        String bob = host.server.records("family", Steps.EMAIL).get(0).get("familyId");
        // The direct delete uses the same token as the app; the app's own delete that follows is
        // then refused by the server.
        Steps.post("familyAccount/delete", "token", token, "familyAccountId", bob);
        Steps.click(change, R.id.userinf_common_delete);
        Steps.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        AppHost.run(1500);
        // A refused delete leaves the local row as it was and keeps the edit screen open.
        assertEquals("Bob", local().get(0).getFamilyUserName());
        assertTrue(change.isVisible());

        // the account was closed from another phone: the session is over
        Steps.post("user/delete", "token", token);
        ((EditText) change.requireView().findViewById(R.id.change_family_name)).setText("Robert");
        // With the account deleted, the rename meets an ended session: the app goes to log in and
        // the local name stays Bob, not Robert.
        Steps.click(change, R.id.change_family_btn);
        AppHost.run(1500);
        assertNotNull(Steps.shown(activity, LoginFragment.class));
        assertEquals("Bob", local().get(0).getFamilyUserName());
    }

    /** Signs in, then + > temperature > "family member". */
    private AddFamilyFragment openFromTheTemperatureEntry() throws Exception {
        signIn();
        // The add menu's temperature entry opens the temperature screen, whose family control
        // leads to AddFamilyFragment.
        Steps.click(Steps.addMenu(activity), R.id.add_temperature_layout);
        Steps.click(Steps.shown(activity, AddTemperatureDataFragment.class), R.id.add_temperature_family);
        return Steps.shown(activity, AddFamilyFragment.class);
    }

    @Test
    public void memberAddedFromTheTemperatureEntry() throws Exception {
        AddFamilyFragment add = openFromTheTemperatureEntry();
        assertNotNull(add);

        // The add control opens a dialog for the name; its next button is disabled until a name is
        // typed, and pressing it only lists Dina on screen, while family_next is what sends her.
        Steps.click(add, R.id.family_add_layout);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertFalse(sheet.findViewById(R.id.family_info_next).isEnabled());
        ((EditText) sheet.findViewById(R.id.family_info_name)).setText("Dina");
        Steps.click(sheet.findViewById(R.id.family_info_next));
        assertTrue(Steps.lines(add.requireView()).contains("Dina"));
        Steps.click(add, R.id.family_next);
        AppHost.run(1500);

        // After family_next and the wait, Dina is on both sides and the dashboard is shown again.
        assertEquals("Dina", host.server.records("family", Steps.EMAIL).get(0).get("familyUserName"));
        assertEquals("Dina", local().get(0).getFamilyUserName());
        assertNotNull(Steps.shown(activity, DashboardFragment.class));
    }

    @Test
    public void anEndedSessionWhenAMemberIsAddedFromTheTemperatureEntryLeadsToLogIn() throws Exception {
        AddFamilyFragment add = openFromTheTemperatureEntry();
        Steps.click(add, R.id.family_add_layout);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.family_info_name)).setText("Dina");
        Steps.click(sheet.findViewById(R.id.family_info_next));
        // the account was closed from another phone
        Steps.post("user/delete", "token", token);
        // The session ends between naming the member and sending, so it is the send that meets the
        // closed account.
        Steps.click(add, R.id.family_next);
        AppHost.run(1500);
        assertNotNull(Steps.shown(activity, LoginFragment.class));
    }

    @Test
    public void membersManagedFromTheConnectedScalesSettings() throws Exception {
        // Seeding without launching, so the scale can be registered on the server before the app
        // starts.
        account("Carl");
        // A device of type 02 with user number 1; its settings lead to member management, which
        // lists Carl at row 1 after the holder.
        Steps.post("devices/create", "token", token, "device_name", "WEIGHT CONNECT",
                "device_type", "02", "device_address", "AA:BB:CC:DD:EE:03", "device_id", "W1", "user_number", "1");
        activity = Steps.launch(host);
        // Devices > the scale's menu > its settings > member management
        Steps.click(Steps.shown(activity, DashboardFragment.class), R.id.dashboard_device_layout);
        Steps.click(Steps.shown(activity, BindedDeviceFragment.class), R.id.binded_device_meun);
        Steps.click(Steps.shown(activity, WellandSettingFragment.class), R.id.welland_setting_management);
        MemberManagmentFragment members = Steps.shown(activity, MemberManagmentFragment.class);
        RecyclerView list = members.requireView().findViewById(R.id.family_list);
        assertTrue(Steps.lines(Steps.row(list, 1)).contains("Carl"));

        // Here family_delete opens MemberInfoFragment, the scale's member editor with gender,
        // height and weight, rather than the rename screen.
        Steps.click(Steps.row(list, 1).findViewById(R.id.family_delete));
        MemberInfoFragment info = Steps.shown(activity, MemberInfoFragment.class);
        ((EditText) info.requireView().findViewById(R.id.change_member_name)).setText("Carlos");
        Steps.click(info, R.id.change_member_Male);
        ((EditText) info.requireView().findViewById(R.id.change_member_height_value)).setText("172");
        ((EditText) info.requireView().findViewById(R.id.change_member_weight_value)).setText("70");
        // Next is still disabled (the member has no birth date), so a finger's tap would do nothing;
        // the test calls its listener, as it always has
        info.requireView().findViewById(R.id.change_member_next).performClick();
        AppHost.run(1800);
        // Gender is stored as M, and height and weight as numbers in text, compared within 0.5.
        Map<String, String> carlos = host.server.records("family", Steps.EMAIL).get(0);
        assertEquals("Carlos", carlos.get("familyUserName"));
        assertEquals("M", carlos.get("gender"));
        assertEquals(172, Double.parseDouble(carlos.get("size")), 0.5);
        assertEquals(70, Double.parseDouble(carlos.get("weight")), 0.5);
        assertEquals("Carlos", local().get(0).getFamilyUserName());

        // delete mode: the row's delete mark, then confirm
        members = Steps.shown(activity, MemberManagmentFragment.class);
        // The fragment is looked up again after the edit; userinf_common_delete here switches the
        // list into delete mode instead of deleting at once.
        Steps.click(members, R.id.userinf_common_delete);
        list = members.requireView().findViewById(R.id.family_list);
        // The row's delete mark asks through an alert dialog, whose confirm view is clicked
        // directly.
        Steps.click(Steps.row(list, 1).findViewById(R.id.family_delete_img));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete_welland_confirm).performClick();
        AppHost.run(1500);
        assertTrue(host.server.records("family", Steps.EMAIL).isEmpty());
        assertTrue(local() == null || local().isEmpty());
        // Only the holder's row remains.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
