package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.entity.MTDevice;
import com.landato.wellnesscoach.entity.MTProduct;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Static access to the product, category and device tables. Every method waits on the shared
 * MTUtils.baseIsLocked flag, sets it, and clears it when done, so calls from different threads run
 * one at a time. A method must not call another of these methods while it holds the flag, or it
 * will wait forever. Each call opens and closes its own QueriesLibrary. SQL errors are logged and
 * turned into null, an empty string or no change; they are never thrown.
 */
public class MTProductDAO {

    // Methods ------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Loads all products with their category name in the user's language.
     * 
     * @param context
     * @return the products, or null if none were found
     */
    public static ArrayList<MTProduct> getProducts(Context context){

        ArrayList<MTProduct> products = null;

		String languageCode = MTUserDAO.getLanguageCode(context);
		
        // pour tester si on peut
        boolean waitingForBase = true;
        // Busy-wait until no other call holds the database flag, polling every 100 ms. An
        // interrupt is only logged and the wait continues.
        while (waitingForBase) {
            try {
                if (MTUtils.takeBaseLock()) {
                    waitingForBase = false;
                } else {
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                Log.e("WellnessCoach","exception",e);
            }
        }

		QueriesLibrary queriesLibrary = null;
		try{
			queriesLibrary = new QueriesLibrary(context);
			//getting products & category
			SQLiteDatabase database = queriesLibrary.getReadableDatabase();
			
			// Define the query
			String query = "";
				   query += "SELECT "; 
			   	   // COALESCE keeps every selected column non-null, so the setters below never
			   	   // receive null from getString.
			   	   query += "COALESCE(Products.reference, ''), ";
			   	   query += "COALESCE(Products.category, 0), ";
			   	   // The language code picks a column by name (name_<code>), so it is concatenated
			   	   // rather than bound, because placeholders can only stand for values. A code
			   	   // with no matching column makes rawQuery throw an SQLiteException. The catch
			   	   // below logs it, and the method returns null.
			   	   query += "COALESCE(Category.name_" + languageCode + ", ''), ";
			   	   query += "COALESCE(Products.name_" + languageCode + ", ''), ";
			   	   query += "COALESCE(Products.summary_" + languageCode + ", ''), ";
			   	   query += "COALESCE(Products.specs_" + languageCode + ", '') ";
			   	   query += "FROM products as Products, ";
			   	   query += "categoryProducts as Category ";
			   	   // The inner join drops products whose category has no matching row in
			   	   // categoryProducts, including those with a NULL category.
			   	   query += "WHERE Category.id_categoryProducts = Products.category ";
			   	   query += "ORDER BY Products.id ";
			
			// Execute query
            Cursor cursor = database.rawQuery(query, null);
			
			// Collect results
			if (cursor.moveToFirst()) {
				
				// The list is created only when at least one row exists. An empty result or a
				// failed query returns null, never an empty list.
				products = new ArrayList<MTProduct>();
				
				do {
					MTProduct product = new MTProduct();
					
						product.setReference(cursor.getString(0));
						product.setCategory(cursor.getInt(1));
						product.setCategoryName(cursor.getString(2));
						product.setName(cursor.getString(3));
						product.setSummary(cursor.getString(4));
						product.setSpecs(cursor.getString(5));
					
					products.add(product);
				}
				while (cursor.moveToNext());
			}
			
			// Close cursor
			if(cursor != null){
				cursor.close();
			}
		}
		
		catch (SQLException ex){
			
			// Exception
			Log.v("MTProductDAO", "error while getting product : " + ex);
		}
		
		finally{
			
			// Close database connection
			if(queriesLibrary!=null){
				try{
					queriesLibrary.close();
				}catch(Exception e){
					Log.e("WellnessCoach","exception",e);
				}
			}
            // libere la base
            MTUtils.baseIsLocked = false;

		}

		// Return result
		return products;
    }

    // Methods ------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Loads the products of a category that have a summary in the user's language.
     * 
     * @param context
     * @param category
     * @return the products, or null if none were found
     */
    public static ArrayList<MTProduct> getProductsForCategory(Context context, int category){

        ArrayList<MTProduct> products = null;

		String languageCode = MTUserDAO.getLanguageCode(context);
		
        // pour tester si on peut
        boolean waitingForBase = true;
        while (waitingForBase) {
            try {
                if (MTUtils.takeBaseLock()) {
                    waitingForBase = false;
                } else {
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                Log.e("WellnessCoach","exception",e);
            }
        }

		QueriesLibrary queriesLibrary = null;
		try{
			queriesLibrary = new QueriesLibrary(context);
			//getting products & category
			SQLiteDatabase database = queriesLibrary.getReadableDatabase();
			
			// Define the query
			String query = "";
				   query += "SELECT "; 
			   	   query += "COALESCE(Products.reference, ''), ";
			   	   query += "COALESCE(Products.category, 0), ";
			   	   query += "COALESCE(Category.name_" + languageCode + ", ''), ";
			   	   query += "COALESCE(Products.name_" + languageCode + ", ''), ";
			   	   query += "COALESCE(Products.summary_" + languageCode + ", ''), ";
			   	   query += "COALESCE(Products.specs_" + languageCode + ", '') ";
			   	   query += "FROM products as Products, ";
			   	   query += "categoryProducts as Category ";
			   	   query += "WHERE Category.id_categoryProducts = Products.category AND ";
			   	   // This filters on the raw column, so rows whose summary is NULL are dropped
			   	   // while rows with an empty summary are kept. COALESCE in the select list does
			   	   // not affect the filter.
			   	   query += "Products.summary_" + languageCode + " IS NOT NULL AND ";
			   	   query += "Category.id_categoryProducts = ? ";
			   	   query += "ORDER BY Products.id ";
			
			// Execute query
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(category)});
			
			// Collect results
			if (cursor.moveToFirst()) {
				
				products = new ArrayList<MTProduct>();
				
				do {
					MTProduct product = new MTProduct();

                    product.setReference(cursor.getString(0));
                    product.setCategory(cursor.getInt(1));
                    product.setCategoryName(cursor.getString(2));
                    product.setName(cursor.getString(3));
                    product.setSummary(cursor.getString(4));
                    product.setSpecs(cursor.getString(5));

                    products.add(product);
                }
				while (cursor.moveToNext());
			}
			
			// Close cursor
			if(cursor != null){
				cursor.close();
			}
		}
		
		catch (SQLException ex){
			
			// Exception
			Log.v("MTProductDAO", "error while getting product for category : " + ex);
		}
		
		finally{
			
			// Close database connection
			if(queriesLibrary!=null){
				try{
					queriesLibrary.close();
				}catch(Exception e){
					Log.e("WellnessCoach","exception",e);
				}
			}
            // libere la base
            MTUtils.baseIsLocked = false;

		}

		// Return result
		return products;
    }

