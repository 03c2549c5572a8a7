/*
 * Models one logged recipe whose products live as a JSON array string. The JSON constructor fills
 * the fields, getProducts re-parses that string into MTCookingProduct objects on every call, and
 * the static sum helpers walk each recipe's parsed products to total one nutrient.
 * createProductJSON goes the other way, writing products into the JSON array text that
 * setProductsJson can store. The products list is only a cache of the last parse, so productsJson
 * is the value that decides what the nutrient totals see.
 */
package com.landato.wellnesscoach.entity;

import android.util.Log;

import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTCookingRecipe {
    /**
     * init sets every string here except source, so source stays null after the no-arg constructor
     * while the others start empty.
     */
    private String dayDate, hourDate, date, type,id,name,productsJson,idUser, source;
    private double quantitiesConsumed;
    private double timestamp;
    /**
     * Rebuilt by getProducts from productsJson; there is no setter, so toString shows whatever the
     * last getProducts call left here.
     */
    private ArrayList<MTCookingProduct> products;
    private int pointId;

    public MTCookingRecipe(){
        init();
    }
    /**
     * Each missing key falls back to an empty string or 0. idUser and timestamp are never read
     * from the JSON and keep their init values.
     */
    public MTCookingRecipe(JSONObject jsonObject) {
        init();
        try {
            id  =   jsonObject.has("id")?jsonObject.getString("id"):"";
            name =   jsonObject.has("name")?jsonObject.getString("name"):"";
            type = jsonObject.has("type")?jsonObject.getString("type"):"";
            productsJson =  jsonObject.has("productList")?jsonObject.getString("productList"):"";
            dayDate   = jsonObject.has("dayDate")?jsonObject.getString("dayDate"):"";
            hourDate =  jsonObject.has("hourDate")?jsonObject.getString("hourDate"):"";
            quantitiesConsumed  =   jsonObject.has("quantitiesConsumed")?jsonObject.getDouble("quantitiesConsumed"):0;
            source  =   jsonObject.has("source")?jsonObject.getString("source"):"";
            // Built after both parts are read; with neither key present it becomes a single space.
            date = dayDate +" "+ hourDate;
            pointId  =   jsonObject.has("pointId")?jsonObject.getInt("pointId"):0;
        }catch (Exception e){
            // A type error on any key stops parsing there, so later fields keep their defaults;
            // for example a non-numeric quantitiesConsumed leaves source null and date and pointId
            // at their init values.
            Log.v("MTCookingRecipe","Error when parsing recipe " + e.getMessage());
        }
    }

    /**
     * Called first by both constructors, so the JSON constructor starts from the same defaults and
     * only overwrites the keys it finds.
     */
    private void init() {
        this.id = "";
        this.name = "";
        this.type = "";
        this.dayDate = "";
        this.hourDate = "";
        this.productsJson = "";
        this.date = "";
        products = new ArrayList<MTCookingProduct>();
        quantitiesConsumed = 0;
        idUser = "";
        timestamp = 0;
        pointId = 0;
    }

    /**
     * Re-parses productsJson through getProducts, then sums calories; with no products the result
     * is 0. If getCalories returns a wider type, the compound += casts each running sum back to
     * int, dropping fractions per product.
     */
    public int getEnergy(){
        ArrayList<MTCookingProduct> products = getProducts();
        int energy = 0;
        if(products!= null && products.size() > 0){
            for (MTCookingProduct product: products){
                energy+= product.getCalories();
            }
        }
        return energy;
    }

    /**
     * A null or empty list gives 0. Each recipe's products are parsed anew from its JSON on every
     * call, and the five helpers below repeat this same loop for the other nutrients.
     */
    public static int getEnergy(ArrayList<MTCookingRecipe> recipes){
        int energy = 0;
        if(recipes != null && recipes.size() > 0){
            for (MTCookingRecipe recipe: recipes){
                 ArrayList<MTCookingProduct> products = recipe.getProducts();
                if(products!= null && products.size() > 0){
                    for (MTCookingProduct product: products){
                        energy+= product.getCalories();
                    }
                }
            }
        }
        return energy;
    }

    public static int getProteins(ArrayList<MTCookingRecipe> recipes){
        int proteins = 0;
        if(recipes != null && recipes.size() > 0){
            for (MTCookingRecipe recipe: recipes){
                ArrayList<MTCookingProduct> products = recipe.getProducts();
                if(products!= null && products.size() > 0){
                    for (MTCookingProduct product: products){
                        proteins+= product.getProtein();
                    }
                }
            }
        }
        return proteins;
    }

    public static int getGlucids(ArrayList<MTCookingRecipe> recipes){
        int glucids = 0;
        if(recipes != null && recipes.size() > 0){
            for (MTCookingRecipe recipe: recipes){
                ArrayList<MTCookingProduct> products = recipe.getProducts();
                if(products!= null && products.size() > 0){
                    for (MTCookingProduct product: products){
                        glucids+= product.getCarbohydrate();
                    }
                }
            }
        }
        return glucids;
    }

    public static int getLipids(ArrayList<MTCookingRecipe> recipes){
        int lipids = 0;
        if(recipes != null && recipes.size() > 0){
            for (MTCookingRecipe recipe: recipes){
                ArrayList<MTCookingProduct> products = recipe.getProducts();
                if(products!= null && products.size() > 0){
                    for (MTCookingProduct product: products){
                        lipids+= product.getLipid();
                    }
                }
            }
        }
        return lipids;
    }

    public static int getFibers(ArrayList<MTCookingRecipe> recipes){
        int fibers = 0;
        if(recipes != null && recipes.size() > 0){

            for (MTCookingRecipe recipe: recipes){
                ArrayList<MTCookingProduct> products = recipe.getProducts();
                if(products!= null && products.size() > 0){
                    for (MTCookingProduct product: products){
                        fibers+= product.getFiber();
                    }
                }
            }
        }
        return fibers;
    }

    public static int getSodium(ArrayList<MTCookingRecipe> recipes){
        int sodium = 0;
        if(recipes != null && recipes.size() > 0){
            for (MTCookingRecipe recipe: recipes){
                ArrayList<MTCookingProduct> products = recipe.getProducts();
                if(products!= null && products.size() > 0){
                    for (MTCookingProduct product: products){
                        sodium+= product.getSodium();
                    }
                }
            }
        }
        return sodium;
    }

    /**
     * Key names follow the product getters except addedDate for getDate and nutriScore for
     * getGrades. A product whose put throws JSONException, such as a non-finite number, is logged
     * and left out of the array instead of failing the whole call.
     */
    public static String createProductJSON(ArrayList<MTCookingProduct> products){
        // Null or empty input returns null rather than the text [], so storing that with
        // setProductsJson makes getProducts return its cached list unchanged.
        if (products != null && products.size() > 0) {
            JSONArray productsJSON = new JSONArray();
            for (MTCookingProduct product : products) {
                try {
                    JSONObject productJSON = new JSONObject();
                    productJSON.put("id", product.getId());
                    productJSON.put("name", product.getName());
                    productJSON.put("calories", product.getCalories());
                    productJSON.put("carbohydrate", product.getCarbohydrate());
                    productJSON.put("protein", product.getProtein());
                    productJSON.put("lipid", product.getLipid());
                    productJSON.put("sodium", product.getSodium());
                    productJSON.put("fiber", product.getFiber());
                    productJSON.put("quantity", product.getQuantity());
                    productJSON.put("addedDate", product.getDate());
                    productJSON.put("nutriScore", product.getGrades());

                    productsJSON.put(productJSON);
                } catch (JSONException e) {
                    Log.e("WellnessCoach", "exception", e);

                }
            }
            return productsJSON.toString();
        }else {
            return null;
        }
    }

    public ArrayList<MTCookingProduct> getProducts() {
        // When productsJson is null or empty the cached list is returned as is, which is the empty
        // list from init unless an earlier parse filled it.
        if(productsJson != null && productsJson.length() > 0){
            try{
                // The cache is replaced before parsing, so a failure partway leaves it holding
                // only the products read before the bad entry; for example an array whose third
                // element is not an object yields two products.
                products = new ArrayList<MTCookingProduct>();
                JSONArray jsonArray = new JSONArray(productsJson);

                for(int j = 0;j < jsonArray.length();j++){
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    MTCookingProduct product = new MTCookingProduct(jsonObject, false);
                    products.add(product);
                }
            }catch(Exception e){
                Log.v("MTCookingRecipe","Error while getting products " + e.getMessage());
            }
        }
        return products;
    }

    public String getFormatDate(){
        // Passes the combined day and hour text, whereas getFormatHour passes only hourDate.
        return MTUtils.getFormatDate(date);
    }
    public String getFormatHour(){
        return MTUtils.getFormatHour(hourDate);
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDayDate() {
        return dayDate;
    }

    public void setDayDate(String dayDate) {
        this.dayDate = dayDate;
    }

    public String getHourDate() {
        return hourDate;
    }

    public void setHourDate(String hourDate) {
        this.hourDate = hourDate;
    }

    public double getQuantitiesConsumed() {
        return quantitiesConsumed;
    }

    public void setQuantitiesConsumed(double quantitiesConsumed) {
        this.quantitiesConsumed = quantitiesConsumed;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getProductsJson() {
        return productsJson;
    }

    public void setProductsJson(String productsJson) {
        this.productsJson = productsJson;
    }

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public double getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getPointId() {
        return pointId;
    }

    public void setPointId(int pointId) {
        this.pointId = pointId;
    }

    @Override
    public String toString() {
        // products prints the cache from the last getProducts call, which can differ from
        // productsJson if that was set later.
        return "MTCookingRecipe{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", products=" + products +
                ", dayDate='" + dayDate + '\'' +
                ", hourDate='" + hourDate + '\'' +
                ", quantitiesConsumed=" + quantitiesConsumed +
                ", date='" + date + '\'' +
                ", productsJson='" + productsJson + '\'' +
                ", idUser='" + idUser + '\'' +
                ", source='" + source + '\'' +
                ", timestamp=" + timestamp +
                ", pointId=" + pointId +
                '}';
    }
}
