package com.landato.wellnesscoach.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * Reads the system bar measures of an activity's window. The screens use
 * {@link SystemBarConfig#getNavigationBarHeight()} to make full-screen popups and the dashboard
 * page reach under the navigation bar.
 */
public class SystemBarTintManager {

    private final SystemBarConfig config;

    public SystemBarTintManager(Activity activity) {
        config = new SystemBarConfig(activity);
    }

    /**
     * The system bar measures, read once when this manager was made.
     */
    public SystemBarConfig getConfig() {
        return config;
    }

    /**
     * System bar measures of one activity, in pixels.
     */
    public static class SystemBarConfig {

        private final int navigationBarHeight;

        private SystemBarConfig(Activity activity) {
            Resources res = activity.getResources();
            int height = 0;
            if (hasNavigationBar(activity)) {
                boolean portrait = res.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
                // The platform dimens; a system without them has no bar to leave room for.
                int id = res.getIdentifier(portrait ? "navigation_bar_height" : "navigation_bar_height_landscape",
                        "dimen", "android");
                if (id > 0) {
                    height = res.getDimensionPixelSize(id);
                }
            }
            navigationBarHeight = height;
        }

        /**
         * A device with hardware menu and back keys shows no on-screen navigation bar, unless the
         * platform says otherwise through config_showNavigationBar.
         */
        private static boolean hasNavigationBar(Activity activity) {
            Resources res = activity.getResources();
            int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                return res.getBoolean(id);
            }
            return !ViewConfiguration.get(activity).hasPermanentMenuKey()
                    && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        }

        /**
         * The height of the navigation bar in the current orientation, or 0 when there is none.
         */
        public int getNavigationBarHeight() {
            return navigationBarHeight;
        }
    }
}
