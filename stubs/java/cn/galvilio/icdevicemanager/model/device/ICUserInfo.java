/*
 * Stand-in for ICUserInfo of the galvilio scale SDK (cn.galvilio.icdevicemanager), which can't be
 * had: written from the app's calls, not the vendor's code.
 */
package cn.galvilio.icdevicemanager.model.device;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

/**
 * A user profile as the scale keeps it. Balance and impedance measurement are on unless turned
 * off; heart rate and the small-person mode are off unless turned on.
 */
public class ICUserInfo {

    public ICConstant.ICSexType sex = ICConstant.ICSexType.ICSexTypeMale;
    public ICConstant.ICPeopleType peopleType = ICConstant.ICPeopleType.ICPeopleTypeNormal;
    public ICConstant.ICWeightUnit weightUnit = ICConstant.ICWeightUnit.ICWeightUnitKg;
    public int age;
    /** In cm. */
    public int height;
    /** In kg. */
    public float weight;
    public long userId;
    public int userIndex;
    public String nickName = "";
    public boolean enableMeasureBalance = true;
    public boolean enableMeasureImpendence = true;
    public boolean enableMeasureHr;
    public boolean enableSmallThing;

    @Override
    public String toString() {
        return "ICUserInfo{userIndex=" + userIndex + ", userId=" + userId + ", nickName=" + nickName
                + ", sex=" + sex + ", age=" + age + ", height=" + height + ", weight=" + weight
                + ", peopleType=" + peopleType + ", weightUnit=" + weightUnit + "}";
    }
}
