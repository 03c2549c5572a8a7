/*
 * Reads and writes sleep records in the app's SQLite database through QueriesLibrary, using only
 * static methods. Each method that touches the database first polls MTUtils.takeBaseLock every 100
 * ms. It then opens its own QueriesLibrary and runs its SQL. In finally it closes the helper and
 * clears the shared MTUtils.baseIsLocked flag, so database work is serialized through that one
 * flag. Writes go to the sleep table, while most reads and charts query sleep_night, sleep_hour or
 * sleep_month. Rows whose profil_id is '0' belong to no user yet, and several methods merge,
 * reassign or purge them.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.entity.MTDataForGraph;
import com.landato.wellnesscoach.entity.MTDatasForGraphResult;
import com.landato.wellnesscoach.entity.MTSleep;
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Has no instance state; the only state shared between calls is the database itself and the
 * MTUtils.baseIsLocked flag that takeBaseLock guards and every method clears in its finally block.
 */
public class MTSleepDAO {
    /**
     * Upserts each sleep with a non-negative sleeptime into the sleep table under profil_id
     * idUser, including the source column, inside one BEGIN/COMMIT. Unlike the two-argument
     * overload, date_datas is always derived by parsing a date and applying the noon rule, and
     * each sleep's own user id is ignored. The list is modified in place: a sleep without an id
     * receives a generated one.
     */
    public static void saveSleeps(Context context, ArrayList<MTSleep> sleeps, String idUser){
        // Check DataBase locked or unlocked
        while (!MTUtils.takeBaseLock()) {
            // Sleeps 100 ms between attempts with no upper bound, so this call blocks until
            // whatever holds the flag clears MTUtils.baseIsLocked.
            SystemClock.sleep(100);
        }

        QueriesLibrary queriesLibrary = null;
        // Exécution d'un ensemble de requêtes
        try {
            // A new helper is opened for each call and closed in finally; nothing is kept between
            // calls.
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getWritableDatabase();
            //utilisation d'une transaction afin de garantir l'intégrité de la base
            db.execSQL("BEGIN;");
            // INSERT OR REPLACE deletes any existing row that conflicts on a unique or primary key
            // and then inserts the new one, instead of raising a constraint error.
            String query = "INSERT OR REPLACE INTO sleep ( ";
            query += "id_sleep, ";
            query += "sleeptime, ";
            query += "bedtime, ";
            query += "sunrise, ";
            query += "awakening, ";
            query += "lightSleep, ";
            query += "deepSleep, ";
            query += "date, ";
            query += "profil_id, ";
            query += "timestamp, ";
            query += "device, ";
            query += "date_datas, ";
            query += "source ";
            // Thirteen placeholders, bound in column order by the String array below; adding a
            // column means adding a name here and a value at the same position there.
            query += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?) ";

            // y counts only the sleeps actually written, starting at 1 for the first kept sleep,
            // and is appended to generated ids so that sleeps saved in the same call differ.
            int y = 0;
            for (MTSleep sleep : sleeps) {
                // A negative sleeptime skips the sleep entirely: it is not written, gets no id and
                // does not advance y. A sleeptime of zero is still saved.
                if (sleep.getSleeptime() >= 0) {
                    y = y + 1;

                    Random rdm = new Random ();
                    // nextInt(999) yields 0 to 998, so each random part has one to three digits.
                    int numberPart1 = rdm.nextInt (999);
                    int numberPart2 = rdm.nextInt (999);

                    // An existing non-empty id is kept so the replace targets that row; a null or
                    // empty id gets a generated one, which is also written back into the caller's
                    // MTSleep.
                    if ((sleep.getIdSleep() == null) || (sleep.getIdSleep().length() == 0)) {
                        //Create random difficult idsleep
                        sleep.setIdSleep("efze" + numberPart1 + "fzefzaevazevazev" + numberPart2 + y);
                    }

                    // The pattern expects a two-digit day, an English month abbreviation, a
                    // four-digit year and a 24-hour time; Locale.ENGLISH keeps month names
                    // parseable whatever the device language.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
                    Date sleepDate = null;
                    try {
                        // A parse failure is only logged, leaving sleepDate null for the steps
                        // below.
                        sleepDate = dateFormat.parse(sleep.getDate());
                    } catch (Exception exception) {
                        Log.e("WellnessCoach", "exception", exception);
                    }

                    // When dateForSave is present, it replaces date for the date_datas calculation
                    // but must use the same dd-MMM-yyyy HH:mm:ss pattern; the date column itself
                    // is still filled from getDate().
                    if ((sleep.getDateForSave() != null) && (sleep.getDateForSave().length() > 0)) {
                        try {
                            sleepDate = dateFormat.parse(sleep.getDateForSave());
                        } catch (Exception exception) {
                            Log.e("WellnessCoach", "exception", exception);
                        }
                    }

                    //A sleep dated before noon belongs to the previous day
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(sleepDate);
                    if (calendar.get(Calendar.HOUR_OF_DAY) < 12) {
                        // MTUtils.DAY_MILLIS is one day. A sleep stamped at 07:30 on day D is filed under
                        // D-1 in date_datas, while one stamped at 22:00 on D stays on D.
                        sleepDate = new Date(sleepDate.getTime() - MTUtils.DAY_MILLIS);
                    }
                    // date_datas is a day key with no time part, formatted as yyyy-MM-dd, so every
                    // sleep filed under the same day shares the same text.
                    String dateDatas = new SimpleDateFormat("yyyy-MM-dd").format(sleepDate);

                    // Values follow the column list above, with numbers passed through
                    // String.valueOf and the timestamp column always written as '0'. A null device
                    // becomes an empty string. The date column gets getSQLFormattedDate with true,
                    // the same helper the readers in this class call with false on the way out.
                    db.execSQL(query, new String[]{
                            sleep.getIdSleep(),
                            String.valueOf(sleep.getSleeptime()),
                            String.valueOf(sleep.getBedtime()),
                            String.valueOf(sleep.getSunrise()),
                            String.valueOf(sleep.getAwakening()),
                            String.valueOf(sleep.getLightSleep()),
                            String.valueOf(sleep.getDeepSleep()),
                            QueriesLibrary.getSQLFormattedDate(sleep.getDate(), true),
                            idUser,
                            "0",
                            sleep.getDevice() != null ? sleep.getDevice().getDeviceName() : "",
                            dateDatas,
                            String.valueOf(sleep.getSource())
                    });
                }
            }

            // Validation de la transaction
            db.execSQL("COMMIT");

        } catch (SQLException e) {
            // Logged at verbose level only; the caller gets no signal that some or all sleeps were
            // not saved.
            Log.v("MTSleepDAO", "error while saving sleeps : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    // Closing happens in its own try, so a failing close still reaches the line
                    // that clears the lock flag.
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            // Clearing the flag in finally releases the lock on every path, including an exception
            // thrown before the transaction began.
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Performs the same upsert as the three-argument overload, with three differences. Each row's
     * profil_id comes from the sleep's own user id. There is no source column. dateForSave is
     * stored verbatim as date_datas when it is set. patchSleeps relies on this to carry date_datas
     * from the old database unchanged.
     */
    public static void saveSleeps(Context context, ArrayList<MTSleep> sleeps) {
        // Check DataBase locked or unlocked
        while (!MTUtils.takeBaseLock()) {
            // Same unbounded polling as above; patchSleeps calls this method only after its own
            // finally has cleared the flag.
            SystemClock.sleep(100);
        }

        QueriesLibrary queriesLibrary = null;
        // Exécution d'un ensemble de requêtes
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getWritableDatabase();
            //utilisation d'une transaction afin de garantir l'intégrité de la base
            db.execSQL("BEGIN;");
            String query = "INSERT OR REPLACE INTO sleep ( ";
            query += "id_sleep, ";
            query += "sleeptime, ";
            query += "bedtime, ";
            query += "sunrise, ";
            query += "awakening, ";
            query += "lightSleep, ";
            query += "deepSleep, ";
            query += "date, ";
            query += "profil_id, ";
            query += "timestamp, ";
            query += "device, ";
            query += "date_datas ";
            // Twelve columns and twelve placeholders. Because REPLACE deletes the conflicting row
            // before inserting, a replaced row's source falls back to the column default.
            query += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

            // As in the other overload, y counts saved sleeps and feeds the generated ids.
            int y = 0;
            for (MTSleep sleep : sleeps) {
                if (sleep.getSleeptime() >= 0) {
                    y = y + 1;

                    Random rdm = new Random ();
                    int numberPart1 = rdm.nextInt (999);
                    int numberPart2 = rdm.nextInt (999);

                    if ((sleep.getIdSleep() == null) || (sleep.getIdSleep().length() == 0)) {
                        //Create random difficult idsleep
                        sleep.setIdSleep("efze" + numberPart1 + "fzefzaevazevazev" + numberPart2 + y);
                    }

                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
                    Date sleepDate = null;
                    try {
                        sleepDate = dateFormat.parse(sleep.getDate());
                    } catch (Exception exception) {
                        Log.e("WellnessCoach", "exception", exception);
                    }

                    // dateDatas is chosen per sleep. An explicit dateForSave is taken as is, with
                    // no parsing or noon shift. Otherwise the parsed date goes through the same
                    // noon rule as the other overload.
                    String dateDatas;
                    if ((sleep.getDateForSave() != null) && (sleep.getDateForSave().length() > 0)) {
                        dateDatas = sleep.getDateForSave();
                    } else {
                        //A sleep dated before noon belongs to the previous day
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(sleepDate);
                        if (calendar.get(Calendar.HOUR_OF_DAY) < 12) {
                            // Example: a sleep stamped 06:45 on day D is filed under D-1, while
                            // one stamped at exactly 12:00 is not below 12 and stays on D.
                            sleepDate = new Date(sleepDate.getTime() - MTUtils.DAY_MILLIS);
                        }
                        dateDatas = new SimpleDateFormat("yyyy-MM-dd").format(sleepDate);
                    }

                    // profil_id comes from sleep.getIdUser(), so a list mixing users is saved
                    // under each sleep's own user; timestamp is again fixed at '0'.
                    db.execSQL(query, new String[]{
                                    sleep.getIdSleep(),
                                    String.valueOf(sleep.getSleeptime()),
                                    String.valueOf(sleep.getBedtime()),
                                    String.valueOf(sleep.getSunrise()),
                                    String.valueOf(sleep.getAwakening()),
                                    String.valueOf(sleep.getLightSleep()),
                                    String.valueOf(sleep.getDeepSleep()),
                                    QueriesLibrary.getSQLFormattedDate(sleep.getDate(), true),
                                    sleep.getIdUser(),
                                    "0",
                                    sleep.getDevice() != null ? sleep.getDevice().getDeviceName() : "",
                                    dateDatas
                            });
                }
            }


            // Validation de la transaction
            db.execSQL("COMMIT");

        } catch (SQLException e) {
            Log.v("MTSleepDAO", "error while saving sleeps : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Returns all sleeps of the user, newest day first. With nights false they are raw rows from
     * sleep; with nights true they are per-night rows from sleep_night. It returns null rather
     * than an empty list when the user is null, when no row matches, or when the query fails. The
     * column layout differs between the two modes after index 8, so the reading loop branches on
     * nights at the same points as the query builder.
     */
    public static ArrayList<MTSleep> getSleepsForUser(Context context, MTUser user, boolean nights) {
        ArrayList<MTSleep> arrayList =  null;
        QueriesLibrary queriesLibrary = null;

        //On vérifie qu'un user a bien été renseigné
        if (user == null) {
            // Returns before taking the lock, so a null user never waits on the flag.
            return arrayList;
        }

        // Check DataBase locked or unlocked
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException exception) {
                Log.e("WellnessCoach", "exception", exception);
            }
        }

        // Execution d'une requête de sélection sur les sleeps
        try {
            queriesLibrary = new QueriesLibrary(context);
            // The helper is closed in finally whether or not the query succeeds.
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query = "SELECT ";

            // COALESCE turns NULL columns into 0 or '', so the getDouble, getInt and getString
            // calls below always see a value.
            query += "COALESCE(sleeptime, 0), ";
            query += "COALESCE(bedtime, 0), ";
            query += "COALESCE(sunrise, 0), ";
            query += "COALESCE(awakening, 0), ";
            query += "COALESCE(lightSleep, 0), ";
            query += "COALESCE(deepSleep, 0), ";

            // Column 6 is the raw date for sleep rows and date_view for nights. Both land in
            // MTSleep.date, but only the raw one is passed through getSQLFormattedDate below.
            if (!nights) {
                query += "COALESCE(date, ''), ";
            } else {
                query += "COALESCE(date_view, ''), ";
            }

            query += "COALESCE(profil_id, ''), ";
            query += "COALESCE(source, ''), ";

            if (!nights) {
                query += "COALESCE(id_sleep, ''), ";
                query += "COALESCE(timestamp, 0), ";
                query += "COALESCE(device, ''), ";
                query += "COALESCE(date_datas, '') ";
                query += "FROM sleep ";
            } else {
                // sleep_night contributes only maxdate after source, so in night mode the result
                // has ten columns instead of thirteen.
                query += "COALESCE(maxdate, '') ";
                query += "FROM sleep_night ";
            }

            query += "WHERE profil_id = ? ";

            if (!nights) {
                // strftime keeps only the day, so sleeps on the same day come back in no
                // guaranteed order among themselves.
                query += "ORDER BY strftime('%Y-%m-%d', date) DESC ";
            } else {
                query += "ORDER BY strftime('%Y-%m-%d', date_view) DESC ";
            }

            Cursor cursor = db.rawQuery(query, new String[] {
                    user.getIdUser()
            });

            // moveToFirst is false on an empty result, which leaves arrayList null.
            if (cursor.moveToFirst()) {
                //Initialisation de la variables, on a au moins un résultat
                arrayList =  new ArrayList<>();
                do {
                    MTSleep sleep = new MTSleep();
                    sleep.setSleeptime(cursor.getDouble(0));
                    // bedtime and sunrise are read as ints, while sleeptime and the phase
                    // durations stay doubles.
                    sleep.setBedtime(cursor.getInt(1));
                    sleep.setSunrise(cursor.getInt(2));
                    sleep.setAwakening(cursor.getDouble(3));
                    sleep.setLightSleep(cursor.getDouble(4));
                    sleep.setDeepSleep(cursor.getDouble(5));

                    if (!nights) {
                        sleep.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(6), false));
                    } else {
                        sleep.setDate(cursor.getString(6));
                    }

                    sleep.setIdUser(cursor.getString(7));
                    sleep.setSource(cursor.getString(8));

                    if (!nights) {
                        sleep.setIdSleep(cursor.getString(9));
                        sleep.setTimestamp(cursor.getDouble(10));
                        // The device text is written into the MTSleep's existing device object.
                        // dateForSave receives date_datas, which addUserIdInSleepsDatas later
                        // reformats into the date.
                        sleep.getDevice().setDeviceName(cursor.getString(11));
                        sleep.setDateForSave(cursor.getString(12));

                    } else {
                        sleep.setMaxdate(cursor.getString(9));
                    }

                    arrayList.add(sleep);
                    //Tant qu'il y a des données à lire on continue
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                //On ferme le curseur dans tous les cas
                cursor.close();
            }

        } catch (SQLException e) {
            Log.v("MTSleepDAO", "error while getting sleeps for user : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    //On ferme la DB dans tous les cas
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        return arrayList;
    }

    /**
     * Finds the earliest night in sleep_night whose source is 'A5' for the user and returns its
     * date_view text. Returns null when the user is null, nothing matches or the query fails.
     */
    public static String getA5SleepsDayForUser(Context context, MTUser user) {
        String minDateString =  null;
        QueriesLibrary queriesLibrary = null;

        //On vérifie qu'un user a bien été renseigné
        if (user == null) {
            return minDateString;
        }

        // Check DataBase locked or unlocked
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException exception) {
                Log.e("WellnessCoach", "exception", exception);
            }
        }

        // Execution d'une requête de sélection sur les sleeps
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query = "SELECT ";

            query += "COALESCE(date_view, ''), ";
            query += "COALESCE(maxdate, '') ";
            query += "FROM sleep_night ";
            query += "WHERE profil_id = ? and source = 'A5' ";
            // Ascending order with LIMIT 1 picks the oldest night, so the loop below runs at most
            // once.
            query += "ORDER BY strftime('%Y-%m-%d', date_view) ASC ";
            query += "LIMIT 1";

            Cursor cursor = db.rawQuery(query, new String[] {
                    user.getIdUser()
            });

            if (cursor.moveToFirst()) {
                //Initialisation de la variables, on a au moins un résultat
                do {
                    minDateString = cursor.getString(0);

                    if (minDateString == null) {
                        minDateString = cursor.getString(1);
                    }
                    //Tant qu'il y a des données à lire on continue
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                //On ferme le curseur dans tous les cas
                cursor.close();
            }

        } catch (SQLException e) {
            Log.v("MTSleepDAO", "error while getting sleeps for user : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    //On ferme la DB dans tous les cas
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        return minDateString;
    }

    /**
     * Returns the most recent night of the user from sleep_night as an MTSleep carrying the
     * durations, times, date_view and profil_id; id, source, device and timestamp keep MTSleep's
     * defaults. Null means no user, no night or a failed query.
     */
    public static MTSleep getLastSleepForUser(Context context, MTUser user) {
        MTSleep sleep =  null;
        QueriesLibrary queriesLibrary = null;

        //On vérifie qu'un user a bien été renseigné
        if (user == null) {
            return sleep;
        }

        // Check DataBase locked or unlocked
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException exception) {
                Log.e("WellnessCoach", "exception", exception);
            }
        }

        // Execution d'une requête de sélection sur les sleeps
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query = "SELECT ";

            query += "COALESCE(sleeptime, 0), ";
            query += "COALESCE(bedtime, 0), ";
            query += "COALESCE(sunrise, 0), ";
            query += "COALESCE(awakening, 0), ";
            query += "COALESCE(lightSleep, 0), ";
            query += "COALESCE(deepSleep, 0), ";
            query += "COALESCE(date_view, ''), ";
            query += "COALESCE(profil_id, '') ";
            query += "FROM sleep_night ";

            query += "WHERE profil_id = ? ";
            // Descending day order with LIMIT 1 selects the latest date_view; ties on the same day
            // resolve in no specified order.
            query += "ORDER BY strftime('%Y-%m-%d', date_view) DESC ";

            query += "LIMIT 1";

            Cursor cursor = db.rawQuery(query, new String[] {
                    user.getIdUser()
            });

            // Only the first row is read, which matches the LIMIT 1 above.
            if (cursor.moveToFirst()) {
                //Initialisation de la variables, on a au moins un résultat
                sleep = new MTSleep();
                sleep.setSleeptime(cursor.getDouble(0));
                sleep.setBedtime(cursor.getInt(1));
                sleep.setSunrise(cursor.getInt(2));
                sleep.setAwakening(cursor.getDouble(3));
                sleep.setLightSleep(cursor.getDouble(4));
                sleep.setDeepSleep(cursor.getDouble(5));
                sleep.setDate(cursor.getString(6));
                sleep.setIdUser(cursor.getString(7));
            }

            if (cursor != null) {
                //On ferme le curseur dans tous les cas
                cursor.close();
            }

        } catch (SQLException e) {
            Log.v("MTSleepDAO", "error while getting sleeps for user : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    //On ferme la DB dans tous les cas
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        return sleep;
    }

    /**
     * Lists the user's raw sleep rows whose timestamp is at or above the given value, newest
     * timestamp first, or null when there are none.
     */
    public static ArrayList<MTSleep> getSleepsForUserWithTimestamp(Context context, MTUser user, double timestamp) {
        ArrayList<MTSleep> arrayList =  null;
        QueriesLibrary queriesLibrary = null;

        //On vérifie qu'un user a bien été renseigné
        if (user == null) {
            return arrayList;
        }

        // Check DataBase locked or unlocked
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException exception) {
                Log.e("WellnessCoach", "exception", exception);
            }
        }

        // Execution d'une requête de sélection sur les sleeps
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query = "SELECT ";

            query += "COALESCE(id_sleep, ''), ";
            // sleeptime, awakening, lightSleep, deepSleep and timestamp are selected without
            // COALESCE, while bedtime and sunrise fall back to an empty string.
            query += "sleeptime, ";
            query += "COALESCE(bedtime, ''), ";
            query += "COALESCE(sunrise, ''), ";
            query += "awakening, ";
            query += "lightSleep, ";
            query += "deepSleep, ";
            query += "COALESCE(date, ''), ";
            query += "COALESCE(profil_id, ''), ";
            query += "timestamp ";
            query += "FROM sleep ";

            query += "WHERE profil_id = ?";
            // The bound is the double turned into text by String.valueOf, so a value of 1 is
            // passed as '1.0'.
            query += "AND timestamp >= ? ";
            query += "ORDER BY timestamp DESC";

            Cursor cursor = db.rawQuery(query, new String[] {
                    user.getIdUser(),
                    String.valueOf(timestamp)
            });

            if (cursor.moveToFirst()) {
                //Initialisation de la variables, on a au moins un résultat
                arrayList =  new ArrayList<>();
                do {
                    MTSleep sleep = new MTSleep();
                    // Column order here starts with id_sleep, unlike getSleepsForUser, so the
                    // indexes below belong to this query only.
                    sleep.setIdSleep(cursor.getString(0));
                    sleep.setSleeptime(cursor.getDouble(1));
                    sleep.setBedtime(cursor.getInt(2));
                    sleep.setSunrise(cursor.getInt(3));
                    sleep.setAwakening(cursor.getDouble(4));
                    sleep.setLightSleep(cursor.getDouble(5));
                    sleep.setDeepSleep(cursor.getDouble(6));
                    sleep.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(7), false));
                    sleep.setIdUser(cursor.getString(8));
                    sleep.setTimestamp(cursor.getDouble(9));

                    arrayList.add(sleep);
                    //Tant qu'il y a des données à lire on continue
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                //On ferme le curseur dans tous les cas
                cursor.close();
            }

        } catch (SQLException e) {
            Log.v("MTSleepDAO", "error while getting sleeps for user : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    //On ferme la DB dans tous les cas
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        return arrayList;
    }

    /**
     * Computes the user's typical night from sleep_night rows with positive sleeptime. Returns
     * three values: average sleeptime, then average bedtime and average sunrise, both as seconds
     * after midnight. Times up to noon are moved to the following day before averaging, so nights
     * that cross midnight average to a time near midnight rather than midday. Returns null for a
     * null user.
     */
    public static ArrayList<Double> getAverageSleepsWithIdUser(Context context, MTUser user) {
        ArrayList<Double> values = null;
        QueriesLibrary queriesLibrary = null;
        //On vérifie qu'un user a bien été renseigné
        if (user == null) {
            return values;
        }

        // Check DataBase locked or unlocked
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch(InterruptedException exception) {
                Log.e("WellnessCoach", "exception", exception);
            }
        }

        // Execution d'une requête de sélection sur les sleeps
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query = "SELECT ";
            query += "AVG(sleeptime), ";
            // The aggregates carry no GROUP BY, so the query returns exactly one row of shifted
            // averages over every matching night. Example: bedtimes 82800 (23:00) and 3600 (01:00)
            // become 82800 and 90000 and average 86400.
            query += "AVG(CASE WHEN bedtime <= 43200 THEN bedtime + 86400 ELSE bedtime END), ";
            query += "AVG(CASE WHEN sunrise <= 43200 THEN sunrise + 86400 ELSE sunrise END) ";
            query += "FROM sleep_night ";
            query += "WHERE profil_id = ? ";
            query += "AND sleeptime > 0 ";

            Cursor cursor = db.rawQuery(query, new String[] {
                    user.getIdUser()
            });

            double average = 0;
            double averageBedtime = 0;
            double averageSunrise = 0;

            // This aggregate query always yields one row, so values is created whenever the query
            // runs without an SQLException.
            if (cursor.moveToFirst()) {
                //Initialisation de la variables, on a au moins un résultat
                values  = new ArrayList<>();
                //initialisation counter
                int count = 0;
                do {
                    double bedTime = cursor.getDouble(1);
                    double sunRise = cursor.getDouble(2);

                    //Times between 12:00 and 19:00 are ignored; times up to noon are moved to the next day
                    if ((bedTime >= 68400 || bedTime <= 43200) && (sunRise >= 68400 || sunRise <= 43200)) {

                        average += cursor.getDouble(0);

                        // 86400 is one day in seconds, the same offset the CASE expressions in the
                        // query add.
                        if (bedTime <= 43200) {
                            bedTime = bedTime + 86400;
                        }
                        if (sunRise <= 43200) {
                            sunRise = sunRise + 86400;
                        }

                        averageBedtime +=  bedTime;
                        averageSunrise += sunRise;

                        //On rajoute un element
                        count = count + 1;

                    }


                } while (cursor.moveToNext());

                // With no kept row, count stays 0. Forcing it to 1 makes the divisions yield 0
                // instead of NaN, so the list then holds three zeros.
                if (count == 0 ) {
                    count = 1;
                }

                average = average / count;
                averageBedtime = averageBedtime / count;
                averageSunrise = averageSunrise / count;

                // Results at or past 86400 are folded back into one day. In the example, 86400
                // becomes 0, midnight. Sunrises of 07:00 and 08:00, shifted in SQL to 111600 and
                // 115200, average 113400, which folds to 27000, 07:30.
                if (averageBedtime >= 86400) {
                    averageBedtime = averageBedtime - 86400;
                }
                if (averageSunrise >= 86400) {
                    averageSunrise = averageSunrise - 86400;
                }

                // Callers read the list by position: index 0 sleeptime, 1 bedtime, 2 sunrise.
                values.add(average);
                values.add(averageBedtime);
                values.add(averageSunrise);
            }

            if (cursor != null){
                //On ferme le curseur dans tous les cas
                cursor.close();
            }

        } catch (SQLException e) {
            Log.v("MTSleepDAO", "error while getting average for sleeps for user : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    //On ferme la DB dans tous les cas
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        return values;
    }

    /**
     * Returns the date_view of each user night whose bedtime (bedTime true) or sunrise (bedTime
     * false) lies within startTime..endTime inclusive, newest first, or null when none match. The
     * range does not wrap around midnight, so a startTime greater than endTime matches nothing.
     */
    public static ArrayList<String> getSleepsAndWakeUpTimeValueWithIdUser(Context context,
                                                                          MTUser user,
                                                                          int startTime,
                                                                          int endTime,
                                                                          boolean bedTime) {
        ArrayList<String> arrayList =  null;
        QueriesLibrary queriesLibrary = null;
        //On vérifie qu'un user a bien été renseigné
        if (user == null) {
            return arrayList;
        }

        // Check DataBase locked or unlocked
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException exception) {
                Log.e("WellnessCoach", "exception", exception);
            }
        }

        // Execution d'une requête de sélection sur les sleeps
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query = "SELECT ";
            query += "COALESCE(date_view, '') ";

            query += "FROM sleep_night ";
            query += "WHERE profil_id = ? ";

            query += "AND ";
            // The column name is picked in Java from two fixed literals, while both bounds stay
            // bound parameters.
            if (bedTime) {
                query += "bedtime >= ? ";
                query += "AND ";
                query += "bedtime <= ? ";
            } else {
                query += "sunrise >= ? ";
                query += "AND ";
                query += "sunrise <= ? ";
            }

            query += "ORDER BY date_view DESC ";

            Cursor cursor = db.rawQuery(query, new String[] {
                    user.getIdUser(),
                    String.valueOf(startTime),
                    String.valueOf(endTime)
            });

            if (cursor.moveToFirst()) {
                //Initialisation de la variables, on a au moins un résultat
                arrayList =  new ArrayList<>();
                do {
                    String date = cursor.getString(0);
                    //On ajoute a notre liste
                    arrayList.add(date);
                    //Tant qu'il y a des données a lire on continue
                } while (cursor.moveToNext());
            }

            if (cursor != null){
                //On ferme le curseur dans tous les cas
                cursor.close();
            }

        } catch (SQLException e) {
            Log.v("MTSleepDAO", "error while getting times for sleeps for user : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    //On ferme la DB dans tous les cas
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        return arrayList;
    }

    /**
     * Lists the unassigned sleeps, those stored with profil_id '0', one per distinct date value in
     * ascending order, each tagged with user id '0'. Returns null when there are none.
     */
    public static ArrayList<MTSleep> getSleepForNewDatasFoundsWithdUser(Context context) {
        ArrayList<MTSleep> arrayList =  null;
        QueriesLibrary queriesLibrary = null;

        // Check DataBase locked or unlocked
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException exception) {
                Log.e("WellnessCoach", "exception", exception);
            }
        }

        // Execution d'une requête de sélection sur les sleeps
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query = "SELECT ";

            query += "COALESCE(date, ''), ";
            // Two-argument MAX is SQLite's scalar maximum, not the aggregate, so it returns the
            // row's sleeptime clamped at 0. Under GROUP BY date, this value and the device come
            // from one row of each group.
            query += "MAX(sleeptime, 0), ";
            query += "COALESCE(device, '') ";
            query += "FROM sleep ";

            query += "WHERE profil_id = ? ";
            // Grouping is on the exact date text, so two sleeps on the same day at different times
            // form separate groups.
            query += "GROUP BY date ";
            query += "ORDER BY date ASC ";

            Cursor cursor = db.rawQuery(query, new String[] {
                    "0"
            });

            if (cursor.moveToFirst()) {
                //Initialisation de la variables, on a au moins un résultat
                arrayList =  new ArrayList<>();
                do {
                    MTSleep sleep = new MTSleep();
                    // Rows come only from profile '0', so this tag matches what was queried.
                    sleep.setIdUser("0");
                    sleep.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(0), false));
                    sleep.setSleeptime(cursor.getDouble(1));
                    sleep.getDevice().setDeviceName(cursor.getString(2));
                    arrayList.add(sleep);
                    //Tant qu'il y a des données à lire on continue
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                //On ferme le curseur dans tous les cas
                cursor.close();
            }

        } catch (SQLException e) {
            Log.v("MTSleepDAO", "error while getting sleeps for 0 : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    //On ferme la DB dans tous les cas
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        return arrayList;
    }

    /**
     * Counts the user's raw sleep rows whose sleeptime is strictly greater than time. Returns 0
     * for a null user, when nothing matches, or when the query fails.
     */
    public static int countSleeptime(Context context, MTUser user, int time) {
        //On vérifie qu'un user a bien été renseigné
        if (user == null) {
            return 0;
        }

        int count = 0;
        QueriesLibrary queriesLibrary = null;

        // Check DataBase locked or unlocked
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch(InterruptedException exception) {
                Log.e("WellnessCoach", "exception", exception);
            }
        }

        // Execution d'une requête de sélection sur les sleeps
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query = "SELECT ";
            query += "COUNT(*) ";
            query += "FROM sleep ";
            query += "WHERE sleeptime > ? ";
            query += "AND profil_id = ? ";

            Cursor cursor = db.rawQuery(query, new String[] {
                    String.valueOf(time),
                    user.getIdUser()
            });

            // COUNT(*) always yields one row, so the loop assigns count once.
            if (cursor.moveToFirst()) {
                //Initialisation de la variables, on a au moins un résultat
                do {
                    //On récupère la quantité d'item
                    count = cursor.getInt(0);
                    //Tant qu'il y a des données à lire on continue
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                //On ferme le curseur dans tous les cas
                cursor.close();
            }

        } catch (SQLException e) {
            Log.v("MTSleepDAO", "error while getting count sleeps for user : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    //On ferme la DB dans tous les cas
                    queriesLibrary.close();
                }
            } catch(Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        return count;
    }

    /**
     * Deletes the raw sleep row with the given id_sleep; an id that matches no row deletes nothing
     * and raises no error.
     */
    public static void deleteSleep(Context context, String idSleep) {
        // Check DataBase locked or unlocked
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch(InterruptedException exception) {
                Log.e("WellnessCoach", "exception", exception);
            }
        }

        QueriesLibrary queriesLibrary = null;
        // Exécution d'une requête de suppression sur les sleeps
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();
            db.execSQL("DELETE FROM sleep WHERE id_sleep = ?", new String[] { idSleep });

        } catch (SQLException e) {
            Log.v("MTSleepdao", "error while deleting sleep : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    //On ferme la DB dans tous les cas
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Removes the raw sleeps whose date falls from 11 o'clock on strDate through the 11 o'clock
     * hour of the next day. strDate is expected as yyyy-MM-dd. The next day is computed in Java
     * before the lock is taken.
     */
    public static void deleteSleepByDay(Context context, String strDate) {
        boolean isDate = strDate.contains("-");
        String date2 = null;

        if (isDate) {
            if (strDate.length() >= 8) {
                String tempStrings[] = strDate.split("-");
                int day = 0;
                if (tempStrings.length == 3) {
                    day = Integer.valueOf (tempStrings[2]) + 1;
                }
                // date2 is the day after strDate, as yyyy-MM-dd; Calendar carries day overflow
                // into the next month and year.
                Calendar nextDay = Calendar.getInstance();
                // clear() resets every field, including the time of day, so the formatted result
                // depends only on the three values set next.
                nextDay.clear();
                // Calendar months are zero-based, hence the minus one on the month part.
                nextDay.set(Integer.valueOf (tempStrings[0]), Integer.valueOf (tempStrings[1]) - 1, day);
                date2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(nextDay.getTime());
            }
        } else {
            date2 = null;
        }

        // Check DataBase locked or unlocked
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch(InterruptedException exception) {
                Log.e("WellnessCoach", "exception", exception);
            }
        }

        QueriesLibrary queriesLibrary = null;
        // Exécution d'une requête de suppression sur les sleeps
        try {
            queriesLibrary = new QueriesLibrary (context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase ();
            // STRFTIME reduces each date to day and hour, and the comparison is on that text, so
            // both ends are inclusive by whole hour. For strDate D, rows from D 11:00:00 through
            // D+1 11:59:59 are removed.
            db.execSQL ("DELETE FROM sleep WHERE STRFTIME ('%Y-%m-%d %H', [date]) >= ? and STRFTIME ('%Y-%m-%d %H', [date]) <= ?", new String[] { strDate + " 11", date2 + " 11" });

        } catch (SQLException e) {
            Log.v ("MTSleepdao", "error while deleting sleep : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    //On ferme la DB dans tous les cas
                    queriesLibrary.close ();
                }
            } catch (Exception e) {
                Log.e ("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Deletes each given sleep by its id_sleep one statement at a time, with no transaction, so an
     * SQLException stops the loop and keeps earlier deletions.
     */
    public static void deleteSleeps(Context context, ArrayList<MTSleep> sleeps) {
        // Check DataBase locked or unlocked
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch(InterruptedException exception) {
                Log.e("WellnessCoach", "exception", exception);
            }
        }

        QueriesLibrary queriesLibrary = null;
        // Exécution d'une requête de suppression sur les sleeps
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            for (MTSleep sleepForDelete : sleeps) {
                db.execSQL("DELETE FROM sleep WHERE id_sleep = ?", new String[]{sleepForDelete.getIdSleep()});
            }

        } catch (SQLException e) {
            Log.v("MTSleepdao", "error while deleting sleep : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    //On ferme la DB dans tous les cas
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Purges every raw sleep whose profil_id is '0', the unassigned rows that
     * addUserIdInSleepsDatas and updateSleepDate otherwise work on.
     */
    public static void deleteSleepWithNoUser(Context context) {
        // Check DataBase locked or unlocked
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch(InterruptedException exception) {
                Log.e("WellnessCoach", "exception", exception);
            }
        }

        QueriesLibrary queriesLibrary = null;
        // Exécution d'une requête de suppression sur les sleeps
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query = "DELETE FROM sleep ";
            // The '0' marker is written inline as a quoted literal rather than bound.
            query += "WHERE profil_id = '0'";

            db.execSQL(query);

        } catch (SQLException e) {
            Log.v("MTSleepDAO", "error while deleting sleep : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    //On ferme la DB dans tous les cas
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Among the user's raw sleeps, keeps only the rows holding the largest date_datas in each
     * day-and-hour bucket and deletes the rest. addUserIdInSleepsDatas runs it for the '0' marker
     * before merging.
     */
    public static void removeSleepsInSameHourWithUser(Context context, String idUser) {
        // Check DataBase locked or unlocked
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch(InterruptedException exception) {
                Log.e("WellnessCoach", "exception", exception);
            }
        }

        QueriesLibrary queriesLibrary = null;
        // Exécution d'une requête de suppression sur les sleeps
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query = "DELETE FROM sleep ";
            // For each outer row, the correlated subquery returns the greatest date_datas among
            // rows sharing its day-and-hour key, taken across all profiles. Rows equal to that
            // maximum survive, so ties all remain; date_datas values at 10:05 and 10:40 on one day
            // keep only 10:40. A NULL date_datas makes != yield NULL, so such rows are never
            // deleted.
            query += "WHERE date_datas != ( ";
            query += "SELECT MAX(date_datas) ";
            query += "FROM sleep AS s2 ";
            query += "GROUP BY strftime('%Y-%m-%d %H', s2.date_datas) ";
            query += "HAVING strftime('%Y-%m-%d %H', s2.date_datas) = strftime('%Y-%m-%d %H', sleep.date_datas) ";
            query += ") ";
            query += "AND profil_id = ? ";

            // idUser is bound only to the outer profil_id test.
            db.execSQL(query, new String[] {
                    idUser
            });

        } catch (SQLException e) {
            Log.v("MTSleepdao", "error while deleting sleep : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    //On ferme la DB dans tous les cas
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * For every raw sleep of the given user, overwrites sleeptime and sunrise with the largest
     * values found on the same calendar day of date, so all rows of a day end up sharing those
     * maxima. The subqueries look at rows of every profile.
     */
    public static void updateSleepNewWithUser(Context context, String idUser) {
        // Check DataBase locked or unlocked
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch(InterruptedException exception) {
                Log.e("WellnessCoach", "exception", exception);
            }
        }

        QueriesLibrary queriesLibrary = null;
        // Exécution d'une requête de mise à jour sur les sleeps
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query = "UPDATE sleep ";
            query += "SET sleeptime = ( ";
            query += "SELECT MAX(sleeptime) ";
            query += "FROM sleep AS s2 ";
            // HAVING keeps only the group whose day equals the outer row's day. Example: two rows
            // on day D with sleeptime 6.5 and 7.2 both get 7.2, and the sunrise maximum is taken
            // separately, so it can come from the other row.
            query += "GROUP BY strftime('%Y-%m-%d', s2.date) ";
            query += "HAVING strftime('%Y-%m-%d', s2.date) = strftime('%Y-%m-%d', sleep.date) ";
            query += "), ";
            query += "sunrise = ( ";
            query += "SELECT MAX(sunrise) ";
            query += "FROM sleep AS s2 ";
            query += "GROUP BY strftime('%Y-%m-%d', s2.date) ";
            query += "HAVING strftime('%Y-%m-%d', s2.date) = strftime('%Y-%m-%d', sleep.date) ";
            query += ") ";
            query += "WHERE profil_id = ? ";

            db.execSQL(query, new String[] {
                    idUser
            });

        } catch (SQLException e) {
            Log.v("MTSleepdao", "error while updating sleep : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    //On ferme la DB dans tous les cas
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Hands all unassigned rows to idUser: each row whose profil_id is 0 takes idUser as its owner
     * and has its date replaced by its date_datas, the day key computed at save time.
     */
    public static void updateSleepDate(Context context, String idUser) {
        // Check DataBase locked or unlocked
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch(InterruptedException exception) {
                Log.e("WellnessCoach", "exception", exception);
            }
        }

        QueriesLibrary queriesLibrary = null;
        // Exécution d'une requête de mise à jour sur les sleeps
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query = "UPDATE sleep ";
            query += "SET date = date_datas, ";
            query += "profil_id = ? ";
            query += "WHERE profil_id = 0 ";

            // The bound idUser is the new owner, not a filter; the filter is the fixed 0 in the
            // WHERE clause.
            db.execSQL(query, new String[] {
                    idUser
            });

        } catch (SQLException e) {
            Log.v("MTSleepdao", "error while updating sleep : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    //On ferme la DB dans tous les cas
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Prepares the unassigned ('0') sleeps for the incoming list. It first removes same-hour
     * duplicates and raises each day's sleeptime and sunrise to the day's maximum. It then reads
     * all remaining '0' rows. Each stored row whose date text equals an incoming sleep's date
     * takes that sleep's user id and a date rebuilt from its date_datas. Nothing is written back;
     * for a non-empty input, the returned list holds every '0' row, matched or not.
     */
    public static ArrayList<MTSleep> addUserIdInSleepsDatas(Context context, ArrayList<MTSleep> sleeps) {
        ArrayList<MTSleep> sleepsSaved = null;

        // A null or empty input returns null without touching the database.
        if ((sleeps != null) && (sleeps.size() > 0)) {

            // Each helper takes and clears the lock on its own, so the three steps run in this
            // order but not as one atomic unit; other database calls can run between them.
            removeSleepsInSameHourWithUser(context, "0");
            updateSleepNewWithUser(context, "0");

            MTUser user = new MTUser();
            user.setIdUser("0");
            // A temporary MTUser with id '0' lets getSleepsForUser read the unassigned rows. Its
            // null result for no rows is replaced by an empty list, so the loop below does
            // nothing.
            sleepsSaved = getSleepsForUser(context, user, false);
            if (sleepsSaved == null) {
                sleepsSaved = new ArrayList<>();
            }

            for (MTSleep sleep : sleeps) {
                for (MTSleep saved : sleepsSaved) {

                    // Matching is by exact string equality. The stored side comes from
                    // getSQLFormattedDate with false, so the incoming date must be in that same
                    // text. An incoming sleep can match several stored rows, and each of them is
                    // updated.
                    if (saved.getDate().contentEquals(sleep.getDate())) {
                        saved.setIdUser(sleep.getIdUser());
                        // date takes dateForSave, which getSleepsForUser filled from date_datas.
                        saved.setDate(saved.getDateForSave());

                        String sleepDate  = saved.getDate();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        Date dateParsed = null;

                        try {
                            // Parsing expects yyyy-MM-dd HH:mm:ss. A bare yyyy-MM-dd date_datas
                            // fails here, is logged, and the date stays as that text.
                            dateParsed = dateFormat.parse(sleepDate);
                        } catch (Exception e) {
                            Log.e("WellnessCoach", "exception", e);
                        }

                        if (dateParsed != null) {
                            // On success the date is rewritten in the dd-MMM-yyyy HH:mm:ss pattern
                            // that saveSleeps parses.
                            dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
                            saved.setDate(dateFormat.format(dateParsed));
                        }
                        dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
                        saved.setDate(dateParsed != null ? dateFormat.format(dateParsed) : saved.getDate());

                    }
                }
            }
        }

        return sleepsSaved;
    }

    /**
     * Returns one page of five nights from sleep_night for the user, newest date_view first, as
     * MTSleeps whose date is the date_view. Unlike the other readers, it returns an empty list
     * when nothing matches; null means only a null user.
     */
    public static ArrayList<MTSleep> getSleepsForUserLimit(Context context,
                                                           MTUser user,
                                                           int firstLine,
                                                           int lastLine) {
        ArrayList<MTSleep> arrayList = new ArrayList<>();
        QueriesLibrary queriesLibrary = null;
        //On vérifie qu'un user a bien été renseigné
        if (user == null) {
            // The list is created before this check, but null is returned here, so callers must
            // handle both null and an empty list.
            return null;
        }

        // Check DataBase locked or unlocked
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException exception) {
                Log.e("WellnessCoach", "exception", exception);
            }
        }

        // Execution d'une requête de sélection sur les sleeps
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            // The offset is firstLine pages of five plus lastLine extra rows. Example: firstLine 2
            // and lastLine 1 give LIMIT 11,5, the 12th to 16th nights.
            int first = firstLine * 5 + lastLine;
            int last = 5;
            // In SQLite's LIMIT offset,count form, the first number skips rows and the second caps
            // how many come back. Both are ints, so only digits reach the SQL text.
            String LIMIT = " LIMIT " + first + "," + last;

            String user_id = user.getIdUser();
            String[] queryParameters = new String[1];
            queryParameters[0] = user_id;

            String query = "SELECT ";

            query += "COALESCE(date_view, ''), ";
            query += "COALESCE(sleeptime, 0), ";
            query += "COALESCE(bedtime, 0), ";
            query += "COALESCE(sunrise, 0), ";
            query += "COALESCE(awakening, 0), ";
            query += "COALESCE(lightSleep, 0), ";
            query += "COALESCE(deepSleep, 0), ";
            query += "COALESCE(source, '') ";

            query += "FROM sleep_night ";
            query += "WHERE profil_id = ? ";
            query += "ORDER BY date_view DESC ";
            query += LIMIT;

            // queryParameters holds only the user id; the paging numbers are already part of the
            // SQL text.
            Cursor cursor = db.rawQuery(query, queryParameters);

            if (cursor.moveToFirst()) {
                do {
                    MTSleep sleep = new MTSleep();

                    //On récupère la date
                    sleep.setDate(cursor.getString(0));
                    //On récupère sleeptime
                    sleep.setSleeptime(cursor.getDouble(1));
                    //On récupère temps de bedtime
                    sleep.setBedtime(cursor.getInt(2));
                    //On récupère temps de sunrise
                    sleep.setSunrise(cursor.getInt(3));
                    //On récupère temps de awakening
                    sleep.setAwakening(cursor.getDouble(4));
                    //On récupère le temps de lightSleep
                    sleep.setLightSleep(cursor.getDouble(5));
                    //On récupère deep sleep
                    sleep.setDeepSleep(cursor.getDouble(6));
                    //On récupère la source
                    sleep.setSource(cursor.getString(7));

                    //On ajoute a notre liste
                    arrayList.add(sleep);

                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                //On ferme le curseur dans tous les cas
                cursor.close();
            }

        } catch(SQLException e) {
            Log.v("MTPedometerDAO", "error while getFormsForChartWithIdUser : " + e);
        } finally {
            try {
                if(queriesLibrary != null){
                    //On ferme la DB dans tous les cas
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        return arrayList;
    }

    /**
     * Averages the user's nights in sleep_night over the period that
     * MTUtils.getTimestampsWithPeriod derives from interval and today, and returns one MTSleep of
     * averages. Returns null for a null user, or when the period does not come back as exactly two
     * timestamps.
     */
    public static MTSleep getCumulSleepWithIdUser(Context context,
                                                  MTUser user,
                                                  String interval,
                                                  long today) {
        MTSleep sleep =  null;
        QueriesLibrary queriesLibrary = null;
        //On vérifie qu'un user a bien été renseigné
        if (user == null) {
            return sleep;
        }

        // The period is computed before the lock is taken. Index 0 is used as the start and index
        // 1 as the end, both as millisecond values for java.util.Date.
        ArrayList<Long> dates = MTUtils.getTimestampsWithPeriod(interval, 0, today);

        // Check DataBase locked or unlocked
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException exception) {
                Log.e("WellnessCoach", "exception", exception);
            }
        }

        // Execution d'une requête de sélection sur les sleeps
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            if ((dates != null) && (dates.size() == 2)) {

                Date startDate = new Date(dates.get(0));
                Date endDate = new Date(dates.get(1));

                // Dates become yyyy-MM-dd so they compare as text against date_view; the formatter
                // uses the locale returned by MTUtils.getCurrentLocale.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(context));
                String startDateString = dateFormatter.format(startDate);
                String endDateString = dateFormatter.format(endDate);

                String query = "SELECT ";

                query += "AVG(sleeptime), ";
                // bedtime and sunrise are averaged as stored, without the noon shift that
                // getAverageSleepsWithIdUser applies.
                query += "AVG(bedtime), ";
                query += "AVG(sunrise), ";
                query += "AVG(awakening), ";
                query += "AVG(lightSleep), ";
                query += "AVG(deepSleep) ";

                query += "FROM sleep_night ";
                query += "WHERE profil_id = ? ";
                // Both bounds are inclusive, so nights dated on the start day and the end day
                // count.
                query += "AND date_view >= ? ";
                query += "AND date_view <= ? ";
                query += "LIMIT 1 ";

                Cursor cursor = db.rawQuery(query, new String[] {
                        user.getIdUser(),
                        startDateString,
                        endDateString
                });

                if (cursor.moveToFirst()) {
                    //Initialisation de la variables, on a au moins un résultat
                    do {
                        // The aggregate without GROUP BY yields a single row, so once the query
                        // runs exactly one MTSleep is built, holding the period averages.
                        sleep = new MTSleep();
                        //On récupère sleeptime
                        sleep.setSleeptime(cursor.getDouble(0));
                        //On récupère temps de bedtime
                        sleep.setBedtime(cursor.getInt(1));
                        //On récupère temps de sunrise
                        sleep.setSunrise(cursor.getInt(2));
                        //On récupère temps de awakening
                        sleep.setAwakening(cursor.getDouble(3));
                        //On récupère le temps de lightSleep
                        sleep.setLightSleep(cursor.getDouble(4));
                        //On récupère deep sleep
                        sleep.setDeepSleep(cursor.getDouble(5));

                        //Tant qu'il y a des données à lire on continue
                    } while (cursor.moveToNext());
                }

                if (cursor != null) {
                    //On ferme le curseur dans tous les cas
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            Log.v("MTSleepDAO", "error while getting sleep values for user : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    //On ferme la DB dans tous les cas
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        return sleep;
    }

    /**
     * Builds chart data of awakening, light and deep sleep for the period that
     * getTimestampsWithPeriod derives from interval and today. It then attaches a target and the
     * period as dd/MM/yyyy labels. 'Night' reads hourly rows from sleep_hour, 'Year' reads monthly
     * rows from sleep_month, and any other interval reads nightly rows from sleep_night. datas
     * stays null when the period is not two timestamps, and is empty when no row falls within it.
     */
    public static MTDatasForGraphResult getSleepsForChartWithIdUser(Context context,
                                                                    MTUser user,
                                                                    String interval,
                                                                    long today) {
        ArrayList<MTDataForGraph> datas = null;
        QueriesLibrary queriesLibrary = null;
        ArrayList<Long> dates = MTUtils.getTimestampsWithPeriod(interval, 0, today);

        // Check DataBase locked or unlocked
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException exception) {
                Log.e("WellnessCoach", "exception", exception);
            }
        }

        // Execution d'une requête de sélection sur les sleeps
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            // Only a two-element period builds a list; otherwise the lock is still taken and
            // cleared, but no query runs.
            if ((dates != null) && (dates.size() == 2)) {
                datas = new ArrayList<>();
                Date startDate = new Date(dates.get(0));
                Date endDate = new Date(dates.get(1));

                // Default source: one point per night, keyed by date_view.
                String dateColumnName = "date_view";
                String tableName = "sleep_night";

                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(context));
                String startDateString = dateFormatter.format(startDate);
                String endDateString = dateFormatter.format(endDate);
                //Les nuits vont de 19H à 11H
                if (interval.contentEquals("Night")) {
                    tableName = "sleep_hour";
                    // Appending an hour turns the bounds into day-and-hour text. Compared as
                    // strings, the range runs from hour 19 of the start day through hour 11 of the
                    // end day.
                    startDateString += " 19";
                    endDateString += " 11";

                } else if (interval.contentEquals("Year")) {
                    dateColumnName = "date_view_2";
                    tableName = "sleep_month";

                    // Dropping the last three characters turns yyyy-MM-dd into yyyy-MM, so the
                    // bounds become whole months. Example: a start day ending in '-15' loses
                    // '-15'. The trim runs only when both strings are exactly ten characters long.
                    if (startDateString.length() == endDateString.length() && startDateString.length() == 10) {
                        startDateString = startDateString.substring(0, startDateString.length() - 3);
                        endDateString = endDateString.substring(0, endDateString.length() - 3);
                    }
                }

                String query = "SELECT ";

                // Column and table names are concatenated into the SQL, but they come only from
                // the fixed literals chosen above; the bounds remain bound parameters.
                query += "COALESCE(" + dateColumnName + ", ''), ";
                query += "COALESCE(awakening, 0), ";
                query += "COALESCE(lightSleep, 0), ";
                query += "COALESCE(deepSleep, 0) ";

                query += "FROM " + tableName + " ";
                query += "WHERE profil_id = ? ";

                query += "AND " + dateColumnName + " >= ? ";
                query += "AND " + dateColumnName + " <= ? ";
                query += "ORDER BY " + dateColumnName + " ASC ";

                Cursor cursor = db.rawQuery(query, new String[] {
                        user.getIdUser(),
                        startDateString,
                        endDateString
                });

                if (cursor.moveToFirst()) {
                    //Initialisation de la variables, on a au moins un résultat
                    do {

                        String dateChart = cursor.getString(0);

                        //On récupère awakening
                        double value1 = cursor.getDouble(1);
                        //On récupère lightSleep
                        double value2 = cursor.getDouble(2);
                        //On récupère deepSleep
                        double value3 = cursor.getDouble(3);

                        //Initialisation du graph
                        MTDataForGraph data = new MTDataForGraph();
                        // value1 to value3 carry awakening, lightSleep and deepSleep in that
                        // order; the chart side reads them by slot.
                        data.setDate(dateChart);
                        data.setValue1(value1);
                        data.setValue2(value2);
                        data.setValue3(value3);

                        datas.add(data);

                    } while (cursor.moveToNext());
                }

                if (cursor != null) {
                    //On ferme le curseur dans tous les cas
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            Log.v("MTPedometerDAO", "error while getFormsForChartWithIdUser : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    //On ferme la DB dans tous les cas
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        //Get target
        ArrayList<MTTarget> targets = MTTargetDAO.getTargetsForUser(context, user, "Form");
        int target = 0;
        if ((targets != null) && (targets.size() > 0)) {
            target = (int)targets.get(0).getValue();
        }

        String startDateString = "";
        String endDateString = "";
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", MTUtils.getCurrentLocale(context));
        try {
            // SimpleDateFormat.format accepts a Long as a millisecond count. If dates is null or
            // has fewer than two entries, the exception is caught here and both labels fall back
            // to empty strings.
            startDateString = dateFormatter.format(dates.get(0));
            endDateString = dateFormatter.format(dates.get(1));
        } catch (Exception exception) {
            Log.e("WellnessCoach", "exception", exception);
            startDateString = "";
            endDateString = "";
        }

        MTDatasForGraphResult results = new MTDatasForGraphResult();
        results.setStartDateString(startDateString);
        results.setEndDateString(endDateString);
        results.setTarget(target);
        // datas may be null. Callers get the result object regardless, with the target and labels
        // filled independently of the query.
        results.setDatas(datas);

        return results;
    }

    /**
     * Follows the same pipeline as getSleepsForChartWithIdUser but plots sleeptime, bedtime and
     * sunrise. There is no 'Night' branch here, so that interval reads nightly rows from
     * sleep_night; only 'Year' switches to sleep_month.
     */
    public static MTDatasForGraphResult getSleepTimeForChartWithIdUser(Context context,
                                                                       MTUser user,
                                                                       String interval,
                                                                       long today) {
        ArrayList<MTDataForGraph> datas = null;
        QueriesLibrary queriesLibrary = null;
        ArrayList<Long> dates = MTUtils.getTimestampsWithPeriod(interval, 0, today);

        // Check DataBase locked or unlocked
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException exception) {
                Log.e("WellnessCoach", "exception", exception);
            }
        }

        // Execution d'une requête de sélection sur les sleeps
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            if ((dates != null) && (dates.size() == 2)) {
                datas = new ArrayList<>();
                Date startDate = new Date(dates.get(0));
                Date endDate = new Date(dates.get(1));

                String dateColumnName = "date_view";
                String tableName = "sleep_night";

                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(context));
                String startDateString = dateFormatter.format(startDate);
                String endDateString = dateFormatter.format(endDate);
                // Year bounds are trimmed to yyyy-MM exactly as in the other chart method.
                if (interval.contentEquals("Year")) {
                    dateColumnName = "date_view_2";
                    tableName = "sleep_month";

                    if (startDateString.length() == endDateString.length() && startDateString.length() == 10) {
                        startDateString = startDateString.substring(0, startDateString.length() - 3);
                        endDateString = endDateString.substring(0, endDateString.length() - 3);
                    }
                }

                String query = "SELECT ";

                query += "COALESCE(" + dateColumnName + ", ''), ";
                query += "COALESCE(sleeptime, 0), ";
                query += "COALESCE(bedtime, 0), ";
                query += "COALESCE(sunrise, 0) ";

                query += "FROM " + tableName + " ";
                query += "WHERE profil_id = ? ";

                query += "AND " + dateColumnName + " >= ? ";
                query += "AND " + dateColumnName + " <= ? ";
                query += "ORDER BY " + dateColumnName + " ASC ";

                Cursor cursor = db.rawQuery(query, new String[] {
                        user.getIdUser(),
                        startDateString,
                        endDateString
                });

                if (cursor.moveToFirst()) {
                    //Initialisation de la variables, on a au moins un résultat
                    do {
                        String dateChart = cursor.getString(0);

                        //On récupère sleeptime
                        double value1 = cursor.getDouble(1);
                        //On récupère la bedtime
                        double value2 = cursor.getInt(2);
                        //On récupère le sunrise
                        int value3 = cursor.getInt(3);

                        //Initialisation du graph
                        MTDataForGraph data = new MTDataForGraph();
                        data.setDate(dateChart);
                        data.setValue1(value1);
                        data.setValue2(value2);
                        data.setValue3(value3);

                        datas.add(data);

                    } while (cursor.moveToNext());
                }

                if (cursor != null) {
                    //On ferme le curseur dans tous les cas
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            Log.v("MTPedometerDAO", "error while getFormsForChartWithIdUser : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    //On ferme la DB dans tous les cas
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        //Get target
        ArrayList<MTTarget> targets = MTTargetDAO.getTargetsForUser(context, user, "Form");
        int target = 0;
        if ((targets != null) && (targets.size() > 0)) {
            target = (int)targets.get(0).getValue();
        }

        String startDateString = "";
        String endDateString = "";
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", MTUtils.getCurrentLocale(context));
        try {
            startDateString = dateFormatter.format(dates.get(0));
            endDateString = dateFormatter.format(dates.get(1));
        } catch (Exception exception) {
            Log.e("WellnessCoach", "exception", exception);
            startDateString = "";
            endDateString = "";
        }

        MTDatasForGraphResult results = new MTDatasForGraphResult();
        results.setStartDateString(startDateString);
        results.setEndDateString(endDateString);
        results.setTarget(target);
        results.setDatas(datas);

        return results;
    }

    /**
     * Lists the id_sleep of every raw sleep of the user whose date_datas falls on date, given as
     * yyyy-MM-dd; each id is the key deleteSleep deletes by. Returns null when none match.
     */
    public static ArrayList<String> getSleepsForRemoveWithUser(Context context,
                                                               MTUser user,
                                                               String date) {
        ArrayList<String> arrayList =  null;
        QueriesLibrary queriesLibrary = null;
        //On vérifie qu'un user a bien été renseigné
        if (user == null) {
            return arrayList;
        }

        // Check DataBase locked or unlocked
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException exception) {
                Log.e("WellnessCoach", "exception", exception);
            }
        }

        // Execution d'une requête de sélection sur les sleeps
        try {
            queriesLibrary = new QueriesLibrary(context);
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query = "SELECT ";

            query += "COALESCE(id_sleep, '') ";
            query += "FROM sleep ";

            query += "WHERE profil_id = ? AND ";
            // strftime reduces date_datas to its day, so both bare day keys and values with a time
            // part match the given day.
            query += "strftime('%Y-%m-%d', date_datas) = ? ";

            Cursor cursor = db.rawQuery(query, new String[] {
                    user.getIdUser(),
                    date
            });

            if (cursor.moveToFirst()) {
                //Initialisation de la variables, on a au moins un résultat
                arrayList =  new ArrayList<>();
                do {
                    String idSleep  = cursor.getString(0);

                    //On ajoute a notre liste
                    arrayList.add(idSleep);
                    //Tant qu'il y a des données a lire on continue
                } while (cursor.moveToNext());
            }

            if (cursor != null){
                //On ferme le curseur dans tous les cas
                cursor.close();
            }

        } catch (SQLException e) {
            Log.v("MTSleepDAO", "error while getting sleeps to remove for user : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    //On ferme la DB dans tous les cas
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        return arrayList;
    }

    /**
     * Counts all rows in sleep_night, across every profile, by stepping through a full SELECT *
     * cursor.
     */
    public static int getCount(Context context) {
        int count = 0;

        // Check DataBase locked or unlocked
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch(InterruptedException exception) {
                Log.e("WellnessCoach", "exception", exception);
            }
        }

        QueriesLibrary queriesLibrary = null;
        // Exécution d'une requête de sélection sur les sleeps
        try {
            queriesLibrary = new QueriesLibrary(context);
            Cursor cursor = queriesLibrary.getReadableDatabase().rawQuery("select * from sleep_night", null);
            if (cursor != null) {
                // The cursor starts before the first row, so moveToNext visits each row once and
                // count ends at the row total.
                while (cursor.moveToNext() && !cursor.isClosed()) {
                    count ++;
                }
                cursor.close();
            }

        } catch (SQLException e) {
            Log.v("MTPedometerDAO", "error while getting pedometer for user : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    //On ferme la DB dans tous les cas
                    queriesLibrary.close();
                }
            } catch(Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        return count;
    }

    /**
     * Copies every raw sleep from the database named QueriesLibrary.DB_NAME_OLD into the current
     * one. The rows are read under the lock, and the lock is cleared in finally. Only then is the
     * two-argument saveSleeps called, which takes the lock again for the write.
     */
    public static void patchSleeps(Context context) {
        ArrayList<MTSleep> arrayList =  null;
        QueriesLibrary queriesLibrary = null;

        // Check DataBase locked or unlocked
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException exception) {
                Log.e("WellnessCoach", "exception", exception);
            }
        }

        // Execution d'une requête de sélection sur les sleeps
        try {
            //Ouvre la base de l'ancienne version
            queriesLibrary = new QueriesLibrary(context, QueriesLibrary.DB_NAME_OLD);
            // Only the sleep table is read, for all profiles, with no WHERE clause.
            SQLiteDatabase db = queriesLibrary.getReadableDatabase();

            String query = "SELECT ";

            query += "COALESCE(sleeptime, 0), ";
            query += "COALESCE(bedtime, 0), ";
            query += "COALESCE(sunrise, 0), ";
            query += "COALESCE(awakening, 0), ";
            query += "COALESCE(lightSleep, 0), ";
            query += "COALESCE(deepSleep, 0), ";
            query += "COALESCE(date, ''), ";
            query += "COALESCE(profil_id, ''), ";
            query += "COALESCE(id_sleep, ''), ";
            query += "COALESCE(timestamp, 0), ";
            query += "COALESCE(device, ''), ";
            query += "COALESCE(date_datas, '') ";
            query += "FROM sleep ";

            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                //Initialisation de la variables, on a au moins un résultat
                arrayList =  new ArrayList<>();
                do {
                    MTSleep sleep = new MTSleep();
                    sleep.setSleeptime(cursor.getDouble(0));
                    sleep.setBedtime(cursor.getInt(1));
                    sleep.setSunrise(cursor.getInt(2));
                    sleep.setAwakening(cursor.getDouble(3));
                    sleep.setLightSleep(cursor.getDouble(4));
                    sleep.setDeepSleep(cursor.getDouble(5));

                    // date goes through getSQLFormattedDate with false here and with true again
                    // inside saveSleeps, the same pairing the other readers and the writer use.
                    sleep.setDate(QueriesLibrary.getSQLFormattedDate(cursor.getString(6), false));

                    sleep.setIdUser(cursor.getString(7));
                    sleep.setIdSleep(cursor.getString(8));
                    sleep.setTimestamp(cursor.getDouble(9));
                    sleep.getDevice().setDeviceName(cursor.getString(10));
                    // dateForSave gets date_datas, and the two-argument saveSleeps stores it
                    // verbatim, so the day key moves across unchanged.
                    sleep.setDateForSave(cursor.getString(11));

                    arrayList.add(sleep);

                    //Tant qu'il y a des données à lire on continue
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                //On ferme le curseur dans tous les cas
                cursor.close();
            }

        } catch (SQLException e) {
            Log.v("MTSleepDAO", "error while getting sleeps for user : " + e);
        } finally {
            try {
                if (queriesLibrary != null) {
                    //On ferme la DB dans tous les cas
                    queriesLibrary.close();
                }
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            MTUtils.baseIsLocked = false;
        }

        // queriesLibrary is non-null only if the helper for the old database was constructed; an
        // empty or failed read leaves arrayList null, and nothing is saved. Each sleep keeps its
        // old profil_id and id_sleep. saveSleeps gives an empty id_sleep a generated one and skips
        // sleeps with a negative sleeptime.
        if ((queriesLibrary != null) && (arrayList != null) && (arrayList.size() > 0)) {
            saveSleeps (context, arrayList);
        }
    }
}
