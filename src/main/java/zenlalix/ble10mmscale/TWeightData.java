package zenlalix.ble10mmscale;

import java.util.Date;

/**
 * 
 * @Description: One weighing sent by the scale. Fat, water and muscle are percentages of the
 *               weight; weight and bone are in kg.
 * 
 */
public class TWeightData {

    /*** Time of the weighing by the scale's clock, in seconds since 1970; 0 when unknown ***/
    private final long time;
    private final float weight;
    private final float fat;
    private final float water;
    private final float muscle;
    private final float bone;

    TWeightData(long time, float weight, float fat, float water, float muscle, float bone) {
        this.time = time;
        this.weight = weight;
        this.fat = fat;
        this.water = water;
        this.muscle = muscle;
        this.bone = bone;
    }

    /**
     * @throws IllegalStateException when the scale sent no time (its clock was never set)
     */
    public Date getDate() {
        if (time == 0) {
            throw new IllegalStateException("the scale sent no time");
        }
        return new Date(time * 1000L);
    }

    public float getWeight() {
        return weight;
    }

    public float getFat() {
        return fat;
    }

    public float getWater() {
        return water;
    }

    public float getMuscle() {
        return muscle;
    }

    public float getBone() {
        return bone;
    }
}
