/*
 * One band record as stored in and read back from the DBTools table: the date is the primary key,
 * and each other field maps to one column. CZJKViseBluetooth builds it from a history frame, where
 * step is a two-byte value from 0 to 65535 and the other numbers are single bytes from 0 to 255.
 */
package drarebex.blelib.model;

/**
 * One record of the band: date is "yyyyMMddHHmm", type 17 to 21 marks sleep (see SleepUtils).
 */
public class HealthSport {
    private String date;
    private int type;
    private int step;
    private int heartValue;
    private int restingHeartValue;
    private int systolicValue;
    private int diatolicValue;

    public HealthSport(String date, int type, int step, int heartValue, int restingHeartValue, int systolicValue, int diatolicValue) {
        this.date = date;
        this.type = type;
        this.step = step;
        this.heartValue = heartValue;
        this.restingHeartValue = restingHeartValue;
        this.systolicValue = systolicValue;
        this.diatolicValue = diatolicValue;
    }

    public String getDate() {
        return date;
    }

    public int getType() {
        return type;
    }

    public int getStep() {
        return step;
    }

    public int getHeartValue() {
        return heartValue;
    }

    public int getRestingHeartValue() {
        return restingHeartValue;
    }

    public int getSystolicValue() {
        return systolicValue;
    }

    public int getDiatolicValue() {
        return diatolicValue;
    }
}
