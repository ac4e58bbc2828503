/*
 * Immutable holder for one day's step summary: year, month and day, totals for steps, activeTime,
 * cal and dist, and a list of StepItem entries. The list is kept as passed, not copied, and no
 * value is range-checked.
 */
package drarebex.blelib.model;

import java.util.List;

public class Step {
    private int year;
    private int month;
    private int day;
    private int steps;
    private int activeTime;
    private int cal;
    private int dist;
    private List<StepItem> items;

    public Step(int year, int month, int day, int steps, int activeTime, int cal, int dist, List<StepItem> items) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.steps = steps;
        this.activeTime = activeTime;
        this.cal = cal;
        this.dist = dist;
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

    public int getSteps() {
        return steps;
    }

    public int getActiveTime() {
        return activeTime;
    }

    public int getCal() {
        return cal;
    }

    public int getDist() {
        return dist;
    }

    public List<StepItem> getItems() {
        return items;
    }
}
