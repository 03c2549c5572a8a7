/*
 * Robolectric test for the help and legal rows under Account > More. After signing in, it opens
 * the account screen from the dashboard and taps rows of its more list. Each tap starts
 * WebViewActivity, and the captured intent is used to build the page. The test then reads the URL
 * the shadow WebView last loaded.
 */
package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WebViewActivity;
import com.landato.wellnesscoach.fragment.AccountInfomationFragment;
import com.landato.wellnesscoach.fragment.DashboardFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * J42: Account > More opens the help and legal pages in WebViewActivity, which loads the page it
 * is given; its back arrow closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class J42HelpPagesTest {

    /**
     * Held as a JUnit rule, and handed to Steps.signedIn to launch the app.
     */
    @Rule
    public final AppHost host = new AppHost();

    /** Taps the row of Account > More and opens the page it starts. */
    private static WebViewActivity openMoreRow(MainActivity activity, RecyclerView more, int position) {
        // Only the first intent on the queue is checked, so the row's tap must start
        // WebViewActivity before anything else.
        Steps.click(Steps.row(more, position));
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // The intent is only recorded, so the page is built from it here; setup() runs create
        // through resume, which loads the URL.
        return Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
    }

    @Test
    public void helpAndLegalPagesLoadInTheWebView() throws Exception {
        MainActivity activity = Steps.signedIn(host);
        Steps.click(Steps.shown(activity, DashboardFragment.class), R.id.dashboard_user_layout);
        RecyclerView more = Steps.shown(activity, AccountInfomationFragment.class).requireView()
                .findViewById(R.id.user_more_list);

        // Row 0 is the help page.
        WebViewActivity help = openMoreRow(activity, more, 0);
        WebView page = help.findViewById(R.id.webview);
        // The URL comes from the url_help string resource, resolved through the activity.
        assertEquals(activity.getString(R.string.url_help), Shadows.shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        // The back arrow finishes the activity rather than going back in the page's history.
        help.findViewById(R.id.webview_back).performClick();
        assertTrue(help.isFinishing());

        // The same list is used again; row 3 loads a fixed legal-information URL.
        WebViewActivity legal = openMoreRow(activity, more, 3);
        assertEquals("https://help.example/hc/en-us/articles/legal-information",
                Shadows.shadowOf((WebView) legal.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
