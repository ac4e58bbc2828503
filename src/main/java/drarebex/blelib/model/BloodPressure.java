/*
 * Immutable holder for a dated blood-pressure summary with its entries. Year, month and day are
 * separate ints, and every value is stored as passed, with no range checks.
 */
package drarebex.blelib.model;

import java.util.List;

public class BloodPressure {
    private int year;
    private int month;
    private int day;
    private int silentHeart;
    private int systolic;
    private int diatolic;
    /**
     * The caller's list itself, not a copy, so later changes to that list show through getItems.
     */
    private List<BloodPressureItem> items;

    public BloodPressure(int year, int month, int day, int silentHeart, int systolic, int diatolic, List<BloodPressureItem> items) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.silentHeart = silentHeart;
        this.systolic = systolic;
        this.diatolic = diatolic;
        this.items = items;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getSilentHeart() {
        return silentHeart;
    }

    public int getSystolic() {
        return systolic;
    }

    public int getDiatolic() {
        return diatolic;
    }

    public List<BloodPressureItem> getItems() {
        return items;
    }
}
