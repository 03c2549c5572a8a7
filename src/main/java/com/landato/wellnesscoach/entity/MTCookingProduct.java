/*
 * Holds one food's name, its quantity in grams and six nutrient amounts for that quantity, plus
 * fields for date, grade, meal and owner. The JSON constructor fills it from either an Open Food
 * Facts product or a recipe product entry; everything else goes through getters and setters.
 * Fields the constructor never touches (idUser, maxDate, nutriScore, mealType, pointId, hadOther)
 * stay null, 0 or false until a setter sets them.
 */
package com.landato.wellnesscoach.entity;

import android.util.Log;

import org.json.JSONObject;

/**
 * A food: its nutrients for the given quantity in grams, stored in the cookingProduct table and
 * inside a recipe's product list (see MTCookingRecipe.createProductJSON). It is also built from
 * an Open Food Facts product, whose nutrients are given per 100 g.
 */
public class MTCookingProduct {

    private String id;
    private String idUser;
    private String name;
    private double quantity;
    private double calories;
    private double protein;
    private double carbohydrate;
    private double lipid;
    private double fiber;
    private double sodium;
    private String date;
    private String maxDate;
    private String grades;
    private String nutriScore;
    private String mealType;
    private int pointId;
    private boolean hadOther;

    public MTCookingProduct() {
    }

    /**
     * With openFoodFacts true, json is the "product" object of an Open Food Facts answer
     * (product_name, nutriments.*_100g, nutrition_grades) and the quantity is 100 g. Otherwise
     * it is one entry of a recipe's product list. Missing keys keep their defaults; an unreadable
     * value is only logged.
     */
    public MTCookingProduct(JSONObject json, boolean openFoodFacts) {
        // Both branches write straight into the fields, so a failure part way through leaves the
        // earlier fields set and the later ones at their initial values.
        try {
            if (openFoodFacts) {
                id = json.optString("code", "");
                name = json.optString("product_name", "");
                // Quantity is fixed at 100 so that the per-100 g nutrients read below stand for
                // that quantity: an energy-kcal_100g of 250 becomes calories 250 for quantity 100.
                quantity = 100;
                JSONObject nutriments = json.optJSONObject("nutriments");
                // Without a nutriments object every nutrient stays 0, while quantity is still 100.
                if (nutriments != null) {
                    // optDouble returns the fallback 0 when the key is absent or not numeric, so
                    // these reads do not throw.
                    calories = nutriments.optDouble("energy-kcal_100g", 0);
                    protein = nutriments.optDouble("proteins_100g", 0);
                    carbohydrate = nutriments.optDouble("carbohydrates_100g", 0);
                    lipid = nutriments.optDouble("fat_100g", 0);
                    fiber = nutriments.optDouble("fiber_100g", 0);
                    sodium = nutriments.optDouble("sodium_100g", 0);
                }
                // The Open Food Facts grade is stored in grades, not in nutriScore.
                grades = json.optString("nutrition_grades", "");
            } else {
                // The has checks turn an absent key into "" or 0, but getDouble throws on a key
                // that is present with a non-numeric value; that jumps to the catch and skips
                // every later key.
                id = json.has("id") ? json.getString("id") : "";
                name = json.has("name") ? json.getString("name") : "";
                quantity = json.has("quantity") ? json.getDouble("quantity") : 0;
                calories = json.has("calories") ? json.getDouble("calories") : 0;
                protein = json.has("protein") ? json.getDouble("protein") : 0;
                carbohydrate = json.has("carbohydrate") ? json.getDouble("carbohydrate") : 0;
                lipid = json.has("lipid") ? json.getDouble("lipid") : 0;
                fiber = json.has("fiber") ? json.getDouble("fiber") : 0;
                sodium = json.has("sodium") ? json.getDouble("sodium") : 0;
                // The recipe entry calls its date addedDate and its grade nutriScore; they land in
                // date and in grades, the same field the Open Food Facts branch fills with its
                // grade.
                date = json.has("addedDate") ? json.getString("addedDate") : "";
                grades = json.has("nutriScore") ? json.getString("nutriScore") : "";
            }
        } catch (Exception e) {
            // The failure is only logged at verbose level; the caller still gets the object,
            // partly filled, with no other sign of the error.
            Log.v("MTCookingProduct", "Error when parsing product " + e.getMessage());
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public double getProtein() {
        return protein;
    }

    public void setProtein(double protein) {
        this.protein = protein;
    }

    public double getCarbohydrate() {
        return carbohydrate;
    }

    public void setCarbohydrate(double carbohydrate) {
        this.carbohydrate = carbohydrate;
    }

    public double getLipid() {
        return lipid;
    }

    public void setLipid(double lipid) {
        this.lipid = lipid;
    }

    public double getFiber() {
        return fiber;
    }

    public void setFiber(double fiber) {
        this.fiber = fiber;
    }

    public double getSodium() {
        return sodium;
    }

    public void setSodium(double sodium) {
        this.sodium = sodium;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(String maxDate) {
        this.maxDate = maxDate;
    }

    public String getGrades() {
        return grades;
    }

    public void setGrades(String grades) {
        this.grades = grades;
    }

    public String getNutriScore() {
        return nutriScore;
    }

    public void setNutriScore(String nutriScore) {
        this.nutriScore = nutriScore;
    }

    public String getMealType() {
        return mealType;
    }

    public void setMealType(String mealType) {
        this.mealType = mealType;
    }

    public int getPointId() {
        return pointId;
    }

    public void setPointId(int pointId) {
        this.pointId = pointId;
    }

    public boolean isHadOther() {
        return hadOther;
    }

    public void setHadOther(boolean hadOther) {
        this.hadOther = hadOther;
    }
}
