/*
 * Robolectric tests of the smart-band protocol against the Band stub, which records every frame
 * written to it. Connection changes arrive as BaseEvent posts on the default EventBus, so each
 * test first registers, connects and waits for the connected event. Commands are checked as the
 * exact frames the band receives. History records fetched from the band are read back through
 * DBTools, StepUtils and SleepUtils.
 */
package drarebex.blelib.device.smartband.czjkblelib;

import static drarebex.blelib.stubs.Radio.awaitUntil;
import static drarebex.blelib.stubs.Radio.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import drarebex.blelib.db.DBTools;
import drarebex.blelib.model.Alarm;
import drarebex.blelib.model.BaseEvent;
import drarebex.blelib.model.DoNotDisturb;
import drarebex.blelib.model.LongSit;
import drarebex.blelib.model.Sleep;
import drarebex.blelib.model.Unit;
import drarebex.blelib.stubs.Band;
import drarebex.blelib.utils.HexUtil;
import drarebex.blelib.utils.SleepUtils;
import drarebex.blelib.utils.StepUtils;

@RunWith(RobolectricTestRunner.class)
public class CZJKTest {
    private static final String MAC = "C8:B0:00:00:00:01";
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final Band mBand = new Band(MAC);
    private final CZJKProtocolUtils mProtocol = CZJKProtocolUtils.getInstance(mContext);
    private final List<BaseEvent.EventType> mEvents = new ArrayList<>();

    @Subscribe
    public void onEvent(BaseEvent event) {
        mEvents.add(event.getEventType());
    }

    @Before
    public void connect() {
        EventBus.getDefault().register(this);
        mProtocol.connect(MAC);
        // Every test therefore starts connected, with STATE_CONNECTED as the only event.
        awaitUntil(() -> mEvents.size() == 1);
    }

    @After
    public void clear() {
        EventBus.getDefault().unregister(this);
        mProtocol.clear();
        // Closing the database and nulling the static dbTools makes the next test open a fresh
        // DBTools instance.
        DBTools.getInstance(mContext).close();
        DBTools.dbTools = null;
    }

    private List<String> received() {
        // Settles first so that frames still being written are counted.
        settle();
        List<String> frames = new ArrayList<>();
        for (byte[] frame : mBand.getReceived())
            frames.add(HexUtil.bytesToHexString(frame));
        return frames;
    }

    private static String frame(String hex) {
        // Pads to 40 hex digits, which is one 20-byte frame, e.g. 0201 becomes 0201 followed by 36
        // zeros.
        return (hex + "0000000000000000000000000000000000000000").substring(0, 40);
    }

    @Test
    public void connectDisconnectAndClear() {
        assertEquals(Arrays.asList(BaseEvent.EventType.STATE_CONNECTED), mEvents);
        assertTrue(mProtocol.isConnDevice());
        // Disconnect posts the disconnected event before it returns.
        mProtocol.Disconnect();
        assertEquals(BaseEvent.EventType.STATE_DISCONNECTED, mEvents.get(1));
        assertFalse(mProtocol.isConnDevice());

        mProtocol.connect(MAC);
        awaitUntil(() -> mEvents.size() == 3);
        mProtocol.getFW();
        mProtocol.getTime();
        mProtocol.clear();
        assertFalse(mProtocol.isConnDevice());
        assertFalse(mBand.isLinked());
        // Only getFW's frame reached the band. Clear dropped the queued getTime frame and unlinked
        // the band, and a command sent after clear sends nothing.
        assertEquals(Arrays.asList(frame("0201")), received());
        mProtocol.getElectricity();
        assertEquals(1, received().size());
    }