    // Methods ------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Loads the product with the given reference.
     * 
     * @param context
     * @param reference
     * @return the product, or null if none was found
     */
    public static MTProduct getProductWithReference(Context context, String reference){

        MTProduct product = null;

		String languageCode = MTUserDAO.getLanguageCode(context);

        // pour tester si on peut
        boolean waitingForBase = true;
        while (waitingForBase) {
            try {
                if (MTUtils.takeBaseLock()) {
                    waitingForBase = false;
                } else {
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                Log.e("WellnessCoach","exception",e);
            }
        }


        QueriesLibrary queriesLibrary = null;
		try{
			queriesLibrary = new QueriesLibrary(context);
			//getting products & category
			SQLiteDatabase database = queriesLibrary.getReadableDatabase();
			
			// Define the query
			String query = "";
				   query += "SELECT "; 
			   	   query += "COALESCE(Products.reference, ''), ";
			   	   query += "COALESCE(Products.category, 0), ";
			   	   query += "COALESCE(Category.name_" + languageCode + ", ''), ";
			   	   query += "COALESCE(Products.name_" + languageCode + ", ''), ";
			   	   query += "COALESCE(Products.summary_" + languageCode + ", ''), ";
			   	   query += "COALESCE(Products.specs_" + languageCode + ", '') ";
			   	   query += "FROM products as Products, ";
			   	   query += "categoryProducts as Category ";
			   	   query += "WHERE Category.id_categoryProducts = Products.category AND ";
			   	   query += "Products.reference = ? ";
			
			// Execute query
            Cursor cursor = database.rawQuery(query, new String[]{reference});
			
			// Collect results
			if (cursor.moveToFirst()) {
				
				// If several rows share the reference, each one replaces the previous product, so
				// the last row in query order is returned.
				do {
					product = new MTProduct();
					
						product.setReference(cursor.getString(0));
						product.setCategory(cursor.getInt(1));
						product.setCategoryName(cursor.getString(2));
						product.setName(cursor.getString(3));
						product.setSummary(cursor.getString(4));
						product.setSpecs(cursor.getString(5));

                    }
				while (cursor.moveToNext());
			}
			
			// Close cursor
			if(cursor != null){
				cursor.close();
			}
		}
		
		catch (SQLException ex){
			
			// Exception
			Log.v("MTProductDAO", "error while getting product for reference : " + ex);
		}
		
		finally{
			
			// Close database connection
			if(queriesLibrary!=null){
				try{
					queriesLibrary.close();
				}catch(Exception e){
					Log.e("WellnessCoach","exception",e);
				}
			}
            // libere la base
            MTUtils.baseIsLocked = false;

		}

		// Return result
		return product;
    }


    // Methods ------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Loads the name of a category in the user's language.
     * 
     * @param context
     * @param category
     * @return the category name, or an empty string
     */
    public static String getCategoryName(Context context, int category){
        
        String categoryName = "";

		String languageCode = MTUserDAO.getLanguageCode(context);
		
        // pour tester si on peut
        boolean waitingForBase = true;
        while (waitingForBase) {
            try {
                if (MTUtils.takeBaseLock()) {
                    waitingForBase = false;
                } else {
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                Log.e("WellnessCoach","exception",e);
            }
        }

		QueriesLibrary queriesLibrary = null;
		try{
			queriesLibrary = new QueriesLibrary(context);
			//getting category
			SQLiteDatabase database = queriesLibrary.getReadableDatabase();
			
			// Define the query
			String query = "";
				   query += "SELECT ";
				   query += "COALESCE(name_" + languageCode + ", '') ";
				   query += "FROM categoryProducts ";
				   query += "WHERE id_categoryProducts = ? ";
			
			// Execute query
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(category)});
			
			// Collect results
			if (cursor.moveToFirst()) {				
				// Keeps the last row's value. It stays "" when the category is absent or the query
				// fails.
				do {
					categoryName = cursor.getString(0);
                    }
				while (cursor.moveToNext());
			}
			
			// Close cursor
			if(cursor != null){
				cursor.close();
			}
		}
		
		catch (SQLException ex){
			
			// Exception
			Log.v("MTProductDAO", "error while getting category name : " + ex);
		}
		
		finally{
			
			// Close database connection
			if(queriesLibrary!=null){
				try{
					queriesLibrary.close();
				}catch(Exception e){
					Log.e("WellnessCoach","exception",e);
				}
			}
            // libere la base
            MTUtils.baseIsLocked = false;

		}

		// Return result
		return categoryName;
    }

