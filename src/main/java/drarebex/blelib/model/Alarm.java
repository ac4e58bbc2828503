/*
 * Holds one alarm as given to its constructor: id, state, time and repeat, set once and only read
 * back through getters.
 */
package drarebex.blelib.model;

/**
 * time is "H:mm"; repeat is a string of binary digits, one a weekday.
 */
public class Alarm {
    private int alarmId;
    private int state;
    private String time;
    private String repeat;

    public Alarm(int alarmId, int state, String time, String repeat) {
        this.alarmId = alarmId;
        this.state = state;
        this.time = time;
        this.repeat = repeat;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public int getState() {
        return state;
    }

    public String getTime() {
        return time;
    }

    public String getRepeat() {
        return repeat;
    }
}
