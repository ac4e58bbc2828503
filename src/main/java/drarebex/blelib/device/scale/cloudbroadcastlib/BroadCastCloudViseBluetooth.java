/*
 * Simulates a connection to a scale that only advertises: connect records the target address,
 * reports connected at once and starts two timers, and the device counts as present while its
 * advertisements keep arriving. Each scan result is checked on its own thread against that
 * address, and matching manufacturer data is posted to mHandler, which resets a five-tick timeout
 * and passes the data on. A one-second timer counts the timeout down and calls close when it runs
 * out, while a second timer restarts the scan every SCAN_PERIOD. Status changes reach the wrapper
 * through mConnHandler as dash-separated strings.
 */
package drarebex.blelib.device.scale.cloudbroadcastlib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

import drarebex.blelib.model.BleDevice;
import drarebex.blelib.scan.BleScan;
import drarebex.blelib.utils.BleLog;

public class BroadCastCloudViseBluetooth {
    private final static String TAG = "BleConnectService";
    private Context mContext;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private int mConnectionState = 0;//0未连接 2已经连接
    /**
     * Milliseconds between scan restarts; read only when loadStart schedules TimerTwo.
     */
    private long SCAN_PERIOD = 10000;
    /**
     * Set to 5 by connect and by each matching advertisement. The check runs before the decrement,
     * so with no advertisements the ticks at 0 to 5 seconds take it from 5 down to -1, and the
     * tick at 6 seconds calls close.
     */
    private int ConnectTimes = 0;//剩余超时秒数,小于0时关闭
    private BleScan bleScan = new BleScan();
    private String mBluetoothDeviceAddress;

    /**
     * Static, so all instances share one pair of timers: loadStart or loadClose on any instance
     * cancels timers another one started.
     */
    public static Timer TimerOne;//超时检查 1秒一次
    public static Timer TimerTwo;//模拟扫描脉冲 每SCAN_PERIOD一次
    public void loadClose() {
        if (TimerOne != null) {
            TimerOne.cancel();
            TimerOne = null;
        }

        if (TimerTwo != null) {
            TimerTwo.cancel();
            TimerTwo = null;
        }
    }

    /**
     * Cancels running timers first so repeated connects never leave two sets ticking.
     */
    public void loadStart() {
        loadClose();
        TimerOne = new Timer();
        TimerTwo = new Timer();
        TimerOne.schedule(new TimerTask() {
            @Override
            public void run() {
                if (ConnectTimes < 0) {
                    // close cancels this timer from inside its own task; the current run still
                    // finishes, so ConnectTimes drops once more.
                    close();
                }
                ConnectTimes--;
            }
        }, 0, 1000);
        // The first run fires at once, so scanning actually starts here rather than in connect;
        // stopping first, with a short pause, restarts any scan already running.
        TimerTwo.schedule(new TimerTask() {
            @Override
            public void run() {
                if (bleScan != null) {
                    bleScan.ScanLeStopDevice();
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    bleScan.ScanLeStartDevice();
                }
            }
        }, 0, SCAN_PERIOD);
    }


    /**
     * Both Handlers use the no-argument constructor, so they bind to the Looper of the thread that
     * creates this object and handle messages there. msg.what carries mConnectionState, 0 or 2.
     */
    Handler mConnHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://未连接
                    if (mOnServiceDisplayStatus != null)
                        mOnServiceDisplayStatus.OnStatus("result-status-disconnect");
                    break;
                case 2://已连接
                    if (mOnServiceDisplayStatus != null)
                        mOnServiceDisplayStatus.OnStatus("result-status-connect");
                    break;
                default:
                    break;
            }
        }
    };

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The timeout is reset before the length check, so a matching advertisement with short
            // data still keeps the link alive.
            ConnectTimes = 5;//收到广播后重置超时
            // The cast requires ScanDevice to post the manufacturer data as a String.
            final String data = (String) msg.obj;
            // Data under 22 characters never reaches the listener.
            if (data.length() < 22) return;

            BleLog.i(TAG, data);

            if (mOnServiceDisplayDATA != null)
                mOnServiceDisplayDATA.OnDATA(data);
        }
    };

    /**
     * 初始化管理器
     */
    public boolean initialize(Context mContext) {
        this.mContext = mContext;
        // 初始化 蓝牙管理器
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                BleLog.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        // If this or the manager lookup fails, no scan listener is registered and connect keeps
        // returning false while mBluetoothAdapter is null.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            BleLog.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        bleScan.Create(mContext);

        if (bleScan != null)
            bleScan.setOnScanListening(new BleScan.OnScanListening() {
                @Override
                public void OnListening(BleDevice bleDevice) {
                    ScanDevice(bleDevice);
                }
            });

        return true;
    }

    private void ScanDevice(final BleDevice bleDevice) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each result gets its own thread. The address check drops everything while no
                // connect is active, since close clears it, and String.equals is case-sensitive,
                // so the address given to connect must match the form getAddress returns.
                if (mBluetoothDeviceAddress != null)
                    if (bleDevice.getManuData() != null)
                        if (bleDevice.getBluetoothDevice().getAddress().equals(mBluetoothDeviceAddress)) {
                            // Posting moves the work onto mHandler's Looper thread.
                            Message msg = new Message();
                            msg.obj = bleDevice.getManuData();
                            mHandler.sendMessage(msg);
                        }
            }
        }).start();
    }

    /**
     * 连接设备
     */
    public synchronized boolean connect(final String address) {
        if (address == null) {
            return false;
        }
        if (mBluetoothAdapter == null || address == null) {
            BleLog.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // 连接设备
        mBluetoothDeviceAddress = address;
        // Gives the device the same five-tick window that each later advertisement renews.
        ConnectTimes = 5;//连接超时
        //模拟脉冲
        loadStart();

        // Reported as connected before any advertisement is seen; listeners hear of it only when
        // mConnHandler's Looper runs the message.
        mConnectionState = 2;
        mConnHandler.sendEmptyMessage(mConnectionState);
        return true;
    }

    /**
     * Clears the address first so late scan results are ignored. A disconnect status is sent on
     * every call, even when already closed. Synchronized with connect, as the timeout calls it
     * from the timer's thread.
     */
    public synchronized void close() {
        BleLog.i(TAG, "执行close mBluetoothGatt");
        mBluetoothDeviceAddress = null;
        loadClose();
        bleScan.ScanLeStopDevice();
        mConnectionState = 0;
        mConnHandler.sendEmptyMessage(mConnectionState);
    }

    /**
     * Returns 0 or 2, the codes mConnHandler turns into status strings.
     */
    public int ismConnect() {
        return mConnectionState;
    }

    OnServiceDisplayStatus mOnServiceDisplayStatus = null;

    public void setOnServiceDisplayStatus(OnServiceDisplayStatus listener) {
        mOnServiceDisplayStatus = listener;
    }

    OnServiceDisplayDATA mOnServiceDisplayDATA = null;

    public void setOnServiceDisplayDATA(OnServiceDisplayDATA listener) {
        mOnServiceDisplayDATA = listener;
    }


    public interface OnServiceDisplayStatus {
        void OnStatus(String mStatus);
    }

    public interface OnServiceDisplayDATA {
        void OnDATA(String mDATA);
    }

}
