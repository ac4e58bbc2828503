/*
 * Wraps the platform LE scan. Create fetches the adapter from BluetoothManager, and
 * ScanLeStartDevice registers one shared callback. Each advertisement that callback hears goes to
 * the listener as a BleDevice built from the device and its raw scan record. Create must run
 * first, because until it finds an adapter, start and stop do nothing.
 */
package drarebex.blelib.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import drarebex.blelib.model.BleDevice;
import drarebex.blelib.utils.BleLog;

/**
 * LE scan over BluetoothAdapter: each advertisement heard goes to the listener as a BleDevice.
 */
public class BleScan {
    private final static String TAG = "BleScan";
    private BluetoothAdapter mBluetoothAdapter;
    private OnScanListening mOnScanListening;

    /**
     * Kept as one field so that stopLeScan is handed the same callback object that startLeScan
     * registered.
     */
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // With no listener set, advertisements are dropped.
            if (mOnScanListening != null)
                mOnScanListening.OnListening(new BleDevice(device, scanRecord));
        }
    };

    public void Create(Context mContext) {
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null)
            mBluetoothAdapter = bluetoothManager.getAdapter();
        // A missing service or adapter is only logged, and later scan calls then skip silently.
        if (mBluetoothAdapter == null)
            BleLog.e(TAG, "Unable to obtain a BluetoothAdapter.");
    }

    public void setOnScanListening(OnScanListening listener) {
        mOnScanListening = listener;
    }

    public void ScanLeStartDevice() {
        if (mBluetoothAdapter != null)
            mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    public void ScanLeStopDevice() {
        if (mBluetoothAdapter != null)
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    public interface OnScanListening {
        void OnListening(BleDevice bleDevice);
    }
}
