/*
 * Reads and writes the app's SQLite data for cooking: logged products, meal recipes, the
 * per-profile nutrient rollups in recipe_day, recipe_hour and recipe_month, and the per-language
 * ciqual food tables. Every method is static and follows one pattern: wait for the shared base
 * lock, open a fresh QueriesLibrary helper, run one query or one BEGIN…COMMIT batch, map cursor
 * columns by position into MTCookingProduct, MTCookingRecipe or MTDataForGraph objects, and then
 * close the helper and clear the lock in finally. Most list readers return null when nothing
 * matches, but getCookingForUserLimit and RecentlyFood return an empty list. saveRecipes derives
 * each recipe's meal label, meal slot (pointId), nutrient totals and dates before writing them.
 * The two patch methods read rows, release the lock, and then pass the rows to saveProducts or
 * saveRecipes, which take the lock again.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.entity.MTCookingCategory;
import com.landato.wellnesscoach.entity.MTCookingProduct;
import com.landato.wellnesscoach.entity.MTCookingRecipe;
import com.landato.wellnesscoach.entity.MTDataForGraph;
import com.landato.wellnesscoach.entity.MTDatasForGraphResult;
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * queries for recipe
 */
public class MTCookingDAO {
    /**
     * Six distinct public mode codes, numbered 1 to 6 and kept as plain int constants so callers
     * can compare or switch on them.
     */
    public static final int MODE_MANUAL         = 1;
    public static final int MODE_SCAN           = 2;
    public static final int MODE_RECIPE_MANUAL  = 3;
    public static final int MODE_PRODUCT        = 4;
    public static final int MODE_BALANCE        = 5;
    public static final int MODE_RECIPE         = 6;
	/**
	 * get products for user
	 * 
	 * @param context
	 * @param user
	 * @return ArrayList<MTCookingProduct>
	 */
	public static ArrayList<MTCookingProduct> getProductsForUser(Context context, MTUser user){
		// A null user returns null at once, before the lock is taken, so this path has no flag to
		// clear.
		if(user==null){return null;}
		// Every method here uses this shared busy-wait lock: poll MTUtils.takeBaseLock(), which
		// tests and sets the static flag in one step, every 100 ms until it succeeds, and let the
		// finally block clear it. A method holding the flag must never call another method of this
		// class, or it waits on itself forever. An interrupt is only logged and polling resumes.
		while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
		// Stays null unless the query yields at least one row, so callers must treat null as an
		// empty result rather than as an error.
		ArrayList<MTCookingProduct> products = null;
		QueriesLibrary queries = null;
		try{
			// A new helper is opened on each call and closed in finally, so no database handle is
			// kept between calls.
			queries = new QueriesLibrary(context);
			SQLiteDatabase  db = queries.getReadableDatabase();
			String query = "SELECT ";
			// Each COALESCE turns a NULL column into '' or 0, so the getters below never see NULL.
			// A product stored without calories, for example, reads back as 0.0.
			query += "COALESCE(id_cookingProduct, ''), ";
			query += "COALESCE(name, ''), ";
			query += "COALESCE(quantity, 0), ";
			query += "COALESCE(calories, 0), ";
			query += "COALESCE(protein, 0), ";
			query += "COALESCE(carbohydrate, 0), ";
			query += "COALESCE(lipid, 0), ";
			query += "COALESCE(fiber, 0), ";
			query += "COALESCE(sodium, 0), ";
			query += "COALESCE(addedDate, ''), ";
			query += "COALESCE(profil_id, '') ";
			query += "FROM cookingProduct ";
			// Only rows of the given profile id match. The descending addedDate order puts the
			// newest first, which works only while addedDate is stored as text whose order follows
			// time.
			query += "WHERE profil_id = ? ";
			query += "ORDER BY addedDate DESC ";
			// The indexes 0 to 10 used in the mapping follow the SELECT order. Adding or moving a
			// column means renumbering every getString and getDouble call below.
			Cursor cursor = db.rawQuery(query, new String[]{user.getIdUser()});
			if(cursor.moveToFirst()){
				products = new ArrayList<MTCookingProduct> ();
				do{
					MTCookingProduct product = new MTCookingProduct();
					product.setId(cursor.getString(0));
					product.setName(cursor.getString(1));
					product.setQuantity(cursor.getDouble(2));
					product.setCalories(cursor.getDouble(3));
					product.setProtein(cursor.getDouble(4));
					product.setCarbohydrate(cursor.getDouble(5));
					product.setLipid(cursor.getDouble(6));
					product.setFiber(cursor.getDouble(7));
					product.setSodium(cursor.getDouble(8));
					// The stored addedDate is converted with the false flag of
					// getSQLFormattedDate, while writers use the same helper with true. Both sides
					// must change together if the stored form changes.
					product.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(9),false));
					product.setIdUser(cursor.getString(10));
					products.add(product);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}catch(SQLException ex){
			Log.v("MTProductDAO", "error while getting products for user : "+ex);
		}finally{
			if(queries != null){
				try{queries.close();}catch(Exception ex){
                    Log.e("WellnessCoach", "exception", ex);
                }
			}
            // Clearing the flag in finally, after the helper is closed, releases the lock on every
            // exit path, including uncaught runtime exceptions.
            MTUtils.baseIsLocked = false;
		}
		return products;
	}

    /**
     * get the latest day totals saved for user
     *
     * @param context
     * @param user
     * @return MTCookingProduct
     */
    public static MTCookingProduct getLastProductForUser(Context context, MTUser user){
        // As in the other user-based readers, the null check comes before the lock loop, so
        // returning here leaves the flag untouched.
        if(user==null){return null;}
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        // Remains null when the profile has no recipe_day row or the query fails.
        MTCookingProduct product = null;
        QueriesLibrary queries = null;
        try{
            queries = new QueriesLibrary(context);
            SQLiteDatabase  db = queries.getReadableDatabase();
            String query = "SELECT ";
            query += "COALESCE(date_view, ''), ";
            query += "COALESCE(sodium, 0), ";
            query += "COALESCE(protein, 0), ";
            query += "COALESCE(carbohydrate, 0), ";
            query += "COALESCE(calories, 0), ";
            query += "COALESCE(fiber, 0), ";
            query += "COALESCE(lipid, 0) ";
            // Ordering by date_view descending and keeping one row with LIMIT 1 selects only the
            // row with the greatest date_view for this profile.
            query += "FROM recipe_day ";
            query += "WHERE profil_id = ? ";
            query += "ORDER BY date_view DESC";
            query += " LIMIT 1";
            Cursor cursor = db.rawQuery(query, new String[]{user.getIdUser()});
            if(cursor.moveToFirst()){
                product = new MTCookingProduct();
                // date_view is stored exactly as read, without the getSQLFormattedDate conversion
                // that getProductsForUser applies to addedDate.
                product.setDate(cursor.getString(0));
                product.setSodium(cursor.getDouble(1));
                product.setProtein(cursor.getDouble(2));
                product.setCarbohydrate(cursor.getDouble(3));
                product.setCalories(cursor.getDouble(4));
                product.setFiber(cursor.getDouble(5));
                product.setLipid(cursor.getDouble(6));
                // Logs the calories of the row found at warning level. This has no effect on the
                // returned object.
                Log.w("getLastProductForUser: ",product.getCalories()+"");
            }
            cursor.close();
        }catch(SQLException ex){
            Log.v("MTProductDAO", "error while getting products for user : "+ex);
        }finally{
            if(queries != null){
                try{queries.close();}catch(Exception ex){
                    Log.e("WellnessCoach", "exception", ex);
                }
            }
            MTUtils.baseIsLocked = false;
        }
        return product;
    }

	/**
	 * get all products in a recipe
	 * 
	 * @param context
	 * @param recipeId
	 * @return ArrayList<MTCookingProduct>
	 */
	public static ArrayList<MTCookingProduct> getProductsWithRecipe(Context context, String recipeId){
		// There is no early return in this method, so the lock is always taken and recipeId is
		// bound exactly as given.
		while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
		// Stays null when the recipe has no linked products.
		ArrayList<MTCookingProduct> products = null;
		QueriesLibrary queries = null;
		try{
			queries = new QueriesLibrary(context);
			SQLiteDatabase  db = queries.getReadableDatabase();
			String query = "SELECT ";
			query += "COALESCE(Product.id_cookingProduct, ''), ";
			query += "COALESCE(Product.name, ''), ";
			query += "COALESCE(Product.quantity, 0), ";
			query += "COALESCE(Product.calories, 0), ";
			query += "COALESCE(Product.protein, 0), ";
			query += "COALESCE(Product.carbohydrate, 0), ";
			query += "COALESCE(Product.lipid, 0), ";
			query += "COALESCE(Product.fiber, 0), ";
			query += "COALESCE(Product.sodium, 0), ";
			query += "COALESCE(Product.addedDate, ''), ";
			query += "COALESCE(Product.profil_id, '') ";
			// This is an implicit join. Each cookingProductsRecipe link row whose cookingRecipe_id
			// matches is paired with its product, so a product linked twice to the same recipe
			// comes back twice.
			query += "FROM cookingProduct as Product, ";
			query += "cookingProductsRecipe as ProductsRecipe ";
			query += "WHERE Product.id_cookingProduct = ProductsRecipe.cookingProduct_id AND ";
			query += "ProductsRecipe.cookingRecipe_id = ? ";
			// Newest products come first by addedDate, the same order that getProductsForUser
			// uses.
			query += "ORDER BY Product.addedDate DESC ";
			Cursor cursor = db.rawQuery(query, new String[]{recipeId});
			if(cursor.moveToFirst()){
				products = new ArrayList<MTCookingProduct> ();
				do{
					MTCookingProduct product = new MTCookingProduct();
					product.setId(cursor.getString(0));
					product.setName(cursor.getString(1));
					product.setQuantity(cursor.getDouble(2));
					product.setCalories(cursor.getDouble(3));
					product.setProtein(cursor.getDouble(4));
					product.setCarbohydrate(cursor.getDouble(5));
					product.setLipid(cursor.getDouble(6));
					product.setFiber(cursor.getDouble(7));
					product.setSodium(cursor.getDouble(8));
					product.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(9),false));
					product.setIdUser(cursor.getString(10));
					products.add(product);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}catch(SQLException ex){
			Log.v("MTProductDAO", "error while getting products with recipe id : "+ex);
		}finally{
			if(queries != null){
				try{queries.close();}catch(Exception ex){
                    Log.e("WellnessCoach", "exception", ex);
                }
			}
            MTUtils.baseIsLocked = false;
		}
		return products;
	}
	
