/*
 * Read-only record built by BleFatViseBluetooth from one measurement frame. The float values come
 * from tenths, so they carry one decimal place. kcal and serialNum are whole numbers, and
 * serialNum is taken from a single byte, 0 to 255.
 */
package drarebex.blelib.model;

/**
 * One fat-scale measurement: weight and bone in kg, fat, water and muscle in %, date "yyyyMMddHHmm".
 */
public class FatMeasure {
    private int serialNum;
    private String date;
    private float weight;
    private float fat;
    private float water;
    private float muscle;
    private float bone;
    private int kcal;

    public FatMeasure(int serialNum, String date, float weight, float fat, float water, float muscle, float bone, int kcal) {
        this.serialNum = serialNum;
        this.date = date;
        this.weight = weight;
        this.fat = fat;
        this.water = water;
        this.muscle = muscle;
        this.bone = bone;
        this.kcal = kcal;
    }

    public int getSerialNum() {
        return serialNum;
    }

    public String getDate() {
        return date;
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

    public int getKcal() {
        return kcal;
    }
}
