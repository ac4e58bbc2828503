/*
 * Pairs a scanned device with its raw advertisement bytes and can pull the manufacturer-specific
 * field out of them.
 */
package drarebex.blelib.model;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

import drarebex.blelib.utils.HexUtil;

/**
 * One scan result: the device and the advertisement it sent.
 */
public class BleDevice {
    private BluetoothDevice bluetoothDevice;
    private byte[] scanRecord;

    public BleDevice(BluetoothDevice bluetoothDevice, byte[] scanRecord) {
        this.bluetoothDevice = bluetoothDevice;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    /**
     * The manufacturer-specific data (AD type 0xFF, the bytes after the type) as a hex string, or
     * null when the advertisement has none.
     */
    public String getManuData() {
        if (scanRecord == null)
            return null;
        int i = 0;
        // Walks length-type-value fields. Each starts with a length byte that counts the type and
        // the data, so the next field is len+1 bytes further on; a zero length or a field running
        // past the end stops the walk.
        while (i + 1 < scanRecord.length) {
            int len = scanRecord[i] & 0xFF;
            if (len == 0 || i + 1 + len > scanRecord.length)
                break;
            if ((scanRecord[i + 1] & 0xFF) == 0xFF)
                return HexUtil.bytesToHexString(Arrays.copyOfRange(scanRecord, i + 2, i + 1 + len));
            i += len + 1;
        }
        return null;
    }
}
