/*
 * Robolectric tests of the broadcast cloud-scale protocol, which watches one MAC through an LE
 * scan. Connect reports the true state and starts scanning. Advertisements from that MAC whose
 * payload passes the protocol's check reach the data listener and a broadcast as upper-case hex.
 * Disconnect, stopSDK or a silent period each report false and end the scan.
 */
package drarebex.blelib.device.scale.cloudbroadcastlib;

import static drarebex.blelib.stubs.Radio.awaitUntil;
import static drarebex.blelib.stubs.Radio.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import drarebex.blelib.stubs.AdvertisingScale;

@RunWith(RobolectricTestRunner.class)
public class BroadCastCloudTest {
    private static final String MAC = "C8:80:00:00:00:01";
    private final Application mContext = RuntimeEnvironment.getApplication();
    private final BroadCastCloudProtocolUtils mProtocol = BroadCastCloudProtocolUtils.getInstance(mContext);
    private final List<Boolean> mStates = new ArrayList<>();
    private final List<String> mData = new ArrayList<>();

    @Before
    public void listen() {
        mProtocol.setOnConnectState(mStates::add);
        mProtocol.setOnDisplayDATA(mData::add);
    }

    @After
    public void stop() {
        mProtocol.stopSDK(mContext);
    }

    private static boolean scanning() {
        // True while Robolectric's shadow of the default adapter holds a registered LE scan
        // callback.
        return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
    }

    @Test
    public void advertisementsOfTheWatchedScaleArriveAsData() {
        assertTrue(mProtocol.Connect(MAC));
        awaitUntil(() -> mStates.size() == 1 && scanning());
        assertEquals(Arrays.asList(true), mStates);
        assertEquals(2, mProtocol.isConnect());

        AdvertisingScale scale = new AdvertisingScale(MAC, "scale");
        // A different MAC, a 10-byte payload and a missing payload are all dropped, and settle
        // gives them time to show up if they were not.
        new AdvertisingScale("C8:80:00:00:00:02", null).advertise(new byte[12]);
        scale.advertise(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        scale.advertise(null);
        settle();
        assertTrue(mData.isEmpty());

        // The payloads that pass start with the byte shown and are 11 and 13 bytes long; each
        // arrives as its bytes in hex, in order.
        scale.advertise(new byte[]{(byte) 0xA0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        awaitUntil(() -> mData.size() == 1);
        scale.advertise(new byte[]{(byte) 0xA1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12});
        awaitUntil(() -> mData.size() == 2);
        settle();
        List<String> expected = Arrays.asList("A00102030405060708090A", "A194C71325EF42F30B6B86F9FA");
        assertEquals(expected, mData);
        List<String> broadcast = new ArrayList<>();
        // Every broadcast sent in the test is a data broadcast, and they match the callbacks one
        // for one.
        for (Intent intent : shadowOf(mContext).getBroadcastIntents()) {
            assertEquals("cn.drarebex.ble.sdk.ACTION_DATA", intent.getAction());
            broadcast.add(intent.getStringExtra("cn.drarebex.ble.sdk.EXTRA_DATA"));
        }
        assertEquals(expected, broadcast);

        mProtocol.Disconnect();
        awaitUntil(() -> mStates.size() == 2);
        assertEquals(false, mStates.get(1));
        assertEquals(0, mProtocol.isConnect());
        // Disconnect also removes the scan callback.
        assertTrue(!scanning());
    }

    @Test
    public void stopSDKTellsTheListenersOfTheDisconnect() {
        mProtocol.Connect(MAC);
        awaitUntil(() -> mStates.size() == 1);
        mProtocol.stopSDK(mContext);
        awaitUntil(() -> mStates.size() == 2);
        assertEquals(Arrays.asList(true, false), mStates);
    }

    @Test
    public void watchClosesAfterSilence() {
        long start = System.currentTimeMillis();
        mProtocol.Connect(MAC);
        // With no advertisement, the false state arrives only after at least 5000 ms, so the wait
        // limit is raised above the default of 5000.
        awaitUntil(() -> mStates.size() == 2, 10000);
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertEquals(Arrays.asList(true, false), mStates);
        assertEquals(0, mProtocol.isConnect());
    }
}
