package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MemberResponse;
import com.landato.wellnesscoach.fragment.AccountInfomationFragment;
import com.landato.wellnesscoach.fragment.ChangeFamilyFragment;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.FamilyMembersFragment;
import com.landato.wellnesscoach.sqlite.MTFamilyDao;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J26: family members listed, added, renamed and deleted from Account > Family members, each
 * change made on the server (familyAccount/*) and then in the local database.
 */
@RunWith(RobolectricTestRunner.class)
public class J26FamilyMembersTest {

    private AppHost host;
    private MainActivity activity;

    @Before
    public void signIn() throws Exception {
        host = AppHost.start();
        StoredAccount.store(host, "alice@example.com");
        activity = (MainActivity) host.launch();
    }

    @After
    public void stop() {
        host.stop();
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
    public void memberAddedRenamedAndDeleted() {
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
}
