/*
 * Holds a reminder window given as start and end hour and minute, an interval and a repeat string.
 * Values are stored as passed, with no range checks, and read back only through getters.
 */
package drarebex.blelib.model;

public class LongSit {
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private int interval;
    private String repeat;

    public LongSit(int startHour, int startMinute, int endHour, int endMinute, int interval, String repeat) {
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.interval = interval;
        this.repeat = repeat;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public int getInterval() {
        return interval;
    }

    public String getRepeat() {
        return repeat;
    }
}