	/**
	 * add product in database
	 * 
	 * @param context
	 * @param product
	 */
	public static void addProduct(Context context, MTCookingProduct product){
		// SystemClock.sleep never throws InterruptedException. It keeps sleeping until the full
		// 100 ms have passed, so the writers' polling loops need no catch.
		while (!MTUtils.takeBaseLock()) {
            SystemClock.sleep(100);
        }
		QueriesLibrary queries = null;
		try{
			queries = new QueriesLibrary(context);
			// Writers ask for the writable database because they run INSERT statements.
			SQLiteDatabase db = queries.getWritableDatabase();
			// Sending BEGIN and COMMIT as plain SQL wraps the insert in one SQLite transaction.
			db.execSQL("BEGIN;");
			String query = "INSERT INTO cookingProduct ( ";
			query += "id_cookingProduct, ";
			query += "name, ";
			query += "quantity, ";
			query += "calories, ";
			query += "protein, ";
			query += "carbohydrate, ";
			query += "lipid, ";
			query += "fiber, ";
			query += "sodium, ";
			query += "addedDate, ";
			query += "profil_id ";
			// The eleven placeholders match, in order, the eleven columns above and the eleven
			// strings bound below. Numbers are bound as text from String.valueOf, so 12.5 becomes
			// "12.5".
			query += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			// This is a plain INSERT, unlike the INSERT OR REPLACE in saveProducts. Any constraint
			// failure surfaces as the SQLException logged below. The product date is converted
			// with the true flag of getSQLFormattedDate before it is bound as addedDate.
			db.execSQL(query, new String[]{
					product.getId(),
					product.getName(),
					String.valueOf(product.getQuantity()),
					String.valueOf(product.getCalories()),
					String.valueOf(product.getProtein()),
					String.valueOf(product.getCarbohydrate()),
					String.valueOf(product.getLipid()),
					String.valueOf(product.getFiber()),
					String.valueOf(product.getSodium()),
					QueriesLibrary.getSQLFormattedDate(product.getDate(),true),
					product.getIdUser()});
			// COMMIT must stay after every execSQL of the batch; moving it earlier would end the
			// transaction before the writes.
			db.execSQL("COMMIT");
		}catch(SQLException ex){
			Log.v("MTCookingDAO", "error while saving product : "+ex);
		}finally{
			if(queries != null){
				try{queries.close();}catch(Exception ex){
                    Log.e("WellnessCoach", "exception", ex);
                }
			}
            MTUtils.baseIsLocked = false;
		}
	}
	
	
	/**
	 * save an array of products
	 * 
	 * @param context
	 * @param products
	 */
	public static void saveProducts(Context context, ArrayList<MTCookingProduct> products){
		// The same polling as addProduct: interrupts are not observed while waiting for the lock.
		while (!MTUtils.takeBaseLock()) {
            SystemClock.sleep(100);
        }
		QueriesLibrary queries = null;
		try{
			queries = new QueriesLibrary(context);
			SQLiteDatabase db = queries.getWritableDatabase();
			// A single transaction covers the whole list, so the products are written as one batch
			// instead of one commit per row.
			db.execSQL("BEGIN;");
			// With INSERT OR REPLACE, a row that collides with an existing key or unique value
			// replaces the old row instead of being rejected, so the same list can be saved again.
			String query = "INSERT OR REPLACE INTO cookingProduct ( ";
			query += "id_cookingProduct, ";
			query += "name, ";
			query += "quantity, ";
			query += "calories, ";
			query += "protein, ";
			query += "carbohydrate, ";
			query += "lipid, ";
			query += "fiber, ";
			query += "sodium, ";
			query += "addedDate, ";
			query += "profil_id ";
			query += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			// One statement runs per product inside the transaction. An empty list commits
			// nothing. A null list throws NullPointerException here, which the SQLException catch
			// does not handle, so it reaches the caller after finally clears the lock.
			for(MTCookingProduct product : products){
				db.execSQL(query, new String[]{
						product.getId(),
						product.getName(),
						String.valueOf(product.getQuantity()),
						String.valueOf(product.getCalories()),
						String.valueOf(product.getProtein()),
						String.valueOf(product.getCarbohydrate()),
						String.valueOf(product.getLipid()),
						String.valueOf(product.getFiber()),
						String.valueOf(product.getSodium()),
						QueriesLibrary.getSQLFormattedDate(product.getDate(),true),
						product.getIdUser()});
			}
			// The commit runs once, after the loop, so it covers every row inserted above.
			db.execSQL("COMMIT");
		}catch(SQLException ex){
			Log.v("MTCookingDAO", "error while saving products : "+ex);
		}finally{
			if(queries != null){
				try{queries.close();}catch(Exception ex){
                    Log.e("WellnessCoach", "exception", ex);
                }
			}
            MTUtils.baseIsLocked = false;
		}
	}
	
	/**
	 * delete product saved
	 * 
	 * @param context
	 * @param product
	 */
	public static void deleteProduct(Context context, MTCookingProduct product){
		while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
		QueriesLibrary queries = null;
		try{
			queries = new QueriesLibrary(context);
			// The DELETE below runs through the handle this call returns.
			SQLiteDatabase  db = queries.getReadableDatabase();
			String query = "DELETE FROM cookingProduct ";
			query += "WHERE id_cookingProduct = ? ";
			// Deletes every cookingProduct row with this id, for any profile. The product must not
			// be null, because getId is called inside the try and only SQLException is caught.
			db.execSQL(query, new String[]{product.getId()});
		}catch(SQLException ex){
			Log.v("MTCookingDAO", "error while deleting product : "+ex);
		}finally{
			if(queries != null){
				try{queries.close();}catch(Exception ex){
                    Log.e("WellnessCoach", "exception", ex);
                }
			}
            MTUtils.baseIsLocked = false;
		}
	}
	
	/**
	 * delete recipes saved for a day
	 * 
	 * @param context
	 * @param dayDate
	 */
	public static void deleteRecipeByDay(Context context, String dayDate){
		while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
		QueriesLibrary queries = null;
		try{
			queries = new QueriesLibrary(context);
			SQLiteDatabase  db = queries.getReadableDatabase();
			String query = "DELETE FROM cookingRecipe ";
			query += "WHERE dayDate = ? ";
			// Removes every cookingRecipe row whose dayDate text equals the argument, for all
			// profiles. The match is exact, so the string must be in the same form as the stored
			// dayDate; getRecipesForUserWithDay documents that form as dd-MMM-yyyy.
			db.execSQL(query, new String[]{dayDate});
		}catch(SQLException ex){
			Log.v("MTCookingDAO", "error while deleting product : "+ex);
		}finally{
			if(queries != null){
				try{queries.close();}catch(Exception ex){
                    Log.e("WellnessCoach", "exception", ex);
                }
			}
            MTUtils.baseIsLocked = false;
		}
	}
	
	/**
	 * delete products saved for a user
	 * 
	 * @param context
	 * @param user
	 */
	public static void deleteProductsWithUser(Context context, MTUser user){
		while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
		QueriesLibrary queries = null;
		try{
			queries = new QueriesLibrary(context);
			SQLiteDatabase  db = queries.getReadableDatabase();
			String query = "DELETE FROM cookingProduct ";
			query += "WHERE profil_id = ? ";
			// Removes all products of the profile. The user must not be null, because getIdUser is
			// called inside the try and only SQLException is caught.
			db.execSQL(query, new String[]{user.getIdUser()});
		}catch(SQLException ex){
			Log.v("MTCookingDAO", "error while deleting product with user : "+ex);
		}finally{
			if(queries != null){
				try{queries.close();}catch(Exception ex){
                    Log.e("WellnessCoach", "exception", ex);
                }
			}
            MTUtils.baseIsLocked = false;
		}
	}
	
	
	/**
	 * get recipes saved for a user
	 * 
	 * @param context
	 * @param user
	 * @return ArrayList<MTCookingRecipe>
	 */
	public static ArrayList<MTCookingRecipe> getRecipesForUser(Context context, MTUser user){
		// A null user returns null before the lock is taken.
		if(user==null){return null;}
		while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
		ArrayList<MTCookingRecipe> recipes = null;
		QueriesLibrary queries = null;
		try{
			queries = new QueriesLibrary(context);
			SQLiteDatabase  db = queries.getReadableDatabase();
			String query = "SELECT ";
			// Ten columns are read. quantitiesConsumed and timestamp default to 0 when NULL, and
			// the text columns default to ''.
			query += "COALESCE(id_cookingRecipe, ''), ";
			query += "COALESCE(name, ''), ";
			query += "COALESCE(type, ''), ";
			query += "COALESCE(productList, ''), ";
			query += "COALESCE(dayDate, ''), ";
			query += "COALESCE(hourDate, ''), ";
			query += "COALESCE(quantitiesConsumed, 0), ";
			query += "COALESCE(addedDate, ''), ";
			query += "COALESCE(profil_id, ''), ";
			query += "COALESCE(timestamp, 0) ";
			query += "FROM cookingRecipe ";
			query += "WHERE profil_id = ? ";
			// Newest first by addedDate text, in the same stored form that saveRecipes writes.
			query += "ORDER BY addedDate DESC ";
			Cursor cursor = db.rawQuery(query, new String[]{user.getIdUser()});
			if(cursor.moveToFirst()){
				recipes = new ArrayList<MTCookingRecipe> ();
				do{
					MTCookingRecipe recipe = new MTCookingRecipe();
					recipe.setId(cursor.getString(0));
					recipe.setName(cursor.getString(1));
					recipe.setType(cursor.getString(2));
					// productList is handed to the recipe as raw JSON text through
					// setProductsJson; it is not parsed here.
					recipe.setProductsJson(cursor.getString(3));
					recipe.setDayDate(cursor.getString(4));
					recipe.setHourDate(cursor.getString(5));
					recipe.setQuantitiesConsumed(cursor.getDouble(6));
					// addedDate is converted even when it is the COALESCE default ''.
					// patchCookingRecipes, by contrast, skips the conversion for empty values.
					recipe.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(7),false));
					recipe.setIdUser(cursor.getString(8));
					// timestamp is read as a double, matching the text number that saveRecipes
					// binds for that column.
					recipe.setTimestamp(cursor.getDouble(9));
					recipes.add(recipe);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}catch(SQLException ex){
			Log.v("MTCookingDAO", "error while getting recipes for user : "+ex);
		}finally{
			if(queries != null){
				try{queries.close();}catch(Exception ex){
                    Log.e("WellnessCoach", "exception", ex);
                }
			}
            MTUtils.baseIsLocked = false;
		}
		return recipes;
	}

