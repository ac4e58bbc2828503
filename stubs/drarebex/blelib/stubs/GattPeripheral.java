/*
 * The GATT plumbing that the device stand-ins share (the devices are not rebuilt), on Robolectric's
 * Bluetooth shadows. It takes the app's connection to one address, offers one service with a notify
 * and a write characteristic, hands each frame the app writes to the device through onWrite, and
 * posts the write's acknowledgement and the device's answers (notifications) to the main looper, as
 * a radio would.
 */
package drarebex.blelib.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public abstract class GattPeripheral {
    private final Handler mRadio = new Handler(Looper.getMainLooper());
    private BluetoothGatt mGatt;
    private BluetoothGattCallback mAppCallback;
    private BluetoothGattCharacteristic mNotify;

    protected GattPeripheral(final String address, final int service, final int notify, final int write) {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService gattService = new BluetoothGattService(uuid(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            mNotify = new BluetoothGattCharacteristic(uuid(notify), BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            mNotify.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE));
            gattService.addCharacteristic(mNotify);
            gattService.addCharacteristic(new BluetoothGattCharacteristic(uuid(write),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            shadowGatt.addDiscoverableService(gattService);
            shadowGatt.allowCharacteristicNotification(mNotify);
            mGatt = gatt;
            mAppCallback = shadowGatt.getGattCallback();
            shadowGatt.setGattCallback(new Relay());
            mRadio.post(() -> shadowGatt.notifyConnection(address));
        });
    }

    private static UUID uuid(int shortUuid) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    /**
     * True while the app holds an open link to this device.
     */
    public boolean isLinked() {
        return mGatt != null && shadowOf(mGatt).isConnected();
    }

    /**
     * One frame that the app wrote.
     */
    protected abstract void onWrite(byte[] frame);

    /**
     * Answers go straight to the app's callback whether or not the app has enabled notifications
     * by writing the 0x2902 descriptor. A BLE peripheral sends notifications only after the client
     * has written that descriptor.
     */
    protected void notifyApp(final byte[] frame) {
        mRadio.post(() -> {
            mNotify.setValue(frame);
            mAppCallback.onCharacteristicChanged(mGatt, mNotify, frame);
        });
    }

    /**
     * A 20-byte frame: command group, operation, payload, zeros.
     */
    protected static byte[] frame(int cmd, int operate, byte... payload) {
        byte[] b = new byte[20];
        b[0] = (byte) cmd;
        b[1] = (byte) operate;
        System.arraycopy(payload, 0, b, 2, payload.length);
        return b;
    }

    /**
     * Passes the shadow's calls on to the app's callback, and each written frame to the device, whose
     * acknowledgement comes later on the main looper.
     */
    private class Relay extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mAppCallback.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mAppCallback.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mAppCallback.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            onWrite(characteristic.getValue().clone());
            mRadio.post(() -> mAppCallback.onCharacteristicWrite(gatt, characteristic, status));
        }
    }
}
