/*
 * Robolectric journey tests that drive the nutrition entries of the add menu through the shared
 * Steps helpers. Each test then checks the result in two places: the posts host.server kept under
 * cooking/recipe, and the local rows read back through MTCookingDAO. Every test signs in, opens a
 * BottomAddDataDialogFragment sheet, picks a food and finishes with the private meal helper, which
 * picks the meal and saves. The category path and the search path differ only in how the food is
 * reached. On the search path, where no weight is typed, a confirmation dialog must be accepted
 * before the meal screen.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTCookingRecipe;
import com.landato.wellnesscoach.fragment.AddFoodDataFragemt;
import com.landato.wellnesscoach.fragment.BottomAddDataDialogFragment;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J19: "+", nutrition: a food from a category, weighed and given a meal; a food found by search
 * (default 100 g, confirmed) and found again among the recent foods: cooking/recipe/create.
 */
@RunWith(RobolectricTestRunner.class)
public class J19AddFoodTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own AppHost and its
     * own record of posts in host.server.
     */
    @Rule
    public final AppHost host = new AppHost();

    /** Picks the meal in the meal screen of the sheet and saves. */
    private static void meal(View sheet, String meal) {
        // The matching row is found by its visible meal name, and the click goes to its
        // meal_type_name child rather than to the row itself.
        Steps.click(Steps.row(sheet.findViewById(R.id.meal_type_list), meal).findViewById(R.id.meal_type_name));
        Steps.click(sheet.findViewById(R.id.type_time_btn));
        // Callers read host.server straight after this helper returns, so this wait has to cover
        // the save request and its handling.
        AppHost.run(2000);
    }

    @Test
    public void foodFromCategoryWeighedForAMeal() throws Exception {
        MainActivity main = Steps.signedIn(host);
        Steps.click(Steps.addMenu(main), R.id.add_data_nutrition_layout);
        RecyclerView categories = Steps.shown(main, AddFoodDataFragemt.class).getView().findViewById(R.id.add_food_list);
        // The five categories must appear in exactly this order, so any added category or a
        // different sort fails here.
        assertEquals(List.of("Cereal products", "Dairy products", "Fruits", "Meat, fish and eggs", "Vegetables"),
                Steps.texts(categories));
        // The sheet is fetched before the category click because the food list, the weight field
        // and the add button used next all live in it.
        View sheet = Steps.shown(main, BottomAddDataDialogFragment.class).getView();
        Steps.click(Steps.row(categories, "Fruits"));
        Steps.click(Steps.row(sheet.findViewById(R.id.food_category_list), "Banana, raw"));
        // This is the value per 100 g; with 150 typed, 89 x 1.5 = 133.5, and the getInt in the
        // calories check below reads that as 133.
        assertEquals("89kcal", Steps.text(sheet, R.id.mealinfo_calories_value));
        ((EditText) sheet.findViewById(R.id.meal_info_edit)).setText("150");
        Steps.click(sheet.findViewById(R.id.add_food_btn));
        meal(sheet, "Lunch");

        // Each stored record is one map of string fields, which is why the quantity is parsed as a
        // double and the product list as JSON below.
        List<Map<String, String>> onServer = host.server.stored("cooking/recipe");
        assertEquals(1, onServer.size());
        Map<String, String> recipe = onServer.get(0);
        assertEquals("Banana, raw", recipe.get("name"));
        assertEquals("Lunch", recipe.get("type"));
        assertEquals("2", recipe.get("pointId"));
        // The quantity is compared as a double with a 0.01 tolerance, so both "150" and "150.0"
        // pass.
        assertEquals(150, Double.parseDouble(recipe.get("quantitiesConsumed")), 0.01);
        JSONObject product = new JSONArray(recipe.get("productList")).getJSONObject(0);
        assertEquals(133, product.getInt("calories"));
        // Reading the local table as well shows that the save reached both the server and the
        // device database.
        List<MTCookingRecipe> local = MTCookingDAO.getRecipesForUser(main, main.mtUser);
        assertEquals(1, local.size());
        assertEquals("Banana, raw", local.get(0).getName());
    }

    @Test
    public void searchedFoodAtDefaultWeightIsConfirmedThenListedAsRecent() throws Exception {
        MainActivity main = Steps.signedIn(host);
        Steps.click(Steps.addMenu(main), R.id.srearch_food_layout);
        View sheet = Steps.shown(main, BottomAddDataDialogFragment.class).getView();
        EditText search = sheet.findViewById(R.id.srearch_food_edit);
        search.setText("pizza");
        // Setting the text alone does not search; the IME search action starts it, and the short
        // run lets the result label update.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(300);
        // The food data has no match for pizza, so the empty-result label must show before the
        // successful search.
        assertEquals("No food found", Steps.text(sheet, R.id.srearch_food_text));
        search.setText("apple");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.run(300);
        assertEquals("Results", Steps.text(sheet, R.id.srearch_food_text));
        Steps.click(Steps.row(sheet.findViewById(R.id.srearch_food_list), "Apple, raw"));
        Steps.click(sheet.findViewById(R.id.add_food_btn));
        // With no weight typed, adding opens a popup, and confirming it keeps the 100 g default
        // that the quantity check below expects.
        Steps.click(ShadowDialog.getLatestDialog().findViewById(R.id.add_food_popup_confirm));
        meal(sheet, "Snacks");
        List<Map<String, String>> onServer = host.server.stored("cooking/recipe");
        assertEquals(1, onServer.size());
        assertEquals("Apple, raw", onServer.get(0).get("name"));
        assertEquals(100, Double.parseDouble(onServer.get(0).get("quantitiesConsumed")), 0.01);

        // Reopening the add menu on the recent-foods entry checks that the food just saved is now
        // offered there.
        Steps.click(Steps.addMenu(main), R.id.recently_food_layout);
        sheet = Steps.shown(main, BottomAddDataDialogFragment.class).getView();
        RecyclerView recent = sheet.findViewById(R.id.food_recently_list);
        // The whole text list is the failure message, so a failing run shows what was listed
        // instead.
        assertTrue(Steps.texts(recent).toString(), Steps.texts(recent).contains("Apple, raw"));
        Steps.click(Steps.row(recent, "Apple, raw").findViewById(R.id.recipe_layout));
        assertEquals("Apple, raw", Steps.text(sheet, R.id.meal_info_name));
    }

    /** A food posted after the progress pages were reordered (J10), before the progress tab is opened again. */
    @Test
    public void foodPostedWhileTheProgressPagesAreRebuiltHidesTheProgress() throws Exception {
        MainActivity main = Steps.signedIn(host);
        Steps.click(main, R.id.dashboard_user_layout);
        // The reordering step runs before the nutrition flow starts, so the food is saved while
        // those pages are being rebuilt.
        Steps.tickOffPage(main, 4);
        Steps.click(Steps.addMenu(main), R.id.add_data_nutrition_layout);
        View sheet = Steps.shown(main, BottomAddDataDialogFragment.class).getView();
        Steps.click(Steps.row(Steps.shown(main, AddFoodDataFragemt.class).getView().findViewById(R.id.add_food_list), "Fruits"));
        Steps.click(Steps.row(sheet.findViewById(R.id.food_category_list), "Banana, raw"));
        ((EditText) sheet.findViewById(R.id.meal_info_edit)).setText("150");
        Steps.click(sheet.findViewById(R.id.add_food_btn));
        meal(sheet, "Lunch");
        assertEquals(1, host.server.stored("cooking/recipe").size());
        // Passes only when no ProgressDialog is still showing after the save.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }
}
