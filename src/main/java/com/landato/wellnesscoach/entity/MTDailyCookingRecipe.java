/*
 * Groups recipes into per-day buckets and averages nutrient totals over those days. Each nutrient
 * getter delegates to the matching static sum in MTCookingRecipe over this day's list, and
 * getFormatDate turns the stored day text into a slash-separated date.
 */
package com.landato.wellnesscoach.entity;

import android.content.Context;
import android.util.Log;

import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MTDailyCookingRecipe {
    private String date;
    private ArrayList<MTCookingRecipe> recipes;

    /**
     * Starts with an empty date and list so getAvg can add to getRecipes right after construction.
     */
    public MTDailyCookingRecipe(){
        date = "";
        recipes = new ArrayList<MTCookingRecipe>();
    }

    public int getEnergy(){
        return MTCookingRecipe.getEnergy(recipes);
    }

    public int getProteins(){
        return MTCookingRecipe.getProteins(recipes);
    }

    public int getGlucids(){
        return MTCookingRecipe.getGlucids(recipes);
    }

    public int getLipids(){
        return MTCookingRecipe.getLipids(recipes);
    }

    public int getFibers(){
        return MTCookingRecipe.getFibers(recipes);
    }

    public int getSodium(){
        return MTCookingRecipe.getSodium(recipes);
    }

    /**
     * Only runs of adjacent recipes with equal getDayDate share a bucket, so input days A, A, B, A
     * make three buckets and the average divides by three; recipes must arrive ordered by day for
     * one bucket per day.
     */
    public static int getAvg(ArrayList<MTCookingRecipe> result, int nutrient){
        double avg = 0;
        ArrayList<MTDailyCookingRecipe> list = new ArrayList<MTDailyCookingRecipe>();
        // We group consecutive recipes by day
        if(result != null && result.size() > 0){
            MTDailyCookingRecipe dailyRecipes = null;
            String day="";
            for(MTCookingRecipe recipe: result){
                // We check if the new recipe belongs to the same date
                if(dailyRecipes == null || !recipe.getDayDate().contentEquals(day)){
                    day = recipe.getDayDate();
                    dailyRecipes = new MTDailyCookingRecipe();
                    dailyRecipes.setDate(day);
                    dailyRecipes.getRecipes().add(recipe);
                    list.add(dailyRecipes);
                }else{
                    dailyRecipes.getRecipes().add(recipe);
                }
            }
        }

        // We calculate averages.
        double totalEnergy = 0;
        double totalProteins = 0;
        double totalGlucid = 0;
        double totalLipid = 0;
        double totalFiber = 0;
        double totalSodium = 0;
        for(MTDailyCookingRecipe dayRecipe: list){
            totalEnergy += dayRecipe.getEnergy();
            totalProteins += dayRecipe.getProteins();
            totalGlucid += dayRecipe.getGlucids();
            totalLipid += dayRecipe.getLipids();
            totalFiber += dayRecipe.getFibers();
            totalSodium += dayRecipe.getSodium();
        }

        // 1 energy, 2 proteins, 3 glucids, 4 lipids, 5 fibers, 6 sodium
        switch (nutrient){
            // Each total is divided by the number of day buckets, e.g. buckets of 1800 and 2100
            // energy give 1950. With no buckets the division is 0.0/0, which is NaN, and casting
            // NaN to int yields 0; an unknown nutrient code also leaves avg at 0.
            case 1: avg= totalEnergy / (double) list.size();
            break;
            case 2: avg= totalProteins / (double) list.size();
                break;
            case 3: avg= totalGlucid / (double) list.size();
                break;
            case 4: avg= totalLipid / (double) list.size();
                break;
            case 5: avg= totalFiber / (double) list.size();
                break;
            case 6: avg= totalSodium / (double) list.size();
                break;
        }
        // The cast truncates toward zero, so 1950.8 becomes 1950.
        return (int)avg;
    }

    public String getFormatDate(Context ctx){
        // Expects day, English three-letter month abbreviation and year separated by dashes, and
        // rewrites it as dd/MM/yyyy in the app's current locale.
        SimpleDateFormat dt = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Date dateDate = null;
        try {
            dateDate = dt.parse(date);
        } catch (Exception e) {
            // Unparsable or null text is logged here and the method then returns null.
            Log.e("WellnessCoach", "exception", e);

        }
        SimpleDateFormat newDate=new SimpleDateFormat("dd/MM/yyyy", MTUtils.getCurrentLocale(ctx));
        if(dateDate != null){
            return newDate.format(dateDate);
        }else {
            return null;
        }
    }
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<MTCookingRecipe> getRecipes() {
        return recipes;
    }

    public void setRecipes(ArrayList<MTCookingRecipe> recipes) {
        this.recipes = recipes;
    }
}
