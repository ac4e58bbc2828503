/*
 * Robolectric tests of the cloud-scale protocol against the CloudScale and AdvertisingScale stubs,
 * covering connecting by MAC or advertised name, managing the scale's user table, and delivering
 * live and stored weighings. Every protocol callback is appended to a list in @Before. Tests wait
 * on the sizes of those lists through Radio, because replies arrive on other threads and the main
 * looper. Broadcast Intents recorded by Robolectric are checked to carry the same data as the
 * callbacks, and stopSDK runs after each test.
 */
package drarebex.blelib.device.scale.cloudblelib;

import static drarebex.blelib.stubs.Radio.awaitUntil;
import static drarebex.blelib.stubs.Radio.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

import drarebex.blelib.model.SysUserInfo;
import drarebex.blelib.stubs.AdvertisingScale;
import drarebex.blelib.stubs.CloudScale;

@RunWith(RobolectricTestRunner.class)
public class BleCloudTest {
    private static final String MAC = "C8:C0:00:00:00:01";
    private final Application mContext = RuntimeEnvironment.getApplication();
    private final CloudScale mScale = new CloudScale(MAC);
    private final BleCloudProtocolUtils mProtocol = BleCloudProtocolUtils.getInstance(mContext);
    private final List<Boolean> mStates = new ArrayList<>();
    private final List<Integer> mUserStatus = new ArrayList<>();
    private final List<String> mData = new ArrayList<>();
    private final List<ArrayList<SysUserInfo>> mUserLists = new ArrayList<>();
    private final List<Boolean> mFull = new ArrayList<>();

    @Before
    public void listen() {
        mProtocol.setOnConnectState(mStates::add);
        mProtocol.setOnUserInfoStatus(mUserStatus::add);
        mProtocol.setOnDisplayDATA(mData::add);
        mProtocol.setOnAllUsers((users, isfull) -> {
            mUserLists.add(users);
            mFull.add(isfull);
        });
    }

    @After
    public void stop() {
        mProtocol.stopSDK(mContext);
    }

    private void connect() {
        mProtocol.Connect(MAC);
        // Returns once the first connect-state callback arrives, so later commands are sent on a
        // live link.
        awaitUntil(() -> mStates.size() == 1);
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> intents = new ArrayList<>();
        // Robolectric keeps every broadcast sent from the application, so filtering by action
        // isolates one kind.
        for (Intent intent : shadowOf(mContext).getBroadcastIntents())
            if (action.equals(intent.getAction()))
                intents.add(intent);
        return intents;
    }

    @Test
    public void connectByNameDisconnectAndStop() {
        // Returns true before any device is seen; the link forms only once the named scale
        // advertises.
        assertTrue(mProtocol.ConnectDeviceId("CLOUD-01"));
        new AdvertisingScale(MAC, "CLOUD-01").advertise(null);
        awaitUntil(() -> mStates.size() == 1);
        // 2 is the connected value, and 0 follows a disconnect or stopSDK.
        assertEquals(2, mProtocol.isConnect());
        assertTrue(mProtocol.isInit());

        assertTrue(mProtocol.Disconnect());
        // Disconnect delivers the false state before it returns, so no wait is needed here.
        assertEquals(Arrays.asList(true, false), mStates);
        assertEquals(0, mProtocol.isConnect());
        assertTrue(mProtocol.Close());
        mProtocol.stopSDK(mContext);
        assertEquals(0, mProtocol.isConnect());
        assertFalse(mProtocol.isInit());
    }

    @Test
    public void addEditAndDeleteUsers() {
        connect();
        mProtocol.AddUserInfo("1234", 1, 175, 30, 2, 0, 70);
        mProtocol.AddUserInfo("1234", 1, 175, 31, 2, 0, 72);
        mProtocol.DelUserInfo("1234");
        // Expected statuses are 0 for the first add of a pin, 1 for re-adding the same pin and 2
        // for the delete.
        awaitUntil(() -> mUserStatus.size() == 3);
        assertEquals(Arrays.asList(0, 1, 2), mUserStatus);
    }

