/*
 * Immutable holder for one sleep summary: the day as year, month and day; the start and the end,
 * each as hour, minute and a date string; totals for all, light and deep; and a list of SleepItem
 * entries. The constructor stores each value as passed. It doesn't check that the hour and minute
 * fields agree with the date strings, or that light and deep add up to total. items is the
 * caller's list, not a copy.
 */
package drarebex.blelib.model;

import java.util.List;

public class Sleep {
    private int year;
    private int month;
    private int day;
    private int beginH;
    private int beginM;
    private String beginDate;
    private int endH;
    private int endM;
    private String endDate;
    private int total;
    private int light;
    private int deep;
    private List<SleepItem> items;

    public Sleep(int year, int month, int day, int beginH, int beginM, String beginDate, int endH, int endM, String endDate,
                 int total, int light, int deep, List<SleepItem> items) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.beginH = beginH;
        this.beginM = beginM;
        this.beginDate = beginDate;
        this.endH = endH;
        this.endM = endM;
        this.endDate = endDate;
        this.total = total;
        this.light = light;
        this.deep = deep;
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

    public int getBeginH() {
        return beginH;
    }

    public int getBeginM() {
        return beginM;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public int getEndH() {
        return endH;
    }

    public int getEndM() {
        return endM;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getTotal() {
        return total;
    }

    public int getLight() {
        return light;
    }

    public int getDeep() {
        return deep;
    }

    public List<SleepItem> getItems() {
        return items;
    }
}
