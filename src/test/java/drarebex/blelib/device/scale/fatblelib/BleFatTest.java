/*
 * Robolectric tests of the body-fat scale protocol against the FatScale and AdvertisingScale
 * stubs. Connect-state, command-status and measurement callbacks are appended to lists in @Before
 * and awaited through Radio. The scale acknowledges each date, time and profile command with a
 * CommunStatus. Weighings then come back as FatMeasure values, either live or later as the history
 * of one serial number.
 */
package drarebex.blelib.device.scale.fatblelib;

import static drarebex.blelib.device.scale.fatblelib.BleFatProtocolUtils.CommunStatus.BodyTestCommunSuc;
import static drarebex.blelib.device.scale.fatblelib.BleFatProtocolUtils.CommunStatus.BodyTestError;
import static drarebex.blelib.device.scale.fatblelib.BleFatProtocolUtils.CommunStatus.DataSyncCommunSuc;
import static drarebex.blelib.device.scale.fatblelib.BleFatProtocolUtils.CommunStatus.DataSyncFinish;
import static drarebex.blelib.device.scale.fatblelib.BleFatProtocolUtils.CommunStatus.DateCommunSuc;
import static drarebex.blelib.device.scale.fatblelib.BleFatProtocolUtils.CommunStatus.TimeCommunSuc;
import static drarebex.blelib.stubs.Radio.awaitUntil;
import static drarebex.blelib.stubs.Radio.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import drarebex.blelib.model.FatMeasure;
import drarebex.blelib.stubs.AdvertisingScale;
import drarebex.blelib.stubs.FatScale;

@RunWith(RobolectricTestRunner.class)
public class BleFatTest {
    private static final String MAC = "C8:F0:00:00:00:01";
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final FatScale mScale = new FatScale(MAC);
    private final BleFatProtocolUtils mProtocol = BleFatProtocolUtils.getInstance(mContext);
    private final List<Boolean> mStates = new ArrayList<>();
    private final List<BleFatProtocolUtils.CommunStatus> mCommun = new ArrayList<>();
    private final List<FatMeasure> mMeasures = new ArrayList<>();

    @Before
    public void listen() {
        mProtocol.setOnConnectState(mStates::add);
        mProtocol.setOnSendDataCommun(mCommun::add);
        mProtocol.setOnDisplayDATA(mMeasures::add);
    }

    @After
    public void stop() {
        mProtocol.stopSDK(mContext);
    }

    private void connect() {
        mProtocol.Connect(MAC);
        awaitUntil(() -> mStates.size() == 1);
    }

    @Test
    public void connectDisconnectAndStop() {
        assertTrue(mProtocol.Connect(MAC));
        // The value is 1 while the link is forming and 2 once the true state has arrived.
        assertEquals(1, mProtocol.isConnect());
        awaitUntil(() -> mStates.size() == 1);
        assertEquals(2, mProtocol.isConnect());
        assertTrue(mProtocol.isInit());

        assertTrue(mProtocol.Disconnect());
        assertEquals(Arrays.asList(true, false), mStates);
        assertEquals(0, mProtocol.isConnect());
        assertTrue(mProtocol.Close());

        mProtocol.stopSDK(mContext);
        assertEquals(0, mProtocol.isConnect());
        assertFalse(mProtocol.isInit());
        // After stopSDK, Connect is refused and returns false.
        assertFalse(mProtocol.Connect(MAC));
    }

    @Test
    public void connectsToTheScaleAdvertisingItsName() {
        AdvertisingScale other = new AdvertisingScale("C8:F0:00:00:00:02", "FAT-02");
        AdvertisingScale advertising = new AdvertisingScale(MAC, "FAT-01");
        assertTrue(mProtocol.ConnectDeviceId("FAT-01"));
        // An advertisement under another name causes no connection.
        other.advertise(null);
        settle();
        assertTrue(mStates.isEmpty());
        advertising.advertise(null);
        awaitUntil(() -> mStates.size() == 1);
        assertEquals(2, mProtocol.isConnect());
        // The test also expects 0 from a later advertisement of the other scale.
        assertEquals(0, other.advertise(null));
    }

    @Test
    public void measurementCarriesTheDateAndTimeSet() {
        connect();
        // The commands are acknowledged in the order they were sent: date, time, then profile.
        mProtocol.SynchronizeDate(2026, 12, 15);
        mProtocol.SynchronizeTime(10, 30, 0);
        mProtocol.SendTestFatInfo(175, 30, 1, 1);
        awaitUntil(() -> mCommun.size() == 3);
        assertEquals(Arrays.asList(DateCommunSuc, TimeCommunSuc, BodyTestCommunSuc), mCommun);

        // The measurement's date string is built from the values given to SynchronizeDate and
        // SynchronizeTime, down to the minute. Its serial number is 1, matching the profile sent
        // above.
        mScale.weigh(70f);
        awaitUntil(() -> mMeasures.size() == 1);
        FatMeasure measure = mMeasures.get(0);
        assertEquals(1, measure.getSerialNum());
        assertEquals("202612151030", measure.getDate());
        assertEquals(70f, measure.getWeight(), 0.01);
        // The body values come from the stub scale for this profile and weight, and are checked to
        // within 0.01.
        assertEquals(18.1f, measure.getFat(), 0.01);
        assertEquals(59.8f, measure.getWater(), 0.01);
        assertEquals(45.0f, measure.getMuscle(), 0.01);
        assertEquals(2.8f, measure.getBone(), 0.01);
        assertEquals(1649, measure.getKcal());
    }

    @Test
    public void measurementInFlightAtStopReachesTheListener() {
        connect();
        mProtocol.SendTestFatInfo(175, 30, 1, 1);
        awaitUntil(() -> mCommun.size() == 1);
        mScale.weigh(70f);
        // A measurement already sent when stopSDK runs still reaches the listener.
        mProtocol.stopSDK(mContext);
        awaitUntil(() -> mMeasures.size() == 1);
    }

    @Test
    public void refusedProfile() {
        connect();
        // The same profile with its second argument set to 0 is answered with BodyTestError.
        mProtocol.SendTestFatInfo(175, 0, 1, 1);
        awaitUntil(() -> mCommun.size() == 1);
        assertEquals(BodyTestError, mCommun.get(0));
    }

    @Test
    public void historyOfOneSerialNumber() {
        connect();
        mProtocol.SendTestFatInfo(175, 30, 1, 1);
        awaitUntil(() -> mCommun.size() == 1);
        // Two weighings are taken under the first profile and one under the second. The lists are
        // then cleared so that only the sync's own deliveries are checked.
        mScale.weigh(70f);
        mScale.weigh(71.5f);
        mProtocol.SendTestFatInfo(160, 40, 0, 2);
        awaitUntil(() -> mCommun.size() == 2);
        mScale.weigh(55f);
        awaitUntil(() -> mMeasures.size() == 3);
        mMeasures.clear();
        mCommun.clear();

        // Syncing serial 1 reports DataSyncCommunSuc and then DataSyncFinish, and returns only the
        // first profile's two weighings, oldest first.
        mProtocol.SendDataCommun(1);
        awaitUntil(() -> mCommun.size() == 2);
        assertEquals(Arrays.asList(DataSyncCommunSuc, DataSyncFinish), mCommun);
        assertEquals(2, mMeasures.size());
        assertEquals(70f, mMeasures.get(0).getWeight(), 0.01);
        assertEquals(71.5f, mMeasures.get(1).getWeight(), 0.01);
    }
}