    /**
     * get the sum of a nutrient of the recipes for a meal over a period
     *
     * @param context
     * @param chartype
     * @param user
     * @param graphType
     * @param timestamp
     * @param pointId
     * @return sum
     */
    public static int getRecipesForMealChart(
            Context context,
            int chartype,
            MTUser user,
            String graphType,
            long timestamp,
            int pointId
    ){
        // A null user yields 0 without touching the database or the lock.
        if(user==null){return 0;}
        // The period bounds are computed before the lock is taken. The query runs only when
        // exactly two values come back, read as the start and end instants in milliseconds.
        ArrayList<Long> dates = MTUtils.getTimestampsWithPeriod(graphType,0,timestamp);
        // Stays 0 when the period is unusable or the query fails.
        int value = 0;
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        QueriesLibrary queries = null;
        try{
            queries = new QueriesLibrary(context);
            SQLiteDatabase  db = queries.getReadableDatabase();
            if( dates != null && dates.size() == 2) {
                Cursor cursor = null;
                String query = "SELECT ";
                // chartype picks the aggregated column: 1 protein, 2 carbohydrate, 3 lipid, 4
                // fiber, 5 sodium, 6 carbohydrate and lipid together. Any other value, including
                // 0, falls to the default branch and sums calories.
                switch (chartype) {
                    default:
                        query += "SUM(calories) ";
                        break;
                    case 1:
                        query += "SUM(protein) ";
                        break;
                    case 2:
                        query += "SUM(carbohydrate) ";
                        break;
                    case 3:
                        query += "SUM(lipid) ";
                        break;
                    case 4:
                        query += "SUM(fiber) ";
                        break;
                    case 5:
                        query += "SUM(sodium) ";
                        break;
                    case 6:
                        query += "SUM(carbohydrate), SUM(lipid) ";
                        break;
                }
                query += "FROM cookingRecipe ";
                query += "WHERE profil_id = ? ";
                // pointId limits the sum to one meal slot. It is the same number saveRecipes
                // writes from a recipe's hour or type: 1 breakfast, 2 lunch, 3 dinner, 4 snacks.
                query += "AND pointId  = ? ";
                query += "AND addedDate >= ? ";
                query += "AND addedDate  <= ? ";
                query += "ORDER BY addedDate DESC ";

                Date startDate = new Date(dates.get(0));
                Date endDate = new Date(dates.get(1));
                Locale currentLocale = MTUtils.getCurrentLocale(context);
                // Day strings use the app's current locale as returned by
                // MTUtils.getCurrentLocale.
                SimpleDateFormat daydf = new SimpleDateFormat("yyyy-MM-dd", currentLocale);
                StringBuilder builderEndTime = new StringBuilder();
                builderEndTime.append(daydf.format(startDate));
                StringBuilder endTimeBuilder = new StringBuilder();
                endTimeBuilder.append(daydf.format(endDate));
                // Only the calendar day of each bound is kept. Appending 00:00:00 and 23:59:59
                // widens the range to cover both whole days, so a period that ends in the
                // afternoon still includes that evening's recipes. The comparison is on text, so
                // it orders by time only while addedDate is stored as yyyy-MM-dd HH:mm:ss.
                cursor = db.rawQuery(query,
                        new String[]{
                                user.getIdUser(),
                                String.valueOf(pointId),
                                builderEndTime.toString() + " 00:00:00",
                                endTimeBuilder.toString() + " 23:59:59"});

                // An aggregate query without GROUP BY returns exactly one row even when nothing
                // matches. getInt truncates the sum, so 1234.9 calories comes back as 1234. For
                // chartype 6 only column 0, the carbohydrate sum, is read.
                if (cursor.moveToFirst()) {
                    value = cursor.getInt(0);
                }
                cursor.close();
            }
        }catch(SQLException ex){
            Log.v("MTCookingDAO", "error while getting recipes for user : "+ex);
        }finally{
            if(queries != null){
                try{queries.close();}catch(Exception ex){
                    Log.e("WellnessCoach", "exception", ex);
                }
            }
            MTUtils.baseIsLocked = false;
        }
        return value;
    }

    /**
     * get recipes saved for a user
     *
     * @param context
     * @param user
     * @param startSyncDateSQL
     * @param endSyncDateSQL
     * @return ArrayList<MTCookingRecipe>
     */
    public static ArrayList<MTCookingRecipe> getRecipesForUserBytimestamp(
            Context context,
            MTUser user,
            long startSyncDateSQL,
            long endSyncDateSQL
    ){
        // A null user returns null before the lock is taken.
        if(user==null){return null;}
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        ArrayList<MTCookingRecipe> recipes = null;
        QueriesLibrary queries = null;
        try{
            queries = new QueriesLibrary(context);
            SQLiteDatabase  db = queries.getReadableDatabase();
            String query = "SELECT ";
            query += "COALESCE(id_cookingRecipe, ''), ";
            query += "COALESCE(name, ''), ";
            query += "COALESCE(type, ''), ";
            query += "COALESCE(productList, ''), ";
            query += "COALESCE(dayDate, ''), ";
            query += "COALESCE(hourDate, ''), ";
            query += "COALESCE(quantitiesConsumed, 0), ";
            query += "COALESCE(addedDate, ''), ";
            query += "COALESCE(profil_id, ''), ";
            query += "COALESCE(timestamp, 0), ";
            query += "COALESCE(pointId, 0) ";
            query += "FROM cookingRecipe ";
            query += "WHERE profil_id = ? ";
            query += "AND addedDate >= ? ";
            query += "AND addedDate  <= ? ";
            query += "ORDER BY addedDate DESC ";

            // SimpleDateFormat.format accepts a long directly and treats it as milliseconds. Each
            // bound is reduced to its day and then padded, from 00:00:00 on the first day to
            // 23:59:59 on the last, so both end days are covered in full.
            SimpleDateFormat daydf = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(context));
            String startDate = daydf.format(startSyncDateSQL);
            String sDate = daydf.format(endSyncDateSQL);
            startDate +=  " 00:00:00";
            sDate +=  " 23:59:59";

            // Bound in the order of the placeholders: profile id, lower addedDate bound, upper
            // addedDate bound.
            Cursor cursor = db.rawQuery(query, new String[]{user.getIdUser(),startDate,sDate});
            if(cursor.moveToFirst()){
                recipes = new ArrayList<MTCookingRecipe> ();
                do{
                    MTCookingRecipe recipe = new MTCookingRecipe();
                    recipe.setId(cursor.getString(0));
                    recipe.setName(cursor.getString(1));
                    recipe.setType(cursor.getString(2));
                    recipe.setProductsJson(cursor.getString(3));
                    recipe.setDayDate(cursor.getString(4));
                    recipe.setHourDate(cursor.getString(5));
                    recipe.setQuantitiesConsumed(cursor.getDouble(6));
                    recipe.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(7),false));
                    recipe.setIdUser(cursor.getString(8));
                    recipe.setTimestamp(cursor.getDouble(9));
                    // pointId is mapped here, in getRecipesForUserByTime and in
                    // patchCookingRecipes. The other recipe readers do not select that column.
                    recipe.setPointId(cursor.getInt(10));
                    recipes.add(recipe);
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(SQLException ex){
            Log.v("MTCookingDAO", "error while getting recipes for user : "+ex);
        }finally{
            if(queries != null){
                try{queries.close();}catch(Exception ex){
                    Log.e("WellnessCoach", "exception", ex);
                }
            }
            MTUtils.baseIsLocked = false;
        }
        return recipes;
    }
	
	/**
	 * get recipes saved for a user
	 * 
	 * @param context
	 * @param user
	 * @return ArrayList<MTCookingRecipe>
	 */
	public static ArrayList<MTCookingRecipe> getRecipesForUserByTime(Context context, MTUser user, String chartType, long timestamp){
		if(user==null){return null;}
        // The period comes from chartType in the same way as in getRecipesForMealChart. If it does
        // not give exactly two bounds, no query runs and null is returned.
        ArrayList<Long> dates = MTUtils.getTimestampsWithPeriod(chartType,0,timestamp);
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        ArrayList<MTCookingRecipe> recipes = null;
		QueriesLibrary queries = null;
		try{
			queries = new QueriesLibrary(context);
			SQLiteDatabase  db = queries.getReadableDatabase();
            // With an unusable period, the lock is still taken and released without running any
            // SQL.
            if( dates != null && dates.size() == 2) {
                Date startDate = new Date(dates.get(0));
                Date endDate = new Date(dates.get(1));
                SimpleDateFormat daydf = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(context));
                String startSyncDate = daydf.format(startDate);
                String endSyncDate = daydf.format(endDate);
                String query = "SELECT ";
                query += "COALESCE(id_cookingRecipe, ''), ";
                query += "COALESCE(name, ''), ";
                query += "COALESCE(type, ''), ";
                query += "COALESCE(productList, ''), ";
                query += "COALESCE(dayDate, ''), ";
                query += "COALESCE(hourDate, ''), ";
                query += "COALESCE(quantitiesConsumed, 0), ";
                query += "COALESCE(addedDate, ''), ";
                query += "COALESCE(profil_id, ''), ";
                query += "COALESCE(timestamp, 0), ";
                query += "COALESCE(pointId, 0) ";
                query += "FROM cookingRecipe ";
                query += "WHERE profil_id = ? ";
                query += "AND addedDate >= ? ";
                query += "AND addedDate  <= ? ";
                query += "ORDER BY addedDate DESC ";
                // The two day strings are padded to whole days, as in
                // getRecipesForUserBytimestamp.
                Cursor cursor = db.rawQuery(query, new String[]{user.getIdUser(), startSyncDate + " 00:00:00", endSyncDate + " 23:59:59"});
                if (cursor.moveToFirst()) {
                    recipes = new ArrayList<MTCookingRecipe>();
                    do {
                        MTCookingRecipe recipe = new MTCookingRecipe();
                        recipe.setId(cursor.getString(0));
                        recipe.setName(cursor.getString(1));
                        recipe.setType(cursor.getString(2));
                        recipe.setProductsJson(cursor.getString(3));
                        recipe.setDayDate(cursor.getString(4));
                        recipe.setHourDate(cursor.getString(5));
                        recipe.setQuantitiesConsumed(cursor.getDouble(6));
                        recipe.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(7), false));
                        recipe.setIdUser(cursor.getString(8));
                        recipe.setTimestamp(cursor.getDouble(9));
                        recipe.setPointId(cursor.getInt(10));
                        recipes.add(recipe);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
		}catch(SQLException ex){
			Log.v("MTCookingDAO", "error while getting recipes for user : "+ex);
		}finally{
			if(queries != null){
				try{queries.close();}catch(Exception ex){
                    Log.e("WellnessCoach", "exception", ex);
                }
			}
            MTUtils.baseIsLocked = false;
		}
		return recipes;
	}

