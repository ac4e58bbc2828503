package drarebex.blelib.model;

/**
 * One entry of a Step list: a date string with step, cal and dist counts and a minutes value, all
 * stored as passed and read back through getters.
 */
public class StepItem {
    private String date;
    private int step;
    private int cal;
    private int dist;
    private int minutes;

    public StepItem(String date, int step, int cal, int dist, int minutes) {
        this.date = date;
        this.step = step;
        this.cal = cal;
        this.dist = dist;
        this.minutes = minutes;
    }

    public String getDate() {
        return date;
    }

    public int getStep() {
        return step;
    }

    public int getCal() {
        return cal;
    }

    public int getDist() {
        return dist;
    }

    public int getMinutes() {
        return minutes;
    }
}
