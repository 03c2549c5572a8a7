package com.landato.wellnesscoach.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landato.wellnesscoach.AppHost;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * J43: the app asks for the store review on the 5th new measurement (here, new data announced by
 * push messages), through Play's own review client. Without the Play Store app that client
 * answers with a failure, which the app only logs: the prompt runs as far as that answer.
 */
@RunWith(RobolectricTestRunner.class)
public class J43ReviewPromptTest {

    @Rule
    public final AppHost host = new AppHost();

    private static List<ShadowLog.LogItem> reviewAnswers() {
        return ShadowLog.getLogsForTag("review");
    }

    @Test
    public void fifthNewMeasurementAsksPlayForTheReview() throws Exception {
        MainActivity activity = Steps.signedIn(host);

        for (int i = 1; i <= 4; i++) J40PushMessagesTest.push("New weighing", "measurement " + i);
        assertTrue("no prompt before the 5th", reviewAnswers().isEmpty());

        J40PushMessagesTest.push("New weighing", "measurement 5");
        AppHost.run(2000);
        assertEquals(5, MTUtils.getSharedPreferenceValueInt(activity, "WeightTime" + activity.version));
        List<ShadowLog.LogItem> answers = reviewAnswers();
        assertEquals(1, answers.size());
        assertEquals("Connection failed", answers.get(0).msg);
    }
}
