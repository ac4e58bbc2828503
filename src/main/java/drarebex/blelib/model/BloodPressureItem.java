/*
 * One entry of a BloodPressure list: a date string with heart, systolic and diatolic values and a
 * minutes count, set once in the constructor and read only through getters.
 */
package drarebex.blelib.model;

public class BloodPressureItem {
    private String date;
    private int heart;
    private int systolic;
    private int diatolic;
    private int minutes;

    public BloodPressureItem(String date, int heart, int systolic, int diatolic, int minutes) {
        this.date = date;
        this.heart = heart;
        this.systolic = systolic;
        this.diatolic = diatolic;
        this.minutes = minutes;
    }

    public String getDate() {
        return date;
    }

    public int getHeart() {
        return heart;
    }

    public int getSystolic() {
        return systolic;
    }

    public int getDiatolic() {
        return diatolic;
    }

    public int getMinutes() {
        return minutes;
    }
}