    @Test
    public void commandsReachTheBandAsBuilt() {
        mProtocol.getFW();
        mProtocol.getHeartRate(true);
        mProtocol.getAlarm(3);
        mProtocol.setTime(26, 12, 15, 10, 30, 0, 2);
        mProtocol.setAlarm(Arrays.asList(new Alarm(1, 1, "7:30", "1111100"), new Alarm(2, 0, "22:05", "0000011")));
        mProtocol.setAlarm(new Alarm(3, 1, "6:00", "1000000"));
        mProtocol.setUserInfo(30, 175, 70, 1, 75);
        mProtocol.setUnit(new Unit(1, 0));
        mProtocol.setLongSit(new LongSit(9, 0, 18, 0, 300, "1111100"));
        mProtocol.setDoNotDisturb(new DoNotDisturb(true, 22, 0, 7, 0));
        mProtocol.findBle();
        mProtocol.enterCamera();
        // There is one frame per command in call order, except that the list form of setAlarm
        // yields one frame per alarm.
        assertEquals(Arrays.asList(frame("0201"), frame("020901"), frame("021203"), frame("03011A0C0F0A1E0002"),
                frame("03020101071E7C"), frame("03020200160503"), frame("03020301060040"),
                frame("0310AF46014B1E"), frame("03110100"), frame("0320090012002C017C"),
                frame("03290116000700"), frame("0604"), frame("070107")), received());
    }

    @Test
    public void otaDropsWhatIsQueued() {
        mProtocol.getFW();
        mProtocol.getTime();
        mProtocol.OTA();
        // OTA's frame replaces the queued getTime frame.
        assertEquals(Arrays.asList(frame("0201"), frame("0101")), received());
    }

    @Test
    public void remindSplitsLongTextOverFrames() {
        mProtocol.Remind("Alice", "Meeting at ten in room 5", 1);
        mProtocol.Remind("10086", "", 2);
        String content = HexUtil.bytesToHexString("Meeting at ten in room 5".getBytes());
        // Each reminder is sent as a start frame, a frame carrying the name, the content frames
        // and an end frame. The 24-byte text is 48 hex digits, split into 32 and 16, because 16
        // text bytes after four leading bytes fill a 20-byte frame. An empty text still sends its
        // content frame.
        assertEquals(Arrays.asList(frame("05030001"), frame("05030101416C696365"),
                frame("05030201" + content.substring(0, 32)), frame("05030201" + content.substring(32)),
                frame("05030301"), frame("05030002"), frame("050301023130303836"), frame("05030202"),
                frame("05030302")), received());
    }

    @Test
    public void historyFeedsTheDaySummaries() {
        // Seven records cover three days, but only the first two days are requested.
        mBand.addRecord("20261214", 23, 0, 17, 0, 0, 0, 0, 0);
        mBand.addRecord("20261214", 23, 10, 19, 0, 0, 0, 0, 0);
        mBand.addRecord("20261214", 23, 20, 20, 0, 0, 0, 0, 0);
        mBand.addRecord("20261215", 6, 10, 21, 0, 0, 0, 0, 0);
        mBand.addRecord("20261215", 8, 0, 0, 500, 80, 62, 120, 80);
        mBand.addRecord("20261215", 8, 10, 0, 700, 95, 0, 0, 0);
        mBand.addRecord("20261216", 8, 0, 0, 300, 70, 60, 0, 0);
        mProtocol.getHisData(Arrays.asList("20261214", "20261215"));
        // The wait is for six rows, because the third day's record is never fetched.
        awaitUntil(() -> DBTools.getInstance(mContext).selectDataTime("202612140000", "202612162359").size() == 6);

        // Steps on the second requested day are 500 + 700 = 1200.
        assertEquals(1200, StepUtils.getStepData(mContext, 2026, 12, 15, 175, 1, 70f).getSteps());
        // The night begins at the previous evening's first record and totals 20 minutes, 10 of
        // them deep.
        Sleep sleep = SleepUtils.getSleepData(2026, 12, 15);
        assertEquals("202612142300", sleep.getBeginDate());
        assertEquals(20, sleep.getTotal());
        assertEquals(10, sleep.getDeep());
    }
}
