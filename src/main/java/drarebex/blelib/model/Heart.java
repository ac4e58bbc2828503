/*
 * Immutable holder for a dated heart summary: year, month, day, a silentHeart value and a list of
 * HeartItem entries, kept as the list passed in rather than a copy.
 */
package drarebex.blelib.model;

import java.util.List;

public class Heart {
    private int year;
    private int month;
    private int day;
    private int silentHeart;
    private List<HeartItem> items;

    public Heart(int year, int month, int day, int silentHeart, List<HeartItem> items) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.silentHeart = silentHeart;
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

    public List<HeartItem> getItems() {
        return items;
    }
}