    /**
     * get recipes saved for a user by timestamp
     *
     * @param context
     * @param user
     * @param timestamp
     * @return ArrayList<MTCookingRecipe>
     */
    public static ArrayList<MTCookingRecipe> getRecipesForUserWithTimestamp(Context context, MTUser user, double timestamp){
        // A null user returns null before the lock is taken.
        if(user==null){return null;}
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        ArrayList<MTCookingRecipe> recipes = null;
        QueriesLibrary queries = null;
        try{
            queries = new QueriesLibrary(context);
            SQLiteDatabase  db = queries.getReadableDatabase();
            String query = "SELECT ";
            query += "COALESCE(id_cookingRecipe, ''), ";
            query += "COALESCE(name, ''), ";
            query += "COALESCE(type, ''), ";
            query += "COALESCE(productList, ''), ";
            query += "COALESCE(dayDate, ''), ";
            query += "COALESCE(hourDate, ''), ";
            query += "COALESCE(quantitiesConsumed, 0), ";
            query += "COALESCE(addedDate, ''), ";
            query += "COALESCE(profil_id, ''), ";
            query += "COALESCE(timestamp, 0) ";
            query += "FROM cookingRecipe ";
            query += "WHERE profil_id = ? ";
            // Filters on the timestamp column rather than on addedDate, with no upper bound, so
            // every recipe from that instant onward is returned. The double is bound as the text
            // that String.valueOf produces.
            query += "AND timestamp >= ? ";
            query += "ORDER BY addedDate DESC ";
            Cursor cursor = db.rawQuery(query, new String[]{user.getIdUser(),String.valueOf(timestamp)});
            if(cursor.moveToFirst()){
                recipes = new ArrayList<MTCookingRecipe> ();
                do{
                    MTCookingRecipe recipe = new MTCookingRecipe();
                    recipe.setId(cursor.getString(0));
                    recipe.setName(cursor.getString(1));
                    recipe.setType(cursor.getString(2));
                    recipe.setProductsJson(cursor.getString(3));
                    recipe.setDayDate(cursor.getString(4));
                    recipe.setHourDate(cursor.getString(5));
                    recipe.setQuantitiesConsumed(cursor.getDouble(6));
                    recipe.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(7),false));
                    recipe.setIdUser(cursor.getString(8));
                    recipe.setTimestamp(cursor.getDouble(9));
                    recipes.add(recipe);
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(SQLException ex){
            Log.v("MTCookingDAO", "error while getting recipes for user : "+ex);
        }finally{
            if(queries != null){
                try{queries.close();}catch(Exception ex){
                    Log.e("WellnessCoach", "exception", ex);
                }
            }
            MTUtils.baseIsLocked = false;
        }
        return recipes;
    }
	
	/**
	 * get recipes saved for a user
	 * 
	 * @param context
	 * @param user
	 * @param dayDate format dd-MMM-yyyy
	 * @return ArrayList<MTCookingRecipe>
	 */
	public static ArrayList<MTCookingRecipe> getRecipesForUserWithDay(Context context, MTUser user, String dayDate){
		if(user==null){return null;}
		while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
		ArrayList<MTCookingRecipe> recipes = null;
		QueriesLibrary queries = null;
		try{
			queries = new QueriesLibrary(context);
			SQLiteDatabase  db = queries.getReadableDatabase();
			String query = "SELECT ";
			query += "COALESCE(id_cookingRecipe, ''), ";
			query += "COALESCE(name, ''), ";
			query += "COALESCE(type, ''), ";
			query += "COALESCE(productList, ''), ";
			query += "COALESCE(dayDate, ''), ";
			query += "COALESCE(hourDate, ''), ";
			query += "COALESCE(quantitiesConsumed, 0), ";
			query += "COALESCE(addedDate, ''), ";
			query += "COALESCE(profil_id, ''), ";
			query += "COALESCE(timestamp, 0) ";
			query += "FROM cookingRecipe ";
			query += "WHERE profil_id = ? ";
			// An exact text match on dayDate. A day written in any form other than the stored one
			// matches nothing, and the method then returns null.
			query += "AND dayDate = ? ";
			query += "ORDER BY addedDate DESC ";
			Cursor cursor = db.rawQuery(query, new String[]{user.getIdUser(),dayDate});
			if(cursor.moveToFirst()){
				recipes = new ArrayList<MTCookingRecipe> ();
				do{
					MTCookingRecipe recipe = new MTCookingRecipe();
					recipe.setId(cursor.getString(0));
					recipe.setName(cursor.getString(1));
					recipe.setType(cursor.getString(2));
					recipe.setProductsJson(cursor.getString(3));
					recipe.setDayDate(cursor.getString(4));
					recipe.setHourDate(cursor.getString(5));
					recipe.setQuantitiesConsumed(cursor.getDouble(6));
					recipe.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(7),false));
					recipe.setIdUser(cursor.getString(8));
					recipe.setTimestamp(cursor.getDouble(9));
					recipes.add(recipe);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}catch(SQLException ex){
			Log.v("MTCookingDAO", "error while getting recipes with day for user : "+ex);
		}finally{
			if(queries != null){
				try{queries.close();}catch(Exception ex){
                    Log.e("WellnessCoach", "exception", ex);
                }
			}
            MTUtils.baseIsLocked = false;
		}
		return recipes;
	}
	
	/**
	 * get recipes not saved in database for a user
	 * 
	 * @param context
	 * @param user
	 * @return ArrayList<MTCookingRecipe>
	 */
	public static ArrayList<MTCookingRecipe> getUnsavedRecipesForUser(Context context, MTUser user){
		if(user==null){return null;}
		while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
		ArrayList<MTCookingRecipe> recipes = null;
		QueriesLibrary queries = null;
		try{
			queries = new QueriesLibrary(context);
			SQLiteDatabase  db = queries.getReadableDatabase();
			String query = "SELECT ";
			query += "COALESCE(id_cookingRecipe, ''), ";
			query += "COALESCE(name, ''), ";
			query += "COALESCE(type, ''), ";
			query += "COALESCE(productList, ''), ";
			query += "COALESCE(dayDate, ''), ";
			query += "COALESCE(hourDate, ''), ";
			query += "COALESCE(quantitiesConsumed, 0), ";
			query += "COALESCE(addedDate, ''), ";
			query += "COALESCE(profil_id, ''), ";
			query += "COALESCE(timestamp, 0) ";
			query += "FROM cookingRecipe ";
			query += "WHERE profil_id = ? ";
			// Selects rows whose id_cookingRecipe is the text '0', the value this method treats as
			// not yet saved. The constant is written into the SQL rather than bound.
			query += "AND id_cookingRecipe = '0' ";
			query += "ORDER BY addedDate DESC ";
			Cursor cursor = db.rawQuery(query, new String[]{user.getIdUser()});
			if(cursor.moveToFirst()){
				recipes = new ArrayList<MTCookingRecipe> ();
				do{
					MTCookingRecipe recipe = new MTCookingRecipe();
					recipe.setId(cursor.getString(0));
					recipe.setName(cursor.getString(1));
					recipe.setType(cursor.getString(2));
					recipe.setProductsJson(cursor.getString(3));
					recipe.setDayDate(cursor.getString(4));
					recipe.setHourDate(cursor.getString(5));
					recipe.setQuantitiesConsumed(cursor.getDouble(6));
					recipe.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(7),false));
					recipe.setIdUser(cursor.getString(8));
					recipe.setTimestamp(cursor.getDouble(9));
					recipes.add(recipe);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}catch(SQLException ex){
			Log.v("MTCookingDAO", "error while getting unsaved recipes for user : "+ex);
		}finally{
			if(queries != null){
				try{queries.close();}catch(Exception ex){
                    Log.e("WellnessCoach", "exception", ex);
                }
			}
            MTUtils.baseIsLocked = false;
		}
		return recipes;
	}
	
	/**
	 * add a recipe to database
	 * 
	 * @param context
	 * @param recipes
	 */
	public static void saveRecipes(Context context, ArrayList<MTCookingRecipe> recipes){
		// Waits for the lock without observing interrupts, as the other writers do.
		while (!MTUtils.takeBaseLock()) {
            SystemClock.sleep(100);
        }
		QueriesLibrary queries = null;
		try{
			queries = new QueriesLibrary(context);
			SQLiteDatabase db = queries.getWritableDatabase();
			// All recipes of the list are written inside this one transaction.
			db.execSQL("BEGIN;");
			// INSERT OR REPLACE means a recipe that collides on a key replaces the existing row.
			// patchCookingRecipes passes rows read from this same table back through here.
			String query = "INSERT OR REPLACE INTO cookingRecipe ( ";
			query += "id_cookingRecipe, ";
			query += "name, ";
			query += "type, ";
			query += "productList, ";
			query += "dayDate, ";
			query += "hourDate, ";
			query += "quantitiesConsumed, ";
			query += "addedDate, ";
			query += "profil_id, ";
			query += "calories, ";
			query += "protein, ";
			query += "carbohydrate, ";
			query += "lipid, ";
			query += "fiber, ";
			query += "sodium, ";
			query += "recipeDate, ";
			query += "timestamp, ";
            query += "source, ";
            query += "pointId ";
			// The nineteen placeholders match, by position, the nineteen listed columns and the
			// nineteen strings bound below.
			query += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?) ";
			for(MTCookingRecipe recipe : recipes){

                // Totals are recomputed from the recipe's products on every save. With two
                // products of 150 and 250 calories, the calories column gets 400.0. A null or
                // empty product list leaves every total at 0.
                double calories = 0, protein = 0, carbohydrate = 0, lipid = 0, fiber = 0, sodium = 0;
                ArrayList<MTCookingProduct> recipeProductsCopy = recipe.getProducts();
                if(recipeProductsCopy != null && recipeProductsCopy.size()>0){
                    for (MTCookingProduct product : recipeProductsCopy){
                        calories += product.getCalories();
                        protein += product.getProtein();
                        carbohydrate += product.getCarbohydrate();
                        lipid += product.getLipid();
                        fiber+= product.getFiber();
                        sodium  += product.getSodium();
                    }
                }


                // name is written to the type column and time to pointId: name is the meal label
                // and time is the meal slot as text.
                String name = "";
                String time = null;
                // A pointId of 0 means the slot must be worked out here. Any other pointId is
                // kept, and the stored type is reused as the label.
                if (recipe.getPointId() == 0){
                    // An empty type, the literal text null in any case, or Collation is resolved
                    // from the hour rather than from the type text.
                    if (TextUtils.isEmpty(recipe.getType()) || "null".equalsIgnoreCase(recipe.getType()) || "Collation".equalsIgnoreCase(recipe.getType()))
                    {
                        // meal deduced from the hour of the recipe
                        if (!TextUtils.isEmpty(recipe.getHourDate()) && recipe.getHourDate().contains(":"))
                        {
                            // The part before the first colon is parsed as the hour. 07:45 gives
                            // 7, breakfast slot 1; 12:30 gives 12, lunch slot 2; 20:10 gives 20,
                            // dinner slot 3. Hours 0 to 5, 9, 10, 14 to 18 and 21 upward fall to
                            // snacks, slot 4. A non-numeric hour throws NumberFormatException,
                            // which is not caught here and reaches the caller after finally.
                            int hour = Integer.valueOf(recipe.getHourDate().split(":")[0]);
                            if (6 <= hour && hour <9)
                            {
                                // Labels come from string resources, so the stored type is in the
                                // device language.
                                name = context.getResources().getString(R.string.account_member_meal_breakfast);
                                time = String.valueOf(1);

                            }else if (11 <= hour && hour <14)
                            {
                                name = context.getResources().getString(R.string.account_member_meal_lunch);
                                time = String.valueOf(2);
                            }else if (19 <= hour && hour <21)
                            {
                                name = context.getResources().getString(R.string.account_member_meal_diner);
                                time = String.valueOf(3);
                            }else {
                                name = context.getResources().getString(R.string.account_member_meal_snacks);
                                time = String.valueOf(4);
                            }

                        }else{
                            // A missing hour, or one without a colon, also resolves to the snacks
                            // label and slot 4.
                            name = context.getResources().getString(R.string.account_member_meal_snacks);
                            time = String.valueOf(4);
                        }

                    }else {
                        // Known meal names are compared case-insensitively across several
                        // languages, and each list that matches sets the slot. A type that matches
                        // none keeps time null, so pointId is written as NULL.
                        if("Breakfast".equalsIgnoreCase(recipe.getType()) || "Frühstück".equalsIgnoreCase(recipe.getType())
                                || "Desayuno".equalsIgnoreCase(recipe.getType()) || "Petit-déjeuner".equalsIgnoreCase(recipe.getType())
                                || "Colazione".equalsIgnoreCase(recipe.getType()) || "Ontbijt".equalsIgnoreCase(recipe.getType())){
                            time = String.valueOf(1);
                        }
                        if("Lunch".equalsIgnoreCase(recipe.getType()) || "Mittagessen".equalsIgnoreCase(recipe.getType())
                                || "Almuerzo".equalsIgnoreCase(recipe.getType()) || "Déjeuner".equalsIgnoreCase(recipe.getType())
                                || "Pranzo".equalsIgnoreCase(recipe.getType()) || "Lunch".equalsIgnoreCase(recipe.getType())){
                            time = String.valueOf(2);
                        }

                        if("Dinner".equalsIgnoreCase(recipe.getType()) || "Abendessen".equalsIgnoreCase(recipe.getType())
                                || "Cena".equalsIgnoreCase(recipe.getType()) || "Dîner".equalsIgnoreCase(recipe.getType())
                                || "Cena".equalsIgnoreCase(recipe.getType()) || "Diner".equalsIgnoreCase(recipe.getType())){
                            time = String.valueOf(3);
                        }

                        // The type text is kept as the label, unlike the hour path, which replaces
                        // it with a resource string.
                        name = recipe.getType();
                    }
                }else {
                    name = recipe.getType();
                    // A caller-supplied slot is stored as its decimal text, so a pointId of 3
                    // becomes "3".
                    time = String.valueOf(recipe.getPointId());
                }

                // Both derived dates are computed only when the recipe has a non-empty date.
                // Otherwise addedDate, recipeDate and timestamp are written as NULL.
                String recipeCreatedDate = null;
                if (recipe.getDate() != null && !"".equals(recipe.getDate())){
                    recipeCreatedDate = QueriesLibrary.getSQLFormattedDate(recipe.getDate(),true);
                }

                String recipeDate = null;
                String moreTimeStamp = null;
                if (recipe.getDate() != null && !"".equals(recipe.getDate())){
                    // dayDate is read as dd-MMM-yyyy with English month abbreviations and
                    // rewritten as yyyy-MM-dd, followed by a space and hourDate. If parsing fails,
                    // including when dayDate is null and the catch takes the NullPointerException,
                    // the current date is used instead.
                    SimpleDateFormat dayDateFormatOld = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);
                    Date dayDate;
                    try {
                        dayDate = dayDateFormatOld.parse(recipe.getDayDate().replace("-","-"));
                    } catch (Exception e) {
                        dayDate = new Date();
                        Log.e("WellnessCoach", "exception", e);
                    }
                    SimpleDateFormat dayDateFormatNew = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
                    String date = dayDateFormatNew.format(dayDate)+" ";
                    date += recipe.getHourDate();
                    recipeDate = date;
                    // The timestamp column comes from MTUtils.getTimestamp applied to the recipe
                    // date, not from dayDate and hourDate.
                    moreTimeStamp = String.valueOf(MTUtils.getTimestamp(recipe.getDate()));
                }

				// The bind order must match the column list: the recipe name goes to name, the
				// derived label to type, the computed totals to calories through sodium, and time
				// to pointId.
				db.execSQL(query, new String[]{
						recipe.getId(),
						recipe.getName(),
						name,
						recipe.getProductsJson(),
                        recipe.getDayDate(),
                        recipe.getHourDate(),
						String.valueOf(recipe.getQuantitiesConsumed()),
                        recipeCreatedDate,
                        recipe.getIdUser(),
						String.valueOf(calories),
						String.valueOf(protein),
						String.valueOf(carbohydrate),
						String.valueOf(lipid),
						String.valueOf(fiber),
						String.valueOf(sodium),
						recipeDate,
						moreTimeStamp,
                        String.valueOf(recipe.getSource()),
                        time
                });
			}
			// Committed once, after every recipe of the list has been inserted.
			db.execSQL("COMMIT");
		}catch(SQLException ex){
			Log.v("MTCookingDAO", "error while saving recipes : "+ex);
		}finally{
			if(queries != null){
				try{queries.close();}catch(Exception ex){
                    Log.e("WellnessCoach", "exception", ex);
                }
			}
            MTUtils.baseIsLocked = false;
		}
	}
	
	/**
	 * get daily cooking totals for user, by page
	 * 
	 * @param context
	 * @param user
	 * @param page
	 * @return ArrayList<MTCookingProduct>
	 */
	public static ArrayList<MTCookingProduct> getCookingForUserLimit(Context context, MTUser user,int page){
		// A null user returns null, although the list built below is otherwise never null.
		if(user==null){return null;}
        // Paging works as follows. Page 0 takes six rows from offset 0; page n from 1 upward takes
        // five rows from offset 5n+1. Page 1 gives LIMIT 6,5 and page 2 gives LIMIT 11,5, so the
        // pages follow on with no gap or overlap.
        int decalage = 1;
        int size = 5;
        if(page==0){
            decalage = 0;
            size = 6;
        }
		// Starts as an empty list, so no rows or an early error give an empty or partly filled
		// list rather than null.
		ArrayList<MTCookingProduct> pedometerForUsers = new ArrayList<MTCookingProduct> ();
		while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
		QueriesLibrary queries = null;
		try{
			queries = new QueriesLibrary(context);
			SQLiteDatabase db = queries.getReadableDatabase();
			// In SQLite the form LIMIT a,b puts the offset first and the row count second. Both
			// values are ints written into the SQL text.
			String limite = " LIMIT "+((page*(size)) + decalage)+","+size ;

            String query = "SELECT ";
            query += "COALESCE(date_view, ''), ";
            query += "COALESCE(sodium, 0), ";
            query += "COALESCE(protein, 0), ";
            query += "COALESCE(carbohydrate, 0), ";
            query += "COALESCE(calories, 0), ";
            query += "COALESCE(fiber, 0), ";
            query += "COALESCE(lipid, 0), ";
            query += "COALESCE(maxdate, 0) ";
            query += "FROM recipe_day ";
            query += "WHERE profil_id = ? ";
            // Newest day first, so page 0 holds the latest six days.
            query += "ORDER BY date_view DESC";
            query += limite;
			Cursor cursor = db.rawQuery(query, new String[] {user.getIdUser()});
			if (cursor .moveToFirst()) {
				do {
					MTCookingProduct cookingProduct = new MTCookingProduct();
                    cookingProduct.setDate(cursor.getString(0));
                    cookingProduct.setSodium(cursor.getDouble(1));
                    cookingProduct.setProtein(cursor.getDouble(2));
                    cookingProduct.setCarbohydrate(cursor.getDouble(3));
                    cookingProduct.setCalories(cursor.getDouble(4));
                    cookingProduct.setFiber(cursor.getDouble(5));
                    cookingProduct.setLipid(cursor.getDouble(6));
                    // maxdate is read as text, and its COALESCE default is the number 0, so a
                    // missing value arrives as the string "0".
                    cookingProduct.setMaxDate(cursor.getString(7));

					pedometerForUsers.add(cookingProduct);
				} while (cursor.moveToNext());
			}if (cursor != null) {cursor.close();}
		}catch(SQLException ex){
			Log.v("MTPedometerDAO", "error while getFormsForChartWithIdUser : "+ex);
		}finally{
			if(queries !=null){
				try{queries.close();}catch(Exception ex){
                    Log.e("WellnessCoach", "exception", ex);
                }
			}
            MTUtils.baseIsLocked = false;
		}
		return pedometerForUsers;
	}

    /**
     * get count of cooking day
     *
     * @param context
     * @param user
     * @return count
     */
    public static int getCount(Context context, MTUser user){
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        int count = 0;
        QueriesLibrary queries = null;

        try{
            queries = new QueriesLibrary(context);
            SQLiteDatabase db = queries.getReadableDatabase();


            // Rows are counted by stepping through the cursor, one increment per moveToNext that
            // succeeds, rather than with COUNT(*). The user must not be null, because only
            // SQLException is caught.
            Cursor cursor = db.rawQuery("select * from recipe_day where profil_id  =? ", new String[] {user.getIdUser()});
            if(cursor!=null){
                while (cursor.moveToNext() && !cursor.isClosed()) {
                    count++;
                }
                if(cursor!=null)cursor.close();
            }
        }catch(SQLException ex){
            Log.v("MTPedometerDAO", "error while getting pedometer for user : "+ex);
        }finally{
            if(queries!=null){
                try{queries.close();}catch(Exception ex){
                    Log.e("WellnessCoach", "exception", ex);
                }
            }
            MTUtils.baseIsLocked = false;
        }
        return count;
    }
	
	/**
	 * delete recipe saved
	 * 
	 * @param context
	 * @param recipe
	 */
	public static void deleteRecipe(Context context, MTCookingRecipe recipe){
		while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
		QueriesLibrary queries = null;
		try{
			queries = new QueriesLibrary(context);
			SQLiteDatabase  db = queries.getReadableDatabase();
			String query = "DELETE FROM cookingRecipe ";
			query += "WHERE id_cookingRecipe = ? ";
			// Removes rows by id only, for any profile, and the recipe must not be null. Because
			// unsaved recipes share the id '0' (see getUnsavedRecipesForUser), deleting one with
			// that id removes all of them.
			db.execSQL(query, new String[]{recipe.getId()});
		}catch(SQLException ex){
			Log.v("MTCookingDAO", "error while deleting recipe : "+ex);
		}finally{
			if(queries != null){
				try{queries.close();}catch(Exception ex){
                    Log.e("WellnessCoach", "exception", ex);}
			}
            MTUtils.baseIsLocked = false;
		}
	}
	
	
	/**
	 * delete recipes saved for a user
	 * 
	 * @param context
	 * @param user
	 */
	public static void deleteRecipesWithUser(Context context, MTUser user){
		while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
		QueriesLibrary queries = null;
		try{
			queries = new QueriesLibrary(context);
			SQLiteDatabase  db = queries.getReadableDatabase();
			String query = "DELETE FROM cookingRecipe ";
			query += "WHERE profil_id = ? ";
			// Removes every recipe of the profile. The user must not be null, because only
			// SQLException is caught.
			db.execSQL(query, new String[]{user.getIdUser()});
		}catch(SQLException ex){
			Log.v("MTCookingDAO", "error while deleting recipe with user : "+ex);
		}finally{
			if(queries != null){
				try{queries.close();}catch(Exception ex){
                    Log.e("WellnessCoach", "exception", ex);
                }
			}
            MTUtils.baseIsLocked = false;
		}
	}
	
	/**
	 * get categories for product
	 * 
	 * @param context
	 * @return ArrayList<MTCookingCategory>
	 */
	public static ArrayList<MTCookingCategory> getCategoriesWithType(Context context, boolean all){
		while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
		// Stays null when the ciqual table has no rows.
		ArrayList<MTCookingCategory> categories = null;
		QueriesLibrary queries = null;
		try{
			queries = new QueriesLibrary(context);
			SQLiteDatabase  db = queries.getReadableDatabase();
			// The ciqual table is chosen by the language code from MTUserDAO, giving ciqual_
			// followed by that code. The name is concatenated into the SQL because a table name
			// cannot be a bound parameter.
			String ciqualTableName = "ciqual_"+MTUserDAO.getLanguageCode(context);
			// DISTINCT over the code and name pair yields one category per pair. Sorting on
			// origgpfr with NOCASE ignores ASCII letter case.
			String query = "SELECT DISTINCT ";
			query += "COALESCE(origgpcd, ''), ";
			query += "COALESCE(origgpfr, '') ";
			query += "FROM " + ciqualTableName + " ";
			query += "ORDER BY ";
			query += "origgpfr COLLATE NOCASE ASC ";
			// No arguments are bound, because the query has no placeholders.
			Cursor cursor = db.rawQuery(query, null);
			if(cursor.moveToFirst()){
				categories = new ArrayList<MTCookingCategory> ();
				do{
					MTCookingCategory category = new MTCookingCategory();
					category.setId(cursor.getString(0));
					category.setName(cursor.getString(1));
					categories.add(category);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}catch(SQLException ex){
			Log.v("MTCookingDAO", "error while getting category : "+ex);
		}finally{
			if(queries != null){
				try{queries.close();}catch(Exception ex){
                    Log.e("WellnessCoach", "exception", ex);
                }
			}
            MTUtils.baseIsLocked = false;
		}
		return categories;
	}
	
	/**
	 * get all products with ciqual
	 * 
	 * @param context
	 * @param category
	 * @return ArrayList<MTCookingProduct>
	 */
	public static ArrayList<MTCookingProduct> getCiqualProductsWithCategory(Context context, MTCookingCategory category){
		// The table name is resolved before the lock is taken.
		String ciqualTableName = "ciqual_"+MTUserDAO.getLanguageCode(context);
		while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
		ArrayList<MTCookingProduct> products = null;
		QueriesLibrary queries = null;
		try{
			queries = new QueriesLibrary(context);
			SQLiteDatabase  db = queries.getReadableDatabase();
			String query = "SELECT ";
			query += "COALESCE(origfdnm, ''), ";
			query += "COALESCE(sodium, 0), ";
			query += "COALESCE(proteines, 0), ";
			query += "COALESCE(glucides, 0), ";
			query += "COALESCE(energie, 0), ";
			query += "COALESCE(fibres, 0), ";
			query += "COALESCE(lipides, 0) ";
			query += "FROM " + ciqualTableName + " ";
			// Categories match on origgpcd, the value getCategoriesWithType stores as each
			// category's id. The category must not be null.
			query += "WHERE origgpcd = ? ";
			query += "ORDER BY ";
			query += "origfdnm ASC ";
			Cursor cursor = db.rawQuery(query,new String[]{category.getId()});
			if(cursor.moveToFirst()){
				products = new ArrayList<MTCookingProduct> ();
				do{
					MTCookingProduct product = new MTCookingProduct();
					product.setName(cursor.getString(0));
					// The stored sodium value is divided by 1000, so 400 in the table becomes 0.4
					// on the product. The other nutrients are copied unchanged, and no id,
					// quantity, date or user is set.
					product.setSodium(cursor.getDouble(1)/1000);
					product.setProtein(cursor.getDouble(2));
					product.setCarbohydrate(cursor.getDouble(3));
					product.setCalories(cursor.getDouble(4));
					product.setFiber(cursor.getDouble(5));
					product.setLipid(cursor.getDouble(6));
					products.add(product);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}catch(SQLException ex){
			Log.v("MTCookingDAO", "error while getting products with ciqual : "+ex);
		}finally{
			if(queries != null){
				try{queries.close();}catch(Exception ex){
                    Log.e("WellnessCoach", "exception", ex);
                }
			}
            MTUtils.baseIsLocked = false;
		}
		return products;
	}
	
	/**
	 * get ciqual products with name
	 * 
	 * @param context
	 * @param name
	 * @return ArrayList<MTCookingProduct>
	 */
	public static ArrayList<MTCookingProduct> getCiqualProductsWithName(Context context, String name){
		String ciqualTableName = "ciqual_"+MTUserDAO.getLanguageCode(context);
		while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
		ArrayList<MTCookingProduct> products = null;
		QueriesLibrary queries = null;
		try{
			queries = new QueriesLibrary(context);
			SQLiteDatabase  db = queries.getReadableDatabase();
			String query = "SELECT ";
			query += "COALESCE(origfdnm, ''), ";
			query += "COALESCE(sodium, 0), ";
			query += "COALESCE(proteines, 0), ";
			query += "COALESCE(glucides, 0), ";
			query += "COALESCE(energie, 0), ";
			query += "COALESCE(fibres, 0), ";
			query += "COALESCE(lipides, 0) ";
			query += "FROM " + ciqualTableName + " ";
			query += "WHERE origfdnm like ? ";
			query += "ORDER BY ";
			query += "origfdnm ASC ";
			// The name is wrapped in % wildcards for a contains match. SQLite LIKE ignores case
			// for ASCII letters, and any % or _ inside the name also acts as a wildcard.
			Cursor cursor = db.rawQuery(query,new String[]{"%"+name+"%"});
			if(cursor.moveToFirst()){
				products = new ArrayList<MTCookingProduct> ();
				do{
					MTCookingProduct product = new MTCookingProduct();
					product.setName(cursor.getString(0));
					// Sodium is scaled by 1/1000 here too, so both ciqual readers return the same
					// units.
					product.setSodium(cursor.getDouble(1)/1000);
					product.setProtein(cursor.getDouble(2));
					product.setCarbohydrate(cursor.getDouble(3));
					product.setCalories(cursor.getDouble(4));
					product.setFiber(cursor.getDouble(5));
					product.setLipid(cursor.getDouble(6));
					products.add(product);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}catch(SQLException ex){
			Log.v("MTCookingDAO", "error while getting products with ciqual : "+ex);
		}finally{
			if(queries != null){
				try{queries.close();}catch(Exception ex){
                    Log.e("WellnessCoach", "exception", ex);
                }
			}
            MTUtils.baseIsLocked = false;
		}
		return products;
	}

    /**
     * get the product lists eaten per day, most recent first
     *
     * @param context
     * @param user
     * @return ArrayList<MTDataForGraph>
     */
    public static ArrayList<MTDataForGraph> RecentlyFood(Context context, MTUser user){
        // Always returns a list, empty when nothing matches. The user must not be null, because
        // only SQLException is caught.
        ArrayList<MTDataForGraph> tensionsForUsers = new ArrayList<MTDataForGraph> ();
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        QueriesLibrary queries = null;
        try{
            queries = new QueriesLibrary(context);
            SQLiteDatabase db = queries.getReadableDatabase();
            String query = "SELECT ";
            query += "COALESCE(date_view, ''), ";
            query += "COALESCE(productList, '') ";
            query += "FROM recipe_day ";
            query += "WHERE profil_id = ? ";
            // Newest day first, so the most recent product lists come first.
            query += "ORDER BY date_view DESC;";
            Cursor cursor = db.rawQuery(query, new String[]{user.getIdUser()});
            if(cursor.moveToFirst()){do{
                String date = cursor.getString(0);
                String productList = cursor.getString(1);
                Log.w("RecentlyFood: ",productList);
                MTDataForGraph dataForGraph = new MTDataForGraph();
                dataForGraph.setDate(date);
                // Only the date and the raw productList text are filled in; the data point's
                // values are not set here.
                dataForGraph.setProductList(productList);
                tensionsForUsers.add(dataForGraph);
            }while(cursor.moveToNext());
            }if (cursor != null) {cursor.close();}
        }catch(SQLException ex){
            Log.v("MTTensionDAO", "error while getTensionsForChartWithIdUser : "+ex);
        }finally{
            if(queries !=null){
                try{queries.close();}catch(Exception ex){
                    Log.e("WellnessCoach", "exception", ex);
                }
            }
            MTUtils.baseIsLocked = false;
        }
        return tensionsForUsers;
    }
    /**
     * get recipes for a type of chart
     *
     * @param context
     * @param user
     * @param chartType
     * @param timeFrame
     * @param timestamp
     * @return MTDatasForGraphResult
     */
    public static MTDatasForGraphResult getRecipesForChartWithIdUser(Context context,int chartType,MTUser user,String  timeFrame,long timestamp){
        // A null user returns null before the period is computed and before the lock is taken.
        if(user==null){return null;}
        ArrayList<Long> dates = MTUtils.getTimestampsWithPeriod(timeFrame,0,timestamp);
        // Stays null when the period is unusable, and is then passed into the result as it is.
        ArrayList<MTDataForGraph> tensionsForUsers = null;
        String type = null;
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        QueriesLibrary queries = null;
        try{
            queries = new QueriesLibrary(context);
            SQLiteDatabase db = queries.getReadableDatabase();
			if(dates != null && dates.size()==2) {
                tensionsForUsers = new ArrayList<MTDataForGraph> ();
                Date startDate = new Date(dates.get(0));
				Date endDate = new Date(dates.get(1));
				Locale currentLocale = MTUtils.getCurrentLocale(context);
				SimpleDateFormat daydf = new SimpleDateFormat("yyyy-MM-dd", currentLocale);

                StringBuilder builderEndTime = new StringBuilder();
                builderEndTime.append(daydf.format(startDate));
                StringBuilder endTimeBuilder = new StringBuilder();
                endTimeBuilder.append(daydf.format(endDate));
                // Table and bounds depend on the time frame. Day reads recipe_hour with bounds
                // such as the day string plus " 00" up to the day string plus " 24"; Year reads
                // recipe_month; any other frame reads recipe_day on plain day strings.
                String table = "recipe_day";
                if (timeFrame.contentEquals("Day")){
                    table = "recipe_hour";
                    builderEndTime.append(" 00");
                    endTimeBuilder.append(" 24");
                }else if (timeFrame.contentEquals("Year")){
                    table = "recipe_month";
                }

                // chartType chooses both the value column and the target label used after the
                // query. 0 or any code outside 1 to 6 means calories, 1 to 5 select one nutrient
                // each, and 6 selects carbohydrate and lipid together.
                String column = "COALESCE(calories, 0) ";
                type = "Calorie";
                switch (chartType){
                    case 1:
                        column = "COALESCE(protein, 0) ";
                        type = "Proteins";
                        break;
                    case 2:
                        column = "COALESCE(carbohydrate, 0) ";
                        type = "Carbohydrates";
                        break;
                    case 3:
                        column = "COALESCE(lipid, 0) ";
                        type = "Lipid";
                        break;
                    case 4:
                        column = "COALESCE(fiber, 0) ";
                        type = "Fiber";
                        break;
                    case 5:
                        column = "COALESCE(sodium, 0) ";
                        type = "Sodium";
                        break;
                    case 6:
                        column = "COALESCE(carbohydrate, 0), COALESCE(lipid, 0) ";
                        type = "Carbohydrates|Lipid";
                        break;
                }
                String query = "SELECT ";
                query += "COALESCE(date_view, ''), ";
                query += "COALESCE(productList, ''), ";
                query += column;
                query += "FROM " + table + " ";
                query += "WHERE profil_id = ? ";
                query += "AND date_view >= ? ";
                query += "AND date_view <= ? ";
                // Ascending by date_view, so the points come out in chart order.
                query += "ORDER BY date_view ASC;";

                Cursor cursor;
                if (timeFrame.contentEquals("Year")){
                    // monthly table: compare on yyyy-MM
                    cursor = db.rawQuery(query, new String[]{user.getIdUser(), builderEndTime.toString().substring(0,7), endTimeBuilder.toString().substring(0,7)});
                }else {
                    cursor = db.rawQuery(query, new String[]{user.getIdUser(), builderEndTime.toString(), endTimeBuilder.toString()});
                }
                if (cursor .moveToFirst()) {
                    do {
                        String date = cursor.getString(0);
                        String productList = null;
                        // productList is kept only for calorie charts; the other charts pass null
                        // on to the data point.
                        if (chartType == 0){
                            productList = cursor.getString(1);
                        }
                        // Column 2 is the first value column. Column 3 exists only for chartType
                        // 6, which reads it as the lipid value.
                        double value1  = cursor.getDouble(2);
                        double value2  = 0.0;
                        if (chartType == 6){
                            value2 = cursor.getDouble(3);
                        }
                        // For calorie charts the point value is rebuilt from the product JSON
                        // instead of being taken from the calories column.
                        int sumValueFori = 0;
                        if (productList != null && chartType == 0){
                            // productList holds pieces separated by |, and each piece is one JSON
                            // array or several arrays written back to back. Replacing ][ with a
                            // comma merges them, so [{…}][{…}] becomes [{…},{…}]. A piece that
                            // still fails to parse has its stack trace printed and is skipped.
                            String[] str_array = productList.split("\\|");
                            for (int index = 0; index < str_array.length; index ++){
                                String jsonStr_array = str_array[index];
                                if(jsonStr_array != null && !"".equals(jsonStr_array))
                                    try {
                                        String string = str_array[index].replace("][", ",");
                                        JSONArray jsonArray = new JSONArray(string);
                                        for(int i = 0; i < jsonArray.length(); i++){
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            MTCookingProduct product = new MTCookingProduct(jsonObject,false);
                                            // Compound addition into an int truncates after each
                                            // step: 0 + 120.7 stores 120, then adding 80.6 stores
                                            // 200.
                                            sumValueFori += product.getCalories();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                            }
                        }
                        MTDataForGraph dataForGraph = new MTDataForGraph();
                        if (chartType == 0){
                            dataForGraph.setValue1(sumValueFori);
                        }else {
                            dataForGraph.setValue1(value1);
                        }
                        // value2 stays 0.0 for every chart except chartType 6.
                        dataForGraph.setValue2(value2);
                        dataForGraph.setDate(date);
                        dataForGraph.setProductList(productList);
                        tensionsForUsers.add(dataForGraph);
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {cursor.close();}
            }
        }catch(SQLException ex){
            Log.v("MTTensionDAO", "error while getTensionsForChartWithIdUser : "+ex);
        }finally{
            if(queries !=null){
                try{queries.close();}catch(Exception ex){
                    Log.e("WellnessCoach", "exception", ex);
                }
            }
            MTUtils.baseIsLocked = false;
        }
        // The target is looked up after finally has cleared the lock. Each label in type, split on
        // |, is tried in order, and the first whose first target has a positive integer value
        // wins. For chartType 6 the carbohydrate target is used when present, then the lipid
        // target, else 0.
        int target = 0;
        if(type != null) {
            String[] string_array = type.split("\\|");
            for(String type_string : string_array){
                ArrayList<MTTarget> targets = MTTargetDAO.getTargetsForUser(context,user, type_string);
                if(targets != null && targets.size() > 0 && (int)targets.get(0).getValue() > 0){
                    target = (int)targets.get(0).getValue();
                    break;
                }
            }
        }
        Locale currentLocale = MTUtils.getCurrentLocale(context);
        // Display bounds use dd/MM/yyyy, and format takes the Long values as milliseconds. A null
        // or short dates list throws inside the try, and both strings fall back to empty.
        SimpleDateFormat daydf = new SimpleDateFormat("dd/MM/yyyy", currentLocale);
        String startSyncDate;
        String endSyncDate;
        try {
            startSyncDate = daydf.format(dates.get(0));
            endSyncDate = daydf.format(dates.get(1));
        }catch (Exception e){
            Log.e("WellnessCoach", "exception", e);
            startSyncDate = "";
            endSyncDate = "";
        }
        // A result is built even when the query did not run: datas is null, target is 0 and the
        // date strings are empty.
        MTDatasForGraphResult result = new MTDatasForGraphResult();
        result.setStartDateString(startSyncDate);
        result.setEndDateString(endSyncDate);
        result.setTarget(target);
        result.setDatas(tensionsForUsers);
        return result;
    }


    /**
     * get calories, protein, carbohydrate, lipid, fiber and sodium of a period:
     * sums for a day, averages otherwise
     *
     * @param context
     * @param idUser
     * @param timeFrame
     * @param timestamp
     * @return ArrayList<Double>
     */
    public static ArrayList<Double> getCumulRecipeWithIdUser(Context context,String idUser,String  timeFrame,long timestamp) {
        // Stays null when the period is unusable or an SQLException occurs.
        ArrayList<Double> doubles = null;
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        QueriesLibrary queries = null;
        try {
            queries = new QueriesLibrary(context);
            SQLiteDatabase db = queries.getReadableDatabase();
            // Unlike the other period methods, this one computes the bounds after the lock is
            // taken.
            ArrayList<Long> dates = MTUtils.getTimestampsWithPeriod(timeFrame, 0, timestamp);
            if (dates != null && dates.size() == 2) {
                Date startDate = new Date(dates.get(0));
                Date endDate = new Date(dates.get(1));
                Locale currentLocale = MTUtils.getCurrentLocale(context);
                SimpleDateFormat daydf = new SimpleDateFormat("yyyy-MM-dd", currentLocale);

                // Both bounds are bare yyyy-MM-dd strings with no time suffix, compared as text
                // against date_view.
                String builderEndTime = daydf.format(startDate);
                String endTimeBuilder = daydf.format(endDate);

                String query = "SELECT ";
                // Day sums the nutrient columns; other frames average them over the matched
                // recipe_day rows. In the Day query productList is a bare column beside
                // aggregates, so SQLite takes it from one of the matched rows.
                if (timeFrame.contentEquals("Day")) {
                    query += "SUM(calories), ";
                    query += "SUM(protein), ";
                    query += "SUM(carbohydrate), ";
                    query += "SUM(lipid), ";
                    query += "SUM(fiber), ";
                    query += "SUM(sodium), ";
                    query += "COALESCE(productList, '') ";

                } else
                    {
                    query += "AVG(calories), ";
                    query += "AVG(protein), ";
                    query += "AVG(carbohydrate), ";
                    query += "AVG(lipid), ";
                    query += "AVG(fiber), ";
                    query += "AVG(sodium), ";
                    // Other frames join every productList with | and count the non-null ones,
                    // giving columns 6 and 7 for the calorie average.
                    query += "GROUP_CONCAT(productList, '|'),";
                    query += "COUNT(productList), ";
                    query += "COALESCE(date_view, '') ";

                }
                query += "FROM recipe_day ";
                query += "WHERE profil_id = ? ";

                query += "AND date_view >= ? ";
                query += "AND date_view <= ? ";

                Cursor cursor = db.rawQuery(query, new String[]{idUser, builderEndTime, endTimeBuilder});

                // An aggregate query without GROUP BY returns exactly one row, so the loop body
                // runs once. The list then gets six values in a fixed order: calories, protein,
                // carbohydrate, lipid, fiber, sodium.
                if (cursor.moveToFirst()) {
                    doubles = new ArrayList<>();
                    int sumValueFori = 0;
                    do {
                        // Calories are not taken from column 0 but rebuilt from the product JSON,
                        // parsed as in getRecipesForChartWithIdUser, with the int total truncated
                        // after each addition.
                        String productList = cursor.getString(6);
                        if (productList != null && !"".equals(productList)) {
                            String[] str_array = productList.split("\\|");
                            for (String aStr_array : str_array) {
                                String jsonStr_array = aStr_array;
                                if (jsonStr_array != null && !"".equals(jsonStr_array))
                                    try {
                                        String string = jsonStr_array.replace("][", ",");
                                        JSONArray jsonArray = new JSONArray(string);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            MTCookingProduct product = new MTCookingProduct(jsonObject, false);
                                            sumValueFori += product.getCalories();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                            }
                        }

                        if (timeFrame.contentEquals("Day")) {
                            doubles.add((double) sumValueFori);
                        } else {
                            if (sumValueFori >0){
                                // The calorie average is integer division by the productList
                                // count, so 4501 over 3 rows gives 1500. A positive total means at
                                // least one non-null productList, so the count is at least 1 here.
                                doubles.add((double) (sumValueFori/cursor.getInt(7)));
                            }else {
                                doubles.add((double) 0);
                            }
                        }

                        // Columns 1 to 5 supply protein through sodium, summed for Day and
                        // averaged otherwise.
                        doubles.add(cursor.getDouble(1));
                        doubles.add(cursor.getDouble(2));
                        doubles.add(cursor.getDouble(3));
                        doubles.add(cursor.getDouble(4));
                        doubles.add(cursor.getDouble(5));
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SQLException ex) {
            Log.v("MTCookingDAO", "error while getting sum array : " + ex);
        } finally {
            if (queries != null) {
                try {
                    queries.close();
                } catch (Exception ex) {
                    Log.e("WellnessCoach", "exception", ex);
                }
            }
            MTUtils.baseIsLocked = false;
        }
        return doubles;
    }

    /**
     * Copies every product, for all profiles, from the database named by
     * QueriesLibrary.DB_NAME_OLD into the default database.
     */
    public static void patchCookingsProducts(Context context) {
        ArrayList<MTCookingProduct> products = null;

        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
        QueriesLibrary queries = null;
        try {
            // The second constructor argument selects the older database instead of the default
            // one that the other methods open.
            queries = new QueriesLibrary(context, QueriesLibrary.DB_NAME_OLD);
            SQLiteDatabase db = queries.getReadableDatabase();
            String query = "SELECT ";
            query += "COALESCE(id_cookingProduct, ''), ";
            query += "COALESCE(name, ''), ";
            query += "COALESCE(quantity, 0), ";
            query += "COALESCE(calories, 0), ";
            query += "COALESCE(protein, 0), ";
            query += "COALESCE(carbohydrate, 0), ";
            query += "COALESCE(lipid, 0), ";
            query += "COALESCE(fiber, 0), ";
            query += "COALESCE(sodium, 0), ";
            query += "COALESCE(addedDate, ''), ";
            query += "COALESCE(profil_id, '') ";
            query += "FROM cookingProduct ";

            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                products = new ArrayList<MTCookingProduct>();
                do {
                    MTCookingProduct product = new MTCookingProduct();
                    product.setId(cursor.getString(0));
                    product.setName(cursor.getString(1));
                    product.setQuantity(cursor.getDouble(2));
                    product.setCalories(cursor.getDouble(3));
                    product.setProtein(cursor.getDouble(4));
                    product.setCarbohydrate(cursor.getDouble(5));
                    product.setLipid(cursor.getDouble(6));
                    product.setFiber(cursor.getDouble(7));
                    product.setSodium(cursor.getDouble(8));
                    // addedDate is converted with the false flag here, and saveProducts converts
                    // it back with true before writing.
                    product.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(9), false));
                    product.setIdUser(cursor.getString(10));
                    products.add(product);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLException ex) {
            Log.v("MTProductDAO", "error while getting products for user : " + ex);
        } finally {
            if (queries != null) {
                try {
                    queries.close();
                } catch (Exception ex) {
                    Log.e("WellnessCoach", "exception", ex);
                }
            }
            MTUtils.baseIsLocked = false;
        }

        // saveProducts takes the lock itself, so it is called only after finally has cleared it.
        // Because it uses INSERT OR REPLACE, running the copy again replaces colliding rows
        // instead of failing.
        if (products != null && products.size() > 0){
            saveProducts(context,products);
        }
    }

    /**
     * Reads every recipe of every profile from the default database and saves them back through
     * saveRecipes, which recomputes type, pointId, nutrient totals, recipeDate and timestamp for
     * each row.
     */
    public static void patchCookingRecipes(Context context) {
		ArrayList<MTCookingRecipe> recipes = null;

		while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("WellnessCoach", "exception", e);
            }
        }
		QueriesLibrary queries = null;
		try{
			queries = new QueriesLibrary(context);
			SQLiteDatabase  db = queries.getReadableDatabase();
			String query = "SELECT ";
			query += "COALESCE(id_cookingRecipe, ''), ";
			query += "COALESCE(name, ''), ";
			query += "COALESCE(type, ''), ";
			query += "COALESCE(productList, ''), ";
			query += "COALESCE(dayDate, ''), ";
			query += "COALESCE(hourDate, ''), ";
			query += "COALESCE(quantitiesConsumed, 0), ";
			query += "COALESCE(addedDate, ''), ";
			query += "COALESCE(profil_id, ''), ";
			query += "COALESCE(timestamp, 0), ";
			query += "COALESCE(pointId, 0) ";
			query += "FROM cookingRecipe ";
			Cursor cursor = db.rawQuery(query, null);
			if(cursor.moveToFirst()){
				recipes = new ArrayList<MTCookingRecipe> ();
				do{
					MTCookingRecipe recipe = new MTCookingRecipe();
					recipe.setId(cursor.getString(0));
					recipe.setName(cursor.getString(1));
					recipe.setType(cursor.getString(2));
					recipe.setProductsJson(cursor.getString(3));
					recipe.setDayDate(cursor.getString(4));
					recipe.setHourDate(cursor.getString(5));
					recipe.setQuantitiesConsumed(cursor.getDouble(6));
					// addedDate is converted only when present. A recipe without one keeps no
					// date, and saveRecipes then writes NULL for addedDate, recipeDate and
					// timestamp.
					if (cursor.getString(7) != null && !"".equals(cursor.getString(7))) {
						recipe.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(7), false));
					}
					recipe.setIdUser(cursor.getString(8));
					recipe.setTimestamp(cursor.getDouble(9));
					// pointId is carried over, so recipes with a nonzero slot keep that slot and
					// their type, while recipes with 0 are classified again from their type or
					// hour.
					recipe.setPointId(cursor.getInt(10));
					recipes.add(recipe);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}catch(SQLException ex){
			Log.v("MTCookingDAO", "error while getting recipes for user : "+ex);
		}finally{
			if(queries != null){
				try{queries.close();}catch(Exception ex){
					Log.e("WellnessCoach", "exception", ex);
				}
			}
			MTUtils.baseIsLocked = false;
		}

		// Called only after finally has released the lock, because saveRecipes acquires it itself.
		if (recipes != null && recipes.size() > 0){
			saveRecipes(context,recipes);
		}
    }

}
