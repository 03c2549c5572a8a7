/*
 * Decodes weight-scale packets, given as byte arrays, into WeightData objects. parse is the main
 * path. It reads a big-endian 32-bit flag word whose low two bits pick the unit and whose next
 * twenty bits each mark an optional field. It then reads the weight and each flagged field in bit
 * order, so where a field sits depends on every earlier set bit. The other parsers read from fixed
 * byte offsets rather than the flag-driven cursor. The helpers map numeric unit codes to labels.
 */
package com.landato.wellnesscoach.a6bluetooth;

import android.util.Log;

import com.landato.wellnesscoach.utils.MTUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WeightParser {
    /**
     * Byte offsets used by parseKitchenScale: the one-byte unit code sits directly before the
     * four-byte weight.
     */
    private static final int KITCHEN_WEIGHT_OFFSET = 28;
    private static final int KITCHEN_SCALE_UNIT_OFFSET = 27;

    // 解析体重数据
    public static WeightData parse(byte[] data) {
            WeightData newweightdata = new WeightData();
            // Six bytes cover the only reads that always happen: the 4-byte flag word and the
            // 2-byte weight. Null or shorter input gives an INVALID result of 0 kg that is not
            // stable.
            if (data == null || data.length < 6) return new WeightData(0, "kg", WeightData.WeightType.INVALID, false);

            // Big-endian is also ByteBuffer's default. Every get advances the position, so the
            // reads below must follow the flag bits in order.
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);

            int flags = buffer.getInt();
            int controlInfo = flags & 3;
            newweightdata.setUnit(getUnitString(controlInfo));

            // Shift binds tighter than &, so each dataInfoN is bit N+2 of flags. For example,
            // flags 0x00000005 gives unit bits 01 (lb) and dataInfo0 = 1, so a user-number byte
            // follows the weight.
            int dataInfo0 = flags >> 2 & 1;
            int dataInfo1 = flags >> 3 & 1;
            int dataInfo2 = flags >> 4 & 1;
            int dataInfo3 = flags >> 5 & 1;
            int dataInfo4 = flags >> 6 & 1;
            int dataInfo5 = flags >> 7 & 1;
            int dataInfo6 = flags >> 8 & 1;
            int dataInfo7 = flags >> 9 & 1;
            int dataInfo8 = flags >> 10 & 1;
            int dataInfo9 = flags >> 11 & 1;
            int dataInfo10 = flags >> 12 & 1;
            int dataInfo11 = flags >> 13 & 1;
            int dataInfo12 = flags >> 14 & 1;
            int dataInfo13 = flags >> 15 & 1;
            int dataInfo14 = flags >> 16 & 1;
            int dataInfo15 = flags >> 17 & 1;
            int dataInfo16 = flags >> 18 & 1;
            int dataInfo17 = flags >> 19 & 1;
            int dataInfo18 = flags >> 20 & 1;
            int dataInfo19 = flags >> 21 & 1;


            // The weight is an unsigned 16-bit count of hundredths with no unit conversion: bytes
            // 1D 4C are 7500, giving 75.0 in whatever unit the label names.
            double weight = Short.toUnsignedInt(buffer.getShort()) * 1e-2;
            Log.d("WeightParser", "体重: " + weight);
            newweightdata.setWeight(weight);


            if (dataInfo0 == 1) {
                int userNumber = Short.toUnsignedInt((short) buffer.get());
                Log.d("WeightParser", "用户编号: " + userNumber);
                newweightdata.setUserNumber(userNumber);
            }

            // Declared outside the if so the else branch below can reuse it; it stays 0 when no
            // timestamp is sent.
            long utc = 0;
            // This block and its neighbours sit outside the try, so a packet that ends inside them
            // throws BufferUnderflowException out of parse.
            if (dataInfo1 == 1) {
                utc = Integer.toUnsignedLong(buffer.getInt());
                Log.d("WeightParser", "UTC时间戳: " + utc);
                newweightdata.setUtc(utc);
            }

            if (dataInfo2 == 1) {
                int timeZone = Short.toUnsignedInt((short) buffer.get());
                newweightdata.setTimeZone(timeZone);
                Log.d("WeightParser", "时区: " + timeZone);
            }

            // Seven bytes: a 2-byte year counted from 2000, then month, day, hour, minute and
            // second as single bytes. This explicit date takes precedence over the UTC value.
            if (dataInfo3 == 1) {
                int year = Short.toUnsignedInt(buffer.getShort()) + 2000;
                int month = Short.toUnsignedInt((short) buffer.get());
                int date = Short.toUnsignedInt((short) buffer.get());
                int hour = Short.toUnsignedInt((short) buffer.get());
                int minute = Short.toUnsignedInt((short) buffer.get());
                int second = Short.toUnsignedInt((short) buffer.get());

                String measureTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, date, hour, minute, second);
                newweightdata.setMeasureTime(measureTime);
                Log.d("WeightParser", "测量时间: " + measureTime);
            } else if (dataInfo1 == 1) {
                // 如果没有直接的时间数据，但有UTC时间戳，则转换
                String measureTime = MTUtils.timeStamp2Date(utc + "000", "yyyy-MM-dd HH:mm:ss");
                // Appending "000" to the text of utc multiplies it by 1000, so a seconds count
                // such as 1000 reaches MTUtils as "1000000".
                Log.d("WeightParser", "转换后的测量时间: " + measureTime);
                newweightdata.setMeasureTime(measureTime);
            }

            // From here on, a packet that ends early makes a read throw. The catch logs it, and
            // the fields already set are still returned.
            try {

                if (dataInfo4 == 1) {
                    // BMI is sent in tenths: a raw value of 225 gives 22.5.
                    double bmi = Short.toUnsignedInt(buffer.getShort()) * 1e-1;
                    Log.d("WeightParser", "BMI: " + bmi);
                    newweightdata.setBmi(bmi);
                }


                if (dataInfo5 == 1) {
                    double bodyFat = Short.toUnsignedInt(buffer.getShort()) * 1e-1;
                    newweightdata.setFat(bodyFat);
                    Log.d("WeightParser", "体脂率: " + bodyFat + "%");
                }


                if (dataInfo6 == 1) {
                    // Basal metabolism is used as the raw integer, with no scaling.
                    int basalMetabolism = Short.toUnsignedInt(buffer.getShort());
                    newweightdata.setBasalMetabolism(basalMetabolism);
                    Log.d("WeightParser", "基础代谢: " + basalMetabolism);
                }


                if (dataInfo7 == 1) {
                    double muscleRate = Short.toUnsignedInt(buffer.getShort()) * 1e-1;
                    newweightdata.setMuscle(muscleRate);
                    Log.d("WeightParser", "肌肉率: +" + muscleRate + "%");
                }


                if (dataInfo8 == 1) {
                    double muscleMass = Short.toUnsignedInt(buffer.getShort()) * 1e-2;
                    newweightdata.setMuscleMass(muscleMass);
                    Log.d("WeightParser", "肌肉质量: " + muscleMass + "kg");
                }


                if (dataInfo9 == 1) {
                    double fatFreeBodyWeight = Short.toUnsignedInt(buffer.getShort()) * 1e-2;
                    newweightdata.setFatFreeMass(fatFreeBodyWeight);
                    Log.d("WeightParser", "去脂体重: " + fatFreeBodyWeight + "kg");
                }


                if (dataInfo10 == 1) {
                    double softLeanMass = Short.toUnsignedInt(buffer.getShort()) * 1e-2;
                    newweightdata.setSoftLeanMass(softLeanMass);
                    Log.d("WeightParser", "软瘦组织: " + softLeanMass + "kg");
                }


                if (dataInfo11 == 1) {
                    // Body water here is in hundredths; dataInfo19 below can replace it.
                    double bodyWaterRate = Short.toUnsignedInt(buffer.getShort()) * 1e-2;
                    newweightdata.setBodyWater(bodyWaterRate);
                    Log.d("WeightParser", "体水分率: " + bodyWaterRate + "%");
                }


                if (dataInfo12 == 1) {
                    // Impedance is kept as the raw unsigned 16-bit value.
                    int impedance = Short.toUnsignedInt(buffer.getShort());
                    newweightdata.setImpedance(impedance);
                    Log.d("WeightParser", "阻抗值: " + impedance);
                }

                // This bit consumes no bytes. When it is clear, the reading is marked stable, so
                // stability defaults to true.
                if (dataInfo13 == 1) {//稳定为0 不稳定为1
                    newweightdata.setStable(false);
                } else {
                    newweightdata.setStable(true);
                }


                if (dataInfo14 == 1) {
                    int heartRate = Short.toUnsignedInt((short) buffer.get());
                    newweightdata.setHeartRate(heartRate);
                    Log.d("WeightParser", "心率: " + heartRate + "bpm");
                }


                if (dataInfo15 == 1) {
                    double babyWeight = Short.toUnsignedInt(buffer.getShort()) * 1e-2;
                    newweightdata.setBabyWeight(babyWeight);
                    Log.d("WeightParser", "婴儿体重: " + babyWeight + "kg");
                }


                if (dataInfo16 == 1) {
                    int multiUserID = Short.toUnsignedInt((short) buffer.get());
                    newweightdata.setMultiUser(multiUserID);
                    Log.d("WeightParser", "多用户ID: " + multiUserID);
                }


                if (dataInfo17 == 1) {
                    // Kitchen data is a one-byte unit code followed by a four-byte weight, five
                    // bytes in total.
                    String kitchenUnit = getKitchenUnitString(Short.toUnsignedInt((short) buffer.get()));
                    newweightdata.setKitchenUnit(kitchenUnit);

                    // Unlike the other fields, this is read as a signed int, so it can be
                    // negative: raw 0xFFFFFF9C is -100, which gives -10.0.
                    double kitchenWeight = buffer.getInt() * 1e-1;
                    newweightdata.setKitchenWeight(kitchenWeight);
                    Log.d("WeightParser", "厨房秤重量: " + kitchenWeight);
                }


                if (dataInfo18 == 1) {
                    double boneMass = Short.toUnsignedInt(buffer.getShort()) * 1e-2;
                    newweightdata.setBoneMass(boneMass);
                    Log.d("WeightParser", "骨量: " + boneMass + "kg");
                }

                if (dataInfo19 == 1) {
                    // A second body-water field in tenths. If both it and dataInfo11 are set, this
                    // later value overwrites the earlier one.
                    double bodyWaterRate = Short.toUnsignedInt(buffer.getShort()) * 1e-1;
                    newweightdata.setBodyWater(bodyWaterRate);
                    Log.d("WeightParser", "体水分率: " + bodyWaterRate + "%");
                }

            } catch (Exception e) {
                Log.e("WeightParser", "解析体脂数据异常", e);
            }

            return newweightdata;
    }

    // 转换设备时间
    private static String parseTimestamp(byte[] data) {
        // Formats the first seven bytes as fourteen hex digits. Formatter prints a negative byte
        // as its unsigned two-digit form, so 0xFF appears as "FF". Arrays shorter than seven bytes
        // throw.
        return String.format("%02X%02X%02X%02X%02X%02X%02X",
                data[0], data[1], data[2], data[3], data[4], data[5], data[6]);
    }

    // 解析普通体重模式
    private static WeightData parseNormalWeight(byte[] data, int controlInfo) {
        int unit = controlInfo & 0x03;
        // Big-endian 16-bit weight taken from absolute bytes 4 and 5, in hundredths.
        int rawWeight = ((data[4] & 0xFF) << 8) | (data[5] & 0xFF);
        // 0xFFFF serves as the no-reading marker and yields an INVALID result.
        if (rawWeight == 0xFFFF) {
            return new WeightData(0, getUnitString(unit), WeightData.WeightType.INVALID, false);
        }
        float weight = rawWeight / 100f;
        // Bit 15 of controlInfo is passed as the stabilized flag. For example, raw 7500 with unit
        // 1 gives 75.0 × 2.20462 ≈ 165.35 lb.
        return convertByUnit(weight, unit, (controlInfo & 0x8000) != 0);
    }

    // 解析厨房秤模式
    private static WeightData parseKitchenScale(byte[] data, int controlInfo) {
        // Reads bytes 27 through 31, so the array needs at least 32 bytes.
        int unit = data[KITCHEN_SCALE_UNIT_OFFSET] & 0xFF; // unit值
        int rawWeight = ((data[28] & 0xFF) << 24) | ((data[29] & 0xFF) << 16) |
                ((data[30] & 0xFF) << 8) | (data[31] & 0xFF);
        // Sign-magnitude rather than two's complement: the top bit is the sign and the low 31 bits
        // are the size. So 0x80000064 becomes -100, reported as -10.0, with stable always true.
        int weightValue = (rawWeight & 0x80000000) != 0 ? -(rawWeight & 0x7FFFFFFF) : rawWeight;
        return new WeightData(weightValue / 10f, getKitchenUnitString(unit), WeightData.WeightType.KITCHEN_SCALE, true);
    }

    // 解析婴儿体重模式
    private static WeightData parseBabyWeight(byte[] data, int controlInfo) {
        // Baby weight is the big-endian 16-bit value at bytes 20 and 21, in hundredths, always
        // labelled kg.
        int rawWeight = ((data[20] & 0xFF) << 8) | (data[21] & 0xFF);
        float weight = rawWeight / 100f;
        return new WeightData(weight, "kg", WeightData.WeightType.BABY_WEIGHT, (controlInfo & 0x8000) != 0);
    }

    // 按单位换算体重
    private static WeightData convertByUnit(float weight, int unit, boolean isStabilized) {
        // Converts a kilogram value by multiplying by the factor for the target unit; 斤 is half a
        // kilogram, hence the factor of 2. Codes outside 0–3 keep kilograms.
        switch (unit) {
            case 0: // kg
                return new WeightData(weight, "kg", WeightData.WeightType.NORMAL, isStabilized);
            case 1: // lb
                return new WeightData(weight * 2.20462f, "lb", WeightData.WeightType.NORMAL, isStabilized);
            case 2: // st
                return new WeightData(weight * 0.157473f, "st", WeightData.WeightType.NORMAL, isStabilized);
            case 3: // 斤
                return new WeightData(weight * 2f, "斤", WeightData.WeightType.NORMAL, isStabilized);
            default:
                return new WeightData(weight, "kg", WeightData.WeightType.NORMAL, isStabilized);
        }
    }

    // 单位转字符串
    private static String getUnitString(int unitCode) {
        // Maps the two-bit unit code from the flag word to its label; any other code falls back to
        // kg.
        switch (unitCode) {
            case 0:
                return "kg";
            case 1:
                return "lb";
            case 2:
                return "st";
            case 3:
                return "斤";
            default:
                return "kg";

        }
    }

    private static String getKitchenUnitString(int unitCode) {
        // Shares codes 0–3 with getUnitString and adds the volume and lb:oz units. Code 4 and any
        // unlisted code fall back to grams.
        switch (unitCode) {
            case 0:
                return "kg";
            case 1:
                return "lb";
            case 2:
                return "st";
            case 3:
                return "斤";
            case 5:
                return "ml";
            case 6:
                return "fl oz";
            case 7:
                return "lb:oz";
            default:
                return "g";
        }

    }

    //字节转无符号十进制
    public static int byteToDecimal(byte data) {
        // Returns the byte read as unsigned, 0 to 255. The zero padding does not change the parsed
        // value, so a non-negative byte comes back unchanged.
        if (data >= 0) {
            // 转换成二进制
            String binaryString = Integer.toBinaryString(data);
            // 不足8位高位补0
            while (binaryString.length() < 8) {
                binaryString = "0" + binaryString;
            }

            return Integer.parseInt(binaryString, 2);
        }

        // Masking with 0xFF drops sign extension: (byte) 0xC8 is -56 and becomes 200.
        String binaryString = Integer.toBinaryString(data & 0xFF);
        while (binaryString.length() < 8) {
            binaryString = "0" + binaryString;
        }

        return Integer.parseInt(binaryString, 2);
    }
}
