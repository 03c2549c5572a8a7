/*
 * Holds a meal label and its content as two mutable strings.
 */
package com.landato.wellnesscoach.entity;

public class CustomizMealsEntity {
    String Meal;
    String MealContent;

    public String getMealContent() {
        return MealContent;
    }

    public void setMealContent(String mealContent) {
        MealContent = mealContent;
    }

    public String getMeal() {
        return Meal;
    }

    public void setMeal(String meal) {
        Meal = meal;
    }

    /**
     * Takes the content first and the label second, so swapping the two arguments still compiles
     * but stores each in the other field.
     */
    public CustomizMealsEntity(String mealContent, String meal) {
        MealContent = mealContent;
        Meal = meal;
    }
}
