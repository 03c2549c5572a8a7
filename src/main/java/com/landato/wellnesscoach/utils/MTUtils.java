/*
 * Static helpers used across the app, grouped as file paths, keyboard and view tweaks, version and
 * resource lookups, many date and period converters, BLE device-record conversion, accent
 * stripping and SharedPreferences access. Most date helpers parse text in one fixed pattern and
 * reformat it in another. On a parse failure they return null, or the current time in a few cases,
 * instead of throwing. Shared state is static: paths computed from MyApplication's context when
 * the class first loads, the baseIsLocked flag, the lazily built MAP_NORM table, and one
 * preferences file named after the app_name string. Device helpers map between the two BLE
 * libraries' device types and build MTDevice entries from product-database rows.
 */
package com.landato.wellnesscoach.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.core.content.FileProvider;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceType;
import com.landato.wellnesscoach.MyApplication;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.entity.MTDevice;
import com.landato.wellnesscoach.sqlite.MTProductDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import zenlalix.ble10mmscale.TBLEDevice;

public class MTUtils {


    /**
     * Creates the avatar folder and any missing parents, ignoring the mkdirs result, so
     * getAvatarImagePath can return a path whose parent exists.
     */
    private static void initAvatarDirectory() {
        File dir = new File(AVATAR_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Only the character set is checked: any mix of ASCII digits and dots passes, so "1.2.3" or
     * "." return true, while a sign, a comma or an exponent fails. Null or empty gives false.
     */
    public static boolean isNumber(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return value.matches("^[0-9.]+$");
    }


    /**
     * Gets the avatar image path.
     *
     * @return the avatar image path
     */
    public static String getAvatarImagePath() {
        // The directory is created on every call, so callers can open the returned path for
        // writing straight away; AVATAR_PATH already ends with a separator, so the file name is
        // appended directly.
        initAvatarDirectory();
        return AVATAR_PATH + AVATAR_FILE;
    }
    /**
     * Prefers the app-specific external files directory when external storage is mounted.
     * getExternalFilesDir can still return null, hence the extra check. The result always ends
     * with File.separator.
     */
    public static String getInnerSDCardPath() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = MyApplication.getContext().getExternalFilesDir(null);
            if (file != null) {
                return file.getAbsolutePath() + File.separator;
            }
        }
        // Fallback to internal storage when external storage is not mounted or has no directory
        // for the app.
        return MyApplication.getContext().getFilesDir().getAbsolutePath() + File.separator;
    }

    public enum LayoutType {
        FrameLayout, RelativeLayout, LinearLayout, GridLayout
    }

    /**
     * Shared flag guarded by takeBaseLock. In this class only takeBaseLock sets it to true, and
     * nothing here resets it, so whoever takes it must set it back to false, and that write is not
     * synchronized.
     */
    public static boolean baseIsLocked;
    /**
     * Checks the shared database flag and takes it if free, in one step under MTUtils.class.
     */
    public static synchronized boolean takeBaseLock() {
        // Returns immediately instead of waiting. False means the flag is already held, so the
        // caller must retry or give up on its own.
        if (baseIsLocked)
            return false;
        baseIsLocked = true;
        return true;
    }
    /**
     * Absolute path under the app's data directory, built as a fixed string rather than from
     * getFilesDir().
     */
    public static final String IMAGES_PATH = "/data/data/com.landato.wellnesscoach/images/";
    /**
     * Reference screen width used by getRatioForWidth to scale design sizes to the real display
     * width.
     */
    public static int widthBase = 320;
    public static int heightBase = 568;
    /**
     * Thirty-six entries: index 0 to 9 hold the digits and index 10 to 35 hold "A" to "Z", so
     * index 10 is "A" and index 35 is "Z".
     */
    public static final String[] ALPHABET = new String[]{"0",
            "1",
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9",
            "A",
            "B",
            "C",
            "D",
            "E",
            "F",
            "G",
            "H",
            "I",
            "J",
            "K",
            "L",
            "M",
            "N",
            "O",
            "P",
            "Q",
            "R",
            "S",
            "T",
            "U",
            "V",
            "W",
            "X",
            "Y",
            "Z"};
    /**
     * These three paths are computed once when the class loads, through getInnerSDCardPath, so
     * MyApplication.getContext() must already return a context before any member of MTUtils is
     * touched. They have no trailing separator.
     */
    public static String SAVE_PIC_PATH = MTUtils.getInnerSDCardPath() + "landato" + File.separator + "user_photo";
    public static String SAVE_LOG_PATH = MTUtils.getInnerSDCardPath() + "landato" + File.separator + "log";
    public static String SAVE_LOG2_PATH = MTUtils.getInnerSDCardPath() + "landato" + File.separator + "report";

    /**
     * Despite the name, the pattern accepts ASCII letters and digits: "abc123" passes, while "ab
     * c", "é" and "" fail. Null gives false.
     */
    public static boolean containsOnlyLetters(String aszText) {
        if (aszText == null) {
            return false;
        }

        // The doubled anchors behave like single ones, so this is a whole-string match against
        // [a-zA-Z0-9]+.
        Pattern lszPattern = Pattern.compile("^^[a-zA-Z0-9]+$+$");
        return lszPattern.matcher(aszText).matches();
    }

    public static void hideKeyboard(Context amtContext, EditText aetEditText) {
        // Uses the field's window token, so the call only has an effect while the EditText is
        // attached to a window.
        InputMethodManager lim = (InputMethodManager) amtContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        lim.hideSoftInputFromWindow(aetEditText.getWindowToken(), 0);
    }

    public static void showKeyboard(Context amtContext, EditText aetEditText) {
        InputMethodManager imm = (InputMethodManager) amtContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(aetEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * NumberPicker keeps its text field private, so it is found by reflection and its window token
     * is used to hide the soft keyboard.
     */
    public static void hideKeyboardWithNumberPicker(Context amtContext, NumberPicker aetEditText) {
        EditText lEditText = null;
        try {
            // Scans only fields declared on the runtime class, not inherited ones. If several
            // EditText fields exist, the last one in reflection order is kept.
            for (Field lField : aetEditText.getClass().getDeclaredFields()) {
                if (EditText.class.equals(lField.getType())) {
                    lField.setAccessible(true);
                    lEditText = (EditText) lField.get(aetEditText);
                }
            }
        } catch (IllegalAccessException e) {
            Log.e("WellnessCoach", "exception", e);
        }
        // When no EditText field was found, or reading it failed, nothing is hidden.
        if (lEditText != null) {
            InputMethodManager lim = (InputMethodManager) amtContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            lim.hideSoftInputFromWindow(lEditText.getWindowToken(), 0);
        }
    }

    /**
     * Converts a size in dp to pixels by multiplying by the display density and truncating: 16 at
     * density 2.0 gives 32, and 15 at density 1.5 gives 22.
     */
    public static int getValueInDP(Context amtContext, int lDimension) {
        Resources r = amtContext.getResources();
        return (int) (lDimension * r.getDisplayMetrics().density);
    }


    /**
     * Return a ration calculated according to the width of the activity passed as argument
     */
    public static int getRatioForWidth(Activity aacActivity,int lgr)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        aacActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Scales a size designed for a 320-pixel-wide screen to the actual width, with integer
        // arithmetic: lgr 20 on a 1080-pixel-wide display gives 20*1080/320 = 67.
        return lgr*metrics.widthPixels/widthBase;
    }

    /**
     * Produces a circular avatar: the image is center-cropped to a square, then drawn through a
     * circle mask onto a transparent ARGB_8888 bitmap of the same size.
     */
    public static Bitmap getCroppedBitmap(Bitmap bitmap) {


        // Center crop on the longer side: a 400x300 bitmap gives offset 50 and keeps columns 50 to
        // 349, a 300x300 square.
        if(bitmap.getWidth() > bitmap.getHeight()){
            int offset = (bitmap.getWidth() - bitmap.getHeight())/2;

            Bitmap newImage = Bitmap.createBitmap(bitmap, offset, 0, bitmap.getHeight(), bitmap.getHeight());
            bitmap = newImage;
        } else {
            int offset = (bitmap.getHeight() - bitmap.getWidth())/2;

            Bitmap newImage = Bitmap.createBitmap(bitmap, 0, offset, bitmap.getWidth(), bitmap.getWidth());
            bitmap = newImage;
        }


        // ARGB_8888 keeps an alpha channel, so the area outside the circle stays transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xFF424242;
        final Paint paint = new Paint();
        // By now the bitmap is square, so this pass takes the else branch with offset 0 and keeps
        // the same pixels.
        if(bitmap.getWidth() > bitmap.getHeight()){
            int offset = (bitmap.getWidth() - bitmap.getHeight())/2;

            Bitmap newImage = Bitmap.createBitmap(bitmap, offset, 0, bitmap.getHeight(), bitmap.getHeight());
            bitmap = newImage;
        } else {
            int offset = (bitmap.getHeight() - bitmap.getWidth())/2;

            Bitmap newImage = Bitmap.createBitmap(bitmap, 0, offset, bitmap.getWidth(), bitmap.getWidth());
            bitmap = newImage;
        }
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());


        paint.setFilterBitmap(true);

        paint.setAntiAlias(true);

        // Fills the output with fully transparent pixels before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        // The circle is centered with radius half the side, so it touches all four edges of the
        // square. Its gray color only serves as the mask's coverage.
        canvas.drawCircle(bitmap.getWidth() / 2,bitmap.getHeight() / 2,bitmap.getWidth() / 2, paint);
        // SRC_IN keeps source pixels only where the circle was drawn, so the image shows inside
        // the circle and everything outside stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Returns the status bar height in pixels from the system "status_bar_height" dimension, but
     * only when hasOnScreenSystemBar reports false. Otherwise, or when the resource is missing, it
     * returns 0.
     */
    public static int getStatusBarHeight(Context mContext) {
        int result = 0;
        // The context is passed to hasOnScreenSystemBar, which casts it to Activity, so callers
        // must pass an Activity.
        if (! hasOnScreenSystemBar(mContext)) {
            int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = mContext.getResources().getDimensionPixelSize(resourceId);
            }
        }

        return result;
    }

