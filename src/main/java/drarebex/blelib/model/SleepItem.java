/*
 * One entry of a Sleep list: a date string, a type code and a minutes count, set once in the
 * constructor.
 */
package drarebex.blelib.model;

public class SleepItem {
    private String date;
    private int type;
    private int minutes;

    public SleepItem(String date, int type, int minutes) {
        this.date = date;
        this.type = type;
        this.minutes = minutes;
    }

    public String getDate() {
        return date;
    }

    public int getType() {
        return type;
    }

    public int getMinutes() {
        return minutes;
    }
}