    @Test
    public void queryListsTheUsersAsAdded() {
        connect();
        mProtocol.AddUserInfo("1234", 1, 175, 30, 2, 0, 70);
        mProtocol.AddUserInfo("87654321", 0, 162, 45, 1, 1, 58);
        mProtocol.QueryAllUserInfo();
        awaitUntil(() -> mUserLists.size() == 1);
        // Two users do not fill the table, so the full flag is false.
        assertEquals(Arrays.asList(false), mFull);
        List<SysUserInfo> users = mUserLists.get(0);
        assertEquals(2, users.size());
        SysUserInfo second = users.get(1);
        assertEquals("87654321", second.getPin());
        assertEquals(Arrays.asList(0, 162, 45, 1, 1, 58), Arrays.asList(second.getSex(), second.getHeight(),
                second.getAge(), second.getActivity(), second.getUnit(), second.getWeight()));
        assertEquals("1234", users.get(0).getPin());

        // The same list and full flag also go out as a broadcast.
        Intent intent = broadcasts("cn.drarebex.ble.sdk.ACTION_USERS_DATA").get(0);
        ArrayList<SysUserInfo> sent = intent.getParcelableArrayListExtra("cn.drarebex.ble.sdk.EXTRA_DATA", SysUserInfo.class);
        assertEquals("87654321", sent.get(1).getPin());
        assertFalse(intent.getBooleanExtra("cn.drarebex.ble.sdk.EXTRA_STATUS", true));
    }

    @Test
    public void fullTable() {
        connect();
        // Because of <=, the loop runs TABLE_SIZE + 1 times. The last add, at index TABLE_SIZE in
        // mUserStatus, is therefore refused with status 3, and the list holds exactly TABLE_SIZE
        // users.
        for (int i = 0; i <= CloudScale.TABLE_SIZE; i++)
            mProtocol.AddUserInfo("PIN" + i, 1, 170, 30, 1, 0, 70);
        mProtocol.QueryAllUserInfo();
        awaitUntil(() -> mUserLists.size() == 1);
        assertEquals(Integer.valueOf(3), mUserStatus.get(CloudScale.TABLE_SIZE));
        assertEquals(CloudScale.TABLE_SIZE, mUserLists.get(0).size());
        assertEquals(Arrays.asList(true), mFull);
    }

    @Test
    public void weighingsLiveAndFromHistory() {
        // This weighing happens before the link exists and is later fetched as history; the first
        // live delivery is the one below.
        mScale.weigh("1234", 70f, 500);
        connect();
        mScale.weigh("1234", 71f, 510);
        awaitUntil(() -> mData.size() == 1);
        String live = mData.get(0);
        // Only the head and the tail from character 30 onward are compared.
        assertTrue(live, live.startsWith("11033132333400000000"));
        assertEquals("C602FE0100", live.substring(30));
        assertEquals(mData, Arrays.asList(broadcasts("cn.drarebex.ble.sdk.ACTION_DATA").get(0)
                .getStringExtra("cn.drarebex.ble.sdk.EXTRA_DATA")));

        mProtocol.SendDataCommun("1234");
        awaitUntil(() -> mData.size() == 2);
        assertEquals("BC02F40100", mData.get(1).substring(30));
        mProtocol.SendDataCommun("1234");
        // A repeated request and a pin with no records both deliver nothing, and settle gives any
        // stray delivery time to show.
        mProtocol.SendDataCommun("9999");
        settle();
        assertEquals(2, mData.size());

        mProtocol.SendDataCommunAll("1234");
        // SendDataCommunAll delivers the stored record again and then the live one, in that order.
        awaitUntil(() -> mData.size() == 4);
        assertEquals(mData.get(1), mData.get(2));
        assertEquals(live, mData.get(3));
    }

    @Test
    public void weighingInFlightAtStopReachesTheListener() {
        connect();
        mScale.weigh("1234", 71f, 510);
        mProtocol.stopSDK(mContext);
        // The weighing sent just before stopSDK still reaches the listener after the stop.
        awaitUntil(() -> mData.size() == 1);
        assertEquals(Arrays.asList(true, false), mStates);
    }

    @Test
    public void resetForgetsUsersAndRecords() {
        mScale.weigh("1234", 70f, 500);
        connect();
        mProtocol.AddUserInfo("1234", 1, 175, 30, 2, 0, 70);
        mProtocol.ResetBuffer();
        mProtocol.QueryAllUserInfo();
        mProtocol.SendDataCommunAll("1234");
        // After ResetBuffer, both the user list and the record history come back empty; settle
        // lets any late data arrive before the check.
        awaitUntil(() -> mUserLists.size() == 1);
        settle();
        assertTrue(mUserLists.get(0).isEmpty());
        assertTrue(mData.isEmpty());
    }
}
