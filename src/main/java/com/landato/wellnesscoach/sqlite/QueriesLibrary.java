/*
 * Sets up one SQLite database file per app version and moves data over from an older file. open()
 * copies the bundled asset into the databases folder when the versioned file is missing. It then
 * looks for another landato*.sqlite file there and queues patch method names. ApplyPatchTask looks
 * each name up by reflection and runs one per background task, chaining the next from
 * onPostExecute. The static fields are shared state, so open() must run first: it sets context,
 * DB_PATH and DB_NAME, which the copy, the lookup and every patch read.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.landato.wellnesscoach.utils.MTAsyncTask;
import com.landato.wellnesscoach.version.Version;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class QueriesLibrary extends SQLiteOpenHelper {

    /**
     * Set to true at the end of patchDatas; the V1_1-and-later wrappers check it, so their shared
     * body is skipped once it has run in this process.
     */
    public static boolean patchAlreadyDone;
    /**
     * Stored by open(); patchDatas hands it to every DAO patch, so open() must run before any
     * patch.
     */
    public static Context context;

	/**
	 * Queue of patch method names, null until open() finds an old database. ApplyPatchTask reads
	 * the head and removes it only after it has run, in onPostExecute.
	 */
	public static ArrayList<String> methodsArray;
	/**
	 * input format dd-MMM-yyyy HH:mm:ss, output format yyyy-MM-dd HH:mm:ss
	 * */
	private static SimpleDateFormat sqlInputDateFormatter, sqlOutputDateFormatter;
	
	/**
	 * Replaced in open() by the parent of getDatabasePath plus "/". Paths elsewhere are built by
	 * plain concatenation, so the trailing slash must stay.
	 */
	public static String 	DB_PATH 				= "/data/data/com.landato.wellnesscoach/databases/";
	private static String	DB_ASSET_NAME			= "landato.sqlite";
	public static  String 	DB_NAME 				= "landato.sqlite";
	/**
	 * Overwritten by findOldDatabase, so it becomes null when no other matching file exists.
	 */
	public static  String	DB_NAME_OLD				= "landato.sqlite";
	
	/**
	 * Reads DB_NAME at call time, so an instance built after open() opens the versioned file; the
	 * schema version is fixed at 1.
	 */
	public QueriesLibrary(Context c){
		super(c, DB_NAME, null, 1);
	}
	
	public QueriesLibrary(Context c, String newName){
		super(c, newName, null, 1);
	}
	
	/**
	 * prepare the database, copying it if necessary and scheduling the data patches from an older one
	 * @param context The application context
	 */
	public static void open(Context context) {
	    QueriesLibrary.context = context;
	    String versionName = "";
	    // A failed lookup is ignored and the empty value flows into the file name.
	    try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
	    
	    // Each app version gets its own file. For example, versionName "1.6" gives
	    // "landato_1.6.sqlite". If the package lookup fails, the name is "landato_.sqlite".
	    DB_NAME = "landato_"+versionName+".sqlite";
	    
	    // The assignment inside the expression updates DB_PATH before the File is made, so
	    // creerBase and findOldDatabase below see the real folder.
	    File dbFile = new File(DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/", DB_NAME);
	    
		// The copy happens once per version. creerBase throws an Error if it fails, which leaves
		// open() before any patch is queued.
		if (!dbFile.exists()) {
		    creerBase(context);
		}
				
		// Any other landato*.sqlite file in the directory is treated as the previous database
		// whose data must be patched in.
		DB_NAME_OLD = findOldDatabase(context, dbFile);
		
		if(DB_NAME_OLD != null && DB_NAME_OLD.length() > 0){
			
			// A fresh list on each call drops any names still pending from an earlier open().
			methodsArray = new ArrayList<String>();
			
			// Strips prefix and suffix to get the bare version, e.g. "landato_1.6.sqlite" gives
			// "1.6"; an unversioned "landato.sqlite" old file is read as "1.0.0".
			String newVersionName 		= DB_NAME.replace("landato_", "");
			newVersionName 				= newVersionName.replace(".sqlite", "");
			String oldVersionName		= DB_NAME_OLD.contentEquals("landato.sqlite") ? "landato_1.0.0.sqlite" : DB_NAME_OLD;
			oldVersionName				= oldVersionName.replace("landato_", "");
			oldVersionName				= oldVersionName.replace(".sqlite", "");
			Version userVersion			= new Version(oldVersionName);
			Version appVersion 			= new Version(newVersionName);
			
			Version currentVersion 		= userVersion.incrementMinor();
			
			// A name is queued only if a public static method taking a File exists; here the
			// single candidate is the 1.0-to-1.1 patch.
			if(checkMethodsExists("patchDatas_V1_0_to_V1_1")){
				methodsArray.add("patchDatas_V1_0_to_V1_1");
				currentVersion = currentVersion.incrementMinor();
			}
			
		}
		
		if(methodsArray != null && methodsArray.size() > 0){
			ApplyPatchTask task = new ApplyPatchTask();
			task.startTask();
		}
	}
	
	/**
	 * Returns a name only when at least two matching files exist: the current one plus another.
	 * The match is a case-insensitive "landato" prefix and ".sqlite" suffix. With several old
	 * files, listFiles order decides which one is returned.
	 */
	public static String findOldDatabase(final Context ctx, File current){
		
		FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.toLowerCase().startsWith("landato") && name.toLowerCase().endsWith(".sqlite");
            }
        };
        
        // listFiles returns null when the folder cannot be read. More than one match is needed
        // because the current file matches the filter too.
        File[] databaseList = new File(DB_PATH).listFiles(filter);
        
        if(databaseList != null && databaseList.length > 1){
        	for(File db : databaseList){
        		if(! db.getName().contains(current.getName())){
        			return db.getName();
        		}
        	}
        }
        
        return null;
	}
	
	/**
	 * Runs the queue head on a pool thread. onPostExecute, back on the main thread, removes it and
	 * starts a new task for the next name, so patches run strictly one after another.
	 */
	public static class ApplyPatchTask extends MTAsyncTask
	{
		String methodName;
		
		public ApplyPatchTask(){
			methodName = "";
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			if(methodsArray != null && methodsArray.size() > 0){
				
				// Reads without removing; removal waits for onPostExecute, which needs the name.
				methodName = methodsArray.get(0);
				
				Method myPatchMethod;
				try {
					// getMethod finds only public methods with exactly one File parameter.
					myPatchMethod = QueriesLibrary.class.getMethod(methodName, new Class[]{File.class});
					if(myPatchMethod != null){
						// The null target works because the patch methods are static; the old file
						// is located as DB_PATH plus DB_NAME_OLD.
						myPatchMethod.invoke(null, new File(DB_PATH+DB_NAME_OLD));
					}
				} catch (NoSuchMethodException e) {
					// Each failure is only printed. methodName is already set, so onPostExecute
					// still removes it and the chain moves on.
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			
				
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			// methodName stays empty when the queue was empty at the start, and then nothing is
			// removed or restarted.
			if(methodName != null && methodName.length() > 0){
				methodsArray.remove(methodName);
				if(methodsArray != null && methodsArray.size() > 0){
					ApplyPatchTask task = new ApplyPatchTask();
					task.startTask();
				}
			}
		}  
	}
	
	/**
	 * Unlike the later wrappers, it does not check patchAlreadyDone.
	 */
	public static void patchDatas_V1_0_to_V1_1(File oldDB){
		
		patchDatas(oldDB);
	}
	
	public static void patchDatas_V1_1_to_V1_2(File oldDB){
		
		// Patch already made !
		if(! patchAlreadyDone){
			patchDatas(oldDB);
		}
	}
	
	public static void patchDatas_V1_2_to_V1_3(File oldDB){
			
		// Patch already made !
		if(! patchAlreadyDone){
			patchDatas(oldDB);
		}
	}

	public static void patchDatas_V1_3_to_V1_4(File oldDB){

		// Patch already made !
		if(! patchAlreadyDone){
			patchDatas(oldDB);
		}
	}
	
	public static void patchDatas_V1_4_to_V1_5(File oldDB){

		// Patch already made !
		if(! patchAlreadyDone){
			patchDatas(oldDB);
		}
	}

	public static void patchDatas_V1_5_to_V1_6(File oldDB) {

		// Patch already made !
		if (!patchAlreadyDone) {
			patchDatas(oldDB);
		}
	}

	/**
	 * Runs every DAO patch in a fixed order with the static context, then deletes the old file and
	 * sets the flag. The DAO calls receive only the context; oldDB is used just for the delete. If
	 * a DAO patch throws, the exception leaves before the delete, so the old file stays and the
	 * flag stays false.
	 */
	public static void patchDatas(File oldDB){
		
		MTUnitDAO.patchUnits(context);
		
		MTAlarmDAO.patchAlarms(context);
		
		MTDashboardDAO.patchDatashboardPositions(context);
		
		MTProductDAO.patchDevices(context);
		
		MTCommentDAO.patchComments(context);
		
		MTTargetDAO.patchTargets(context);
		
		MTCoachingDAO.patchCoachings(context);
		
		MTUserDAO.patchUsers(context);
		
		MTTrophyConfigurationDAO.patchTrophiesConfigurations(context);
		
		MTCookingDAO.patchCookingsProducts(context);
		
		MTCookingDAO.patchCookingRecipes(context);
		
		MTPedometerDAO.patchPedometers(context);
		
		MTSleepDAO.patchSleeps(context);

		MTTensionDAO.patchTension(context);

		MTWeightDAO.patchWeights(context);
		
		MTWorkoutDAO.patchWorkouts(context);

		MTA5SleepDao.patchA5Sleeps(context);

		MTFamilyDao.patchFamilys(context);

		MTTemperatureDao.patchTemperatures(context);

		if(oldDB != null && oldDB.exists()){
		   oldDB.delete();
		}
		
		patchAlreadyDone = true;
	}

	/**
	 * copy the database to the application database path to be used as normal SQLiteDatabase
	 * @param context the application context
	 */
	private static void creerBase(Context context) {
	    InputStream myInput = null;
	    OutputStream myOutput = null;
	    File dbFile = null;
	    try {
	        myInput = context.getAssets().open(DB_ASSET_NAME);
	        File f = new File(DB_PATH);
		    f.mkdir();
	        dbFile = new File(DB_PATH + DB_NAME);
	            dbFile.createNewFile();
	        myOutput = new FileOutputStream(dbFile);
	        byte[] buffer = new byte[1024];
	        int length;
	        while ((length = myInput.read(buffer)) > 0) {
	            myOutput.write(buffer, 0, length);
	        }
	        
	        myOutput.flush();
	        myOutput.close();
	        // Nulling each stream after closing it keeps the catch block from closing it a second
	        // time.
	        myOutput = null;
	        myInput.close();
	        myInput = null;
	        
	    } catch (IOException e) {
	    	// Closes whatever is still open and deletes the partial file so the next open() copies
	    	// again. It then throws an unchecked Error that propagates out of open().
	    	closeQuietly(myOutput);
	    	closeQuietly(myInput);
	    	if (dbFile != null) {
	    		dbFile.delete();
	    	}
	    	Log.e("WellnessCoach", "exception", e);
	        throw new Error("error while copying database : " + e.getLocalizedMessage());
	    }
	    
	}
	
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * With convert true, "dd-MMM-yyyy HH:mm:ss" becomes "yyyy-MM-dd HH:mm:ss"; with false, the
	 * reverse. A value without ":" first gets " 00:00:00" appended, so a date-only string parses
	 * at midnight.
	 */
	public static String getSQLFormattedDate(String formattedDate, boolean convert){ 
		String d;
		
		// Any "null" text is cut out, so a string built by concatenating a null part ends up empty
		// or partial.
		if(formattedDate.contains("null"))
			formattedDate = formattedDate.replace("null", "");
		if (!formattedDate.contains(":"))
			formattedDate = formattedDate + " 00:00:00";
		
        // Both formatters are built lazily once and shared by every call; the English locale keeps
        // month names the same whatever the device language.
        if(sqlInputDateFormatter == null)
        	sqlInputDateFormatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss",Locale.ENGLISH);
        if(sqlOutputDateFormatter == null)
        	sqlOutputDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
        
        try {

            // An empty input yields the current time in the target layout.
            if(formattedDate != null && formattedDate.length() > 0){

            	// "+" becomes a space and "/" a dash, so such separators match the patterns.
            	formattedDate = formattedDate.replace("+", " ");
                formattedDate = formattedDate.replace("/", "-");

                if(convert){
                    Date date = sqlInputDateFormatter.parse(formattedDate);
                    d = sqlOutputDateFormatter.format(date);
                }else{
                    Date date =  sqlOutputDateFormatter.parse(formattedDate);
                    d = sqlInputDateFormatter.format(date);
                }
            }else{
            	if(convert)
            		d = sqlOutputDateFormatter.format(new Date());
            	else
            		d = sqlInputDateFormatter.format(new Date());
            }
        }
        catch (ParseException e) {

        	// A parse failure also falls back to the current time in the target layout, after
        	// logging.
        	if(convert)
        		d = sqlOutputDateFormatter.format(new Date());
        	else
        		d = sqlInputDateFormatter.format(new Date());
        	
			Log.e("WellnessCoach", "exception", e);
        }
        return d;
	}
	
	/**
	 * True when a public method with that name and a single File parameter exists; lookup failures
	 * are logged and give false.
	 */
	private static boolean checkMethodsExists(String methodName){

        boolean success = false;
        
        Method myPatchMethod = null;
        
        try {
        	myPatchMethod = QueriesLibrary.class.getMethod(methodName, new Class[]{File.class});
		} catch (NoSuchMethodException e) {
			Log.e("WellnessCoach", "exception", e);
		} catch (IllegalArgumentException e) {
			Log.e("WellnessCoach", "exception", e);
		}
		
    	if(myPatchMethod != null)
    		success = true;
        
        return success;
	}

	/**
	 * Both callbacks are empty; the schema comes from the copied asset rather than from SQL run
	 * here.
	 */
	@Override
	public void onCreate(SQLiteDatabase arg0) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int oldVersion, int newVersion) {
	}

}
