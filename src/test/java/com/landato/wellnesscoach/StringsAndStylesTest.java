package com.landato.wellnesscoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The texts the screens format carry their arguments, and the theme and bottom sheet styles the
 * screens rely on resolve from the shipped resources.
 */
@RunWith(RobolectricTestRunner.class)
public class StringsAndStylesTest {

    /**
     * Formats the texts the way PartnerPreferenceFragment and PairDeviceListFragment do. The app
     * theme draws under a translucent status bar (the screens pad status_bar_view by its height),
     * and the bottom sheets of the pickers and menus get the transparent sheet style.
     */
    @Test
    public void formattedTextsAndScreenStylesResolve() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("Firmware 2.1, hardware A3", String.format(
                app.getString(R.string.device_activity_partner_preferences_info), "2.1", "A3"));
        String replace = String.format(app.getString(R.string.device_new_popup_scale), "Alice");
        assertTrue(replace, replace.startsWith("Alice already has a paired scale"));
        assertEquals("3 alarms", String.format(
                app.getString(R.string.device_activity_partner_preferences_alarm_yes), 3));

        Context themed = new ContextThemeWrapper(app, R.style.AppTheme);
        TypedArray theme = themed.obtainStyledAttributes(
                new int[] {android.R.attr.windowTranslucentStatus});
        assertTrue(theme.getBoolean(0, false));
        theme.recycle();

        Context sheet = new ContextThemeWrapper(app, R.style.BottomSheetDialog);
        TypedValue style = new TypedValue();
        assertTrue(sheet.getTheme().resolveAttribute(
                com.google.android.material.R.attr.bottomSheetStyle, style, true));
        assertEquals(R.style.BottomSheetStyle, style.resourceId);
        TypedArray sheetStyle = sheet.obtainStyledAttributes(style.resourceId,
                new int[] {android.R.attr.background});
        assertEquals(Color.TRANSPARENT, sheetStyle.getColor(0, Color.RED));
        sheetStyle.recycle();
    }
}
