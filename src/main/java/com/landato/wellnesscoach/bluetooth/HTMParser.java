package com.landato.wellnesscoach.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * Reads the standard Health Thermometer Measurement characteristic (0x2A1C): a flags byte (bit 0
 * clear for Celsius, set for Fahrenheit; bits 1 and 2 announce a time stamp and a temperature
 * type after the value, which are not needed here), then the temperature as an IEEE-11073 32-bit
 * FLOAT in little-endian order: a signed 24-bit mantissa and a signed base-10 exponent byte.
 */
public class HTMParser {

    private static final int FLAG_FAHRENHEIT = 0x01;

    /**
     * Returns two entries: the temperature in degrees Celsius, the unit the app stores (a
     * Fahrenheit reading is converted, to two decimals), then the unit the thermometer measured
     * in, "℃" or "℉". A value shorter than flags plus temperature, or a temperature the device
     * marks as not a number, not resolvable or infinite, gives an empty list. context is not read.
     */
    public static ArrayList<String> getHealthThermo(BluetoothGattCharacteristic characteristic, Context context) {
        ArrayList<String> info = new ArrayList<String>();
        byte[] value = characteristic.getValue();
        if (value == null || value.length < 5) {
            return info;
        }
        int flags = value[0] & 0xFF;
        int mantissa = (value[1] & 0xFF) | ((value[2] & 0xFF) << 8) | ((value[3] & 0xFF) << 16);
        int exponent = value[4];
        // 0x7FFFFE to 0x800002 are the special values: +INFINITY, NaN, NRes, reserved, -INFINITY.
        if (mantissa >= 0x7FFFFE && mantissa <= 0x800002) {
            return info;
        }
        // sign-extend the 24-bit mantissa
        mantissa = (mantissa << 8) >> 8;
        BigDecimal temperature = new BigDecimal(BigInteger.valueOf(mantissa), -exponent);
        if ((flags & FLAG_FAHRENHEIT) != 0) {
            BigDecimal celsius = temperature.subtract(BigDecimal.valueOf(32))
                    .multiply(BigDecimal.valueOf(5))
                    .divide(BigDecimal.valueOf(9), 2, RoundingMode.HALF_UP);
            info.add(celsius.toPlainString());
            info.add("℉");
        } else {
            info.add(temperature.toPlainString());
            info.add("℃");
        }
        return info;
    }
}
