package com.landato.wellnesscoach.a6bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The weight record of the A6 scale: a 32-bit flag word (unit in bits 0-1, one bit per optional
 * field after it), the weight in hundredths, then each announced field in bit order.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightParserTest {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void readsEachAnnouncedBodyCompositionFieldInBitOrder() {
        // lb; user, date and time, BMI, fat, basal metabolism, muscle rate, muscle mass, fat-free
        // mass, soft lean mass, body water, impedance (bits 2, 5-14); heart rate (16); bone (20)
        byte[] frame = {0x00, 0x11, 0x7F, (byte) 0xE5,
                0x3E, (byte) 0xBC,                  // 160.60
                0x03,                               // user 3
                0x00, 0x18, 5, 1, 8, 30, 15,        // 2024-05-01 08:30:15
                0x00, (byte) 0xEA,                  // BMI 23.4
                0x00, (byte) 0xD7,                  // fat 21.5 %
                0x06, 0x72,                         // 1650 kcal
                0x01, (byte) 0xC4,                  // muscle 45.2 %
                0x15, (byte) 0x9A,                  // muscle mass 55.30
                0x16, 0x4E,                         // fat-free mass 57.10
                0x14, (byte) 0xA0,                  // soft lean mass 52.80
                0x15, (byte) 0x95,                  // water 55.25 %
                0x01, (byte) 0xF4,                  // 500 ohm
                0x48,                               // 72 bpm
                0x01, 0x36};                        // bone 3.10
        WeightData data = WeightParser.parse(frame);
        assertEquals("lb", data.getUnit());
        assertEquals(160.60, data.getWeight(), 1e-9);
        assertEquals(3, data.getUserNumber());
        assertEquals("2024-05-01 08:30:15", data.getMeasureTime());
        assertEquals(23.4, data.getBmi(), 1e-9);
        assertEquals(21.5, data.getFat(), 1e-9);
        assertEquals(1650, data.getBasalMetabolism());
        assertEquals(45.2, data.getMuscle(), 1e-9);
        assertEquals(55.30, data.getMuscleMass(), 1e-9);
        assertEquals(57.10, data.getFatFreeMass(), 1e-9);
        assertEquals(52.80, data.getSoftLeanMass(), 1e-9);
        assertEquals(55.25, data.getBodyWater(), 1e-9);
        assertEquals(500, data.getImpedance());
        assertEquals(72, data.getHeartRate());
        assertEquals(3.10, data.getBoneMass(), 1e-9);
        assertTrue(data.isStable());
    }

    @Test
    public void aUtcStampGivesTheMeasureTimeAndKitchenWeightsKeepTheirSign() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // kg; UTC (bit 3), not yet stable (bit 15), kitchen scale (bit 19)
        byte[] frame = {0x00, 0x08, (byte) 0x80, 0x08,
                0x00, 0x00,
                0x65, 0x53, (byte) 0xF1, 0x00,      // 1700000000 s
                0x01,                               // kitchen unit lb
                (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xE7}; // -25 tenths
        WeightData data = WeightParser.parse(frame);
        assertEquals(1700000000L, data.getUtc());
        assertEquals("2023-11-14 22:13:20", data.getMeasureTime());
        assertFalse(data.isStable());
        assertEquals("lb", data.getKitchenUnit());
        assertEquals(-2.5, data.getKitchenWeight(), 1e-9);
    }

    @Test
    public void shortOrCutRecords() {
        WeightData none = WeightParser.parse(new byte[]{0x00, 0x00, 0x00, 0x00, 0x1C});
        assertEquals(WeightData.WeightType.INVALID, none.getType());
        assertEquals(0, none.getWeight(), 0);

        // BMI and fat announced (bits 6, 7), the record ends after the BMI: what was read stays
        byte[] cut = {0x00, 0x00, 0x00, (byte) 0xC0, 0x1C, 0x43, 0x00, (byte) 0xEA};
        WeightData data = WeightParser.parse(cut);
        assertEquals(72.35, data.getWeight(), 1e-9);
        assertEquals(23.4, data.getBmi(), 1e-9);
        assertEquals(0, data.getFat(), 0);
        assertNull(data.getMeasureTime());
    }
}
