/*
 * Holds a unit value and a time-mode value that are fixed at construction and have no setters.
 */
package drarebex.blelib.model;

public class Unit {
    private int unit;
    private int timeMode;

    public Unit(int unit, int timeMode) {
        this.unit = unit;
        this.timeMode = timeMode;
    }

    public int getUnit() {
        return unit;
    }

    public int getTimeMode() {
        return timeMode;
    }
}