    /**
     * Recolors the selection divider of each NumberPicker inside a DatePicker with the app theme
     * red by writing NumberPicker's private mSelectionDivider field.
     */
    public static void setDatePickerDividerColor(Context c, DatePicker mDatePicker){

        // Assumes the spinner layout: first child and its first child are LinearLayouts whose
        // children are all NumberPickers. Any other layout throws ClassCastException, which is not
        // caught here.
        LinearLayout pickerLayout = (LinearLayout)((LinearLayout)mDatePicker.getChildAt(0)).getChildAt(0);

        try {
            for (int i = 0; i < pickerLayout.getChildCount(); i++) {
                NumberPicker np = (NumberPicker) pickerLayout.getChildAt(i);
                // Stops at the first field with that name. Errors while setting it are printed and
                // the loop continues with the next picker.
                for (Field f : NumberPicker.class.getDeclaredFields()) {
                    if (f.getName().equals("mSelectionDivider")) {
                        f.setAccessible(true);
                        try {
                            f.set(np, new ColorDrawable(c.getResources().getColor(R.color.app_theme_red)));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the raw display height, read by reflection, with the usable height from getSize. A
     * positive difference means part of the screen is taken by a system bar.
     */
    private static boolean hasOnScreenSystemBar(Context context) {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        int rawDisplayHeight = 0;
        try {
            // If getRawHeight cannot be found or invoked, rawDisplayHeight stays 0, the difference
            // is negative and the method returns false.
            Method getRawHeight = Display.class.getMethod("getRawHeight");
            rawDisplayHeight = (Integer) getRawHeight.invoke(display);
        } catch (Exception ex) {
            Log.e("WellnessCoach", "exception", ex);
        }

        Point point = new Point();
        display.getSize(point);
        int realDisplayHeight = point.y;

        int diff = rawDisplayHeight - realDisplayHeight;
        return diff > 0;
    }

    /// XX XX XX X3503
    public static String displayXX(String value) {
        // Keeps only the last four characters after the mask. A value shorter than four characters
        // throws StringIndexOutOfBoundsException, and null throws NullPointerException.
        return  "XX XX XX X"+value.substring(value.length() - 4, value.length());
    }

    /**
     * Compares dot-separated numeric versions segment by segment. A positive result means version2
     * is higher: "1.2" against "1.10" compares 2 with 10 and returns 1, and "2.0" against "1.9"
     * returns -1.
     */
    public static int compareVersion(String version1, String version2) {

        String[] versionsOne = version1.split("\\.");
        String[] versionsTwo = version2.split("\\.");


        int i = 0;


        for (; i < versionsOne.length; ++i) {

            String sOne = versionsOne[i];

            if (i < versionsTwo.length) {

                String sTwo = versionsTwo[i];
                // Segments must be plain integers; "1.2a" throws NumberFormatException, which
                // reaches the caller.
                Integer one = Integer.parseInt(sOne);


                Integer two = Integer.valueOf(Integer.parseInt(sTwo));


                // Compared as two against one, so the sign follows version2 relative to version1.
                int diff = two.compareTo(one);

                if (diff != 0) {
                    return diff;
                }
            } else
            {

                // Reached when version1 has more segments and every shared one is equal: "1.2.1"
                // against "1.2" gives -1.
                return -1;
            }
        }


        // After every segment of version1 matched, a longer version2 counts as higher and returns
        // 1.
        if (i < versionsTwo.length) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Walks both strings in runs of digits, treating any non-digit as a separator, and returns the
     * difference of the first unequal pair. "1.10" against "1.9" compares 1 with 1, then 10 with
     * 9, and returns 1.
     */
    public static int differenceBetweenVersions(CharSequence s1, CharSequence s2)
    {
        int len1 = s1.length();
        int len2 = s2.length();

        int result1 = 0, result2 = 0;     // the numeric values of the current segments
        // iterate both input strings forwards
        int index1 = 0, index2 = 0;
        // Each pass reads one digit run from each string. Once a string is used up its value for
        // later passes is 0, so "1.0" and "1" give 0.
        do {
            // reset the result value
            result1 = 0;

            // read the integer digits of the next segment in s1 and write them to result1
            while (--len1 >= 0) {
                char char1 = s1.charAt(index1++);
                if (char1 < '0' || char1 > '9')
                    break;
                result1 = result1 * 10 + (char1 - '0');
            }

            result2 = 0;

            // read the integer digits of the next segment in s2 and write them to result2
            while (--len2 >= 0) {
                char char2 = s2.charAt(index2++);
                if (char2 < '0' || char2 > '9')
                    break;
                result2 = result2 * 10 + (char2 - '0');
            }

            // continue while the segments are equal and characters are left in either string
        } while ((result1 == result2) && ((len1 >= 0) || (len2 >= 0)));

        // The sign tells which string is higher. The size is the numeric gap of the first
        // differing segment, not a count of segments.
        return result1 - result2;
    }


    /**
     * Gets the device name.
     *
     * @return the device name
     */
    public static String getDeviceName() {
        // Returns the model alone when it already starts with the manufacturer, compared without
        // case, so the brand is not repeated. Otherwise it returns the capitalized manufacturer, a
        // space, then the model.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toUpperCase(Locale.FRANCE).startsWith(
                manufacturer.toUpperCase(Locale.FRANCE))) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Capitalize.
     *
     * @param s
     *            the string
     * @return the string
     */
    public static String capitalize(String s) {
        // Only the first character is touched: "samsung" becomes "Samsung", "iPhone" becomes
        // "IPhone", and null or empty gives "".
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Checks if is valid email address.
     *
     * @param email
     *            the email
     * @return true, if is valid email address
     */
    public static boolean isValidEmailAddress(String email) {
        // The whole string must match: a local part of letters, digits and ._%+-, an @, a domain,
        // and a final label of 2 to 6 letters. Null throws NullPointerException.
        Pattern emailPattern = Pattern.compile(
                "[a-zA-Z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}",
                Pattern.CASE_INSENSITIVE);

        return emailPattern.matcher(email).matches();
    }

    /**
     * Gets the version string.
     *
     * @param context
     *            the context
     * @return the version string
     */
    public static String getVersion(Context context) {
        // Returns the versionName from the package manager, or "0" when the package lookup fails.
        PackageInfo pInfo = null;

        try {
            pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("WellnessCoach", "exception", e);
        }
        if (pInfo != null) {
            return pInfo.versionName;
        }
        return "0";
    }

    /**
     * Gets the version code.
     *
     * @param context
     *            the context
     * @return the version code
     */
    public static int getVersionCode(Context context) {
        // Same lookup as getVersion, returning the integer versionCode, or 0 when the lookup
        // fails.
        PackageInfo pInfo = null;

        try {
            pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("WellnessCoach", "exception", e);
        }
        if (pInfo != null) {
            return pInfo.versionCode;
        }
        return 0;
    }


    // Function that copies the contents from one stream to another.
    public static void CopyStream(InputStream is, OutputStream os) {
        // Copies in 1024-byte chunks until read returns -1. Exceptions are logged, not thrown, so
        // a partial copy looks like success. Neither stream is closed here.
        try {
            final int bufferSize = 1024;
            byte[] bytes = new byte[bufferSize];
            for (;;) {
                int count = is.read(bytes, 0, bufferSize);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            Log.e("WellnessCoach", "exception", ex);
        }
    }

    /**
     * Looks up a string resource by its name. An unknown name gives id 0, and getString then
     * throws, which is caught, so the result is "".
     */
    public static String getStringResourceByName(Context aContext, String aString) {
        String packageName = aContext.getPackageName();
        int resId = aContext.getResources().getIdentifier(aString, "string", packageName);
        String stringValue = "";
        try {
            stringValue = aContext.getResources().getString(resId);
        } catch (Exception ex) {
            Log.e("WellnessCoach", "exception", ex);
        }
        return stringValue;
    }

    /**
     * Returns the drawable resource id for a name in this package, or 0 when no drawable has that
     * name.
     */
    public static int getDrawableResourceByName(Context aContext, String aString) {
        String packageName = aContext.getPackageName();
        int resId = 0;
        try {
            resId = aContext.getResources().getIdentifier(aString, "drawable", packageName);
        } catch (Exception ex) {
            Log.e("WellnessCoach", "exception", ex);
        }
        return resId;
    }




    /**
     * Unlike getDrawableResourceByName, an unknown name is not caught: id 0 makes getDrawable
     * throw Resources.NotFoundException.
     */
    public static Drawable getDrawable(Context context, String name){
        int resourceId = context.getResources()
                .getIdentifier(name, "drawable", context.getPackageName());
        return context.getResources().getDrawable(resourceId);
    }


    /**
     * Millisecond units; DAY_MILLIS is 86,400,000 and is used by differenceWithDates to count
     * days.
     */
    public static final long SECOND_MILLIS = 1000;
    public static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
    public static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    public static final long DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String removeHtml(String textWithHtml){
        // Replaces each tag with a space, then any "<" up to a line break, then the text before
        // the first ">" left over, then &nbsp; and &amp;, and trims. "<b>Hi</b>&nbsp;there"
        // becomes "Hi   there".
        return textWithHtml.replaceAll("<(.*?)\\>", " ")
                .replaceAll("<(.*?)\\\n", " ")
                .replaceFirst("(.*?)\\>", " ")
                .replaceAll("&nbsp;"," ")
                .replaceAll("&amp;"," ")
                .trim();
    }

    /**
     * Returns true as soon as any camera reports a front-facing lens, through the deprecated
     * Camera API. Zero cameras gives false.
     */
    public static boolean getFrontCamera()
    {
        Camera.CameraInfo info  = new Camera.CameraInfo();
        for(int i=0; i<Camera.getNumberOfCameras(); i++)
        {
            Camera.getCameraInfo(i, info);
            if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the MTDevice shown for a scanned device. The name and reference come from the product
     * database, some device names override them, the picture is chosen from the reference, and the
     * last sync date comes from the database or defaults to now. Null input gives an empty
     * MTDevice.
     */
    public static MTDevice deviceInfoToAppareil(Context anContext, LsDeviceInfo aInfo) {
        MTDevice lAppareil = new MTDevice();
        if (aInfo != null) {
            // The id is taken before getDeviceName runs, and getDeviceName may rename an R-Link
            // device to "13937" in aInfo, so the id keeps the original scanned name.
            lAppareil.setId(aInfo.getDeviceName());
            // The map always holds both keys, "" when the database has no matching row, so the get
            // calls below never return null.
            HashMap<String, String> dicInfo = getDeviceName(anContext, aInfo);
            String lDeviceName = dicInfo.get("name");
            String lDeviceRef = dicInfo.get("reference");
            // Lowercased so it matches drawable names of the form "device_<reference>" and the
            // band references tested below.
            lDeviceRef = lDeviceRef.toLowerCase(Locale.FRANCE);

            // Known device names override the database values. These checks compare the device
            // name only, so at most one of them applies unless names repeat.
            if ("TMB_2088_C".equals(aInfo.getDeviceName())) {
                lDeviceRef = anContext.getResources().getString(R.string.onboarding_device_selection_bpm);
                lDeviceName = "TMB_2088_C";
                lAppareil.setPicto(R.drawable.device_cbw31330wh);
            }
            if ("ACTIVI-T S".equals(aInfo.getDeviceName())) {
                lDeviceName = anContext.getResources().getString(R.string.pairing_activity_type_2);
                lDeviceRef = "activit_band";
                lAppareil.setPicto(R.drawable.pair_smart);
            }
            if ("ACTIVI-T P".equals(aInfo.getDeviceName())) {
                lDeviceName = anContext.getResources().getString(R.string.pairing_activity_type_3);
                lDeviceRef = "activit_band";
                lAppareil.setPicto(R.drawable.categorie_3);
            }
            if ("SMART CONNECT".equals(aInfo.getDeviceName()) || "15519".equals(aInfo.getDeviceName())){
                lAppareil.setPicto(R.drawable.pair_smart);
                lDeviceRef = "Body scale";
                lDeviceName = "SMART CONNECT";
            }

            // The three band references get a fixed band picture and name. Every other reference
            // goes through the drawable lookup, which replaces any picture set above and gives 0
            // when no "device_" drawable exists.
            if (lDeviceRef.contentEquals("ctw41329bk") || lDeviceRef.contentEquals("ctw41320wh")|| lDeviceRef.contentEquals("ctw41326pr")) {
                lAppareil.setPicto(R.drawable.pair_band);
                lDeviceName = "Activi-T Band";
            }else {
                int resource = getDrawableResourceByName(anContext, "device_" + lDeviceRef);
                lAppareil.setPicto(resource);
            }

            // Trimmed because the name may come from the database or a string resource with
            // surrounding spaces. A null name would throw here, but getDeviceName never supplies
            // one.
            lAppareil.setNom(lDeviceName.trim());

            // Uses aInfo's current device name, which for an R-Link device is the renamed "13937".
            String strSynchro = MTProductDAO.getDeviceDateWithId(anContext, aInfo.getDeviceName());

            // With no stored date, the current time is shown in the same "dd/MM/yyyy - HH:mm" form
            // the database value is expected to use.
            if (strSynchro == null || strSynchro.length() == 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.FRANCE);
                strSynchro = sdf.format(new Date());
            }
            lAppareil.setDateSynchro(strSynchro);
        }
        return lAppareil;
    }


    /**
     * Six device categories are passed to the BLE scan: blood pressure, body-fat and weight
     * scales, height ruler, kitchen scale and pedometer. A fresh list is returned on every call,
     * so callers may change it.
     */
    public static List<DeviceType> getScanDeviceList() {
        List<DeviceType> scanDeviceTypeList=new ArrayList<DeviceType>();
        scanDeviceTypeList.add(DeviceType.SPHYGMOMANOMETER);// blood pressure
        scanDeviceTypeList.add(DeviceType.FAT_SCALE);// body fat scale
        scanDeviceTypeList.add(DeviceType.WEIGHT_SCALE);// weight scale
        scanDeviceTypeList.add(DeviceType.HEIGHT_RULER);// height scale
        scanDeviceTypeList.add(DeviceType.KITCHEN_SCALE);// kitchen scale
        scanDeviceTypeList.add(DeviceType.PEDOMETER);// activity tracker
        return scanDeviceTypeList;
    }

    public static BroadcastType getBroadcastType() {
        // ALL asks the scan to accept every broadcast mode.
        BroadcastType mBroadcastType = BroadcastType.ALL;// Scan multi broadcast mode products
        return mBroadcastType;
    }


    public static void loadUrl(Context activity, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) url = "http://" + url;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(browserIntent);
    }
    /**
     * Grows the view from height 0 to intr_height over time milliseconds by rewriting its layout
     * height on each frame. The animation is started here and returned so the caller can hold it.
     */
    public static Animation expand(final View v, final int intr_height, final int time) {
        // Forces the view to 0 before the first frame, so the growth starts from nothing whatever
        // height it had.
        v.getLayoutParams().height = 0;


        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height follows the interpolated progress: with intr_height 200, progress 0.5
                // gives 100 and progress 1 gives 200, where it stays after the animation.
                int new_height = (int) (intr_height * interpolatedTime);
                v.getLayoutParams().height = new_height;

                v.requestLayout();

            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(time);
        v.startAnimation(a);
        // Makes the view visible when the animation starts, so a view that was GONE grows into
        // view instead of staying hidden.
        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        return a;
    }

    /**
     * With isExpand true, the anonymous subclass's applyTransformation does nothing, so the view
     * is not scaled and only becomes VISIBLE when the animation ends. With false, it shrinks
     * vertically from full height to 0 and then becomes GONE.
     */
    public static void SetscaleAnimation(final View v, int time,boolean isExpand){
        ScaleAnimation scaleAnimation;
        if(isExpand){
            scaleAnimation = new ScaleAnimation(1,1,0,1) {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
        }else{

            // Scale X stays at 1 while Y goes from 1 to 0, around the view's top edge since no
            // pivot is given.
            scaleAnimation = new ScaleAnimation(1,1,1,0);
        }
        scaleAnimation.getTransformation(time,new Transformation());

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.w("onAnimationStart: ",v.getMeasuredHeight()+"---->");

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The visibility is set only at the end, so a collapsing view keeps its space
                // until the scale reaches 0.
                if(isExpand){

                    v.setVisibility(View.VISIBLE);
                }else{
                    v.setVisibility(View.GONE);
                }

            }
        });

        scaleAnimation.setDuration(time);
        v.startAnimation(scaleAnimation);
        scaleAnimation.start();
    }



    /**
     * Mirror of expand: the height goes from intr_height down to 0, then the view is set GONE. The
     * height is not reset first, so the first frame jumps to intr_height.
     */
    public static Animation collapse(final View v, final int intr_height ,final int time) {


        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // With intr_height 200, progress 0.25 gives 200 - 50 = 150 and progress 1 gives 0.
                int new_height = intr_height - (int) (intr_height * interpolatedTime);
                v.getLayoutParams().height = new_height;

                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(time);
        v.startAnimation(a);
        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }
        });
        return a;
    }

    /**
     * Keeps every character that Character.isDigit accepts, which includes digits from other
     * scripts, unlike extractDigits below. Null gives null and a string with no digits gives "".
     */
    public static String getNumericInString(String value) {
        if (value == null) {
            return null;
        }
        StringBuffer strBuff = new StringBuffer();
        char c;
        for (int i = 0; i < value.length(); i++) {
            c = value.charAt(i);
            if (Character.isDigit(c)) {
                strBuff.append(c);
            }
        }
        return strBuff.toString();
    }

    /**
     * Parses the first argument with format and writes it back with formatnew, both using lFrance
     * when it is not null, or the default locale otherwise. A parse failure is logged and gives
     * null.
     */
    public static String geFormatDateByFormat(String pattern, String format, String formatnew,Locale lFrance) {
        SimpleDateFormat formatter;
        if(lFrance!=null){
            formatter = new SimpleDateFormat(format, lFrance);
        }else{
            formatter = new SimpleDateFormat(format);
        }
        Date date = null;

        try {
            date = formatter.parse(pattern);
        } catch (Exception ex) {
            Log.e("WellnessCoach", "exception", ex);
        }
        if(lFrance!=null){
            formatter = new SimpleDateFormat(formatnew, lFrance);
        }else{
            formatter = new SimpleDateFormat(formatnew);
        }

        if (date != null) {
            pattern = formatter.format(date);
        } else {
            pattern = null;
        }
        return pattern;
    }
    /**
     * Converts "dd-MMM-yyyy HH:mm:ss" with English month names into "dd/MM/yyyy". Empty or null
     * input, or a parse failure, gives null.
     */
    public static String getFormatDate(String value) {
        if (!TextUtils.isEmpty(value)) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
            Date date = null;

            try {
                date = formatter.parse(value);
            } catch (Exception ex) {
                Log.e("WellnessCoach", "exception", ex);
            }

            formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

            if (date != null) {
                value = formatter.format(date);
            } else {
                value = null;
            }
            return value;
        }
        return null;
    }

    /**
     * Converts "dd-MMM-yyyy" with English month names into "yyyy-MM-dd". A parse failure gives
     * null, and null input is caught by the same handler.
     */
    public static String geDayByEnglishDay(String value) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Date date = null;

        try {
            date = formatter.parse(value);
        } catch (Exception ex) {
            Log.e("WellnessCoach", "exception", ex);
        }

        formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        if (date != null) {
            value = formatter.format(date);
        } else {
            value = null;
        }

        return value;
    }
    /**
     * Parses value with the given pattern, or "yyyy-MM-dd" when pattern is null, always with
     * English names. Failure is logged and gives null.
     */
    public static Date getDate(String value, String pattern) {
        SimpleDateFormat formatter;
        if(pattern == null) {
            formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        }else {
            formatter = new SimpleDateFormat(pattern, Locale.ENGLISH);
        }
        Date date = null;
        try {
            date = formatter.parse(value);
        } catch (Exception ex) {
            Log.e("WellnessCoach", "exception", ex);
        }

        return date;
    }
    /**
     * Reverse of geDayByEnglishDay: "yyyy-MM-dd" becomes "dd-MMM-yyyy" with English month names,
     * or null on failure.
     */
    public static String getEnglishDate(String value) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = null;

        try {
            date = formatter.parse(value);
        } catch (Exception ex) {
            Log.e("WellnessCoach", "exception", ex);
        }

        formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

        if (date != null) {
            value = formatter.format(date);
        } else {
            value = null;
        }

        return value;
    }

