/*
 * Checks that ProtocolHandler turns raw scale frames into heartbeat, login and bind results, and
 * that a frame it cannot read gives null.
 */
package com.landato.wellnesscoach.a6bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Frames an A6 scale sends: heartbeat, and the answers to login and bind. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolHandlerTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own handler, built with a
     * null argument.
     */
    private final ProtocolHandler handler = new ProtocolHandler(null);

    @Test
    public void readsTheHeartbeatFieldsItsMaskNames() {
        // code 48 03, mask 0x1F: serial "A1", MAC, battery 80 %, RSSI 200, time 1,700,000,000 s
        byte[] frame = {0x48, 0x03, 0x00, 0x1F, 0x02, 'A', '1',
                (byte) 0xE0, 0x59, (byte) 0xB1, 0x62, 0x71, (byte) 0xB3, 0x50, (byte) 0xC8,
                0x65, 0x53, (byte) 0xF1, 0x00};
        // Mask 0x1F announces five fields, read in order: a length-prefixed serial (0x02, 'A',
        // '1'), six MAC bytes printed as colon-separated uppercase hex, battery 0x50 = 80, RSSI
        // 0xC8 = 200 read unsigned, and a four-byte big-endian time in seconds.
        HeartbeatData heartbeat = handler.parseHeartbeat(frame);
        assertEquals("A1", heartbeat.sn);
        assertEquals("E0:59:B1:62:71:B3", heartbeat.macAddress);
        assertEquals(80, heartbeat.batteryLevel);
        assertEquals(200, heartbeat.rssi);
        // The seconds come back as milliseconds: 1,700,000,000 × 1000.
        assertEquals(1_700_000_000_000L, heartbeat.timestamp);
        // the serial number is said to be ten bytes long, but the frame ends after three
        assertNull(handler.parseHeartbeat(new byte[] {0x48, 0x03, 0x00, 0x01, 0x0A, 'A', 'B', 'C'}));
    }

    @Test
    public void readsLoginAndBindAnswers() {
        // A success byte of 1 gives success; the four bytes 12 34 AB CD come back as an uppercase
        // hex string, followed by one byte each for work type and platform.
        ProtocolHandler.LoginResponse login = handler.parseLoginResponse(
                new byte[] {0x00, 0x08, 0x01, 0x12, 0x34, (byte) 0xAB, (byte) 0xCD, 0x02, 0x01});
        assertTrue(login.success);
        assertEquals("1234ABCD", login.authCode);
        assertEquals(2, login.workType);
        assertEquals(1, login.platform);
        // Same layout but 0x04 instead of 0x08 in the second byte: the handler returns null rather
        // than a response.
        assertNull(handler.parseLoginResponse(new byte[] {0x00, 0x04, 0x01, 0, 0, 0, 0, 0, 0}));

        // Byte 2 is the success flag and byte 3 the user number; on a refusal (0x00) the error
        // code is read from byte 4, here 7.
        ProtocolHandler.BindResult bound = handler.parseBindResponse(new byte[] {0x00, 0x04, 0x01, 0x03});
        assertTrue(bound.success);
        assertEquals(3, bound.userNumber);
        ProtocolHandler.BindResult refused = handler.parseBindResponse(new byte[] {0x00, 0x04, 0x00, 0x03, 0x07});
        assertFalse(refused.success);
        assertEquals(7, refused.errorCode);
    }
}
