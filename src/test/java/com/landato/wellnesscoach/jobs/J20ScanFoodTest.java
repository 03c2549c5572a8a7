/*
 * Robolectric test of the barcode entry of the add menu. setUp points
 * ApiConstants.kServiceGetFoodInfo at the product service on host.server and registers one
 * product, and the scan helper feeds a code to the camera view of ScanFoodFragment. The add-food
 * sheet that opens is filled in and saved for a meal. The test then scans an unregistered code and
 * checks that an error dialog shows and that nothing new was saved on either side.
 * kServiceGetFoodInfo is a static field shared across the process, so tearDown puts the saved
 * value back.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTCookingRecipe;
import com.landato.wellnesscoach.fragment.BottomAddDataDialogFragment;
import com.landato.wellnesscoach.fragment.ScanFoodFragment;
import com.landato.wellnesscoach.server.StandInServer;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * J20: "+", scan a barcode: the product API (its stand-in) finds the product, the add-food sheet
 * opens with it, and it is added to a meal; an unknown code shows the error sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class J20ScanFoodTest {

    @Rule
    public final AppHost host = new AppHost();
    /**
     * Holds the URL that setUp replaces, so that tearDown can restore it.
     */
    private String productService;

    @Before
    public void setUp() {
        // the product API, pointed at its stand-in on this machine
        productService = ApiConstants.kServiceGetFoodInfo;
        // Product lookups during the scans go to this URL, so it has to be set before the first
        // scan.
        ApiConstants.kServiceGetFoodInfo = host.server.baseUrl() + StandInServer.FOOD_PRODUCT_SERVICE;
        // Registers the product for this code; its 539 kcal per 100 g gives 20 g x 5.39 = 107.8,
        // which the calories check reads as 107.
        host.server.foodProduct("3017620422003", "Hazelnut spread", "e", 539, 6.3, 57.5, 30.9, 0, 0.041);
    }

    @After
    public void tearDown() {
        // Runs after every test, including a failed one, so the redirected URL does not carry over
        // into later test classes.
        ApiConstants.kServiceGetFoodInfo = productService;
    }

    /** "+", barcode: the camera decodes the code. */
    private static void scan(MainActivity main, String code) throws Exception {
        Steps.click(Steps.addMenu(main), R.id.add_data_barcode_layout);
        AppHost.run(500);
        Steps.cameraSees(Steps.shown(main, ScanFoodFragment.class).getView().findViewById(R.id.scan_food_camer), code);
        // The longer wait gives the product lookup time to return and the add-food sheet time to
        // open before callers look for it.
        AppHost.run(1500);
    }

    @Test
    public void scannedProductIsAddedToAMealAndAnUnknownCodeIsNot() throws Exception {
        MainActivity main = Steps.signedIn(host);
        // CAMERA is granted through the Robolectric application shadow before the first scan opens
        // the camera screen.
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan(main, "3017620422003");
        View sheet = Steps.shown(main, BottomAddDataDialogFragment.class).getView();
        assertEquals("Hazelnut spread", Steps.text(sheet, R.id.meal_info_name));
        ((EditText) sheet.findViewById(R.id.meal_info_edit)).setText("20");
        Steps.click(sheet.findViewById(R.id.add_food_btn));
        // The meal is picked and saved inline, with the same steps and wait as the meal helper in
        // J19AddFoodTest.
        Steps.click(Steps.row(sheet.findViewById(R.id.meal_type_list), "Breakfast").findViewById(R.id.meal_type_name));
        Steps.click(sheet.findViewById(R.id.type_time_btn));
        AppHost.run(2000);

        List<MTCookingRecipe> local = MTCookingDAO.getRecipesForUser(main, main.mtUser);
        assertEquals(1, local.size());
        assertEquals("Hazelnut spread", local.get(0).getName());
        List<Map<String, String>> onServer = host.server.stored("cooking/recipe");
        assertEquals(1, onServer.size());
        assertEquals("Breakfast", onServer.get(0).get("type"));
        assertEquals(20, Double.parseDouble(onServer.get(0).get("quantitiesConsumed")), 0.01);
        // 539 kcal x 20 g / 100 g = 107.8, read as 107 by getInt.
        assertEquals(107, new JSONArray(onServer.get(0).get("productList")).getJSONObject(0).getInt("calories"));

        // This code was never registered with host.server, so the lookup finds no product.
        scan(main, "4000000000000");
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        // The expected text is taken from resources, so the check holds in whatever locale the
        // test runs; it sits in the dialog's no_net view.
        assertEquals(main.getString(R.string.barcode_error_text), Steps.text(error.getWindow().getDecorView(), R.id.no_net));
        // Both counts stay at one, so the failed scan added nothing on the server or locally.
        assertEquals(1, host.server.stored("cooking/recipe").size());
        assertEquals(1, MTCookingDAO.getRecipesForUser(main, main.mtUser).size());
    }
}
