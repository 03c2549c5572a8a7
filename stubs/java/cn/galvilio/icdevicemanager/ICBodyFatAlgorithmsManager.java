/*
 * Stand-in for the body fat algorithms manager of the galvilio scale SDK
 * (cn.galvilio.icdevicemanager), which can't be had: written from the app's calls, not the
 * vendor's code.
 */
package cn.galvilio.icdevicemanager;

import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;

/**
 * Works body composition out of a weighing for a given user. The vendor's formulas can't be had:
 * the stand-in hands back a copy of the weighing with its values unchanged.
 */
public class ICBodyFatAlgorithmsManager {

    public ICWeightData reCalcBodyFatWithWeightData(ICWeightData weightData, ICUserInfo userInfo) {
        return weightData.copy();
    }
}
