package com.landato.wellnesscoach.a6bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The capability block a scale sends when it is paired: feature bits, user limits and bound users. */
@RunWith(RobolectricTestRunner.class)
public class BoundUsersParserTest {

    @Test
    public void readsFeatureBitsLimitsAndBoundUsers() {
        // flags 0x24: UTC (bit 2) and multi-user (bit 5); 8 users at most, 3 bound: users 1, 3 and 16
        byte[] frame = {0x00, 0x00, 0x00, 0x24, 0x08, 0x03, (byte) 0x80, 0x05};
        FeatureCapabilities caps = BoundUsersParser.parseDeviceData(frame);
        assertTrue(caps.isUtcSupport());
        assertTrue(caps.isMultiUserSupport());
        assertFalse(caps.isBindNotification());
        assertFalse(caps.isKitchenScaleSupport());
        assertEquals(8, caps.getMaxUsers());
        assertEquals(3, caps.getBoundUsers());
        List<Integer> ids = caps.getBoundUserIds();
        Collections.sort(ids);
        assertEquals(Arrays.asList(1, 3, 16), ids);
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesAShortFrame() {
        BoundUsersParser.parseDeviceData(new byte[] {0x00, 0x00, 0x00, 0x24, 0x08});
    }
}
