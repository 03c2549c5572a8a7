/*
 * Stores and reads coaching data in the local SQLite database: the coaching category chosen by
 * each profile (table profil_coaching), the articles in the content table, and the coaching
 * quizzes. Every method waits for the shared MTUtils flag by polling takeBaseLock every 100 ms,
 * opens its own QueriesLibrary, and in finally closes it and sets MTUtils.baseIsLocked back to
 * false. Articles are unlocked by whole weeks counted from a timestamp kept in shared preferences
 * under "coaching_inscription_" plus the user id, which setCoachingcategoryIdForUser writes. SQL
 * errors are only logged, so callers get 0 or null instead of an exception. patchCoachings copies
 * profile rows from the old database file into the current one through addCoachings.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTArticle;
import com.landato.wellnesscoach.entity.MTQuizz;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * All members are static and the class keeps no fields; the state its methods share is the MTUtils
 * lock flag and the registration timestamp in shared preferences.
 */
public class MTCoachingDAO {

	/**
	 * Returns the coaching category stored for the user's profile id, or 0 when the user is null,
	 * no row exists or the query fails.
	 */
	public static int getCoachingCategoryIdForUser(Context pContext, MTUser pUser){
		int ret = 0;
		if(pUser == null)
		{
			return ret;
		}

		boolean ok = true;
		// Retries every 100 ms until takeBaseLock succeeds; an interrupt is only logged and the
		// loop goes on, so the method continues only once the flag is held.
		while(ok){
			if(!MTUtils.takeBaseLock())
			{ 
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					Log.e("WellnessCoach", "exception", e1);
				}
			}
			else ok = false;
		}
		// The flag is taken by the wait loop above, before the database is opened. Any early return
		// must come before that loop, otherwise the flag stays set.

