/*
 * Robolectric tests of the weight form opened from the add menu: a typed value is saved, an
 * emptied field falls back to its hint, and a value above 300 is refused with a toast. After Next,
 * the host clock runs so that the save can finish. The tests then check the weights stored by the
 * test server, the local weights and the weight card.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.fragment.AddWeightDataFragemt;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J16: "+", weight, a typed value, save: weight/create, the local copy and the weight card. */
@RunWith(RobolectricTestRunner.class)
public class J16AddWeightTest {

    @Rule
    public final AppHost host = new AppHost();
    private MTUser user;

    @Before
    public void setUp() throws Exception {
        // The user stored here is compared with the server record's memberId.
        user = Steps.store();
    }

    /**
     * Picks weight from the add menu and types the value, then returns the form view so that a
     * test can click Next or change the field again.
     */
    private static View weightForm(MainActivity main, String typed) {
        Steps.click(Steps.addMenu(main), R.id.add_data_weight_layout);
        View form = Steps.shown(main, AddWeightDataFragemt.class).getView();
        ((EditText) form.findViewById(R.id.weight_value_edit)).setText(typed);
        return form;
    }

    @Test
    public void typedWeightIsSavedOnServerAndLocally() throws Exception {
        MainActivity main = Steps.launch(host);
        Steps.click(weightForm(main, "72.5").findViewById(R.id.add_weight_next));
        // The 2500 ms run lets the server upload and the local save complete before anything is
        // checked.
        AppHost.run(2500);

        List<Map<String, String>> onServer = host.server.stored("weight");
        assertEquals(1, onServer.size());
        assertEquals(72.5, Double.parseDouble(onServer.get(0).get("weight")), 0.01);
        // The server record must carry the stored user's id as memberId.
        assertEquals(user.getIdUser(), onServer.get(0).get("memberId"));
        List<MTWeight> local = MTWeightDAO.getWeightForUser(main, main.mtUser, 0);
        assertEquals(1, local.size());
        assertEquals(72.5, local.get(0).getWeight(), 0.01);
        // The weight card shows the saved value as typed.
        assertEquals("72.5", Steps.text(main.getWindow().getDecorView(), R.id.weight_value));
    }

    @Test
    public void clearedWeightSavesTheHintShown() throws Exception {
        MainActivity main = Steps.launch(host);
        View form = weightForm(main, "7");
        // the digit deleted again: the hint shows, and Next saves it
        EditText weight = form.findViewById(R.id.weight_value_edit);
        weight.setText("");
        Steps.click(form.findViewById(R.id.add_weight_next));
        AppHost.run(2500);

        List<Map<String, String>> onServer = host.server.stored("weight");
        assertEquals(1, onServer.size());
        // The expected weight is parsed from the hint itself, so the test holds for whatever
        // default the form shows.
        assertEquals(Double.parseDouble(weight.getHint().toString()), Double.parseDouble(onServer.get(0).get("weight")), 0.01);
    }

    @Test
    public void weightOverTheLimitIsRefused() throws Exception {
        MainActivity main = Steps.launch(host);
        Steps.click(weightForm(main, "301").findViewById(R.id.add_weight_next));
        AppHost.run(1000);
        // 301 is one over the limit named in the toast, and nothing reaches the server.
        assertEquals("Weight cannot be greater than 300", ShadowToast.getTextOfLatestToast());
        assertTrue(host.server.stored("weight").isEmpty());
    }
}
