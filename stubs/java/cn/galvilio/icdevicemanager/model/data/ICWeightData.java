/*
 * Stand-in for ICWeightData of the galvilio scale SDK (cn.galvilio.icdevicemanager), which can't be
 * had: written from the app's calls, not the vendor's code.
 */
package cn.galvilio.icdevicemanager.model.data;

/**
 * One weighing: the weight, the time (seconds since 1970), the user the scale took it for and
 * the body composition worked out from the impedance. Percentages are of the body weight.
 */
public class ICWeightData {

    public boolean isStabilized;
    public double weight_kg;
    public long time;
    public long userId;
    public int bfa_type;
    public int electrode;
    public int precision_kg;
    public int kg_scale_division;
    public double imp;
    public double bodyFatPercent;
    public double moisturePercent;
    public double musclePercent;
    public double smPercent;
    public double boneMass;

    public double getWeight_kg() {
        return weight_kg;
    }

    public void setWeight_kg(double weight_kg) {
        this.weight_kg = weight_kg;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getUserId() {
        return userId;
    }

    public void setBfa_type(int bfa_type) {
        this.bfa_type = bfa_type;
    }

    public void setElectrode(int electrode) {
        this.electrode = electrode;
    }

    public void setPrecision_kg(int precision_kg) {
        this.precision_kg = precision_kg;
    }

    public void setKg_scale_division(int kg_scale_division) {
        this.kg_scale_division = kg_scale_division;
    }

    public void setImp(double imp) {
        this.imp = imp;
    }

    public double getBodyFatPercent() {
        return bodyFatPercent;
    }

    public double getMoisturePercent() {
        return moisturePercent;
    }

    public double getMusclePercent() {
        return musclePercent;
    }

    public double getSmPercent() {
        return smPercent;
    }

    public double getBoneMass() {
        return boneMass;
    }

    /** A field-for-field copy. */
    public ICWeightData copy() {
        ICWeightData data = new ICWeightData();
        data.isStabilized = isStabilized;
        data.weight_kg = weight_kg;
        data.time = time;
        data.userId = userId;
        data.bfa_type = bfa_type;
        data.electrode = electrode;
        data.precision_kg = precision_kg;
        data.kg_scale_division = kg_scale_division;
        data.imp = imp;
        data.bodyFatPercent = bodyFatPercent;
        data.moisturePercent = moisturePercent;
        data.musclePercent = musclePercent;
        data.smPercent = smPercent;
        data.boneMass = boneMass;
        return data;
    }

    @Override
    public String toString() {
        return "ICWeightData{weight_kg=" + weight_kg + ", time=" + time + ", userId=" + userId
                + ", isStabilized=" + isStabilized + ", bodyFatPercent=" + bodyFatPercent
                + ", moisturePercent=" + moisturePercent + ", musclePercent=" + musclePercent
                + ", smPercent=" + smPercent + ", boneMass=" + boneMass + "}";
    }
}