		QueriesLibrary lQueriesLibrary = null;
		try
		{
			lQueriesLibrary= new QueriesLibrary(pContext);
			SQLiteDatabase lSQLiteDatabase = lQueriesLibrary.getReadableDatabase();
			// The read runs inside an explicit transaction; COMMIT is reached only when no
			// SQLException was thrown before it.
			lSQLiteDatabase.execSQL("BEGIN;");

			String lQuery = "";
			lQuery+="SELECT ";
			lQuery+="id_coaching ";
			lQuery+="FROM profil_coaching ";
			lQuery+="WHERE id_profil = ? ";

			Cursor lCursor = lSQLiteDatabase.rawQuery(lQuery, new String[]{pUser.getIdUser()});
			// Each row overwrites ret, so when a profile has several rows the last one returned
			// wins; with no rows ret stays 0.
			if(lCursor.moveToFirst()){
				do
				{
					ret = lCursor.getInt(0);
				}while(lCursor.moveToNext());
			}
			if (null != lCursor)
			{
				lCursor.close();
			}

			lSQLiteDatabase.execSQL("COMMIT");
		}
		catch(SQLException lSQLiteException)
		{
			Log.v("MTCoachingDAO", "error while getting coaching category for user : "+lSQLiteException);
		}
		finally
		{
			try 
			{
				if (null!=lQueriesLibrary) lQueriesLibrary.close();
			} catch (Exception lE) 
			{
				Log.e("WellnessCoach", "exception", lE);
			}

			// Cleared in finally so that a failed query still lets the other DAO calls waiting in
			// their loops proceed.
			MTUtils.baseIsLocked = false;
		}
		return ret;
	}

	/**
	 * Saves the user's category and, on the first call for that user, the registration time that
	 * the weekly unlocking counts from.
	 */
	public static void setCoachingcategoryIdForUser(Context pContext, int pCategoryId, MTUser pUser){

		// A stored value of 0 means no timestamp yet, so choosing a category again later does not
		// restart the week count.
		if(MTUtils.getSharedPreferenceValueLong(pContext, "coaching_inscription_"+pUser.getIdUser()) == 0){
			long lCurrentDate = System.currentTimeMillis();
			MTUtils.setSharedPreferenceValue(pContext, "coaching_inscription_"+pUser.getIdUser(), lCurrentDate);
		}

		boolean ok = true;
		while(ok){
			// SystemClock.sleep does not throw on interrupt, so unlike the other wait loops there
			// is no catch here.
			if(!MTUtils.takeBaseLock())
			{ 
				SystemClock.sleep(100);
			}
			else ok = false;
		}

		QueriesLibrary lQueriesLibrary = null;
		try
		{
			lQueriesLibrary= new QueriesLibrary(pContext);
			SQLiteDatabase lSQLiteDatabase = lQueriesLibrary.getReadableDatabase();
			lSQLiteDatabase.execSQL("BEGIN;");

			String lQuery = "";
			// OR REPLACE makes the insert overwrite a row that conflicts with a key of the table
			// instead of failing.
			lQuery+="INSERT OR REPLACE INTO profil_coaching (";
			lQuery+="id_profil, ";
			lQuery+="id_coaching ";
			lQuery+=") VALUES (?, ?)";

			// The category id is bound as text, like every parameter passed to execSQL and
			// rawQuery here.
			lSQLiteDatabase.execSQL(lQuery, new String[]{pUser.getIdUser(), String.valueOf(pCategoryId)});

			lSQLiteDatabase.execSQL("COMMIT");
		}
		catch(SQLException lSQLiteException)
		{
			Log.v("MTCoachingDAO", "error while setting coaching category for user : "+lSQLiteException);
		}
		finally
		{
			try 
			{
				if (null!=lQueriesLibrary) lQueriesLibrary.close();
			} catch (Exception lE) 
			{
				Log.e("WellnessCoach", "exception", lE);
			}

			MTUtils.baseIsLocked = false;
		}	
	}

	/**
	 * Lists the articles of one category that are meant for everyone or for the user's gender,
	 * ordered by id. Returns null, not an empty list, when the user is null, no row matches or the
	 * query fails.
	 */
	public static ArrayList<MTArticle> getArticleForCategory(Context pContext, MTUser pUser, int idCategory){

		ArrayList<MTArticle> lArticleList = null;
		String lLanguage = MTUserDAO.getLanguageCode(pContext);

		if(pUser == null)
		{
			return lArticleList;
		}

		boolean ok = true;
		while(ok){
			if(!MTUtils.takeBaseLock())
			{ 
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					Log.e("WellnessCoach", "exception", e1);
				}
			}
			else ok = false;
		}

		QueriesLibrary lQueriesLibrary = null;

		try
		{
			lQueriesLibrary= new QueriesLibrary(pContext);
			SQLiteDatabase lSQLiteDatabase = lQueriesLibrary.getReadableDatabase();

			String lQuery = "";
			lQuery+="SELECT ";
			lQuery+="id_content, ";
			lQuery+="category, ";
			// The language code is spliced into the column names, since column names cannot be
			// bound as parameters; COALESCE turns a missing translation into an empty string.
			lQuery+="COALESCE(content_type_"+lLanguage+", ''), ";
			lQuery+="COALESCE(title_"+lLanguage+", ''), ";
			lQuery+="COALESCE(content_"+lLanguage+", ''), ";
			lQuery+="COALESCE(target, '') ";
			lQuery+="FROM content ";
			lQuery+="WHERE category = ? ";
			// The same nine content ids are excluded in every article list query of this class;
			// only getArticleWithId can return them.
			lQuery+="AND id_content != 9 AND id_content != 13 AND id_content != 24 AND id_content != 33 AND id_content != 43 AND id_content != 45 AND id_content != 62 AND id_content != 72 AND id_content != 84 ";
			// Rows targeted 'O' are kept for any user, plus rows whose target equals the user's
			// gender in upper case.
			lQuery+="AND (target = 'O' ";
			lQuery+="OR target = ?) ";
			lQuery+="ORDER BY id_content";

			// getGender() must not be null here, since toUpperCase is called on it directly.
			Cursor lCursor = lSQLiteDatabase.rawQuery(lQuery, new String[]{String.valueOf(idCategory), pUser.getGender().toUpperCase()});

			if(lCursor.moveToFirst()){
				lArticleList = new ArrayList<MTArticle>();
				do
				{
					MTArticle lArticle = new MTArticle();
					lArticle.setId(lCursor.getInt(0));
					lArticle.setCategoryId(lCursor.getInt(1));
					lArticle.setContentType(lCursor.getString(2));
					lArticle.setTitle(lCursor.getString(3));
					lArticle.setContent(lCursor.getString(4));
					lArticle.setTarget(lCursor.getString(5));

					lArticleList.add(lArticle);
				}while(lCursor.moveToNext());
			}

			if (null != lCursor)
			{
				lCursor.close();
			}
		}
		catch(SQLException lSQLiteException)
		{
			Log.v("MTCaochingDAO", "error while getting articles category : "+lSQLiteException);
		}
		finally
		{
			try 
			{
				if (null!=lQueriesLibrary) lQueriesLibrary.close();
			} catch (Exception lE) 
			{
				Log.e("WellnessCoach", "exception", lE);
			}

			MTUtils.baseIsLocked = false;
		}
		return lArticleList;
	}

	/**
	 * Builds the article list for the main screen: the articles unlocked so far in the given
	 * category, only while the user is within two weeks of registration, followed by all articles
	 * of category 0. Returns null when the user is null or a query fails, otherwise a list that
	 * may be empty.
	 */
	public static ArrayList<MTArticle> getArticleForUserAndCategory(MainActivity pContext, MTUser pUser, int idCategory)
	{
		String lLanguage = MTUserDAO.getLanguageCode(pContext);
		ArrayList<MTArticle> lArticleList = null;

		if(pUser == null)
		{
			return lArticleList;
		}

		boolean ok = true;
		while(ok){
			if(!MTUtils.takeBaseLock())
			{ 
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					Log.e("WellnessCoach", "exception", e1);
				}
			}
			else ok = false;
		}

		QueriesLibrary lQueriesLibrary = null;
		try
		{
			lQueriesLibrary= new QueriesLibrary(pContext);
			SQLiteDatabase lSQLiteDatabase = lQueriesLibrary.getReadableDatabase();

			String lField = "";
			lField+="id_content, ";
			lField+="category, ";
			lField+="COALESCE(content_type_"+lLanguage+", ''), ";
			lField+="COALESCE(title_"+lLanguage+", ''), ";
			lField+="COALESCE(content_"+lLanguage+", ''), ";
			lField+="COALESCE(target, '') ";

			String lQueryBottomNavArticles = "";
			lQueryBottomNavArticles+="SELECT ";
			lQueryBottomNavArticles+=lField;
			lQueryBottomNavArticles+="FROM content ";
			lQueryBottomNavArticles+="WHERE category = ? ";
			lQueryBottomNavArticles+="AND id_content != 9 AND id_content != 13 AND id_content != 24 AND id_content != 33 AND id_content != 43 AND id_content != 45 AND id_content != 62 AND id_content != 72 AND id_content != 84 ";
			lQueryBottomNavArticles+="AND (target = 'O' ";
			lQueryBottomNavArticles+="OR target = ?) ";
			lQueryBottomNavArticles+="ORDER BY id_content";

			// The first query always binds category "0" and has no LIMIT, so every matching
			// category-0 article is loaded.
			Cursor lCursorNav = lSQLiteDatabase.rawQuery(lQueryBottomNavArticles, new String[]{"0", pUser.getGender().toUpperCase()});
			ArrayList<MTArticle> lArticleListNav = null;

			if(lCursorNav.moveToFirst()){
				lArticleListNav = new ArrayList<MTArticle>();
				do
				{
					MTArticle lArticle = new MTArticle();
					lArticle.setId(lCursorNav.getInt(0));
					lArticle.setCategoryId(lCursorNav.getInt(1));
					lArticle.setContentType(lCursorNav.getString(2));
					lArticle.setTitle(lCursorNav.getString(3));
					lArticle.setContent(lCursorNav.getString(4));
					lArticle.setTarget(lCursorNav.getString(5));

					lArticleListNav.add(lArticle);
				}while(lCursorNav.moveToNext());
			}

			if (null != lCursorNav)
			{
				lCursorNav.close();
			}

			String lQuery = "";
			lQuery+="SELECT ";
			lQuery+=lField;
			lQuery+="FROM content ";
			lQuery+="WHERE category = ? ";
			lQuery+="AND id_content != 9 AND id_content != 13 AND id_content != 24 AND id_content != 33 AND id_content != 43 AND id_content != 45 AND id_content != 62 AND id_content != 72 AND id_content != 84 ";
			lQuery+="AND (target = ? ";
			lQuery+="OR target = 'O') ";
			lQuery+="ORDER BY id_content ";


			// When no timestamp was ever stored this reads 0, so diff becomes the whole time since
			// the epoch.
			long lStartCoachingDate = MTUtils.getSharedPreferenceValueLong(pContext, "coaching_inscription_"+pUser.getIdUser());
			Date lDate = new Date(lStartCoachingDate);
			Date lCurrentDate = new Date();
			long diff = lCurrentDate.getTime() - lDate.getTime();
			// two articles unlocked per elapsed week (604800000 ms)
			int lCount = ((int) (diff / 604800000L))*2;
			// The LIMIT is bound as a parameter; in the first week lCount is 0, so LIMIT 0 returns
			// no rows.
			lQuery+="LIMIT ?";

			Cursor lCursor = lSQLiteDatabase.rawQuery(lQuery, new String[]{String.valueOf(idCategory), pUser.getGender().toUpperCase(), String.valueOf(lCount)});
			ArrayList<MTArticle> lArticleListWeeks = null;

			if(lCursor.moveToFirst()){
				lArticleListWeeks = new ArrayList<MTArticle>();
				do
				{
					MTArticle lArticle = new MTArticle();
					lArticle.setId(lCursor.getInt(0));
					lArticle.setCategoryId(lCursor.getInt(1));
					lArticle.setContentType(lCursor.getString(2));
					lArticle.setTitle(lCursor.getString(3));
					lArticle.setContent(lCursor.getString(4));
					lArticle.setTarget(lCursor.getString(5));

					lArticleListWeeks.add(lArticle);
				}while(lCursor.moveToNext());
			}

			if (null != lCursor)
			{
				lCursor.close();
			}

			// Created only after both queries succeed, so a null result here means an early return
			// or a SQLException.
			lArticleList = new ArrayList<MTArticle>();
			
			// Example: registered 10 days ago, diff is 864000000 ms, 864000000 / 604800000 = 1
			// week, so lCount is 2; diff is under 1209600000 ms, so those two articles are added.
			// At 20 days lCount is 4 but diff is past two weeks, so only the category-0 list is
			// returned.
			if(diff < (2*604800000L) && lArticleListWeeks != null && lArticleListWeeks.size() > 0){
				// The weekly articles are sorted with the MTArticleOrderDESC comparator before
				// they are put ahead of the category-0 articles.
				Collections.sort(lArticleListWeeks, new MTArticle().new MTArticleOrderDESC());
				lArticleList.addAll(lArticleListWeeks);
			}
			if(lArticleListNav != null){
				lArticleList.addAll(lArticleListNav);
			}

		}
		catch(SQLException lSQLiteException)
		{
			Log.v("MTCaochingDAO", "error while getting articles for user and category : "+lSQLiteException);
		}
		finally
		{
			try 
			{
				if (null!=lQueriesLibrary) lQueriesLibrary.close();
			} catch (Exception lE) 
			{
				Log.e("WellnessCoach", "exception", lE);
			}

			MTUtils.baseIsLocked = false;
		}
		return lArticleList;
	}

	/**
	 * Returns the quizzes whose gender equals the user's gender in upper case, in an order that
	 * SQLite shuffles on each call through RANDOM(). Returns null when the user is null, nothing
	 * matches or the query fails.
	 */
	public static ArrayList<MTQuizz> getQuizzForUser(Context pContext, MTUser pUser)
	{
		String lLanguage = MTUserDAO.getLanguageCode(pContext);
		ArrayList<MTQuizz> lQuizzList = null;

		if(pUser == null)
		{
			return lQuizzList;
		}

		boolean ok = true;
		while(ok){
			if(!MTUtils.takeBaseLock())
			{ 
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					Log.e("WellnessCoach", "exception", e1);
				}
			}
			else ok = false;
		}

		QueriesLibrary lQueriesLibrary = null;
		try
		{
			lQueriesLibrary= new QueriesLibrary(pContext);
			SQLiteDatabase lSQLiteDatabase = lQueriesLibrary.getReadableDatabase();

			String lQuery = "";
			lQuery+="SELECT ";
			lQuery+="id_coaching_quizz, ";
			lQuery+="category_id, ";
			lQuery+="COALESCE(gender, ''), ";
			lQuery+="COALESCE(name_"+lLanguage+", '') ";
			lQuery+="FROM coaching_quizz ";
			lQuery+="WHERE gender = ? ";
			lQuery+="ORDER BY RANDOM()";

			Cursor lCursor = lSQLiteDatabase.rawQuery(lQuery, new String[]{pUser.getGender().toUpperCase()});

			if(lCursor.moveToFirst()){
				lQuizzList = new ArrayList<MTQuizz>();
				do
				{
					MTQuizz lQuizz = new MTQuizz();
					lQuizz.setIdQuizz(lCursor.getInt(0));
					lQuizz.setCategory(lCursor.getInt(1));
					lQuizz.setGender(lCursor.getString(2));
					lQuizz.setName(lCursor.getString(3));

					lQuizzList.add(lQuizz);
				}while(lCursor.moveToNext());
			}

			if (null != lCursor)
			{
				lCursor.close();
			}
		}
		catch(SQLException lSQLiteException)
		{
			Log.v("MTCaochingDAO", "error while getting quizz for user : "+lSQLiteException);
		}
		finally
		{
			try 
			{
				if (null!=lQueriesLibrary) lQueriesLibrary.close();
			} catch (Exception lE) 
			{
				Log.e("WellnessCoach", "exception", lE);
			}

			MTUtils.baseIsLocked = false;
		}
		return lQuizzList;
	}

	/**
	 * Returns the two articles unlocked in the current week of coaching, at most two rows picked
	 * by offset from the same filtered and id-ordered list that getArticleForUserAndCategory uses.
	 * Returns null when the user is null, no row lies at the offset or the query fails.
	 */
	public static ArrayList<MTArticle> getCurrentUnblockedArticles(MainActivity pContext, MTUser pUser, int pCategoryId){

		String lLanguage = MTUserDAO.getLanguageCode(pContext);
		ArrayList<MTArticle> lCurrentUnblockedArticles = null;
		if(pUser == null)
		{
			return lCurrentUnblockedArticles;
		}

		boolean ok = true;
		while(ok){
			if(!MTUtils.takeBaseLock())
			{ 
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					Log.e("WellnessCoach", "exception", e1);
				}
			}
			else ok = false;
		}

		QueriesLibrary lQueriesLibrary = null;
		try
		{
			lQueriesLibrary= new QueriesLibrary(pContext);
			SQLiteDatabase lSQLiteDatabase = lQueriesLibrary.getReadableDatabase();


			String lQuery = "";
			lQuery+="SELECT ";
			lQuery+="id_content, ";
			lQuery+="category, ";
			lQuery+="COALESCE(content_type_"+lLanguage+", ''), ";
			lQuery+="COALESCE(title_"+lLanguage+", ''), ";
			lQuery+="COALESCE(content_"+lLanguage+", ''), ";
			lQuery+="COALESCE(target, '') ";
			lQuery+="FROM content ";
			lQuery+="WHERE category = ? ";
			lQuery+="AND id_content != 9 AND id_content != 13 AND id_content != 24 AND id_content != 33 AND id_content != 43 AND id_content != 45 AND id_content != 62 AND id_content != 72 AND id_content != 84 ";
			lQuery+="AND (target = ? ";
			lQuery+="OR target = 'O') ";
			lQuery+="ORDER BY id_content ";
			// SQLite reads "LIMIT a, b" as offset a and count b, bound below to lCount and 2.
			lQuery+="LIMIT ?, ?";

			long lStartCoachingDate = MTUtils.getSharedPreferenceValueLong(pContext, "coaching_inscription_"+pUser.getIdUser());
			Date lDate = new Date(lStartCoachingDate);
			Date lCurrentDate = new Date();
			long diff = lCurrentDate.getTime() - lDate.getTime();
			// offset of the two articles unlocked during the current week
			int lCount = ((int) (diff / 604800000L))*2;
			// Example: three whole weeks since registration gives 3 * 2 = 6 unlocked articles;
			// subtracting 2 gives offset 4, so rows 5 and 6 of the ordered list are returned.
			lCount = lCount - 2;
			Cursor lCursor = lSQLiteDatabase.rawQuery(lQuery, new String[]{String.valueOf(pCategoryId), pUser.getGender().toUpperCase(), String.valueOf(lCount), String.valueOf(2)});
			if(lCursor.moveToFirst()){
				lCurrentUnblockedArticles = new ArrayList<MTArticle>();
				do
				{
					MTArticle lArticle = new MTArticle();
					lArticle.setId(lCursor.getInt(0));
					lArticle.setCategoryId(lCursor.getInt(1));
					lArticle.setContentType(lCursor.getString(2));
					lArticle.setTitle(lCursor.getString(3));
					lArticle.setContent(lCursor.getString(4));
					lArticle.setTarget(lCursor.getString(5));

					lCurrentUnblockedArticles.add(lArticle);
				}while(lCursor.moveToNext());
			}

			if (null != lCursor)
			{
				lCursor.close();
			}
		}
		catch(SQLException lSQLiteException)
		{
			Log.v("MTCoachingDAO", "error while getting article unblocked : "+lSQLiteException);
		}
		finally
		{
			try 
			{
				if (null!=lQueriesLibrary) lQueriesLibrary.close();
			} catch (Exception lE) 
			{
				Log.e("WellnessCoach", "exception", lE);
			}

			MTUtils.baseIsLocked = false;
		}

		return lCurrentUnblockedArticles;
	}

	/**
	 * Loads a single article by id in the current language, with none of the category, target or
	 * excluded-id filters of the list queries. No user is needed and no transaction is opened.
	 */
	public static MTArticle getArticleWithId(Context pContext, int pIdArticle){
		String lLanguage = MTUserDAO.getLanguageCode(pContext);
		MTArticle lArticle = null;
		boolean ok = true;
		while(ok){
			if(!MTUtils.takeBaseLock())
			{ 
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					Log.e("WellnessCoach", "exception", e1);
				}
			}
			else ok = false;
		}

		QueriesLibrary lQueriesLibrary = null;
		try
		{
			lQueriesLibrary= new QueriesLibrary(pContext);
			SQLiteDatabase lSQLiteDatabase = lQueriesLibrary.getReadableDatabase();

			String lQuery = "";
			lQuery+="SELECT ";
			lQuery+="id_content, ";
			lQuery+="category, ";
			lQuery+="COALESCE(content_type_"+lLanguage+", ''), ";
			lQuery+="COALESCE(title_"+lLanguage+", ''), ";
			lQuery+="COALESCE(content_"+lLanguage+", ''), ";
			lQuery+="COALESCE(target, '') ";
			lQuery+="FROM content ";
			lQuery+="WHERE id_content = ?";

			Cursor lCursor = lSQLiteDatabase.rawQuery(lQuery, new String[]{String.valueOf(pIdArticle)});
			// If no row has this id, the loop never runs and null is returned.
			if(lCursor.moveToFirst()){
				do
				{
					lArticle = new MTArticle();
					lArticle.setId(lCursor.getInt(0));
					lArticle.setCategoryId(lCursor.getInt(1));
					lArticle.setContentType(lCursor.getString(2));
					lArticle.setTitle(lCursor.getString(3));
					lArticle.setContent(lCursor.getString(4));
					lArticle.setTarget(lCursor.getString(5));
				}while(lCursor.moveToNext());
			}

			if (null != lCursor)
			{
				lCursor.close();
			}
		}
		catch(SQLException lSQLiteException)
		{
			Log.v("MTCoachingDAO", "error while getting article with id : "+lSQLiteException);
		}
		finally
		{
			try 
			{
				if (null!=lQueriesLibrary) lQueriesLibrary.close();
			} catch (Exception lE) 
			{
				Log.e("WellnessCoach", "exception", lE);
			}

			MTUtils.baseIsLocked = false;
		}
		return lArticle;
	}

	/**
	 * Inserts each map as a (profile, coaching) row into profil_coaching inside one transaction.
	 * The maps must hold the keys "profil" and "coaching", as patchCoachings builds them.
	 */
	public static void addCoachings(Context pContext, ArrayList<HashMap<String, Object>> pCoachings)
	{
		boolean ok = true;
		while(ok){
			if(!MTUtils.takeBaseLock())
			{ 
				SystemClock.sleep(100);
			}
			else ok = false;
		}

		QueriesLibrary lQueriesLibrary = null;
		try
		{
			lQueriesLibrary= new QueriesLibrary(pContext);
			SQLiteDatabase lSQLiteDatabase = lQueriesLibrary.getReadableDatabase();
			lSQLiteDatabase.execSQL("BEGIN;");

			String lQuery = "";
			lQuery+="INSERT INTO profil_coaching (";
			lQuery+="id_profil, ";
			lQuery+="id_coaching ";
			// Unlike setCoachingcategoryIdForUser this is a plain INSERT, so a row that breaks a
			// key of the table throws SQLException.
			lQuery+=") VALUES (?, ?)";

			for(HashMap<String, Object> lCoaching : pCoachings){
				// Each value is turned into text with String.valueOf, so the integer coaching id
				// is bound as a string.
				lSQLiteDatabase.execSQL(lQuery, new String[] {String.valueOf(lCoaching.get("profil")), String.valueOf(lCoaching.get("coaching"))});
			}

			// If any insert throws, the loop is left before this COMMIT and the error is only
			// logged.
			lSQLiteDatabase.execSQL("COMMIT");
		}
		catch(SQLException lSQLiteException)
		{
			Log.v("MTCoachingDAO", "error while adding coaching : "+lSQLiteException);
		}
		finally
		{
			try 
			{
				if (null!=lQueriesLibrary) lQueriesLibrary.close();
			} catch (Exception lE) 
			{
				Log.e("WellnessCoach", "exception", lE);
			}

			MTUtils.baseIsLocked = false;
		}
	}

	/**
	 * Copies all profile and coaching rows from the old database file into the current one. The
	 * rows are read while the flag is held, and written after it is released.
	 */
	public static void patchCoachings(Context pContext){
		ArrayList<HashMap<String, Object>> lCoachings = null;
		boolean ok = true;
		while(ok){
			if(!MTUtils.takeBaseLock())
			{ 
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					Log.e("WellnessCoach", "exception", e1);
				}
			}
			else ok = false;
		}

		QueriesLibrary lQueriesLibrary = null;
		try
		{
			// This QueriesLibrary is built on the old database name rather than the default one
			// used by the other methods.
			lQueriesLibrary= new QueriesLibrary(pContext, QueriesLibrary.DB_NAME_OLD);
			SQLiteDatabase lSQLiteDatabase = lQueriesLibrary.getReadableDatabase();
			lSQLiteDatabase.execSQL("BEGIN;");

			String lQuery = "";
			lQuery+="SELECT ";
			lQuery+="id_profil, ";
			lQuery+="id_coaching ";
			lQuery+="FROM profil_coaching ";

			Cursor lCursor = lSQLiteDatabase.rawQuery(lQuery, null);
			if(lCursor.moveToFirst()){
				lCoachings = new ArrayList<HashMap<String,Object>>();
				do
				{
					HashMap<String, Object> lCoaching = new HashMap<String, Object>();
					// The profile id is kept as a String and the coaching id as an Integer, under
					// the keys that addCoachings reads.
					lCoaching.put("profil", lCursor.getString(0));
					lCoaching.put("coaching", lCursor.getInt(1));

					lCoachings.add(lCoaching);
				}while(lCursor.moveToNext());
			}

			if (null != lCursor)
			{
				lCursor.close();
			}
			lSQLiteDatabase.execSQL("COMMIT");
		}
		catch(SQLException lSQLiteException)
		{
			Log.v("MTCoachingDAO", "error while getting coachings : "+lSQLiteException);
		}
		finally
		{
			try 
			{
				if (null!=lQueriesLibrary) lQueriesLibrary.close();
			} catch (Exception lE) 
			{
				Log.e("WellnessCoach", "exception", lE);
			}

			MTUtils.baseIsLocked = false;
		}

		// addCoachings runs its own wait loop on the same flag, so it is called only here, after
		// the finally block has cleared the flag, and only when at least one row was read.
		if(lCoachings != null && lCoachings.size() > 0){
			addCoachings(pContext, lCoachings);
		}
	}
}
