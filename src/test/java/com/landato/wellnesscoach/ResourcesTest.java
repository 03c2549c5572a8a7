package com.landato.wellnesscoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The resource APK that aapt builds is what the app runs with, under its own application class. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void appResourcesLoadUnderTheApplicationClass() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof MyApplication);
        assertEquals("Wellness Coach", context.getString(R.string.app_name));
        assertEquals(context, MyApplication.getContext());
    }
}
