package com.landato.wellnesscoach.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;
import java.util.Arrays;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A thermometer's Temperature Measurement indications, as ThermometerHelper hands them to HTMParser. */
@RunWith(RobolectricTestRunner.class)
public class HTMParserTest {

    /** A characteristic holding the given bytes (each int taken as one unsigned byte). */
    private static BluetoothGattCharacteristic measurement(int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                UUID.fromString("00002a1c-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        characteristic.setValue(value);
        return characteristic;
    }

    @Test
    public void readsTheTemperatureInCelsiusAndTheUnitMeasuredIn() {
        // flags 0x00 (Celsius), mantissa 366 (0x00016E, little-endian), exponent -1
        assertEquals(Arrays.asList("36.6", "°C"),
                HTMParser.getHealthThermo(measurement(0x00, 0x6E, 0x01, 0x00, 0xFF), null));
        // flags 0x03 (Fahrenheit, time stamp follows), mantissa 9860, exponent -2 (98.60 °F, 37 °C), then a
        // time stamp
        assertEquals(Arrays.asList("37.00", "°F"),
                HTMParser.getHealthThermo(measurement(0x03, 0x84, 0x26, 0x00, 0xFE,
                        0xE8, 0x07, 0x05, 0x14, 0x07, 0x1E, 0x00), null));
    }

    @Test
    public void givesNothingForAShortFrameOrNotANumber() {
        assertTrue(HTMParser.getHealthThermo(measurement(0x00, 0x6E, 0x01, 0x00), null).isEmpty());
        // mantissa 0x7FFFFF is the FLOAT's NaN
        assertTrue(HTMParser.getHealthThermo(
                measurement(0x00, 0xFF, 0xFF, 0x7F, 0x00), null).isEmpty());
    }
}
