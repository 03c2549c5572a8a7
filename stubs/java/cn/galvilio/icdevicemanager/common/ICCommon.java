/*
 * Stand-in for ICCommon of the galvilio scale SDK (cn.galvilio.icdevicemanager), which can't be
 * had: written from the app's calls, not the vendor's code.
 */
package cn.galvilio.icdevicemanager.common;

/**
 * Small helpers the SDK's workers share.
 */
public class ICCommon {

    /** Upper-case hex of every byte, no separators: {0x02, 0x48} gives "0248". */
    public static String byte2hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (byte b : data) {
                sb.append(String.format("%02X", b & 0xFF));
            }
        }
        return sb.toString();
    }
}
