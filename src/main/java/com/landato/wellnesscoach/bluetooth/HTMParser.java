package com.landato.wellnesscoach.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * Reads the standard Health Thermometer Measurement characteristic (0x2A1C): a flags byte (bit 0 set for
 * Fahrenheit) and the temperature as an IEEE-11073 32-bit FLOAT, little-endian: a signed 24-bit mantissa and
 * a signed 8-bit exponent of ten. The optional time stamp and temperature type that may follow are not read.
 */
public class HTMParser {

    /** The FLOAT's special values (NaN, NRes, +INFINITY, -INFINITY, reserved) carry mantissas from here up. */
    private static final int FIRST_SPECIAL_MANTISSA = 0x7FFFFE;
    private static final int LAST_SPECIAL_MANTISSA = 0x800002;

    /**
     * @return the temperature in degrees Celsius, the unit the app stores and checks (a Celsius value exactly
     *         as sent, e.g. mantissa 366, exponent -1 gives "36.6"; a Fahrenheit one converted, to two
     *         decimals), and the unit the thermometer measured in, "°C" or "°F"; an empty list when the value
     *         is too short or not a number
     */
    public static ArrayList<String> getHealthThermo(BluetoothGattCharacteristic characteristic, Context context) {
        ArrayList<String> info = new ArrayList<>();
        byte[] value = characteristic.getValue();
        if (value == null || value.length < 5) {
            return info;
        }
        int raw = (value[1] & 0xFF) | (value[2] & 0xFF) << 8 | (value[3] & 0xFF) << 16;
        if (raw >= FIRST_SPECIAL_MANTISSA && raw <= LAST_SPECIAL_MANTISSA) {
            return info;
        }
        int mantissa = raw << 8 >> 8;
        int exponent = value[4];
        BigDecimal temperature = new BigDecimal(BigInteger.valueOf(mantissa), -exponent);
        if ((value[0] & 0x01) == 0) {
            info.add(temperature.toPlainString());
            info.add("°C");
        } else {
            info.add(temperature.subtract(BigDecimal.valueOf(32)).multiply(BigDecimal.valueOf(5))
                    .divide(BigDecimal.valueOf(9), 2, RoundingMode.HALF_UP).toPlainString());
            info.add("°F");
        }
        return info;
    }
}
