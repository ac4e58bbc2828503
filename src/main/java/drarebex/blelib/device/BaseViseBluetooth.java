/*
 * Holds one GATT connection to a device whose service, notify and write characteristics are given
 * by the subclass as 16-bit ids. initialize must run first to obtain the adapter; connect or
 * connectDeviceId then opens the link, and onServicesDiscovered finds the characteristics and
 * turns on notifications. Every notification goes raw to the subclass's onFrame, and every
 * finished characteristic write goes to onFrameWritten. Connection changes reach the
 * OnServiceDisplayStatus listener as status strings, while mConnectionState becomes 1 on connect,
 * 2 once services are found and 0 on disconnect or close.
 */
package drarebex.blelib.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.UUID;

import drarebex.blelib.model.BleDevice;
import drarebex.blelib.scan.BleScan;
import drarebex.blelib.utils.BleLog;

/**
 * The GATT link that the fat scale, the cloud scale and the band share: one service with a notify
 * and a write characteristic. Commands go out as frames; notifications come back through onFrame.
 */
public abstract class BaseViseBluetooth {
    private final static String TAG = "BaseViseBluetooth";
    /**
     * The standard Client Characteristic Configuration descriptor; writing to it is what makes the
     * device send notifications.
     */
    private final static UUID CLIENT_CHARACTERISTIC_CONFIG = uuid(0x2902);

    protected Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Null until services are discovered; writeFrame refuses to send while it is null.
     */
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private BleScan mBleScan = new BleScan();
    private int mConnectionState = 0;//0未连接 1连接中 2已经连接
    private final UUID mServiceUuid;
    private final UUID mNotifyUuid;
    private final UUID mWriteUuid;

    protected BaseViseBluetooth(int service, int notify, int write) {
        mServiceUuid = uuid(service);
        mNotifyUuid = uuid(notify);
        mWriteUuid = uuid(write);
    }

    /**
     * Expands a 16-bit id into the Bluetooth base UUID, e.g. 0xFFE0 becomes
     * 0000ffe0-0000-1000-8000-00805f9b34fb.
     */
    private static UUID uuid(int shortUuid) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A connected link isn't usable yet, because the characteristics exist only after
            // service discovery, so the state stays at 1 until onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The gatt object is not closed here; close or the next connect releases it.
                mConnectionState = 0;
                onStatus("result-status-disconnect");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(mServiceUuid);
            // When the service is missing, the state stays at 1 and no connect status is sent.
            if (service == null) {
                BleLog.e(TAG, "Service not found: " + mServiceUuid);
                return;
            }
            BluetoothGattCharacteristic notify = service.getCharacteristic(mNotifyUuid);
            mWriteCharacteristic = service.getCharacteristic(mWriteUuid);
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
            // The link is marked connected right after the descriptor write is requested, without
            // waiting for that write to finish.
            mConnectionState = 2;
            onStatus("result-status-connect");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onFrame(characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Called for every finished write whatever its status, so subclasses can pace their
            // own queue on it.
            onFrameWritten();
        }
    };

    /**
     * 初始化管理器
     */
    public boolean initialize(Context mContext) {
        this.mContext = mContext;
        // Returns false when there is no Bluetooth adapter, and later connect calls then fail as
        // well.
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null)
            mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            BleLog.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        mBleScan.Create(mContext);
        return true;
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            BleLog.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Only one link is kept: a previous gatt is released before the new one opens.
        if (mBluetoothGatt != null)
            mBluetoothGatt.close();
        mConnectionState = 1;
        // With autoConnect false this is a direct connection attempt; the results come back
        // through mGattCallback.
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(mContext, false, mGattCallback);
        return true;
    }

    /**
     * Scans until a device advertises the name deviceId, then connects to it.
     */
    public boolean connectDeviceId(final String deviceId) {
        if (mBluetoothAdapter == null || deviceId == null)
            return false;
        // Replaces any earlier listener, so only the latest deviceId is searched for. A device
        // with no advertised name never matches, since equals(null) is false.
        mBleScan.setOnScanListening(new BleScan.OnScanListening() {
            @Override
            public void OnListening(BleDevice bleDevice) {
                if (deviceId.equals(bleDevice.getBluetoothDevice().getName())) {
                    // The scan stops at the first match so that connect runs only once.
                    mBleScan.ScanLeStopDevice();
                    connect(bleDevice.getBluetoothDevice().getAddress());
                }
            }
        });
        mBleScan.ScanLeStartDevice();
        return true;
    }

    public void disconnect() {
        // Keeps the gatt object, so the disconnect callback still arrives and sets the state to 0.
        if (mBluetoothGatt != null)
            mBluetoothGatt.disconnect();
    }

    /**
     * Stops any scan, releases the link and resets the state directly rather than waiting for
     * onConnectionStateChange.
     */
    public void close() {
        mBleScan.ScanLeStopDevice();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mConnectionState = 0;
    }

    public int ismConnect() {
        return mConnectionState;
    }

    /**
     * A 20-byte frame: command group, operation, then zeros for the payload.
     */
    protected static byte[] frame(int cmd, int operate) {
        // A new array starts as zeros, so any payload byte in 2 to 19 that the caller doesn't set
        // goes out as zero.
        byte[] b = new byte[20];
        b[0] = (byte) cmd;
        b[1] = (byte) operate;
        return b;
    }

    /**
     * A frame's command group and operation as one number, e.g. 0x0201.
     */
    protected static int command(byte[] b) {
        // e.g. b[0]=0x02 and b[1]=0x01 give 0x0201, the form of the case labels that subclasses
        // switch on.
        return ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
    }

    /**
     * Two bytes from i, low byte first.
     */
    protected static int word(byte[] b, int i) {
        // e.g. b[i]=0x34 and b[i+1]=0x12 give 0x1234; the masks keep bytes above 0x7F from turning
        // negative.
        return (b[i] & 0xFF) | ((b[i + 1] & 0xFF) << 8);
    }

    protected boolean writeFrame(byte[] frame) {
        // Returns false before services are found or after close; otherwise it returns the
        // platform's answer to whether the write could be started.
        if (mBluetoothGatt == null || mWriteCharacteristic == null)
            return false;
        mWriteCharacteristic.setValue(frame);
        return mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
    }

    protected void onFrameWritten() {
    }

    protected void onStatus(String status) {
        if (mOnServiceDisplayStatus != null)
            mOnServiceDisplayStatus.OnStatus(status);
    }

    protected abstract void onFrame(byte[] frame);

    /**
     * While this is null, status strings are dropped.
     */
    OnServiceDisplayStatus mOnServiceDisplayStatus = null;

    public void setOnServiceDisplayStatus(OnServiceDisplayStatus listener) {
        mOnServiceDisplayStatus = listener;
    }

    public interface OnServiceDisplayStatus {
        void OnStatus(String mStatus);
    }
}
