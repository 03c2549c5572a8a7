/*
 * Stand-in for ICWeightHistoryData of the galvilio scale SDK (cn.galvilio.icdevicemanager), which
 * can't be had: written from the app's calls, not the vendor's code.
 */
package cn.galvilio.icdevicemanager.model.data;

/**
 * A weighing the scale stored while the phone was away: weight and time (seconds since 1970) but
 * no body composition.
 */
public class ICWeightHistoryData {

    public double weight_kg;
    public long time;
    public int bfa_type;
    public int electrode;
    public int precision_kg;
    public int kg_scale_division;

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "ICWeightHistoryData{weight_kg=" + weight_kg + ", time=" + time + "}";
    }
}
