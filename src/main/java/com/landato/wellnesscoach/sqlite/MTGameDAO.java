/*
 * Loads the quiz questions for one content id, each with its responses, in the user's language.
 * One LEFT JOIN query returns a row for each question/response pair, ordered by question id, and
 * the loop folds consecutive rows with the same question id into one MTQuestion. Before touching
 * the database the method polls the shared MTUtils flag every 100 ms, runs the query once while
 * holding it, and clears it in the finally block so other DAOs can proceed. It returns null when
 * no row matches or the query fails before the first row.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.landato.wellnesscoach.entity.MTQuestion;
import com.landato.wellnesscoach.entity.MTQuestion.MTQuestionType;
import com.landato.wellnesscoach.entity.MTResponse;
import com.landato.wellnesscoach.entity.MTResponse.MTResponseValue;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class MTGameDAO {

	public static ArrayList<MTQuestion> questionsForContentId(Context context, int contentId) {
		String languageCode = MTUserDAO.getLanguageCode(context);
		ArrayList<MTQuestion> tmpQuestions = null;
		QueriesLibrary queriesLibrary = null;
		Cursor cursor = null;
		
		// Spin until no other query holds the shared database lock
		wait: while (true) {
			boolean acquired = MTUtils.takeBaseLock();
			if (acquired) {
				try {
					queriesLibrary = new QueriesLibrary(context);
					
					SQLiteDatabase db = queriesLibrary.getReadableDatabase();
					// The language code picks the localized columns, e.g. code "fr" reads
					// question_fr, response_fr and comment_fr. COALESCE turns nulls into '' or 0,
					// so the getters below read those values instead of null.
					String req = "SELECT " +
									"COALESCE(id_question, 0), " +
									"COALESCE(question_"+languageCode+", ''), " +
									"COALESCE(response_"+languageCode+", ''), " +
									"COALESCE(comment_"+languageCode+", ''), " +
									"COALESCE(type, 0), " +
									"COALESCE(value, 0) " +
								"FROM game_questions " +
								"LEFT JOIN game_responses " +
								"ON (id_question = question_id " +
								"AND game_questions.content_id = game_responses.content_id ) " +
								"WHERE game_questions.content_id = ? " +
								"ORDER BY id_question ASC, id_response ASC ";
					
					cursor = db.rawQuery(req, new String[] {String.valueOf(contentId)});
					
					// The list is only created once a row exists, so an empty result returns null
					// rather than an empty list.
					if (cursor.moveToFirst()) {
						tmpQuestions = new ArrayList<MTQuestion>();
						// -1 means no question has been started yet, so the first row opens a
						// question unless its id is itself -1.
						int lastQuestionId = -1;
						do {
							int questionId = cursor.getInt(0);
							// The ORDER BY keeps each question's rows together, so a change of id
							// starts a new question. E.g. rows (7,a), (7,b), (9,c) give two
							// questions, with two responses and one response.
							if (questionId != lastQuestionId) {
								MTQuestion question = new MTQuestion();
								question.setContent(cursor.getString(1));
								int typeId = cursor.getInt(4);
								// Codes 0, 1 and 2 map to Simple, TrueFalse and ABC. Any other
								// code leaves the new question's type unset.
								switch(typeId) {
									case 0:
										question.setType(MTQuestionType.MTQuestionTypeSimple);
										break;
		
									case 1:
										question.setType(MTQuestionType.MTQuestionTypeTrueFalse);
										break;
		
									case 2:
										question.setType(MTQuestionType.MTQuestionTypeABC);
										break;
		
									default:
										break;
								}
								tmpQuestions.add(question);
								lastQuestionId = questionId;
							}
							
							// Every row adds one response to the most recently created question,
							// including the row that created it. Because of the LEFT JOIN, a
							// question with no responses still gets one response with empty
							// content and value 0, which is Simple.
							MTQuestion question = tmpQuestions.get(tmpQuestions.size()-1);
							MTResponse response = new MTResponse();
							response.setContent(cursor.getString(2));
							response.setComment(cursor.getString(3));
							int responseValue = cursor.getInt(5);
							// Codes 0, 1 and 2 map to Simple, Wrong and Correct. Other codes leave
							// the response value unset.
							switch (responseValue) {
								case 0:
									response.setValue(MTResponseValue.MTResponseValueSimple);
									break;
	
								case 1:
									response.setValue(MTResponseValue.MTResponseValueWrong);
									break;
	
								case 2:
									response.setValue(MTResponseValue.MTResponseValueCorrect);
									break;
	
								default:
									break;
							}
	
							question.getResponses().add(response);
						} while (cursor.moveToNext());
					}
					
					if (cursor != null) {
						cursor.close();
					}
				} catch (SQLException exception) {
					// The error is only logged. A failure partway through the loop returns the
					// questions built so far.
					Log.v("MTGameDAO", "error while getting questions : " + exception);
				} finally {
					if (queriesLibrary != null) {
						try {
							queriesLibrary.close();
						} catch (Exception exception) {
							Log.e("WellnessCoach", "exception", exception);
						}
					}
					// The flag is cleared under the MTUtils class monitor, after the helper is
					// closed, so the next holder never overlaps this connection.
					synchronized (MTUtils.class) {
						MTUtils.baseIsLocked = false;
					}
				}
			} else {
				// The flag was not free: sleep and retry. An interruption is logged and the loop
				// keeps polling, so the method only returns after it has held the flag.
				try {
					Thread.sleep(100);
				} catch (InterruptedException interruptedException) {
					Log.e("WellnessCoach", "exception", interruptedException);
				}
				continue wait;
			}
			
			// This is reached only after one locked attempt, so the query runs at most once per
			// call.
			break wait;
		}
		
		return tmpQuestions;
	}
}
