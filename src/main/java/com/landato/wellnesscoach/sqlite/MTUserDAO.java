/*
 * Persists user profiles in the profils table and key/value pairs in the settings table of a local
 * SQLite database, and copies profiles out of an older database file. Every database method first
 * spins on MTUtils.takeBaseLock, sleeping 100 ms between tries. It then opens a QueriesLibrary and
 * runs its SQL. In a finally block it closes the helper and sets MTUtils.baseIsLocked back to
 * false, so the flag is reset on every exit path. Most writes run between explicit BEGIN and
 * COMMIT statements, and reads map cursor columns by position into MTUser objects. A static
 * language field caches a locale-derived code between calls.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

/**
 * All members are static, so the class holds no per-instance state and callers invoke its methods
 * directly with a Context.
 */
public class MTUserDAO {

    /**
     * Cached two-letter language code filled by getLanguageCode and set to null by resetLanguage;
     * being public and static, its value is shared by all callers and survives between calls.
     */
    public static String language;

    /**
     * Inserts one profile, or replaces the row that conflicts with it on a unique key of profils,
     * inside its own transaction. The mail is lower-cased so that getUserWithEmail, which
     * lower-cases its argument, can find it. A null mail makes toLowerCase throw a
     * NullPointerException, which is not caught here, but the finally block still clears the lock
     * flag.
     */
    public static void addUser(final Context ctx, final MTUser user) {
        // Busy-waits for the shared database flag: each failed takeBaseLock attempt sleeps 100 ms,
        // so the calling thread is blocked until the flag is obtained.
        while (!MTUtils.takeBaseLock()) {
            SystemClock.sleep(100);
        }

        QueriesLibrary qLib = null;

        try {
            qLib = new QueriesLibrary(ctx);
            final SQLiteDatabase db = qLib.getWritableDatabase();
            // Opens an explicit transaction; if the insert below throws, control jumps to the
            // catch and COMMIT is never reached.
            db.execSQL("BEGIN;");

            String requete = "";

            requete += "INSERT OR REPLACE INTO profils ( ";
            requete += "id_profil, ";
            requete += "firstname, ";
            requete += "lastname, ";
            requete += "mail, ";
            requete += "gender, ";
            requete += "birthday, ";
            requete += "size, ";
            requete += "weight, ";
            requete += "waist, ";
            requete += "picture, ";
            requete += "optin, ";
            requete += "inscription, ";
            requete += "address, ";
            requete += "premium, ";
            requete += "old_user, ";
            requete += "parent_mail, ";
            requete += "parent_password, ";
            requete += "token, ";
            requete += "athleteLevel, ";
            requete += "accessTokenByOther ";
            // Twenty placeholders match the twenty listed columns, and binding is positional, so
            // requete_params must follow this column order exactly.
            requete += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?) ";

            // All values are bound as strings. Booleans become "1" or "0" (optin through an int,
            // premium and old_user through a string literal), and numbers go through
            // String.valueOf. The activity level becomes text by concatenation, so level 3 becomes
            // "3". A null or empty parent mail or password is bound as SQL NULL, and the readers
            // turn it back into "" through COALESCE.
            String[] requete_params = new String[]{
                    user.getIdUser(),
                    user.getFirstname(),
                    user.getLastname(),
                    user.getMail().toLowerCase(),
                    user.getGender(),
                    user.getBirthday(),
                    String.valueOf(user.getSize()),
                    String.valueOf(user.getWeight()),
                    String.valueOf(user.getWaist()),
                    user.getPicture(),
                    String.valueOf(user.isOptin() ? 1 : 0),
                    user.getInscriptionDate(),
                    user.getAddress(),
                    String.valueOf(user.isPremium() ? "1" : "0"),
                    String.valueOf(user.isOldUser() ? "1" : "0"),
                    (user.getParentMail() != null && user.getParentMail().length() > 0) ? user.getParentMail() : null,
                    (user.getParentPassword() != null && user.getParentPassword().length() > 0) ? user.getParentPassword() : null,
                    user.getToken(),
                    user.getAthleteActivityLevel() + "",
                    user.getAccessTokenByOther()
            };

            db.execSQL(requete, requete_params);

            // Makes the insert permanent; reached only when the insert succeeded.
            db.execSQL("COMMIT");

        } catch (SQLException e) {
            // A failed statement is only logged at verbose level and the method returns normally.
            Log.v("MTUserDAO", "error while saving user : " + e);
        } finally {
            // qLib stays null if the QueriesLibrary constructor threw, so close is only attempted
            // on a created helper. A failure in close is logged and swallowed, so the lock flag
            // below is still cleared.
            if (qLib != null) {
                try {
                    qLib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            /* Libere MTUtils */
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Saves a list of profiles in one transaction, using the same column list and value mapping as
     * addUser. With canReplace true a conflicting row is overwritten; with false INSERT OR IGNORE
     * keeps the existing row and skips the new one. An empty list still runs BEGIN and COMMIT with
     * no rows written.
     */
    public static void addUsers(final Context ctx, final ArrayList<MTUser> users, final boolean canReplace) {
        while (!MTUtils.takeBaseLock()) {
            SystemClock.sleep(100);
        }

        QueriesLibrary qLib = null;

        try {
            qLib = new QueriesLibrary(ctx);
            final SQLiteDatabase db = qLib.getWritableDatabase();
            db.execSQL("BEGIN;");

            String requete = "";

            // The conflict clause is the only part of the statement that depends on canReplace.
            requete += canReplace ? "INSERT OR REPLACE INTO profils ( " : "INSERT OR IGNORE INTO profils ( ";
            requete += "id_profil, ";
            requete += "firstname, ";
            requete += "lastname, ";
            requete += "mail, ";
            requete += "gender, ";
            requete += "birthday, ";
            requete += "size, ";
            requete += "weight, ";
            requete += "waist, ";
            requete += "picture, ";
            requete += "optin, ";
            requete += "inscription, ";
            requete += "address, ";
            requete += "premium, ";
            requete += "old_user, ";
            requete += "parent_mail, ";
            requete += "parent_password, ";
            requete += "token, ";
            requete += "athleteLevel, ";
            requete += "accessTokenByOther ";
            requete += ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?) ";

            // The same SQL string is reused for every user. If one row throws SQLException, the
            // loop stops, later users are not sent and COMMIT is skipped.
            for (MTUser user : users) {

                String[] requete_params = new String[]{
                        user.getIdUser(),
                        user.getFirstname(),
                        user.getLastname(),
                        user.getMail().toLowerCase(),
                        user.getGender(),
                        user.getBirthday(),
                        String.valueOf(user.getSize()),
                        String.valueOf(user.getWeight()),
                        String.valueOf(user.getWaist()),
                        user.getPicture(),
                        String.valueOf(user.isOptin() ? 1 : 0),
                        user.getInscriptionDate(),
                        user.getAddress(),
                        String.valueOf(user.isPremium() ? "1" : "0"),
                        String.valueOf(user.isOldUser() ? "1" : "0"),
                        (user.getParentMail() != null && user.getParentMail().length() > 0) ? user.getParentMail() : null,
                        (user.getParentPassword() != null && user.getParentPassword().length() > 0) ? user.getParentPassword() : null,
                        user.getToken(),
                        user.getAthleteActivityLevel() + "",
                        user.getAccessTokenByOther()

                };

                db.execSQL(requete, requete_params);

            }

            // One commit covers the whole batch, so it is reached only when every row in the list
            // was executed without error.
            db.execSQL("COMMIT");

        } catch (SQLException e) {
            Log.v("MTUserDAO", "error while saving user : " + e);
        } finally {
            if (qLib != null) {
                try {
                    qLib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            /* Libere MTUtils */
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Looks up one profile by id_profil and returns it, or null when no row matches or a
     * SQLException occurs. Text and flag columns are wrapped in COALESCE, so a NULL text column
     * comes back as "" and a NULL flag as 0, which maps to false. Size, weight and waist are read
     * as stored, without unit conversion.
     */
    public static MTUser getUserWithId(final Context ctx, final String idUser) {
        // Unlike the writers, this wait uses Thread.sleep and logs an interruption, then keeps
        // looping until the flag is taken.
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (final InterruptedException ie) {
                Log.e("WellnessCoach", "exception", ie);
            }
        }

        QueriesLibrary qLib = null;
        MTUser user = null;

        try {
            qLib = new QueriesLibrary(ctx);

            final SQLiteDatabase db = qLib.getReadableDatabase();
            String requete = "";

            requete += "SELECT ";
            requete += "COALESCE(id_profil, ''), ";
            requete += "COALESCE(firstname, ''), ";
            requete += "COALESCE(lastname, ''), ";
            requete += "COALESCE(mail, ''), ";
            requete += "COALESCE(gender, ''), ";
            requete += "COALESCE(birthday, ''), ";
            requete += "size, ";
            requete += "weight, ";
            requete += "waist, ";
            requete += "COALESCE(inscription, ''), ";
            requete += "COALESCE(address, ''), ";
            requete += "COALESCE(optin, 0), ";
            requete += "COALESCE(premium, 0), ";
            requete += "COALESCE(old_user, 0), ";
            requete += "COALESCE(parent_mail, ''), ";
            requete += "COALESCE(parent_password, ''), ";
            requete += "COALESCE(token, ''), ";
            requete += "COALESCE(athleteLevel, 0), ";
            requete += "COALESCE(accessTokenByOther, '') ";
            requete += "FROM profils ";
            // The id is bound as a parameter rather than spliced into the SQL text.
            requete += "WHERE id_profil = ?";

            final Cursor c = db.rawQuery(requete, new String[]{idUser});

            // A new MTUser is built for each row, so if several rows matched, the last one read is
            // the one returned.
            if (c.moveToFirst()) {
                do {
                    user = new MTUser();
                    // Column indexes follow the SELECT list: 0 to 5 are text, 6 to 8 the doubles,
                    // 9 and 10 text, 11 to 13 flags, 14 to 16 text, 17 athleteLevel and 18
                    // accessTokenByOther.
                    user.setIdUser(c.getString(0));
                    user.setFirstname(c.getString(1));
                    user.setLastname(c.getString(2));
                    user.setMail(c.getString(3));
                    user.setGender(c.getString(4));
                    user.setBirthday(c.getString(5));
                    user.setSize(c.getDouble(6));
                    user.setWeight(c.getDouble(7));
                    user.setWaist(c.getDouble(8));
                    user.setInscriptionDate(c.getString(9));
                    user.setAddress(c.getString(10));
                    // A flag counts as true only when the stored value is exactly 1; 0, a
                    // coalesced NULL or any other number gives false.
                    user.setOptin(c.getInt(11) == 1);
                    user.setPremium(c.getInt(12) == 1);
                    user.setOldUser(c.getInt(13) == 1);
                    user.setParentMail(c.getString(14));
                    user.setParentPassword(c.getString(15));
                    user.setToken(c.getString(16));
                    user.setAthleteActivityLevel(c.getInt(17));
                    user.setAccessTokenByOther(c.getString(18));
                } while (c.moveToNext());
            }

            if (c != null) {
                c.close();
            }

        } catch (SQLException e) {
            Log.v("MTUserDAO", "error while getting user : " + e);
        } finally {
            if (qLib != null) {
                try {
                    qLib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            /* libere la base de donnee */
            MTUtils.baseIsLocked = false;
        }

        // Still null when nothing matched or the query failed, so callers must check for null.
        return user;
    }

    /**
     * Uses the same query and mapping as getUserWithId, filtered on mail instead of id. The
     * argument is lower-cased before binding, which matches the lower-cased mail written by
     * addUser, addUsers and updateEmailWithId, so a mail typed with capitals still finds its row.
     * A null mail throws NullPointerException from toLowerCase.
     */
    public static MTUser getUserWithEmail(final Context ctx, final String mail) {
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (final InterruptedException ie) {
                Log.e("WellnessCoach", "exception", ie);
            }
        }

        QueriesLibrary qLib = null;
        MTUser user = null;

        try {
            qLib = new QueriesLibrary(ctx);

            final SQLiteDatabase db = qLib.getReadableDatabase();
            String requete = "";

            requete += "SELECT ";
            requete += "COALESCE(id_profil, ''), ";
            requete += "COALESCE(firstname, ''), ";
            requete += "COALESCE(lastname, ''), ";
            requete += "COALESCE(mail, ''), ";
            requete += "COALESCE(gender, ''), ";
            requete += "COALESCE(birthday, ''), ";
            requete += "size, ";
            requete += "weight, ";
            requete += "waist, ";
            requete += "COALESCE(inscription, ''), ";
            requete += "COALESCE(address, ''), ";
            requete += "COALESCE(optin, 0), ";
            requete += "COALESCE(premium, 0), ";
            requete += "COALESCE(old_user, 0), ";
            requete += "COALESCE(parent_mail, ''), ";
            requete += "COALESCE(parent_password, ''), ";
            requete += "COALESCE(token, ''), ";
            requete += "COALESCE(athleteLevel, 0), ";
            requete += "COALESCE(accessTokenByOther, '') ";
            requete += "FROM profils ";
            requete += "WHERE mail = ?";

            final Cursor c = db.rawQuery(requete, new String[]{mail.toLowerCase()});

            // If several profiles share the mail, the one read last is returned.
            if (c.moveToFirst()) {
                do {
                    user = new MTUser();
                    user.setIdUser(c.getString(0));
                    user.setFirstname(c.getString(1));
                    user.setLastname(c.getString(2));
                    user.setMail(c.getString(3));
                    user.setGender(c.getString(4));
                    user.setBirthday(c.getString(5));
                    user.setSize(c.getDouble(6));
                    user.setWeight(c.getDouble(7));
                    user.setWaist(c.getDouble(8));
                    user.setInscriptionDate(c.getString(9));
                    user.setAddress(c.getString(10));
                    user.setOptin(c.getInt(11) == 1);
                    user.setPremium(c.getInt(12) == 1);
                    user.setOldUser(c.getInt(13) == 1);
                    user.setParentMail(c.getString(14));
                    user.setParentPassword(c.getString(15));
                    user.setToken(c.getString(16));
                    user.setAthleteActivityLevel(c.getInt(17));
                    user.setAccessTokenByOther(c.getString(18));
                } while (c.moveToNext());
            }

            if (c != null) {
                c.close();
            }

        } catch (SQLException e) {
            Log.v("MTUserDAO", "error while getting user : " + e);
        } finally {
            if (qLib != null) {
                try {
                    qLib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            /* libere la base de donnee */
            MTUtils.baseIsLocked = false;
        }

        // null when no profile has this mail or the query failed.
        return user;
    }

    /**
     * Reads every profile into a list. It returns null, not an empty list, when the table has no
     * rows or the query fails. Unlike the single-row readers, it passes weight and waist through
     * MTUnitUtils.recoverValueByStandartUnit with the Weight and Size kinds, while size is
     * returned as stored.
     */
    public static ArrayList<MTUser> getUsers(final Context ctx) {
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (final InterruptedException ie) {
                Log.e("WellnessCoach", "exception", ie);
            }
        }

        QueriesLibrary qLib = null;
        ArrayList<MTUser> users = null;

        try {
            qLib = new QueriesLibrary(ctx);

            final SQLiteDatabase db = qLib.getReadableDatabase();
            String requete = "";

            requete += "SELECT ";
            requete += "COALESCE(id_profil, ''), ";
            requete += "COALESCE(firstname, ''), ";
            requete += "COALESCE(lastname, ''), ";
            requete += "COALESCE(mail, ''), ";
            requete += "COALESCE(gender, ''), ";
            requete += "COALESCE(birthday, ''), ";
            requete += "size, ";
            requete += "weight, ";
            requete += "waist, ";
            requete += "COALESCE(inscription, ''), ";
            requete += "COALESCE(address, ''), ";
            requete += "COALESCE(optin, 0), ";
            requete += "COALESCE(premium, 0), ";
            requete += "COALESCE(old_user, 0), ";
            requete += "COALESCE(parent_mail, ''), ";
            requete += "COALESCE(parent_password, ''), ";
            requete += "COALESCE(token, ''), ";
            requete += "COALESCE(athleteLevel, 0), ";
            requete += "COALESCE(accessTokenByOther, '') ";
            requete += "FROM profils ";

            // No WHERE and no ORDER BY, so every row is returned and SQL guarantees no particular
            // order.
            final Cursor c = db.rawQuery(requete, null);

            if (c.moveToFirst()) {
                // The list is created only once a first row exists, which is why an empty table
                // yields null.
                users = new ArrayList<MTUser>();

                do {
                    MTUser user = new MTUser();
                    user.setIdUser(c.getString(0));
                    user.setFirstname(c.getString(1));
                    user.setLastname(c.getString(2));
                    user.setMail(c.getString(3));
                    user.setGender(c.getString(4));
                    user.setBirthday(c.getString(5));
                    user.setSize(c.getDouble(6));
                    // ctx is cast to MainActivity here, so calling getUsers with another kind of
                    // Context on a non-empty table throws ClassCastException. The SQLException
                    // catch does not handle it, but the finally block still clears the flag.
                    user.setWeight(MTUnitUtils.recoverValueByStandartUnit((MainActivity) ctx, "Weight", c.getDouble(7), false));
                    user.setWaist(MTUnitUtils.recoverValueByStandartUnit((MainActivity) ctx, "Size", c.getDouble(8), false));
                    user.setInscriptionDate(c.getString(9));
                    user.setAddress(c.getString(10));
                    user.setOptin(c.getInt(11) == 1);
                    user.setPremium(c.getInt(12) == 1);
                    user.setOldUser(c.getInt(13) == 1);
                    user.setParentMail(c.getString(14));
                    user.setParentPassword(c.getString(15));
                    user.setToken(c.getString(16));
                    user.setAthleteActivityLevel(c.getInt(17));
                    user.setAccessTokenByOther(c.getString(18));
                    users.add(user);
                } while (c.moveToNext());
            }

            if (c != null) {
                c.close();
            }

        } catch (SQLException e) {
            Log.v("MTUserDAO", "error while getting user : " + e);
        } finally {
            if (qLib != null) {
                try {
                    qLib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            /* libere la base de donnee */
            MTUtils.baseIsLocked = false;
        }

        return users;
    }

    /**
     * Sets the token on every profile whose mail equals the lower-cased argument; when no row
     * matches, the UPDATE changes nothing and raises no error.
     */
    public static void updateTokenWithMail(final Context ctx, final String token, final String mail) {
        while (!MTUtils.takeBaseLock()) {
            SystemClock.sleep(100);
        }

        QueriesLibrary qLib = null;

        try {
            qLib = new QueriesLibrary(ctx);
            final SQLiteDatabase db = qLib.getWritableDatabase();
            db.execSQL("BEGIN;");
            String requete = "";

            // Bind order is token first, then mail, matching the SET placeholder before the WHERE
            // placeholder.
            String requete_params[] = new String[]{
                    token,
                    mail.toLowerCase()
            };

            requete += "UPDATE profils SET token = ? WHERE mail = ?";
            db.execSQL(requete, requete_params);

            db.execSQL("COMMIT");

        } catch (SQLException e) {
            Log.v("MTUserDAO", "error while update token : " + e);
        } finally {
            if (qLib != null) {
                try {
                    qLib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            /* Libere MTUtils */
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Replaces the mail of the profile with idUser, lower-casing it so later lookups by mail keep
     * matching. Nothing changes if the id is absent.
     */
    public static void updateEmailWithId(final Context ctx, final String idUser, final String mail) {
        while (!MTUtils.takeBaseLock()) {
            SystemClock.sleep(100);
        }

        QueriesLibrary qLib = null;

        try {
            qLib = new QueriesLibrary(ctx);
            final SQLiteDatabase db = qLib.getWritableDatabase();
            db.execSQL("BEGIN;");
            String requete = "";

            // mail fills the SET placeholder and idUser the WHERE placeholder, in that order.
            String requete_params[] = new String[]{
                    mail.toLowerCase(),
                    idUser
            };

            requete += "UPDATE profils SET mail = ? WHERE id_profil = ?";
            db.execSQL(requete, requete_params);

            db.execSQL("COMMIT");

        } catch (SQLException e) {
            Log.v("MTUserDAO", "error while update token : " + e);
        } finally {
            if (qLib != null) {
                try {
                    qLib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            /* Libere MTUtils */
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Derives a language code from the Context's current locale and caches it in the static field.
     * Only fr, es, it, nl and de are recognised; for any other locale the field keeps whatever it
     * already held and falls back to en only when it is null or empty. For example, with the field
     * null and a pt locale the result is en, but after an earlier fr result a pt locale still
     * returns fr until resetLanguage clears it.
     */
    public static String getLanguageCode(final Context ctx) {
        final String language = ctx.getResources().getConfiguration().locale.getLanguage();

        if ("fr".equals(language)) {
            MTUserDAO.language = "fr";
        } else if ("es".equals(language)) {
            MTUserDAO.language = "es";
        } else if ("it".equals(language)) {
            MTUserDAO.language = "it";
        } else if ("nl".equals(language)) {
            MTUserDAO.language = "nl";
        } else if ("de".equals(language)) {
            MTUserDAO.language = "de";
        }

        // The fallback check reads the field, not the local variable, so a previously cached code
        // wins over en.
        if (MTUserDAO.language == null || MTUserDAO.language.length() == 0) {
            MTUserDAO.language = "en";
        }

        return MTUserDAO.language;
    }

    /**
     * Deletes the profile with idUser as a single statement, without the BEGIN and COMMIT pair
     * used by the other writers. An id with no matching row deletes nothing.
     */
    public static void deleteUserWithId(final Context ctx, final String idUser) {
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (final InterruptedException ie) {
                Log.e("WellnessCoach", "exception", ie);
            }
        }

        QueriesLibrary qLib = null;

        try {
            qLib = new QueriesLibrary(ctx);
            SQLiteDatabase db = qLib.getReadableDatabase();
            String requete = "";
            String requete_params[] = new String[]{idUser};

            requete += "DELETE FROM profils WHERE id_profil = ?";
            db.execSQL(requete, requete_params);

        } catch (SQLException e) {
            Log.v("MTUserDAO", "error while deleting user : " + e);
        } finally {
            if (qLib != null) {
                try {
                    qLib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }

            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Clears the cached code so the next getLanguageCode call reads the locale afresh instead of
     * keeping an earlier value for unrecognised locales.
     */
    public static void resetLanguage(){
        language = null;
    }

    /**
     * Stores value under key in settings, overwriting any row that conflicts on a unique key of
     * that table. The parameters arrive as value then key but are bound as key then value to match
     * the column list.
     */
    public static void setValueForKey(final Context ctx, final String value, final String key) {
        while (!MTUtils.takeBaseLock()) {
            SystemClock.sleep(100);
        }

        QueriesLibrary qLib = null;

        try {
            qLib = new QueriesLibrary(ctx);
            final SQLiteDatabase db = qLib.getReadableDatabase();
            db.execSQL("BEGIN;");

            String requete = "";
            requete += "INSERT OR REPLACE INTO settings (";
            requete += "key_setting, ";
            requete += "value_setting ";
            requete += ") VALUES (?, ?)";

            // Key first, then value, following key_setting and value_setting above.
            String[] requete_params = new String[]{key, value};

            db.execSQL(requete, requete_params);
            db.execSQL("COMMIT");
        } catch (SQLException e) {
            Log.v("MTUserDAO", "error while setting value for key : " + e);
        } finally {
            if (qLib != null) {
                try {
                    qLib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            /* Libere MTUtils */
            MTUtils.baseIsLocked = false;
        }
    }

    /**
     * Returns the value stored for key, or "" when the key is absent, its value is NULL or the
     * query fails. The read sits inside BEGIN and COMMIT like the writers.
     */
    public static String valueForKey(final Context ctx, final String key) {
        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (final InterruptedException ie) {
                Log.e("WellnessCoach", "exception", ie);
            }
        }

        QueriesLibrary qLib = null;
        String value = "";

        try {
            qLib = new QueriesLibrary(ctx);

            final SQLiteDatabase db = qLib.getReadableDatabase();
            db.execSQL("BEGIN;");

            String requete = "";
            requete += "SELECT ";
            requete += "COALESCE(value_setting, '') ";
            requete += "FROM settings ";
            requete += "WHERE key_setting = ? ";

            Cursor c = db.rawQuery(requete, new String[]{key});

            // If several rows share the key, the last one read is returned.
            if (c.moveToFirst()) {
                do {
                    value = c.getString(0);
                } while (c.moveToNext());
            }

            if (c != null) {
                c.close();
            }

            db.execSQL("COMMIT");
        } catch (SQLException e) {
            Log.v("MTUserDAO", "error while getting VALUE FOR KEY : " + e);
        } finally {
            if (qLib != null) {
                try {
                    qLib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            /* Libere MTUtils */
            MTUtils.baseIsLocked = false;
        }
        return value;
    }

    /**
     * Copies every profile from the database named QueriesLibrary.DB_NAME_OLD into the current
     * one. The old profils table is read with the getUserWithId column list minus optin, so the
     * cursor indexes from premium onward are one lower and optin is left at whatever MTUser holds
     * by default. Nothing is written when the old table is empty or the read fails.
     */
    public static void patchUsers(final Context ctx) {

        ArrayList<MTUser> users = null;
        QueriesLibrary qLib = null;

        while (!MTUtils.takeBaseLock()) {
            try {
                Thread.sleep(100);
            } catch (final InterruptedException ie) {
                Log.e("WellnessCoach", "exception", ie);
            }
        }

        try {
            // The second constructor argument selects the older database file rather than the
            // default one.
            qLib = new QueriesLibrary(ctx, QueriesLibrary.DB_NAME_OLD);

            final SQLiteDatabase db = qLib.getReadableDatabase();
            String requete = "";

            requete += "SELECT ";
            requete += "COALESCE(id_profil, ''), ";
            requete += "COALESCE(firstname, ''), ";
            requete += "COALESCE(lastname, ''), ";
            requete += "COALESCE(mail, ''), ";
            requete += "COALESCE(gender, ''), ";
            requete += "COALESCE(birthday, ''), ";
            requete += "size, ";
            requete += "weight, ";
            requete += "waist, ";
            requete += "COALESCE(inscription, ''), ";
            requete += "COALESCE(address, ''), ";
            requete += "COALESCE(premium, 0), ";
            requete += "COALESCE(old_user, 0), ";
            requete += "COALESCE(parent_mail, ''), ";
            requete += "COALESCE(parent_password, ''), ";
            requete += "COALESCE(token, ''), ";
            requete += "COALESCE(athleteLevel, 0), ";
            requete += "COALESCE(accessTokenByOther, '') ";
            requete += "FROM profils ";

            final Cursor c = db.rawQuery(requete, null);
            if (c.moveToFirst()) {

                users = new ArrayList<MTUser>();

                do {
                    MTUser user = new MTUser();
                    user.setIdUser(c.getString(0));
                    user.setFirstname(c.getString(1));
                    user.setLastname(c.getString(2));
                    user.setMail(c.getString(3));
                    user.setGender(c.getString(4));
                    user.setBirthday(c.getString(5));
                    user.setSize(c.getDouble(6));
                    // Weight and waist are copied as stored, without the unit conversion that
                    // getUsers applies.
                    user.setWeight(c.getDouble(7));
                    user.setWaist(c.getDouble(8));
                    user.setInscriptionDate(c.getString(9));
                    user.setAddress(c.getString(10));
                    // Index 11 is premium here, not optin, because the SELECT above leaves optin
                    // out.
                    user.setPremium(c.getInt(11) == 1);
                    user.setOldUser(c.getInt(12) == 1);
                    user.setParentMail(c.getString(13));
                    user.setParentPassword(c.getString(14));
                    user.setToken(c.getString(15));
                    user.setAthleteActivityLevel(c.getInt(16));
                    user.setAccessTokenByOther(c.getString(17));
                    users.add(user);
                } while (c.moveToNext());
            }

            if (c != null) {
                c.close();
            }

        } catch (SQLException e) {
            Log.v("MTUserDAO", "error while getting user : " + e);
        } finally {
            if (qLib != null) {
                try {
                    qLib.close();
                } catch (Exception e) {
                    Log.e("WellnessCoach", "exception", e);
                }
            }
            /* libere la base de donnee */
            MTUtils.baseIsLocked = false;
        }

        // copy the profiles of the old database into the current one
        if (users != null && users.size() > 0) {
            // addUsers takes the lock itself through its own takeBaseLock loop, so it runs only
            // after the finally block above has cleared the flag. canReplace is true, so an old
            // profile overwrites a current row with the same key, and each mail is lower-cased on
            // the way in.
            addUsers(ctx, users, true);
        }
    }
}
