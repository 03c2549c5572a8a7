/*
 * Saves weights, steps, sleeps, blood pressures, temperatures and meals for user "7" through the
 * DAO save calls, then reads them back through last-value lookups, per-day checks and "Month"
 * chart queries anchored on a March 15 timestamp. Each test opens the database first in
 * openDatabase. The weight, tension and temperature chart queries take a MainActivity carrying
 * units, while the others take the plain context. Entities go in with dates as "dd-MMM-yyyy
 * HH:mm:ss", and the chart points report their days back as "yyyy-MM-dd".
 */
package com.landato.wellnesscoach.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTCookingProduct;
import com.landato.wellnesscoach.entity.MTCookingRecipe;
import com.landato.wellnesscoach.entity.MTDataForGraph;
import com.landato.wellnesscoach.entity.MTDatasForGraphResult;
import com.landato.wellnesscoach.entity.MTPedometer;
import com.landato.wellnesscoach.entity.MTSleep;
import com.landato.wellnesscoach.entity.MTTension;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.entity.TemperatureEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Measures saved the way the add screens and the sync save them, read back through the per-day
 * views and the chart queries of a month (March 2024, two measured days: the 10th and the 11th).
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureDaoTest {

    private Context context;
    private MTUser user;
    private long march15;

    @Before
    public void openDatabase() {
        context = RuntimeEnvironment.getApplication();
        // Every DAO call below runs against the database opened here on the Robolectric
        // application context.
        QueriesLibrary.open(context);
        user = new MTUser();
        user.setIdUser("7");
        // Calendar.set leaves the current milliseconds in place, so march15 is noon of 15 March
        // 2024 in the default time zone plus a few milliseconds; the chart queries only use it to
        // pick the month.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, 15, 12, 0, 0);
        march15 = calendar.getTimeInMillis();
    }

    /** A MainActivity holding the units the app starts with, as the chart queries need it. */
    private MainActivity activityWithUnits() {
        // Robolectric's get() returns the activity without driving its lifecycle, so the units the
        // chart queries read must be set by hand.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        activity.setCurrentUnits(MTUnitDAO.getUnits(activity));
        return activity;
    }

    @Test
    public void weightsOfADayAreAveragedInTheDayViewAndTheMonthChart() {
        // The 10th holds 69 and 71 kg, averaging (69+71)/2 = 70, and the 11th holds a single 72.
        MTWeight[] weights = {weight("w1", 69, "10-Mar-2024 07:00:00"), weight("w2", 71, "10-Mar-2024 20:00:00"),
                weight("w3", 72, "11-Mar-2024 07:00:00")};
        for (MTWeight weight : weights) {
            MTWeightDAO.addWeight(context, weight);
        }

        // w3 carries the latest date, so it is the last weight.
        assertEquals("w3", MTWeightDAO.getLastWeightForUser(context, user, 0).getIdWeight());
        // The readings on the 10th are 69 and 71; the call is expected to answer true for 70.5 and
        // false for 80.
        assertTrue(MTWeightDAO.getWeightNoMoreWeightWithUserId(context, user, 70.5, "2024-03-10"));
        assertFalse(MTWeightDAO.getWeightNoMoreWeightWithUserId(context, user, 80, "2024-03-10"));

        MTDatasForGraphResult chart = MTWeightDAO.getWeightsForChartWithIdUser(activityWithUnits(), user,
                MTWeightDAO.TYPE_WEIGHT, "Month", march15, 0);
        assertEquals(2, chart.getDatas().size());
        assertEquals("2024-03-10", chart.getDatas().get(0).getDate());
        assertEquals(70, chart.getDatas().get(0).getValue1(), 0.001);
        assertEquals(72, chart.getDatas().get(1).getValue1(), 0.001);
        // Only three weights exist; for an argument of 3 the lookup is expected to return null.
        assertNull(MTWeightDAO.getWeightForUser(context, user, 3));
    }

    @Test
    public void stepsKeepTheHighestReadingOfADayAndAddUpOverTheMonth() {
        MTPedometerDAO.addPedometer(context, pedometer("p1", 1000, "10-Mar-2024 09:00:00"));
        // Readings of a day are not summed: the 10th charts 4000, the larger of 1000 and 4000, not
        // 5000.
        MTPedometerDAO.addPedometer(context, pedometer("p2", 4000, "10-Mar-2024 18:00:00"));
        MTPedometerDAO.addPedometer(context, pedometer("p3", 2500, "11-Mar-2024 18:00:00"));

        MTDatasForGraphResult chart = MTPedometerDAO.getFormsForChartWithIdUser(context, user, "Month", march15);
        assertEquals(Arrays.asList("2024-03-10", "2024-03-11"), dates(chart));
        assertEquals(4000, chart.getDatas().get(0).getValue1(), 0.001);
        assertEquals(2500, chart.getDatas().get(1).getValue1(), 0.001);

        // The month total is 4000 + 2500 = 6500, so the earlier 1000 reading of the 10th is not
        // counted again.
        HashMap<String, Object> month = MTPedometerDAO.getCumulFormWithIdUser(context, user, "Month", march15);
        assertEquals(6500.0, (Double) month.get("steps"), 0.001);
        assertEquals(2500, MTPedometerDAO.getLastFormWithIdUser(context, user).getStep());
    }

    @Test
    public void aNightIsFiledUnderTheEveningItStartedAndChartedWithItsPhases() {
        ArrayList<MTSleep> sleeps = new ArrayList<>();
        // Dates here are wake-up times: waking on the 11th files the night under 2024-03-10, and
        // waking on the 12th files it under 2024-03-11.
        sleeps.add(sleep(7.5, "11-Mar-2024 07:00:00"));
        sleeps.add(sleep(6.0, "12-Mar-2024 06:30:00"));
        MTSleepDAO.saveSleeps(context, sleeps, user.getIdUser());

        MTSleep last = MTSleepDAO.getLastSleepForUser(context, user);
        assertEquals("2024-03-11", last.getDate());
        assertEquals(6.0, last.getSleeptime(), 0.001);

        MTDatasForGraphResult chart = MTSleepDAO.getSleepsForChartWithIdUser(context, user, "Month", march15);
        assertEquals(Arrays.asList("2024-03-10", "2024-03-11"), dates(chart));
        // value3 of the first night is its deep sleep, which the helper sets to 7.5 - 3.5 = 4.0.
        assertEquals(4.0, chart.getDatas().get(0).getValue3(), 0.001);
    }

    @Test
    public void aTrackerNightSumsItsHourlyRowsFromItsFirstBedtimeToItsLastWakeUp() {
        // one row an hour as the tracker's sync stores them; a sleep's bedtime and wake-up stand
        // on its last row: 22:30 -> 01:00, then 01:30 -> 05:15
        ArrayList<MTSleep> hours = new ArrayList<>();
        String[] ends = {"10-Mar-2024 23:30:00", "11-Mar-2024 00:30:00", "11-Mar-2024 01:00:00", "11-Mar-2024 02:30:00",
                "11-Mar-2024 03:30:00", "11-Mar-2024 04:30:00", "11-Mar-2024 05:15:00"};
        for (int h = 0; h < ends.length; h++) {
            // The light, deep and awakening values the helper sets are all overwritten just below.
            MTSleep hour = sleep(6.75, ends[h]);
            hour.setLightSleep(30);
            // Rows 0 to 5 carry 30 minutes of deep sleep each, giving 180; all seven rows carry 30
            // light minutes, giving 210.
            hour.setDeepSleep(h < 6 ? 30 : 0);
            hour.setAwakening(h == 6 ? 15 : 0);
            // Bedtimes and wake-ups are seconds of the day: 81000 is 22:30 and 5400 is 01:30;
            // 90000 is 25 hours, so it is 01:00 of the next day. 18900 is 05:15.
            hour.setBedtime(h == 2 ? 81000 : h == 6 ? 5400 : 0);
            hour.setSunrise(h == 2 ? 90000 : h == 6 ? 18900 : 0);
            hours.add(hour);
        }
        MTSleepDAO.saveSleeps(context, hours, user.getIdUser());

        MTSleep night = MTSleepDAO.getLastSleepForUser(context, user);
        // The night takes the first row's bedtime (81000) and the last row's wake-up (18900), and
        // it is filed under the evening of the 10th.
        assertEquals("2024-03-10", night.getDate());
        assertEquals(210, night.getLightSleep(), 0.001);
        assertEquals(180, night.getDeepSleep(), 0.001);
        assertEquals(15, night.getAwakening(), 0.001);
        assertEquals(81000, night.getBedtime());
        assertEquals(18900, night.getSunrise());
    }

    @Test
    public void bloodPressuresOfADayAreAveraged() {
        MTTensionDAO.addTension(context, tension("t1", 120, 80, "10-Mar-2024 08:00:00"));
        MTTensionDAO.addTension(context, tension("t2", 130, 90, "10-Mar-2024 20:00:00"));

        // Index 1 averages systolic, (120+130)/2 = 125, and index 2 averages diastolic, (80+90)/2
        // = 85; index 0 is not checked.
        ArrayList<Double> averages = MTTensionDAO.getAverageTensionsWithIdUser(context, user, "Month", march15);
        assertEquals(125, averages.get(1), 0.001);
        assertEquals(85, averages.get(2), 0.001);

        // Both readings fall on the 10th, so the chart holds one point carrying the day's average.
        MTDatasForGraphResult chart = MTTensionDAO.getTensionsForChartWithIdUser(activityWithUnits(), user, "Month", "", march15);
        assertEquals(1, chart.getDatas().size());
        assertEquals(125, chart.getDatas().get(0).getValue1(), 0.001);
        // t2 at 20:00 is the later reading of the day.
        assertEquals("t2", MTTensionDAO.getLastTensionForUser(context, user).getIdTension());
    }

    @Test
    public void temperaturesOfTheUserAndOfAFamilyMemberStayApart() {
        ArrayList<TemperatureEntity> temperatures = new ArrayList<>();
        temperatures.add(temperature(1, "0", 37.0, "", "10-Mar-2024 08:00:00"));
        temperatures.add(temperature(2, "0", 38.0, "", "10-Mar-2024 20:00:00"));
        // The medicine row carries 0 degrees but still belongs to family "0", which therefore
        // holds three rows.
        temperatures.add(temperature(3, "0", 0, "Paracetamol", "10-Mar-2024 20:30:00"));
        temperatures.add(temperature(4, "5", 39.0, "", "11-Mar-2024 08:00:00"));
        MTTemperatureDao.saveTemperatures(context, temperatures, user);

        assertEquals(3, MTTemperatureDao.getTemperaturesWithIdUserAndFamilyId(context, user, "0").size());
        assertEquals(4, MTTemperatureDao.getTemperaturesWithIdUserAndFamilyId(context, user, "5").get(0).getThermometerId());

        MTDatasForGraphResult chart = MTTemperatureDao.getTemperatureForChartWithIdUserAndFamilyId(activityWithUnits(),
                user, "Month", march15, "0");
        assertEquals(1, chart.getDatas().size());
        // Only 37 and 38 are averaged, giving 37.5; if the 0-degree medicine row were counted, the
        // average would be 25.
        assertEquals(37.5, chart.getDatas().get(0).getValue1(), 0.001);
    }

    @Test
    public void mealsOfADayAddUpInTheFoodChart() {
        ArrayList<MTCookingRecipe> recipes = new ArrayList<>();
        // Each product has quantity 100, so its calories count as given: 270 + 64 + 262 = 596 for
        // the 10th.
        recipes.add(recipe("r1", "10-Mar-2024", "08:00:00", product("Bread", 270), product("Milk", 64)));
        recipes.add(recipe("r2", "10-Mar-2024", "12:30:00", product("Pasta", 262)));
        recipes.add(recipe("r3", "11-Mar-2024", "12:30:00", product("Apple", 52)));
        MTCookingDAO.saveRecipes(context, recipes);

        MTDatasForGraphResult chart = MTCookingDAO.getRecipesForChartWithIdUser(context, 0, user, "Month", march15);
        assertEquals(Arrays.asList("2024-03-10", "2024-03-11"), dates(chart));
        assertEquals(596, chart.getDatas().get(0).getValue1(), 0.001);
        assertEquals(52, chart.getDatas().get(1).getValue1(), 0.001);
        // The first recent meal is r3 of the 11th, the newest day.
        assertEquals("2024-03-11", MTCookingDAO.RecentlyFood(context, user).get(0).getDate());
    }

    /**
     * Collects each point's day, in the order the chart query returns them.
     */
    private static ArrayList<String> dates(MTDatasForGraphResult chart) {
        ArrayList<String> dates = new ArrayList<>();
        for (MTDataForGraph data : chart.getDatas()) {
            dates.add(data.getDate());
        }
        return dates;
    }

    private MTWeight weight(String id, double kg, String date) {
        MTWeight weight = new MTWeight();
        weight.setIdWeight(id);
        weight.setWeight(kg);
        weight.setDate(date);
        weight.setIdUser(user.getIdUser());
        // Weights are saved with the source "manual".
        weight.setSource("manual");
        return weight;
    }

    private MTPedometer pedometer(String id, int steps, String date) {
        MTPedometer pedometer = new MTPedometer();
        pedometer.setIdPedometer(id);
        pedometer.setStep(steps);
        pedometer.setDate(date);
        pedometer.setIdUser(user.getIdUser());
        return pedometer;
    }

    /**
     * No user id is set on the sleep; saveSleeps receives it as a separate argument. The given
     * date is the wake-up time, and deep sleep is derived as hours minus 3.5.
     */
    private static MTSleep sleep(double hours, String wakeUp) {
        MTSleep sleep = new MTSleep();
        sleep.setSleeptime(hours);
        sleep.setDeepSleep(hours - 3.5);
        sleep.setLightSleep(3);
        sleep.setAwakening(0.5);
        sleep.setDate(wakeUp);
        return sleep;
    }

    private MTTension tension(String id, double systolic, double diastolic, String date) {
        MTTension tension = new MTTension();
        tension.setIdTension(id);
        tension.setSystolic(systolic);
        tension.setDiastolic(diastolic);
        tension.setHearthbeat(70);
        tension.setDate(date);
        tension.setIdUser(user.getIdUser());
        return tension;
    }

    /**
     * No user id is set on the temperature; saveTemperatures takes the user as an argument. A
     * familyId of "0" marks the user's own readings in these tests.
     */
    private static TemperatureEntity temperature(int id, String familyId, double degrees, String medicine, String date) {
        TemperatureEntity temperature = new TemperatureEntity();
        temperature.setThermometerId(id);
        temperature.setFamilyId(familyId);
        temperature.setTemperature(degrees);
        temperature.setMedicineName(medicine);
        temperature.setDate(date);
        return temperature;
    }

    private static MTCookingProduct product(String name, double calories) {
        MTCookingProduct product = new MTCookingProduct();
        product.setName(name);
        product.setQuantity(100);
        product.setCalories(calories);
        return product;
    }

    private MTCookingRecipe recipe(String id, String day, String hour, MTCookingProduct... products) {
        MTCookingRecipe recipe = new MTCookingRecipe();
        recipe.setId(id);
        recipe.setDayDate(day);
        recipe.setHourDate(hour);
        // The full date joins day and hour with a space, so it has the same "dd-MMM-yyyy HH:mm:ss"
        // form as the other entities.
        recipe.setDate(day + " " + hour);
        recipe.setIdUser(user.getIdUser());
        // The products are stored serialized to JSON on the recipe, and the food chart sums their
        // calories per day.
        recipe.setProductsJson(MTCookingRecipe.createProductJSON(new ArrayList<>(Arrays.asList(products))));
        return recipe;
    }
}
