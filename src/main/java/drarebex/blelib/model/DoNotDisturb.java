/*
 * Holds a do-not-disturb window as start and end hour and minute plus an open flag. Values are
 * stored as passed; nothing here checks that hours and minutes are in range or that start comes
 * before end.
 */
package drarebex.blelib.model;

public class DoNotDisturb {
    private boolean open;
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;

    public DoNotDisturb(boolean open, int startHour, int startMinute, int endHour, int endMinute) {
        this.open = open;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    public boolean isOpen() {
        return open;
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
}
