/*
 * Robolectric tests of the per-day summaries that StepUtils, HeartUtils, BloodPressureUtils and
 * SleepUtils build from HealthSport rows stored through DBTools. Each test inserts rows, asks for
 * one day, and checks the totals and item lists. The database is closed and the static instance
 * dropped after each test, so rows never carry over between tests.
 */
package drarebex.blelib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import drarebex.blelib.db.DBTools;
import drarebex.blelib.model.BloodPressure;
import drarebex.blelib.model.HealthSport;
import drarebex.blelib.model.Heart;
import drarebex.blelib.model.Sleep;
import drarebex.blelib.model.SleepItem;
import drarebex.blelib.model.Step;

@RunWith(RobolectricTestRunner.class)
public class DaySummaryTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        DBTools.getInstance(mContext).close();
        DBTools.dbTools = null;
    }

    private void store(String date, int type, int step, int heart, int resting, int systolic, int diatolic) {
        DBTools.getInstance(mContext).insertHealthSport(new HealthSport(date, type, step, heart, resting, systolic, diatolic));
    }

    private void storeDay() {
        // The rows from the day before and at midnight of the day after carry 999 and 99, so any
        // leak across the day boundary shows in the results.
        store("202612140800", 0, 999, 99, 99, 99, 99);
        store("202612150800", 0, 500, 70, 60, 120, 80);
        store("202612151200", 0, 300, 90, 0, 0, 0);
        store("202612151830", 0, 200, 80, 58, 118, 76);
        store("202612160000", 0, 999, 99, 99, 99, 99);
    }

    @Test
    public void stepsSumTheDaysRecords() {
        store("202612150810", 0, 50, 0, 0, 0, 0);
        // These two rows have the same time, and only the later one, with 1000 steps, stays as the
        // second item. Steps are therefore 1000 + 500 + 300 + 200 = 2000 over four items.
        store("202612150810", 0, 1000, 0, 0, 0, 0);
        storeDay();
        Step step = StepUtils.getStepData(mContext, 2026, 12, 15, 170, 1, 65f);
        assertEquals(2000, step.getSteps());
        assertEquals(40, step.getActiveTime());
        assertEquals(81, step.getCal());
        assertEquals(1411, step.getDist());
        assertEquals(4, step.getItems().size());
        assertEquals("202612150810", step.getItems().get(1).getDate());
        assertEquals(1000, step.getItems().get(1).getStep());
    }

    @Test
    public void heartKeepsTheLastRestingValue() {
        storeDay();
        Heart heart = HeartUtils.getHeartData(mContext, 2026, 12, 15);
        // 58 is the day's last non-zero resting value, and the items are the day's three rows in
        // time order.
        assertEquals(58, heart.getSilentHeart());
        assertEquals(3, heart.getItems().size());
        assertEquals(70, heart.getItems().get(0).getHeart());
        assertEquals(90, heart.getItems().get(1).getHeart());
    }

    @Test
    public void bloodPressureKeepsTheLastReadings() {
        storeDay();
        // A late row with zeros for resting, systolic and diastolic adds a fourth item but leaves
        // the last readings, 58, 118 and 76, in place.
        store("202612152300", 0, 0, 75, 0, 0, 0);
        BloodPressure pressure = BloodPressureUtils.getBloodPressure(mContext, 2026, 12, 15);
        assertEquals(58, pressure.getSilentHeart());
        assertEquals(118, pressure.getSystolic());
        assertEquals(76, pressure.getDiatolic());
        assertEquals(4, pressure.getItems().size());
        assertEquals(75, pressure.getItems().get(3).getHeart());
    }

    @Test
    public void sleepOfOneNight() {
        // The rows are stored out of time order, and the result does not depend on the order of
        // insertion.
        store("202612150600", 21, 0, 0, 0, 0, 0);
        store("202612142300", 17, 0, 0, 0, 0, 0);
        int[] stages = {19, 19, 20, 20, 20};
        // Adds rows at ten-minute steps from 23:10 to 23:50 of the previous evening.
        for (int i = 0; i < stages.length; i++)
            store("2026121423" + (i + 1) + "0", stages[i], 0, 0, 0, 0, 0);
        store("202612150000", 18, 0, 0, 0, 0, 0);
        store("202612150550", 19, 0, 0, 0, 0, 0);
        store("202612150900", 0, 800, 70, 60, 0, 0);

        Sleep sleep = SleepUtils.getSleepData(2026, 12, 15);
        assertEquals("202612142300", sleep.getBeginDate());
        assertEquals(23, sleep.getBeginH());
        // The end is the time of the last stage row, 5:50, not the type-21 row at 6:00.
        assertEquals(5, sleep.getEndH());
        assertEquals(50, sleep.getEndM());
        assertEquals(70, sleep.getTotal());
        assertEquals(30, sleep.getLight());
        assertEquals(30, sleep.getDeep());
        // Each stage row counts ten minutes, and neighbouring rows of the same type merge: two 19s
        // give 20 and three 20s give 30. The lone 18 counts 10 even though the next row is hours
        // later. The total of 70 is their sum, light 30 is the type-19 minutes, and deep 30 is the
        // type-20 minutes.
        int[][] expected = {{19, 20}, {20, 30}, {18, 10}, {19, 10}};
        assertEquals(expected.length, sleep.getItems().size());
        for (int i = 0; i < expected.length; i++) {
            SleepItem item = sleep.getItems().get(i);
            assertEquals(expected[i][0], item.getType());
            assertEquals(expected[i][1], item.getMinutes());
        }
    }

    @Test
    public void sleepEndingAfterNoonOrNeverEndingIsNotCounted() {
        store("202612142300", 17, 0, 0, 0, 0, 0);
        store("202612150100", 20, 0, 0, 0, 0, 0);
        store("202612151210", 21, 0, 0, 0, 0, 0);
        store("202612152200", 17, 0, 0, 0, 0, 0);
        store("202612152300", 20, 0, 0, 0, 0, 0);
        // A night ending after noon does not count for that day, and a night with no type-21 row
        // yields null for the next day.
        assertNull(SleepUtils.getSleepData(2026, 12, 15));
        assertNull(SleepUtils.getSleepData(2026, 12, 16));
    }

    @Test
    public void dayWithoutRecords() {
        storeDay();
        Step step = StepUtils.getStepData(mContext, 2026, 12, 17, 170, 1, 65f);
        // An empty day gives zeros and empty item lists, but no Sleep at all.
        assertEquals(0, step.getSteps());
        assertTrue(step.getItems().isEmpty());
        assertEquals(0, HeartUtils.getHeartData(mContext, 2026, 12, 17).getSilentHeart());
        assertEquals(0, BloodPressureUtils.getBloodPressure(mContext, 2026, 12, 17).getSystolic());
        assertNull(SleepUtils.getSleepData(2026, 12, 17));
    }
}
