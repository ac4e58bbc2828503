/*
 * Stand-in for a scale that advertises (a device, not rebuilt). For its address it builds the scan
 * record of one advertisement (flags, the name it advertises, manufacturer data as AD type 0xFF)
 * and hands it to the LE scan callbacks that the Bluetooth adapter holds, as a scale in range would.
 */
package drarebex.blelib.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdvertisingScale {
    private final BluetoothDevice mDevice;
    private final String mName;

    public AdvertisingScale(String address, String name) {
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        mName = name;
        if (name != null)
            shadowOf(mDevice).setName(name);
    }

    /**
     * Sends one advertisement; manufacturerData may be null. Returns how many scanners heard it.
     */
    public int advertise(byte[] manufacturerData) {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        addStructure(record, 0x01, new byte[]{0x06});
        if (mName != null)
            addStructure(record, 0x09, mName.getBytes(StandardCharsets.UTF_8));
        if (manufacturerData != null)
            addStructure(record, 0xFF, manufacturerData);
        // a legacy advertisement is 31 bytes, the unused rest zero
        byte[] scanRecord = Arrays.copyOf(record.toByteArray(), Math.max(31, record.size()));
        List<BluetoothAdapter.LeScanCallback> callbacks =
                new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks());
        for (BluetoothAdapter.LeScanCallback callback : callbacks)
            callback.onLeScan(mDevice, -60, scanRecord);
        return callbacks.size();
    }

    private static void addStructure(ByteArrayOutputStream record, int type, byte[] data) {
        record.write(data.length + 1);
        record.write(type);
        record.write(data, 0, data.length);
    }
}
