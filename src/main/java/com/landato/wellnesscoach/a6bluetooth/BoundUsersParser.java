/*
 * Decodes a big-endian capability record into FeatureCapabilities. The record holds a four-byte
 * feature word whose bits 0 to 18 become nineteen boolean flags, a maximum-user byte, a bound-user
 * byte and a 16-bit bind mask, which USER_ID_MAP turns into bound user ids 1 to 16.
 */
package com.landato.wellnesscoach.a6bluetooth;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BoundUsersParser {

    /**
     * Maps user id n to mask bit 1 << (n − 1), so id 1 is 0x0001 and id 16 is 0x8000.
     */
    private static final HashMap<Integer, Integer> USER_ID_MAP = new HashMap<>();

    static {
        USER_ID_MAP.put(1, 0x01);
        USER_ID_MAP.put(2, 0x02);
        USER_ID_MAP.put(3, 0x04);
        USER_ID_MAP.put(4, 0x08);
        USER_ID_MAP.put(5, 0x10);
        USER_ID_MAP.put(6, 0x20);
        USER_ID_MAP.put(7, 0x40);
        USER_ID_MAP.put(8, 0x80);
        USER_ID_MAP.put(9, 0x100);
        USER_ID_MAP.put(10, 0x200);
        USER_ID_MAP.put(11, 0x400);
        USER_ID_MAP.put(12, 0x800);
        USER_ID_MAP.put(13, 0x1000);
        USER_ID_MAP.put(14, 0x2000);
        USER_ID_MAP.put(15, 0x4000);
        USER_ID_MAP.put(16, 0x8000);
    }


    public static FeatureCapabilities parseDeviceData(byte[] data) {
        if (data.length < 6) {
            throw new IllegalArgumentException("数据长度不足");
        }

        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
        // Bit k becomes boolean constructor argument k + 1, and bits 19 to 31 are ignored;
        // 0x00000021 sets only bindNotification and multiUserSupport.
        int featureFlags = buffer.getInt();

        // Read unsigned, so 0xFF gives 255 rather than -1.
        int maxUsers = Byte.toUnsignedInt(buffer.get());
        // Passed on as boundUsers without being compared with the bits set in the mask.
        int numUsers = Byte.toUnsignedInt(buffer.get());

        List<Integer> boundUserIds = new ArrayList<>();
        // A mask of 0x0005 marks ids 1 and 3; when the short is widened for the & below, bit 15
        // still matches 0x8000.
        short bindStatusMask = buffer.getShort();

        // 遍历所有可能的用户ID
        for (Integer userId : USER_ID_MAP.keySet()) {
            if ((USER_ID_MAP.get(userId) & bindStatusMask) != 0) {
                boundUserIds.add(userId);
                Log.w("parseDeviceData: ",bindStatusMask+"--->"+userId );
            }
        }

        return new FeatureCapabilities(
                (featureFlags & 0x01) == 1,
                ((featureFlags >> 1) & 0x01) == 1,
                ((featureFlags >> 2) & 0x01) == 1,
                ((featureFlags >> 3) & 0x01) == 1,
                ((featureFlags >> 4) & 0x01) == 1,
                ((featureFlags >> 5) & 0x01) == 1,
                ((featureFlags >> 6) & 0x01) == 1,
                ((featureFlags >> 7) & 0x01) == 1,
                ((featureFlags >> 8) & 0x01) == 1,
                ((featureFlags >> 9) & 0x01) == 1,
                ((featureFlags >> 10) & 0x01) == 1,
                ((featureFlags >> 11) & 0x01) == 1,
                ((featureFlags >> 12) & 0x01) == 1,
                ((featureFlags >> 13) & 0x01) == 1,
                ((featureFlags >> 14) & 0x01) == 1,
                ((featureFlags >> 15) & 0x01) == 1,
                ((featureFlags >> 16) & 0x01) == 1,
                ((featureFlags >> 17) & 0x01) == 1,
                ((featureFlags >> 18) & 0x01) == 1,
                maxUsers,
                numUsers,
                boundUserIds
        );
    }
}