    // Methods ------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Looks up the product reference and name for a bluetooth id, followed by the stored device name.
     *
     * @param context
     * @param idBt
     * @return reference, product name and device name (may be null), or null if no product was found
     */
    public static ArrayList<String> getInfosWithIdBt(Context context, String idBt){

        // Stays null when no product matches or the query fails, and the device-name lookup is
        // then skipped.
        ArrayList<String> infos = null;
		
		String languageCode = MTUserDAO.getLanguageCode(context);

        // Teste si c'est un R-Link
        if (MTUtils.isRLink(idBt)) {
            infos = new ArrayList<String>();
            infos.add("cs_wc");
            infos.add("R-Link");
        } else {

            // pour tester si on peut
            boolean waitingForBase = true;
            while (waitingForBase) {
                try {
                    if (MTUtils.takeBaseLock()) {
                        waitingForBase = false;
                    } else {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }

            QueriesLibrary queriesLibrary = null;
            // Product will only be one product
            try {
                queriesLibrary = new QueriesLibrary(context);
                //getting products & category
                SQLiteDatabase database = queriesLibrary.getReadableDatabase();

                // Define the query
                String query = "";
                query += "SELECT ";
                query += "COALESCE(Products.reference, ''), ";
                query += "COALESCE(Products.name_" + languageCode + ", '') ";
                query += "FROM products as Products ";
                query += "WHERE id_bt = ? OR ";
                query += "old_id_bt = ? ";
                // LIMIT 1 means the loop below adds exactly two entries: the reference, then the
                // product name.
                query += "LIMIT 1 ";

                // Ids containing "802A4" are cut to their first five characters before the lookup,
                // e.g. "802A4B17" becomes "802A4". The cut is always taken from the start of the
                // string, wherever the match is. Because idBt is reassigned, the device-name
                // lookup further down uses the shortened id.
                if (idBt.contains("802A4")) {
                    idBt = idBt.substring(0, 5);
                }
                // The same id is bound twice so a product matches on either id_bt or old_id_bt.
                String[] args = {idBt, idBt};
                Log.w("getInfosWithIdBt: ", query + "--->" + args);

                // Execute query
                Cursor cursor = database.rawQuery(query, args);

                // Collect results
                if (cursor.moveToFirst()) {
                    // on cree la liste
                    infos = new ArrayList<String>();

                    do {
                        infos.add(cursor.getString(0));
                        infos.add(cursor.getString(1));

                    }
                    while (cursor.moveToNext());
                }

                // Close cursor
                if (cursor != null) {
                    cursor.close();
                }
            } catch (SQLException ex) {
                // Exception
                Log.v("MTProductDAO", "error while getting product with id : " + ex);
            } finally {
                // Close database connection
                if (queriesLibrary != null) {
                    try {
                        queriesLibrary.close();
                    } catch (Exception e) {
                        Log.e("WellnessCoach", "exception", e);
                    }
                }
                // libere la base
                MTUtils.baseIsLocked = false;
            }

        }

        // test si on a trouvé produit
        if ((infos != null) && (infos.size() > 0)){
            // Also look for a device matching the id
            String deviceName = MTProductDAO.getDeviceNameWithId(context,idBt);
            // getDeviceNameWithId returns "" rather than null when nothing is stored, so a length
            // test is enough. Null is still appended, so a found product always yields three
            // entries and callers can read index 2.
            if (deviceName.length() > 0){
                infos.add(deviceName);
            }else{
                // on le rajoute quand meme comme argument
                infos.add(null);
            }
        }

        // Return result
        return infos;
    }

    // Methods ------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Loads the stored name of a device.
     * 
     * @param context
     * @param idBt
     * @return the device name, or an empty string
     */
    public static String getDeviceNameWithId(Context context, String idBt){

        // Returns "" when no device has this id. COALESCE also maps a stored NULL name to "".
        String deviceName = "";
		
        // pour tester si on peut
        boolean waitingForBase = true;
        while (waitingForBase) {
            try {
                if (MTUtils.takeBaseLock()) {
                    waitingForBase = false;
                } else {
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                Log.e("WellnessCoach","exception",e);
            }
        }

		QueriesLibrary queriesLibrary = null;
		try{
			queriesLibrary = new QueriesLibrary(context);
			//getting device
			SQLiteDatabase database = queriesLibrary.getReadableDatabase();
			
			// Define the query
			String query = "";
				   query += "SELECT ";
				   query += "COALESCE(name, '') ";
				   query += "FROM device ";
			   	   query += "WHERE id_device = ? ";

			// Execute query
            Cursor cursor = database.rawQuery(query, new String[]{idBt});
			
			// Collect results
			if (cursor.moveToFirst()) {				
				do {
					deviceName = cursor.getString(0);
                    }
				while (cursor.moveToNext());
			}
			
			// Close cursor
			if(cursor != null){
				cursor.close();
			}
		}
		
		catch (SQLException ex){
			
			// Exception
			Log.v("MTProductDAO", "error while getting device name : " + ex);
		}
		
		finally{
			
			// Close database connection
			if(queriesLibrary!=null){
				try{
					queriesLibrary.close();
				}catch(Exception e){
					Log.e("WellnessCoach","exception",e);
				}
			}
            // libere la base
            MTUtils.baseIsLocked = false;

		}

		// Return result
		return deviceName;
    }

    // Methods ------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Loads the stored date of a device.
     * 
     * @param context
     * @param idBt
     * @return the device date, an empty string if none is stored, or null if idBt is null
     */
    public static String getDeviceDateWithId(Context context, String idBt){

        String deviceDate = "";

        // A null id returns null straight away, without waiting on or taking the lock.
        if (idBt != null){

            // pour tester si on peut
            boolean waitingForBase = true;
            while (waitingForBase) {
                try {
                    if (MTUtils.takeBaseLock()) {
                        waitingForBase = false;
                    } else {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    Log.e("WellnessCoach","exception",e);
                }
            }

            QueriesLibrary queriesLibrary = null;
            try{
                queriesLibrary = new QueriesLibrary(context);
                //getting device
                SQLiteDatabase database = queriesLibrary.getReadableDatabase();

                // Define the query
                String query = "";
                       query += "SELECT ";
                       query += "COALESCE(date, '') ";
                       query += "FROM device ";
                       query += "WHERE id_device = ? ";

                // Execute query
                Cursor cursor = database.rawQuery(query, new String[]{idBt});

                // Collect results
                if (cursor.moveToFirst()) {
                    do {
                        deviceDate = cursor.getString(0);
                    }
                    while (cursor.moveToNext());
                }

                // Close cursor
                if(cursor != null){
                    cursor.close();
                }
            }

            catch (SQLException ex){

                // Exception
                Log.v("MTProductDAO", "error while getting device date : " + ex);
            }

            finally{

                // Close database connection
                if(queriesLibrary!=null){
                    try{
                        queriesLibrary.close();
                    }catch(Exception e){
                        Log.e("WellnessCoach","exception",e);
                    }
                }
                // libere la base
                MTUtils.baseIsLocked = false;

            }

            // Return result
            return deviceDate;
        }else {
            return null;
        }
    }

    // Methods ------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Inserts a device unless it already exists.
     *
     * @param context
     * @param device
     */
    public static void addDevice(Context context, MTDevice device){


        // pour tester si on peut
        boolean waitingForBase = true;
        // SystemClock.sleep ignores interrupts, so interrupting the thread cannot cut this wait
        // short.
        while (waitingForBase) {
            if (MTUtils.takeBaseLock()) {
                waitingForBase = false;
            }else{
                SystemClock.sleep(100);
            }
        }

        QueriesLibrary queriesLibrary = null;
		try{

            // init
			queriesLibrary = new QueriesLibrary(context);
			SQLiteDatabase database = queriesLibrary.getWritableDatabase();
			
			// Define the query
			String query = "";
				   // OR IGNORE leaves an existing row untouched when the new one conflicts with a
				   // uniqueness constraint. A device already stored keeps its old name and date;
				   // updateDevice is what changes them.
				   query += "INSERT OR IGNORE INTO device ( ";
				   query += "id_device, ";
				   query += "name, ";
                   query += "date ";
				   query += ") VALUES (?, ?, ?) ";
            
			// Start transaction
			database.execSQL("BEGIN;");
			
			// Execute query
            database.execSQL(query, new String[] {device.getId(),
                                                  device.getNom(),
                                                  device.getDateSynchro()
                                                 });
            database.execSQL("COMMIT");
		}
		
		catch (SQLException ex){
			Log.v("MTProductDAO", "error while saving device : " + ex);
		}
		
		finally{
			
			// Close database connection
			if(queriesLibrary!=null){
				try{
					queriesLibrary.close();
				}catch(Exception e){
					Log.e("WellnessCoach","exception",e);
				}
			}
            MTUtils.baseIsLocked = false;
		}
    }

    // Methods ------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Updates the name and date of a device.
     *
     * @param context
     * @param device
     */
    public static void updateDevice(Context context, MTDevice device){


        // pour tester si on peut
        boolean waitingForBase = true;
        while (waitingForBase) {
            if (MTUtils.takeBaseLock()) {
                waitingForBase = false;
            }else{
                SystemClock.sleep(100);
            }
        }

        QueriesLibrary queriesLibrary = null;
        try{

            // init
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase database = queriesLibrary.getWritableDatabase();

            // Define the query
            String query = "";
            // Only changes an existing row. If no row has this id, nothing is written and no row
            // is created.
            query += "UPDATE device SET ";
            query += "name = ?, ";
            query += "date = ? ";
            query += "WHERE id_device = ? ";

            // Start transaction
            database.execSQL("BEGIN;");

            // Execute query
            database.execSQL(query, new String[]{device.getNom(),
                    device.getDateSynchro(),
                    device.getId()
            });
            database.execSQL("COMMIT");
        }

        catch (SQLException ex){
            Log.v("MTProductDAO", "error while updating device : " + ex);
        }

        finally{

            // Close database connection
            if(queriesLibrary!=null){
                try{
                    queriesLibrary.close();
                }catch(Exception e){
                    Log.e("WellnessCoach","exception",e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    // Methods ------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Deletes a device.
     *
     * @param context
     * @param device
     */
    public static void deleteDevice(Context context, MTDevice device){


        // pour tester si on peut
        boolean waitingForBase = true;
        while (waitingForBase) {
            if (MTUtils.takeBaseLock()) {
                waitingForBase = false;
            }else{
                SystemClock.sleep(100);
            }
        }

        QueriesLibrary queriesLibrary = null;
        try{

            // init
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase database = queriesLibrary.getWritableDatabase();

            // Define the query
            String query = "";
            query += "DELETE FROM device ";
            query += "WHERE id_device = ? ";

            // Start transaction
            database.execSQL("BEGIN;");

            // Execute query
            database.execSQL(query, new String[] {device.getId()});
            database.execSQL("COMMIT");
        }

        catch (SQLException ex){
            Log.v("MTProductDAO", "error while deleting device : " + ex);
        }

        finally{

            // Close database connection
            if(queriesLibrary!=null){
                try{
                    queriesLibrary.close();
                }catch(Exception e){
                    Log.e("WellnessCoach","exception",e);
                }
            }
            MTUtils.baseIsLocked = false;
        }
    }

    // Methods ------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Inserts the given devices, skipping those that already exist.
     *
     * @param context
     * @param allObjects
     */
    public static void saveDevices(Context context, ArrayList<MTDevice> allObjects){


        // pour tester si on peut
        boolean waitingForBase = true;
        while (waitingForBase) {
            if (MTUtils.takeBaseLock()) {
                waitingForBase = false;
            }else{
                SystemClock.sleep(100);
            }
        }

        QueriesLibrary queriesLibrary = null;
		try{

            // init
			queriesLibrary = new QueriesLibrary(context);
			SQLiteDatabase database = queriesLibrary.getWritableDatabase();
			
			// Define the query
			String query = "";
				   query += "INSERT OR IGNORE INTO device ( ";
				   query += "id_device, ";
				   query += "name, ";
                   query += "date ";
				   query += ") VALUES (?, ?, ?) ";
            
			// Start transaction
			database.execSQL("BEGIN;");
			
			// loop over all objects
			for (Iterator eachObject = allObjects.iterator(); eachObject.hasNext();) {
                
				// Get the object
                MTDevice device = (MTDevice) eachObject.next();

                // Execute query
                database.execSQL(query, new String[] {device.getId(),
                                                      device.getNom(),
                                                      device.getDateSynchro()
                                                     });

			}
            database.execSQL("COMMIT");
		}
		
		catch (SQLException ex){
			Log.v("MTProductDAO", "error while saving device : " + ex);
		}
		
		finally{
			
			// Close database connection
			if(queriesLibrary!=null){
				try{
					queriesLibrary.close();
				}catch(Exception e){
					Log.e("WellnessCoach","exception",e);
				}
			}
            MTUtils.baseIsLocked = false;
		}
    }

    // Methods ------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Copies the devices stored in the old database into the current one.
     * 
     * @param context
     */
    public static void patchDevices(Context context){

        // Stays null when the old database has no devices or cannot be read, and in that case
        // nothing is copied.
        ArrayList<MTDevice> patchArray = null;

        // pour tester si on peut
        boolean waitingForBase = true;
        while (waitingForBase) {
            try {
                if (MTUtils.takeBaseLock()) {
                    waitingForBase = false;
                } else {
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                Log.e("WellnessCoach","exception",e);
            }
        }

		QueriesLibrary queriesLibrary = null;
		try{
			// Reads from the old database file, not the current one.
			queriesLibrary = new QueriesLibrary(context,QueriesLibrary.DB_NAME_OLD);
			//getting devices
			SQLiteDatabase database = queriesLibrary.getReadableDatabase();
			
			// Define the query
			String query = "";
				   // COALESCE turns missing values into "", so saveDevices never binds null for
				   // these columns.
				   query += "SELECT ";
				   query += "COALESCE(id_device, ''), ";
				   query += "COALESCE(name, ''), ";
                   query += "COALESCE(date, '') ";
				   query += "FROM device ";
			
			// Execute query
            Cursor cursor = database.rawQuery(query, null);
			
			// Collect results
			if (cursor.moveToFirst()) {
				
				patchArray = new ArrayList<MTDevice>();
				
				do {
					MTDevice object = new MTDevice();

                    object.setId(cursor.getString(0));
                    object.setNom(cursor.getString(1));
                    object.setDateSynchro(cursor.getString(2));

                    patchArray.add(object);
                }
				while (cursor.moveToNext());
			}
			
			// Close cursor
			if(cursor != null){
				cursor.close();
			}
		}
		
		catch (SQLException ex){
			
			// Exception
			Log.v("MTProductDAO", "error while getting devices : " + ex);
		}
		
		finally{
			
			// Close database connection
			if(queriesLibrary!=null){
				try{
					queriesLibrary.close();
				}catch(Exception e){
					Log.e("WellnessCoach","exception",e);
				}
			}
            // libere la base
            MTUtils.baseIsLocked = false;

		}

        // On a une liste, on insere
        if ((patchArray != null) && (patchArray.size() > 0)){
            saveDevices(context,patchArray);
        }
	}
}
