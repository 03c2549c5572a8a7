/*
 * Loads premium content entries, each a title and body in the user's language, from
 * premium_content in id_content order. It follows the same wait-then-query pattern as the other
 * DAOs: poll the shared MTUtils flag every 100 ms, run the query once while holding it, then close
 * the helper and clear the flag in finally. It returns null when the table has no rows or the
 * query fails before the first row.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.landato.wellnesscoach.entity.MTPremiumQuestion;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTPremiumDAO {

	public static ArrayList<MTPremiumQuestion> getPremiumContents(Context context) {
		String languageCode = MTUserDAO.getLanguageCode(context);
		ArrayList<MTPremiumQuestion> tmpQuestions = null;
		QueriesLibrary queriesLibrary = null;
		Cursor cursor = null;
		
		// Spin until no other query holds the shared database lock
		wait: while (true) {
			if (MTUtils.takeBaseLock()) {
				try {
					queriesLibrary = new QueriesLibrary(context);
					
					SQLiteDatabase db = queriesLibrary.getReadableDatabase();
					String req = "SELECT " +
									"COALESCE(title_"+languageCode+", ''), " +
									"COALESCE(content_"+languageCode+", '') " +
								"FROM premium_content " +
								"ORDER BY id_content ";
					
					cursor = db.rawQuery(req, null);
					
					// The list exists only if a first row was read. Otherwise the method returns
					// null.
					if (cursor.moveToFirst()) {
						tmpQuestions = new ArrayList<MTPremiumQuestion>();
						do {
							MTPremiumQuestion question = new MTPremiumQuestion();
							question.setTitle(cursor.getString(0));
							question.setContent(cursor.getString(1));
							
							tmpQuestions.add(question);
						} while (cursor.moveToNext());
					}
					
					if (cursor != null) {
						cursor.close();
					}
				} catch (SQLException exception) {
					// The error is only logged. A failure during the loop returns the entries
					// already added.
					Log.v("MTPremiumDAO", "error while getting contents : " + exception);
				} finally {
					if (queriesLibrary != null) {
						try {
							queriesLibrary.close();
						} catch (Exception exception) {
							Log.e("WellnessCoach", "exception", exception);
						}
					}
					// The flag is released after the helper is closed, so waiting callers can take
					// it.
					MTUtils.baseIsLocked = false;
				}
			} else {
				// The flag was busy: wait 100 ms and retry. An interruption is logged and the loop
				// continues.
				try {
					Thread.sleep(100);
				} catch (InterruptedException interruptedException) {
					Log.e("WellnessCoach", "exception", interruptedException);
				}
				continue wait;
			}
			
			break wait;
		}
		
		return tmpQuestions;
	}
}