    /**
     * Reformats an English "dd-MMM-yyyy" date in the device's default locale with the month's
     * first letter uppercased.
     */
    public static String getDateByEnglishDate(String value) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Date date = null;

        try {
            date = formatter.parse(value);
        } catch (Exception ex) {
            // Unlike the other parsers here, a failure falls back to the current date instead of
            // null, so this method returns a string for any input.
            date = new Date();
        }

        // No locale is given, so month abbreviations follow the device locale. The split below
        // expects exactly the two dashes of the pattern.
        formatter = new SimpleDateFormat("dd-MMM-yyyy");

        if (date != null) {
            value = formatter.format(date);
            String[] s = value.split("-");

            // Only the month part is capitalized, because some locales write abbreviations in
            // lowercase.
            value = s[0] + "-" + s[1].substring(0, 1).toUpperCase() + s[1].substring(1) + "-" + s[2];
        } else {
            value = null;
        }

        return value;
    }

    /**
     * Same output as getDateByEnglishDate, but reads "yyyy-MM-dd" and returns null when parsing
     * fails.
     */
    public static String getDate(String value) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = null;

        try {
            date = formatter.parse(value);
        } catch (Exception ex) {
            Log.e("WellnessCoach", "exception", ex);
        }

        formatter = new SimpleDateFormat("dd-MMM-yyyy");

        if (date != null) {
            value = formatter.format(date);
            String[] s = value.split("-");

            value = s[0] + "-" + s[1].substring(0, 1).toUpperCase() + s[1].substring(1) + "-" + s[2];
        } else {
            value = null;
        }

        return value;
    }


    /**
     * Reads "yyyy-MM-dd" in the default locale and formats it differently depending on the user's
     * language: "MMM-dd-yyyy" with a capitalized first letter when IsFrance is true, "dd-MMM-yyyy"
     * otherwise. Parse failure gives null.
     */
    public static String getDateByDay(String value,Context anContext) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;

        try {
            date = formatter.parse(value);
        } catch (Exception ex) {
            Log.e("WellnessCoach", "exception", ex);
        }

        if(MTUtils.IsFrance(anContext)){
            formatter = new SimpleDateFormat("MMM-dd-yyyy");

            if (date != null) {
                value = formatter.format(date);
                value = value.substring(0, 1).toUpperCase() + value.substring(1);
            } else {
                value = null;
            }
        }else{
            formatter = new SimpleDateFormat("dd-MMM-yyyy");
            if (date != null) {
                value = formatter.format(date);
            } else {
                value = null;
            }
        }

        return value;
    }



    /**
     * True only when the language code stored for the user is exactly "fr". The code comes from
     * MTUserDAO, not from the device locale.
     */
    public static boolean IsFrance (Context anContext){
        String lLocale = MTUserDAO.getLanguageCode(anContext);
        return lLocale.contentEquals("fr");
    }

    /**
     * Converts an English "dd-MMM-yyyy HH:mm:ss" timestamp into "dd/MM/yyyy - HH:mm", dropping the
     * seconds. Failure gives null. getFormatCompleteDate below performs the same conversion.
     */
    public static String getFormatDateHour(String value) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss",Locale.ENGLISH);
        Date date = null;

        try {
            date = formatter.parse(value);
        } catch (Exception ex) {
            Log.e("WellnessCoach", "exception", ex);
        }

        formatter = new SimpleDateFormat("dd/MM/yyyy - HH:mm",Locale.FRANCE);

        if (date != null) {
            value = formatter.format(date);
        } else {
            value = null;
        }

        return value;
    }
    public static String dateToString(Date dt){
        // This formatter is replaced on the next line, so the output is always "dd/MM/yyyy". A
        // null date gives null.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");

        formatter = new SimpleDateFormat("dd/MM/yyyy",Locale.FRANCE);

        if (dt != null) {
            return formatter.format(dt);
        } else {
            return null;
        }

    }
    /**
     * Tries English "dd-MMM-yyyy" first, then "yyyy-MM-dd", so either form is accepted. Null comes
     * back only if both fail.
     */
    public static Date dateByString(String value){
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);
        Date dt = null;
        try{
            dt = formatter.parse(value);
        }
        catch(Exception ex){
            Log.e("WellnessCoach", "exception", ex);
        }
        if(dt == null){
            formatter = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
            try {
                dt = formatter.parse(value);
            } catch (Exception ex) {
                Log.e("WellnessCoach", "exception", ex);
            }
        }
        return dt;
    }
    public static String getFormatCompleteDate(String value) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss",Locale.ENGLISH);
        Date date = null;

        try {
            date = formatter.parse(value);
        } catch (Exception ex) {
            Log.e("WellnessCoach", "exception", ex);
        }

        formatter = new SimpleDateFormat("dd/MM/yyyy - HH:mm",Locale.FRANCE);

        if (date != null) {
            value = formatter.format(date);
        } else {
            value = null;
        }

        return value;
    }

    /**
     * Turns "HH:mm:ss" into the "07h05" style, with a literal h between hours and minutes. Seconds
     * are dropped, and failure gives null.
     */
    public static String getFormatHour(String value){
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss",Locale.ENGLISH);
        Date date = null;

        try {
            date = formatter.parse(value);
        } catch (Exception ex) {
            Log.e("WellnessCoach", "exception", ex);
        }

        formatter = new SimpleDateFormat("HH'h'mm", Locale.FRANCE);

        if (date != null) {
            value = formatter.format(date);
        } else {
            value = null;
        }

        return value;

    }
    /**
     * Parses an English "dd-MMM-yyyy" date, falling back to the current time when parsing fails,
     * so the result is never null.
     */
    public static Date getDateFromString(String dateBedString)
    {
        SimpleDateFormat sdf=new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);
        Date newDate = null;
        try
        {
            newDate = sdf.parse(dateBedString);
        }
        catch (Exception ex)
        {
            newDate = new Date();
            Log.e("WellnessCoach", "exception", ex);
        }
        return newDate;
    }
    /**
     * The input is epoch milliseconds as text. Null, empty or the literal "null" give "", and a
     * missing format defaults to "yyyy-MM-dd HH:mm:ss". Non-numeric text throws
     * NumberFormatException from Long.valueOf.
     */
    public static String timeStamp2Date(String timestamp, String format) {
        if (timestamp == null || timestamp.isEmpty() || timestamp.equals("null")) {
            return "";
        }
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);

        return sdf.format(new Date(Long.valueOf(timestamp)));
    }

    /**
     * Logs at error level in pieces of at most 3072 characters, each after a dashed prefix,
     * because logcat truncates very long entries. An empty or null tag or message logs nothing.
     */
    public static void loge(String TAG,String msg){
        if (TAG == null || TAG.length() == 0
                || msg == null || msg.length() == 0)
            return;

        int segmentSize = 3 * 1024;
        long length = msg.length();
        if (length <= segmentSize ) {// Limit of segment size for Log.e(String TAG,String msg)

            Log.e(TAG, msg);
        }
        else {
            while (msg.length() > segmentSize ) {
                String logContent = msg.substring(0, segmentSize );
                msg = msg.replace(logContent, "");
                Log.e(TAG, "-------------------" + logContent);
            }
            Log.e(TAG, "-------------------" + msg);
        }
    }

    /**
     * Returns epoch milliseconds as a double for an English "dd-MMM-yyyy[ HH:mm:ss]" string. Any
     * "null" text is removed first, and input without a colon gets " 00:00:00" appended, so a date
     * alone means midnight. Parse failure gives the current time.
     */
    public static double getTimestamp(String value){
        double lgr = 0;
        if ((value.contains( "null" ))) {
            value = value.replace( "null", "" );
        }
        if(!value.contains(":")){
            value = value +" "+"00:00:00";
        }
        if(value !=null && !"".equals(value)){
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);

            Date date = null;
            try {
                date = formatter.parse(value);
            } catch (Exception ex) {
                date = new Date();
                Log.e("WellnessCoach", "exception", ex);
            }

            lgr = date.getTime();
        }
        return  lgr;
    }

    /**
     * Splits decimal hours into whole hours and rounded minutes: 1.5 gives 1 and 30, shown as
     * "1h30" in short form. The long form uses the hour and minute string resources, lowercased.
     */
    public static String numberToTimeString(Context context,double number, boolean isShort)
    {
        int heures = (int)number;
        int minutes = (int)Math.rint(60 * (number - heures));
        double lgr=Math.random();

        String heuresS = String.valueOf(heures);
        if(isShort) {
            heuresS += "h";
        }
        else {
            heuresS += " ";
            // For one hour or fewer, every "s" is removed from the resource text to make it
            // singular, so a plural word ending in s loses that letter.
            heuresS += (heures>1?context.getResources().getString(R.string.heures).toLowerCase(Locale.FRANCE):
                    context.getResources().getString(R.string.heures).toLowerCase(Locale.FRANCE).replace("s",""));
            heuresS+=" ";
        }

        String minutesS = "";
        // Minutes are zero-padded to two digits, so 2.05 hours gives 3 minutes and "2h03".
        if (minutes < 10)
        {
            minutesS += "0";
        }
        minutesS += String.valueOf(minutes);

        if (!isShort)
        {
            minutesS += " ";
            minutesS += (minutes>1?context.getResources().getString(R.string.minutes).toLowerCase(Locale.FRANCE):
                    context.getResources().getString(R.string.minutes).toLowerCase(Locale.FRANCE).replace("s",""));
        }

        return heuresS + minutesS;
    }

    /**
     * Formats seconds as zero-padded "HH:MM:SS": 3725 gives 1 hour, 2 minutes and 5 seconds, so
     * "01:02:05". Zero or negative input gives "00:00:00", and 100 hours or more prints three hour
     * digits.
     */
    public static String sencondsToTimeString(double number)
    {
        int heures=0,minutes=0,secondes=0;
        if(number>0){
            heures = (int)(number / 3600);
            minutes = (int)((number - (heures * 3600)) / 60);
            secondes = (int)(number % 60);
        }


        String heuresS = heures<=9?"0"+heures:""+heures;
        String minutesS = minutes<=9?"0"+minutes:""+minutes;
        String secondesS = secondes<=9?"0"+secondes:""+secondes;

        String textValue = heuresS+":"+minutesS+":"+secondesS;
        return textValue;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and returns epoch milliseconds, or 0
     * when parsing fails.
     */
    public static long timeToUnix(String aszDate)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try
        {
            Date date = sdf.parse(aszDate);
            return date.getTime();
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns [begin, end] in epoch milliseconds for a window ending on the day of mTimestamp,
     * with begin at 00:00:01 and end at 23:59:59. Each branch builds "dd-MM-yyyy HH:mm:ss" text
     * that is parsed below. Any failure gives [0, 0].
     */
    public static ArrayList<Long> getTimestampsWithPeriod2(String mXPeriode, int mXAdTime, long mTimestamp) {
        ArrayList<Long> timestamps = new ArrayList<>();

        try {
            Date currentDate = new Date(mTimestamp);
            Date beginDate = currentDate;
            Date endDate = currentDate;
            StringBuilder begin = new StringBuilder();
            StringBuilder end = new StringBuilder();

            Calendar cal = new GregorianCalendar();
            cal.setTime(currentDate);

            // Week: begins six days earlier, so the window covers seven calendar days including
            // the current one.
            if(mXPeriode.contentEquals( "Week" )){
                long ADay = 3600*24*1000;
                ADay *= 6;
                Date last = new Date(beginDate.getTime() - ADay);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy",Locale.FRANCE);
                String bt = simpleDateFormat.format(last);
                begin.append(bt + " " +"00:00:01");
                bt = simpleDateFormat.format(endDate);
                end.append(bt+ " " +"23:59:59");
                System.out.println();
            }else if(mXPeriode.contentEquals( "Month" )){
                begin.append(cal.get(Calendar.DAY_OF_MONTH)+1);
                begin.append("-");
                begin.append(cal.get(Calendar.MONTH));
                begin.append("-");
                begin.append(cal.get(Calendar.YEAR));
                begin.append(" ");
                begin.append("00:00:01");

                end.append(cal.get(Calendar.DAY_OF_MONTH));
                end.append("-");
                end.append(cal.get(Calendar.MONTH)+1);
                end.append("-");
                end.append(cal.get(Calendar.YEAR));
                end.append(" ");
                end.append("23:59:59");
            }else if(mXPeriode.contentEquals( "Year" )){
                begin.append("01-");
                begin.append(cal.get(Calendar.MONTH)+1);
                begin.append("-");
                begin.append(cal.get(Calendar.YEAR)-1);
                begin.append(" ");
                begin.append("00:00:01");

                end.append("31-");
                end.append(cal.get(Calendar.MONTH)+1);
                end.append("-");
                end.append(cal.get(Calendar.YEAR));
                end.append(" ");
                end.append("23:59:59");
            }


            // Lenient parsing also lets day or month values like 32 or 0 roll into neighboring
            // months or years. A period not handled above leaves both strings empty, so parse
            // throws and the catch supplies zeros.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.FRANCE);
            beginDate = formatter.parse(begin.toString()); // begin
            endDate = formatter.parse(end.toString()); // end

            timestamps.add(beginDate.getTime());
            timestamps.add(endDate.getTime());
        }catch (Exception ex){
            Log.e("WellnessCoach", "exception", ex);
            // The pair of zeros keeps the list at two entries, so callers can always read indexes
            // 0 and 1.
            timestamps.add(0l);
            timestamps.add(0l);
        }
        return timestamps;
    }

    /**
     * Returns [begin, end] in epoch milliseconds for the calendar Day, Night, Week, Month or Year
     * containing mTimestamp. Each branch writes "dd-MM-yyyy HH:mm:ss" text, which is parsed below.
     * An unknown period or any failure gives [0, 0].
     */
    public static ArrayList<Long> getTimestampsWithPeriod(String mXPeriode, int mXAdTime, long mTimestamp) {
        ArrayList<Long> timestamps = new ArrayList<>();
        try {
            Date currentDate = new Date(mTimestamp);


            Calendar cal =new GregorianCalendar();
            cal.setTime(currentDate);

                StringBuilder begin = new StringBuilder();
                StringBuilder end = new StringBuilder();

            // Day covers the whole day when mXAdTime is 0, or one time slot from
            // recoverTimePeriodNameWithIndex otherwise.
            if(mXPeriode.contentEquals( "Day" )){
                begin.append(cal.get(Calendar.DAY_OF_MONTH));
                begin.append("-");
                begin.append(cal.get(Calendar.MONTH)+1);
                begin.append("-");
                begin.append(cal.get(Calendar.YEAR));
                begin.append(" ");

                end.append(cal.get(Calendar.DAY_OF_MONTH));
                end.append("-");
                end.append(cal.get(Calendar.MONTH)+1);
                end.append("-");
                end.append(cal.get(Calendar.YEAR));
                end.append(" ");

                if(mXAdTime == 0){
                    begin.append("00:00:01");
                    end.append( "23:59:59" );
                }else{
                    // An index outside 0 to 3 gives an empty list, which leaves both strings
                    // ending in a space without a time, so parsing fails and the result is [0, 0].
                    ArrayList<String> array = recoverTimePeriodNameWithIndex(mXAdTime);
                    if(array.size() == 2){
                        begin.append( array.get( 0 ) );
                        end.append( array.get( 1 ) );
                    }
                }
            }else if(mXPeriode.contentEquals("Night")){
                Date currentDate2 = cal.getTime();

                long ADay = 3600*24*1000;
                Date last = new Date(currentDate2.getTime() - ADay);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy",Locale.FRANCE);
                String bt = simpleDateFormat.format(last);
                begin.append(bt + " " +"00:00:01");
                bt = simpleDateFormat.format(currentDate2);
                end.append(bt+ " " +"23:59:59");


            }else if(mXPeriode.contentEquals( "Week" )){
                // Weeks run Monday to Sunday. A Sunday is first moved back a day, so setting
                // DAY_OF_WEEK to Monday picks the Monday before it, even in locales whose weeks
                // start on Sunday. The end is six days after that Monday.
                int lWeekDay = cal.get(Calendar.DAY_OF_WEEK);
                if (lWeekDay == Calendar.SUNDAY) {
                    long l = mTimestamp- (1000*3600*24);
                    cal.setTime(new Date(l));
                }
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                Date firstWeek = cal.getTime();
                long ADay = 3600*24*1000;
                ADay *= 6;

                Date last = new Date(firstWeek.getTime() + ADay);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy",Locale.FRANCE);
                String bt = simpleDateFormat.format(firstWeek);
                begin.append(bt + " " +"00:00:01");
                bt = simpleDateFormat.format(last);
                end.append(bt + " " +"23:59:59");
                System.out.println();
            }else if(mXPeriode.contentEquals( "Month" )){
                int maxday = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                begin.append("01-");
                begin.append(cal.get(Calendar.MONTH)+1);
                begin.append("-");
                begin.append(cal.get(Calendar.YEAR));
                begin.append(" ");
                begin.append("00:00:01");

                end.append(maxday);
                end.append("-");
                end.append(cal.get(Calendar.MONTH)+1);
                end.append("-");
                end.append(cal.get(Calendar.YEAR));
                end.append(" ");
                end.append("23:59:59");
            }else if(mXPeriode.contentEquals( "Year" )){
                begin.append("01-01-");
                begin.append(cal.get(Calendar.YEAR));
                begin.append(" ");
                begin.append("00:00:01");

                end.append("31-12-");
                end.append(cal.get(Calendar.YEAR));
                end.append(" ");
                end.append("23:59:59");
            }


            // Both strings use the same pattern so begin and end parse in the same time zone.
            // Parsing, not Calendar arithmetic, sets the times of day.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.FRANCE);
            Date beginDate = formatter.parse(begin.toString()); // begin
            Date endDate = formatter.parse(end.toString()); // end

            timestamps.add(beginDate.getTime());
            timestamps.add(endDate.getTime());
        }catch (Exception ex){
            Log.e("WellnessCoach", "exception", ex);
            timestamps.add(0l);
            timestamps.add(0l);
        }
        return timestamps;
    }

    /**
     * Returns Monday of the current week at local midnight, in epoch milliseconds.
     */
    public static double getWeekTimestamp() {
        double lgr = 0;
        Calendar now = Calendar.getInstance();
        // Setting the first day to Monday makes DAY_OF_WEEK = MONDAY pick the Monday of this week,
        // not the next one.
        now.setFirstDayOfWeek(Calendar.MONDAY);
        now.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        Date monday = now.getTime();

        // Formatting to a date-only string and parsing it back with 00:00:00 strips the time of
        // day. If that fails, the current time is used instead.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy",Locale.FRANCE);
        String bt = simpleDateFormat.format(monday);
        bt += " " +"00:00:00";

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE);

        Date date = null;
        try {
            date = formatter.parse(bt);


        }catch (Exception ex) {
            date = new Date();
            Log.e("WellnessCoach", "exception", ex);
        }

        lgr =  date.getTime();

         return lgr;
    }
    /**
     * Removes trailing zeros after a decimal point and then a bare point: 2.50f gives "2.5", 3.0f
     * gives "3" and 100.0f gives "100". Text with no point, such as in exponent form, stays as
     * Float.toString produced it.
     */
    public static String  removePiontZero(float what){
        String lgr = what +"";
        if(lgr.indexOf(".")>0){
            lgr = lgr.replaceAll("0+?$", "");
            lgr = lgr.replaceAll("[.]$", "");
        }
        return lgr;
    }
    /**
     * Returns today's local midnight in epoch milliseconds, built by the same format-and-parse
     * round trip as getWeekTimestamp.
     */
    public static Long getTodayTimestamp() {
        long lgr = 0;

        Date date = new Date();
        Date dtTemp;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy",Locale.FRANCE);
        String bt = simpleDateFormat.format(date);
        bt += " " +"00:00:00";

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE);

        try {
            dtTemp = formatter.parse(bt);


            date = dtTemp;
        } catch (Exception ex) {
            date = new Date();
            Log.e("WellnessCoach", "exception", ex);
        }
        lgr = date.getTime();

        return lgr;
    }

    /**
     * Returns the first day of the current month at local midnight. getActualMinimum of
     * DAY_OF_MONTH is 1.
     */
    public static double getMonthTimestamp() {
        double lgr = 0;
        Calendar now = Calendar.getInstance();
        now.set(Calendar.DAY_OF_MONTH,
                now.getActualMinimum(Calendar.DAY_OF_MONTH));
        Date monday = now.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
        String bt = simpleDateFormat.format(monday);
        bt += " " + "00:00:00";

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.FRANCE);
        Date date = null;
        try {
            date = formatter.parse(bt);
        }
        catch (Exception ex)
        {
            date = new Date();
            Log.e("WellnessCoach", "exception", ex);
        }
        lgr =  date.getTime();

        return  lgr;
    }

    /**
     * Yesterday as "dd/MM/yyyy", computed with Calendar.add, so month and year boundaries are
     * handled.
     */
    public static String getYesterday() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.DATE, -1);
        Date yesterday = cal.getTime();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
        String bt = simpleDateFormat.format(yesterday);
        return bt;
    }

    /**
     * Returns the localized weekday name for an English "dd-MMM-yyyy" date. Exactly one branch
     * matches, so the result is that single string.
     */
    public static String getWeek(String date,Context anContext) {
        String texte = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        try {
            // On ParseException the calendar keeps the current time, so an unparsable date gives
            // today's weekday instead of an error.
            c.setTime(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int day_week = c.get(Calendar.DAY_OF_WEEK);
        if(day_week== Calendar.SUNDAY){
            texte = ""+ anContext.getString(R.string.onboarding_profile_alarme_sunday);
        }

        if(c.get(Calendar.DAY_OF_WEEK)== Calendar.MONDAY){
            (texte) += anContext.getString(R.string.onboarding_profile_alarme_monday);
        }
        if(c.get(Calendar.DAY_OF_WEEK)== Calendar.TUESDAY){
            texte += anContext.getString(R.string.onboarding_profile_alarme_tuesday);
        }
        if(c.get(Calendar.DAY_OF_WEEK)== Calendar.WEDNESDAY){
            texte += anContext.getString(R.string.onboarding_profile_alarme_wednesday);
        }

        if(c.get(Calendar.DAY_OF_WEEK)== Calendar.THURSDAY){
            texte += anContext.getString(R.string.onboarding_profile_alarme_thursday);
        }
        if(c.get(Calendar.DAY_OF_WEEK)== Calendar.FRIDAY){
            texte += anContext.getString(R.string.onboarding_profile_alarme_friday);
        }
        if(c.get(Calendar.DAY_OF_WEEK)== Calendar.SATURDAY){
            texte += anContext.getString(R.string.onboarding_profile_alarme_saturday);
        }

        return texte;
    }
    /**
     * Same weekday lookup as getWeek, but the input is "yyyy-MM-dd".
     */
    public static String getWeekByCN(String date,Context anContext) {
        String texte = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int day_week = c.get(Calendar.DAY_OF_WEEK);
        if(day_week== Calendar.SUNDAY){
            texte = ""+ anContext.getString(R.string.onboarding_profile_alarme_sunday);
        }

        if(c.get(Calendar.DAY_OF_WEEK)== Calendar.MONDAY){
            (texte) += anContext.getString(R.string.onboarding_profile_alarme_monday);
        }
        if(c.get(Calendar.DAY_OF_WEEK)== Calendar.TUESDAY){
            texte += anContext.getString(R.string.onboarding_profile_alarme_tuesday);
        }
        if(c.get(Calendar.DAY_OF_WEEK)== Calendar.WEDNESDAY){
            texte += anContext.getString(R.string.onboarding_profile_alarme_wednesday);
        }

        if(c.get(Calendar.DAY_OF_WEEK)== Calendar.THURSDAY){
            texte += anContext.getString(R.string.onboarding_profile_alarme_thursday);
        }
        if(c.get(Calendar.DAY_OF_WEEK)== Calendar.FRIDAY){
            texte += anContext.getString(R.string.onboarding_profile_alarme_friday);
        }
        if(c.get(Calendar.DAY_OF_WEEK)== Calendar.SATURDAY){
            texte += anContext.getString(R.string.onboarding_profile_alarme_saturday);
        }

        return texte;
    }

    /**
     * Returns the first of January of the current year at local midnight, in epoch milliseconds.
     */
    public static double getYearTimestamp() {
        double lgr = 0;
        Calendar now = Calendar.getInstance();
        now.set(Calendar.DAY_OF_YEAR, 1);
        Date monday = now.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy",Locale.FRANCE);
        String bt = simpleDateFormat.format(monday);
        bt += " " +"00:00:00";

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.FRANCE);
        Date date = null;
        try {
            date = formatter.parse(bt);
        } catch (Exception ex) {
            date = new Date();
            Log.e("WellnessCoach", "exception", ex);
        }
        lgr = date.getTime();

        return lgr;
    }

    /**
     * Maps a two-letter language code to an uppercase code. "de", "es", "fr", "it" and "nl" map to
     * themselves in uppercase; null, empty or any other code gives "US".
     */
    public static String getLanguageName(Context context, String mMedicalEduLangCode) {
        String lgr = "US";
        if (mMedicalEduLangCode != null && !mMedicalEduLangCode.isEmpty()) {
            switch (mMedicalEduLangCode) {
                case "de":
                    lgr = "DE";
                    break;
                case "es":
                    lgr = "ES";
                    break;
                case "fr":
                    lgr = "FR";
                    break;
                case "it":
                    lgr = "IT";
                    break;
                case "nl":
                    lgr = "NL";
                    break;
                default:
                    lgr = "US";
                    break;
            }
        }

        return lgr;
    }

    public static String getFormatDouble(double value) {
        // Formats with two decimals using the French locale, then turns its decimal comma into a
        // point: 3.14159 gives "3.14" and 2 gives "2.00".
        return String.format(Locale.FRANCE, "%.2f", value).replace(",", ".");
    }

    /**
     * All preference helpers use one private file named after the app_name string. Missing keys
     * give "", false, 0, 0.0f and 0 respectively.
     */
    public static String getSharedPreferenceValue(Context context, String key) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return sharedPrefs.getString(key, "");
    }
    public static boolean getSharedPreferenceValueBoolean(Context context, String key) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean(key, false);
    }
    public static long getSharedPreferenceValueLong(Context context, String key) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return sharedPrefs.getLong(key, 0);
    }
    public static float getSharedPreferenceValueFloat(Context context, String key) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return sharedPrefs.getFloat(key, 0.0f);
    }

    public static int getSharedPreferenceValueInt(Context context, String key) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return sharedPrefs.getInt(key, 0);
    }

    /**
     * Only String, Boolean, Long, Integer and Float are stored. Any other type, or null, writes
     * nothing, though commit still runs.
     */
    public static void setSharedPreferenceValue(Context context, String key, Object value) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else  if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        }  else  if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else  if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else  if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }

        // commit writes synchronously, so the value is on disk when this returns, at the cost of
        // blocking the calling thread.
        editor.commit();
    }

    /**
     * Only type 1 gives a file: the fixed "landato.png" under the internal images directory, so
     * every call points at the same file. Any other type gives null.
     */
    public static File getTmpOutputMediaFile(int type, Context context) {
        File mediaStorageDir = new File(context.getFilesDir(), "images");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        String tempDirDataPath = mediaStorageDir.getAbsolutePath();

        File tempDirData = new File(tempDirDataPath);

        // The first block already tried mkdirs. This second check returns null only when the
        // directory is still missing after that.
        if (!tempDirData.exists()) {
            boolean result = tempDirData.mkdirs();
            if (!result) {
                Log.d("Landato", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        File mediaFile = null;
        if (type == 1) {
            mediaFile = new File(tempDirData.getPath() + "/" + "landato.png");
        }
        return mediaFile;
    }

    /**
     * Copies until read returns -1 and lets IOException reach the caller, unlike CopyStream.
     * Neither stream is closed here.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    // Send Screenshot

    public static void createParentFile() {
        // Creates a "temp" folder at the root of shared external storage if it is missing. The
        // mkdirs result is not checked.
        File file = new File(Environment.getExternalStorageDirectory() + "/temp");
        if (!file.exists())
            file.mkdirs();
    }
    /**
     * Writes bitmap into SAVE_PIC_PATH under pictureName, creating the folder and file if needed.
     * Write errors throw IOException to the caller.
     */
    public static void createCachedFile(Context context,final String pictureName, Bitmap bitmap) throws IOException {

        File file = new File(SAVE_PIC_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }

        File pictureFile = new File(SAVE_PIC_PATH, pictureName);
        if (!pictureFile.exists()) {
            pictureFile.createNewFile();
        }
        Log.w("createCachedFile: ",pictureFile.getPath());
        FileOutputStream filecon = new FileOutputStream(pictureFile);
        // The data is always JPEG at quality 100, whatever extension pictureName has.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, filecon);
        filecon.flush();
        filecon.close();

        // The bitmap is recycled after saving, so the caller must not draw or reuse it after this
        // call.
        if(!bitmap.isRecycled())
        {
            bitmap.recycle();
            System.gc();//强制性的调用垃圾回收
        }

    }

    /**
     * The file name is the current time in milliseconds plus ".png", written by createCachedFile,
     * which recycles screenshot. The FileProvider authority must match the manifest and cover
     * SAVE_PIC_PATH, or getUriForFile throws IllegalArgumentException. A write failure is only
     * printed, and the intent still points at that path.
     */
    public static Intent sendScreenshot(Activity act,String title,String texte,String ccEmail,Bitmap screenshot){
        String picturePath = String.valueOf(System.currentTimeMillis());
        try {

            createCachedFile(act, picturePath + ".png", screenshot);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        // The MIME type is image/jpeg to match the JPEG data createCachedFile writes.
        email.setType("image/jpeg");
        email.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        email.putExtra(android.content.Intent.EXTRA_TEXT, texte);
        // EXTRA_CC takes an array, so the single address is wrapped in one.
        String[] CC = { ccEmail};
        email.putExtra(android.content.Intent.EXTRA_CC, CC);

        Uri uri = FileProvider.getUriForFile(act, "com.dynasys.landato.fileProvider", new File(SAVE_PIC_PATH + "/" + picturePath + ".png"));

        email.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        return email;
    }


    // Get a content Uri from an image file path

    private static Uri getImageContentUri(Context context, String imagePath) {
        // Looks up the MediaStore row whose DATA column equals imagePath and builds its content
        // URI from the _ID. If no row matches but the file exists, it inserts a new row and
        // returns that URI. Otherwise it returns null.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{imagePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            // The file must exist before insertion, so MediaStore gets no row for a missing file.
            if (new File(imagePath).exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, imagePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Splits each accented letter into base letter plus combining marks (NFD), then removes the
     * marks: "Crème brûlée" becomes "Creme brulee".
     */
    public static String RemoveAccents(String input){
        String nfdNormalizedString = Normalizer.normalize(input, Normalizer.Form.NFD);
        return Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(nfdNormalizedString).replaceAll("");
    }

    /**
     * Table for removeAccents, built on first use and then reused by every call.
     */
    private static Map<Character, Character> MAP_NORM = null;
    public static String removeAccents(String value) {
        // Only the characters listed below are replaced. Every other character, such as "œ" or
        // "ß", passes through unchanged.
        if (MAP_NORM == null || MAP_NORM.size() == 0) {
            MAP_NORM = new HashMap<>();
            MAP_NORM.put('À', 'A');
            MAP_NORM.put('Á', 'A');
            MAP_NORM.put('Â', 'A');
            MAP_NORM.put('Ã', 'A');
            MAP_NORM.put('Ä', 'A');
            MAP_NORM.put('È', 'E');
            MAP_NORM.put('É', 'E');
            MAP_NORM.put('Ê', 'E');
            MAP_NORM.put('Ë', 'E');
            MAP_NORM.put('Í', 'I');
            MAP_NORM.put('Ì', 'I');
            MAP_NORM.put('Î', 'I');
            MAP_NORM.put('Ï', 'I');
            MAP_NORM.put('Ù', 'U');
            MAP_NORM.put('Ú', 'U');
            MAP_NORM.put('Û', 'U');
            MAP_NORM.put('Ü', 'U');
            MAP_NORM.put('Ò', 'O');
            MAP_NORM.put('Ó', 'O');
            MAP_NORM.put('Ô', 'O');
            MAP_NORM.put('Õ', 'O');
            MAP_NORM.put('Ö', 'O');
            MAP_NORM.put('Ñ', 'N');
            MAP_NORM.put('Ç', 'C');
            MAP_NORM.put('ª', 'A');
            MAP_NORM.put('º', 'O');
            MAP_NORM.put('§', 'S');
            MAP_NORM.put('³', '3');
            MAP_NORM.put('²', '2');
            MAP_NORM.put('¹', '1');
            MAP_NORM.put('à', 'a');
            MAP_NORM.put('á', 'a');
            MAP_NORM.put('â', 'a');
            MAP_NORM.put('ã', 'a');
            MAP_NORM.put('ä', 'a');
            MAP_NORM.put('è', 'e');
            MAP_NORM.put('é', 'e');
            MAP_NORM.put('ê', 'e');
            MAP_NORM.put('ë', 'e');
            MAP_NORM.put('í', 'i');
            MAP_NORM.put('ì', 'i');
            MAP_NORM.put('î', 'i');
            MAP_NORM.put('ï', 'i');
            MAP_NORM.put('ù', 'u');
            MAP_NORM.put('ú', 'u');
            MAP_NORM.put('û', 'u');
            MAP_NORM.put('ü', 'u');
            MAP_NORM.put('ò', 'o');
            MAP_NORM.put('ó', 'o');
            MAP_NORM.put('ô', 'o');
            MAP_NORM.put('õ', 'o');
            MAP_NORM.put('ö', 'o');
            MAP_NORM.put('ñ', 'n');
            MAP_NORM.put('ç', 'c');
        }

        // A null value gives an empty string
        if (value == null)
            return("");

        // Replacement is one character for one character, so the length and positions stay the
        // same: "Ça va" becomes "Ca va".
        StringBuilder sb = new StringBuilder(value);
        for (int i = 0; i < value.length(); i++) {
            Character c = MAP_NORM.get(sb.charAt(i));
            if (c != null) {
                sb.setCharAt(i, c.charValue());
            }
        }
        return sb.toString();
    }

    /**
     * True when the type is "R-Link" and the name is "13760", ignoring case, or when the name
     * contains "13937" anywhere. Null info gives false.
     */
    public static boolean isRLink(LsDeviceInfo info) {
        boolean isTrue = false;
        if (info != null) {
            if((info.getDeviceType() != null && info.getDeviceType().equalsIgnoreCase("R-Link") && info.getDeviceName() != null && info.getDeviceName().equalsIgnoreCase("13760")) || (info.getDeviceName() != null && info.getDeviceName().contains("13937"))) {
                isTrue = true;
            }
        }
        return isTrue;
    }

    /**
     * The String form only tests for "13937" ignoring case, so "13760" returns false here.
     */
    public static boolean isRLink(String info) {
        boolean isTrue = false;
        if (info != null) {
            if((info != null && info.equalsIgnoreCase("13937"))) {
                isTrue = true;
            }
        }
        return isTrue;
    }

    /**
     * Copies each field of the TBLEDevice into a new LsDeviceInfo. The peripheral identifier
     * becomes the system id and the user name becomes the password. Null input gives an empty
     * LsDeviceInfo.
     */
    public static LsDeviceInfo convertTBLEDevice2LsDeviceInfo(TBLEDevice aDevice) {
        LsDeviceInfo lInfo = new LsDeviceInfo();
        if (aDevice != null) {
            lInfo.setBroadcastID(aDevice.getBroadcastID());
            lInfo.setDeviceId(aDevice.getDeviceID());
            lInfo.setDeviceName(aDevice.getDeviceName());
            lInfo.setDeviceSn(aDevice.getDeviceSN());
            lInfo.setDeviceType(aDevice.getDeviceType());
            lInfo.setDeviceUserNumber(aDevice.getDeviceUserNumber());
            lInfo.setFirmwareVersion(aDevice.getFirmwareVersion());
            lInfo.setHardwareVersion(aDevice.getHardwareVersion());
            lInfo.setSystemId(aDevice.getPeripheralIdentifier());
            lInfo.setManufactureName(aDevice.getManufacturerName());
            lInfo.setMaxUserQuantity(aDevice.getMaxUserNumber());
            lInfo.setModelNumber(aDevice.getModelNumber());
            lInfo.setProtocolType(aDevice.getProtocolType());
            lInfo.setSoftwareVersion(aDevice.getSoftwareVersion());
            lInfo.setPassword(aDevice.getUserName());
        }
        return lInfo;
    }

    /**
     * Inverse of convertTBLEDevice2LsDeviceInfo, pairing the same fields in the other direction.
     * Null input gives an empty TBLEDevice.
     */
    public static TBLEDevice convertTBLEDeviceFromLsDeviceInfo(LsDeviceInfo aInfo) {
        TBLEDevice lDevice = new TBLEDevice();
        if (aInfo != null) {
            lDevice.setBroadcastID(aInfo.getBroadcastID());
            lDevice.setDeviceID(aInfo.getDeviceId());
            lDevice.setDeviceName(aInfo.getDeviceName());
            lDevice.setDeviceSN(aInfo.getDeviceSn());
            lDevice.setDeviceType(aInfo.getDeviceType());
            lDevice.setDeviceUserNumber(aInfo.getDeviceUserNumber());
            lDevice.setFirmwareVersion(aInfo.getFirmwareVersion());
            lDevice.setHardwareVersion(aInfo.getHardwareVersion());
            lDevice.setPeripheralIdentifier(aInfo.getSystemId());
            lDevice.setManufacturerName(aInfo.getManufactureName());
            lDevice.setMaxUserNumber(aInfo.getMaxUserQuantity());
            lDevice.setModelNumber(aInfo.getModelNumber());
            lDevice.setProtocolType(aInfo.getProtocolType());
            lDevice.setSoftwareVersion(aInfo.getSoftwareVersion());
            lDevice.setUserName(aInfo.getPassword());
        }
        return lDevice;
    }

    /**
     * Gets the device name.
     *
     * @return the device name
     */
    public static HashMap<String, String> getDeviceName(Context context, LsDeviceInfo lsDeviceInfo) {
        // Returns a map with "name" and "reference" for a device, both "" when the name is missing
        // or the database has no three-entry row. The reference is lowercased.
        HashMap<String, String> hashMap = new HashMap<>();
        String name = "",  reference = "";
        if (lsDeviceInfo != null && lsDeviceInfo.getDeviceName() != null && lsDeviceInfo.getDeviceName().length() > 0) {
            if (isRLink(lsDeviceInfo)){
                // The passed LsDeviceInfo is changed in place, so the caller sees the new name
                // "13937" after this call.
                lsDeviceInfo.setDeviceName("13937");
            }
            ArrayList<String> listPro = MTProductDAO.getInfosWithIdBt(context, lsDeviceInfo.getDeviceName());
            // The row is read by position: index 0 is the reference, and the name comes from index
            // 2 when it is non-empty or from index 1 otherwise.
            if (listPro != null && listPro.size() == 3) {
                if (listPro.get(2) != null && listPro.get(2).length() > 0) {
                    name = listPro.get(2);
                } else {
                    name = listPro.get(1);
                }

                reference = listPro.get(0);
            }
        }

        hashMap.put("name", name);
        hashMap.put("reference", reference.toLowerCase(Locale.FRANCE));

        return hashMap;
    }

    /**
     * Builds eight random characters. Each is chosen as an ASCII digit, uppercase letter or
     * lowercase letter by rand.nextInt(3).
     */
    public static String getRundom() {
        StringBuffer sb = new StringBuffer();

        Random rand = new Random();

        for (int i = 0; i < 8; i++) {
            switch (rand.nextInt(3)%4) {
                case 0:
                    // 数字
                    sb.append((char) ('0' + rand.nextInt(57)%10));
                    break;

                case 1:
                    // 大写字母
                    sb.append((char) ('A' + rand.nextInt(90)%26));
                    break;

                case 2:
                    // 小写字母
                    sb.append((char) ('a' + rand.nextInt(122)%26));
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Both arguments are "HH:mm:ss". Returns two instants: the first at aWakeTime and the second
     * at aBedTime on today's date. The first moves to the previous day when its clock time is
     * later. A split that does not yield three parts gives null, and unparsable numbers count as
     * 0.
     */
    public static ArrayList<Date> recoverGoodDateWithBedTime(String aWakeTime, String aBedTime)
    {
        ArrayList<Date> dates = new ArrayList<>();
        String[] wakeTime = aWakeTime.split(":");

        String[] bedTime = aBedTime.split(":");

        if (wakeTime != null && wakeTime.length == 3 && bedTime != null && bedTime.length == 3)
        {
            //先求出0点

            Date dtToDay = dateWithoutTime(new Date());
            Date dtTemp = null ;

            //在计算两个时间 看看能不能跨天

            int wakeHour = 0;
            try{
                wakeHour = Integer.parseInt(wakeTime[0]);
            }catch (Exception ex) {
                Log.e("WellnessCoach", "exception", ex);
            }

            int wakeMinute = 0;
            try{
                wakeMinute = Integer.parseInt(wakeTime[1]);
            }catch (Exception ex) {
                Log.e("WellnessCoach", "exception", ex);
            }


            int bedHour = 0;
            try{
                bedHour = Integer.parseInt(bedTime[0]);
            }catch (Exception ex) {
                Log.e("WellnessCoach", "exception", ex);
            }

            int bedMinute = 0;
            try{
                bedMinute = Integer.parseInt(bedTime[1]);
            }catch (Exception ex) {
                Log.e("WellnessCoach", "exception", ex);
            }


            // Example: aWakeTime "22:30:00" and aBedTime "07:00:00". Hour 22 is greater than 7, so
            // the first instant is 22:30 yesterday and the second 07:00 today. Equal hours compare
            // the minutes, and fully equal times both use today.
            if (wakeHour > bedHour)
            {
                long ADay = 3600*24*1000;

                dtTemp = new Date(dtToDay.getTime() - ADay);
            }
            else if (wakeHour < bedHour)
            {
                dtTemp = dtToDay;
            }
            else
            {
                if (wakeMinute > bedMinute)
                {
                    long ADay = 3600*24*1000;

                    dtTemp = new Date(dtToDay.getTime() - ADay);
                }
                else if (wakeMinute < bedMinute)
                {
                    dtTemp = dtToDay;
                }
                else
                {
                    dtTemp = dtToDay;
                }
            }




            // Seconds are ignored; only hours and minutes are added to midnight. The arithmetic is
            // int, which is fine within one day.
            long lgr = dtTemp.getTime() + (wakeHour*3600+wakeMinute*60)*1000;
            dtTemp = new Date(lgr);
            dates.add(dtTemp);

            lgr = dtToDay.getTime() + (bedHour*3600+bedMinute*60)*1000;
            dtTemp = new Date(lgr);
            dates.add(dtTemp);

        }
        else
        {
            return null;
        }

        return dates;
    }

    /**
     * Maps a slot index to its start and end times: 0 morning, 1 afternoon, 2 evening, 3 whole
     * day. Any other index gives an empty list.
     */
    public static ArrayList<String> recoverTimePeriodNameWithIndex(int aIndex)
    {
        ArrayList<String> dates = new ArrayList<>();

        switch (aIndex)
        {
            case 0:
                dates.add("06:00:00");
                dates.add("11:59:59");
                break;
            case 1:
                dates.add("12:00:00");
                dates.add("17:59:59");
                break;
            case 2:
                dates.add("18:00:00");
                dates.add("23:59:59");
                break;
            case 3:
                dates.add("00:00:01");
                dates.add("23:59:59");
                break;
        }
        return dates;
    }

    /**
     * Sets hours, minutes and seconds to 0 in the default time zone. Milliseconds are left as they
     * were, and null means now.
     */
    public static Date dateWithoutTime(Date dateTime)
    {
        Date date = dateTime == null ? new Date() : dateTime;
        Calendar cal=Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return cal.getTime();
    }

    /**
     * Duration from the first to the second instant of recoverGoodDateWithBedTime, as whole hours,
     * "h", and two-digit minutes. With "22:30:00" and "07:00:00" the difference is 510 minutes, so
     * "8h30". Null from the helper gives "-".
     */
    public static String differenceWithTwoDates(String aWakeUpTime, String aSleepTime)
    {
        ArrayList<Date> dates = recoverGoodDateWithBedTime(aWakeUpTime, aSleepTime) ;

        if (dates != null && dates.size() == 2)
        {
            String[] wakeTime = aWakeUpTime.split(":");

            String[] bedTime = aSleepTime.split(":");

            if (wakeTime == null || wakeTime.length != 3)
                return null;

            if (bedTime == null || bedTime.length != 3)
                return null;

            Date dtStart = dates.get(0);
            Date dtEnd = dates.get(1);

            // Milliseconds are converted to whole minutes by integer division, so leftover seconds
            // are dropped.
            long minute = (dtEnd.getTime() - dtStart.getTime())/1000/60;


            long lH = minute / 60;
            long lM = minute - 60 * lH;

            String strH = lH+"h";
            String strM = lM < 10 ? "0"+lM : ""+lM;

            return strH + strM;
        }
        return "-";
    }

    /**
     * Formats a count of seconds as zero-padded "HHhMM": 27000 gives 7.5 hours, so "07h30". A
     * value above one day has one day taken off once, so 90000 gives "01h00".
     */
    public static String stringWithHourAndMinuteWithNumber(Context anCon,double aNumber)
    {

        if (aNumber > 3600*24)
            aNumber -= 3600*24;


        long lH = (long) (aNumber / 60 / 60);
        long lM = (long) ((aNumber / 60 / 60 - lH) * 60);

        String strM = String.format("%02d", lM);

        String strH = String.format("%02d", lH)+"h";

        return strH + strM;
    }

    /**
     * Keeps only ASCII '0' to '9', the characters strictly between '/' and ':', so other-script
     * digits are dropped, unlike getNumericInString.
     */
    public static String extractDigits(CharSequence cs) {
        final StringBuilder digits = new StringBuilder(cs.length());

        for (int i = 0; i < cs.length(); ++i) {
            final char c = cs.charAt(i);
            if (c > '/' && c < ':')
                digits.append(c);
        }

        return digits.toString();
    }

    /**
     * Turns "HH:mm:ss" into seconds since midnight from hours and minutes only: "07:30:45" gives
     * 27000. Spaces are removed first. Any other shape gives 0, and non-numbers throw
     * NumberFormatException.
     */
    public static int timeIntFormatWithString(String aString)
    {

        int dRunLoop = 0;

        String[] times = aString.replace(" ", "").split(":");
        if (times != null && times.length == 3)
        {

            dRunLoop = Integer.parseInt(times[0]) * 3600 + Integer.parseInt(times[1]) * 60;

        }

        return dRunLoop;


    }

    /**
     * Moves aTimestamp by aI periods: Day and Night step one day each, Week seven days, Month 28
     * or 31 days, Year 365 days. aI -1 with "Week" goes back seven days. Null or empty aPeriod
     * gives 0, and an unknown period steps whole days.
     */
    public static long timestampForPeriod(long aTimestamp, String aPeriod, int aI)
    {

        Date date = new Date(aTimestamp);
        long lgr = 0;

        if((aPeriod != null) && (aPeriod.length() > 0))
        {
            long lADay = 3600*24*1000*aI;
            if(aPeriod.contentEquals("Day") || aPeriod.contentEquals("Night"))
            {
                //Do nothing
            }
            else if(aPeriod.contentEquals("Week"))
            {
                lADay *= 7;
            }
            else if(aPeriod.contentEquals("Month"))
            {
                // Picks 28 days only when Date.getMonth() and Date.getDay() meet these two
                // conditions, otherwise 31. getDay returns the weekday from 0 to 6, and both use
                // the default time zone.
                if(((date.getMonth() == 0)&&(date.getDay() > 3)&&(aI == 1))||((date.getMonth() == 2)&&(date.getDay() < 28)&&(aI == -1)))
                    lADay *= 28;
                else
                    lADay *= 31;
            }
            else if(aPeriod.contentEquals("Year"))
            {
                lADay *= 365;
            }
            Date last = new Date(aTimestamp + lADay);

            lgr = last.getTime();
        }

        return lgr;
    }

    /**
     * Returns a new notification id each call: the stored counter starts at 1000, so the first
     * call returns 1001. It is saved with commit before returning, so ids keep increasing across
     * restarts.
     */
    public static int getIdNotifCoaching(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        int lgrNext = sharedPrefs.getInt("id_notif_coaching", 1000);
        lgrNext += 1;

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("id_notif_coaching", lgrNext);
        editor.commit();
        return lgrNext;
    }

    /**
     * Wraps content in a span with the given font family and size. The size has no unit and
     * neither value is escaped: "Hi", "serif", 14 gives <span style="font-family:serif; font-size:
     * 14">Hi</span>.
     */
    public static String fontInHtml(String aContent, String aFontNamePrimary, int aFontSize)
    {
        String lText = "<span style=\"font-family:"+ aFontNamePrimary;
        lText += "; font-size: ";
        lText += String.valueOf(aFontSize);
        lText += "\">";
        lText += aContent;
        lText += "</span>";
        return lText;
    }

    /**
     * Counts UTC day boundaries between the two instants, as whole epoch days subtracted: 23:00
     * and 01:00 UTC on the next day give 1. Null on either side gives 0.
     */
    public static int differenceWithDates(Date aDate1, Date aDate2)
    {
        if (aDate1 != null && aDate2 != null)
        {
            long time2 = aDate2.getTime();
            long time1 = aDate1.getTime();
            long day2 = time2/DAY_MILLIS;
            long day1 = time1/DAY_MILLIS;

            return (int) (day2 - day1);
        }
        return 0;
    }

    /**
     * Turns the placeholders "%i" and "%@" into Java's "%d" and "%s", so "%i steps by %@" works
     * with String.format.
     */
    public static String formatString(String aString){
        aString = aString.replace("%i","%d");
        aString = aString.replace("%@","%s");
        return aString;
    }

    /**
     * Builds the locale only from the user's stored language code, with no country part.
     */
    public static Locale getCurrentLocale(Context context) {
        String lAppLanguageCode = MTUserDAO.getLanguageCode(context);
        return  new Locale(lAppLanguageCode);
    }

    /**
     * Reads a string resource and returns true only when it parses to exactly 1. Missing
     * resources, text or other numbers give false.
     */
    public static boolean getValueWithKey(Context anContext, int aKey) {
        boolean lgr = false;
        try {
            String lW = anContext.getResources().getString(aKey);
            int lInt = Integer.parseInt(lW);
            if(lInt == 1){
                lgr = true;
            }
        }catch (Exception ex){
            Log.e("WellnessCoach", "exception", ex);
        }

        return lgr;
    }
    /**
     * Reads a string resource as a long, returning 0 when it is missing or not a number.
     */
    public static long getLongValueWithKey(Context anContext, int aKey) {
        long lgr = 0;
        try {
            String lW = anContext.getResources().getString(aKey);
            long lInt = Long.parseLong(lW);

            lgr = lInt;
        }catch (Exception ex){
            Log.e("WellnessCoach", "exception", ex);
        }

        return lgr;
    }

    /**
     * Body mass index from a weight and a size in centimeters.
     */
    public static float imcWithWeightAndSize(double aWeight, double aSize) {
        // Weight divided by height in meters squared: 70 and 175 give 70 / 3.0625 ≈ 22.86. A size
        // of 0 gives Infinity, as double division does.
        double lSizeInMeters = aSize / 100.0;
        return (float) (aWeight / (lSizeInMeters * lSizeInMeters));
    }

    /**
     * Weight from a body mass index and a size in centimeters.
     */
    public static float weightWithImcAndSize(double aImc, double aSize) {
        // Inverse of imcWithWeightAndSize: 22.86 and 175 give about 70.0.
        double lSizeInMeters = aSize / 100.0;
        return (float) (aImc * (lSizeInMeters * lSizeInMeters));
    }


    private static final String AVATAR_FILE = "avatar.png";
    /**
     * Calls getInnerSDCardPath, so it is set during class loading in source order, after the
     * fields above. AVATAR_FILE is a compile-time constant, so it is available at any point.
     */
    private static final String AVATAR_PATH = MTUtils.getInnerSDCardPath()  + "landato/avatar/";

}
