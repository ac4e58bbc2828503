/*
 * One entry of a Heart list: a date string, a heart value and a minutes count, set once in the
 * constructor.
 */
package drarebex.blelib.model;

public class HeartItem {
    private String date;
    private int heart;
    private int minutes;

    public HeartItem(String date, int heart, int minutes) {
        this.date = date;
        this.heart = heart;
        this.minutes = minutes;
    }

    public String getDate() {
        return date;
    }

    public int getHeart() {
        return heart;
    }

    public int getMinutes() {
        return minutes;
    }
}
