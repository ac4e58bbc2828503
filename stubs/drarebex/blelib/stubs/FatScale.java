/*
 * Stand-in for the fat scale (a device, not rebuilt), on GattPeripheral. It keeps the clock the app
 * set, the profiles it was sent by serial number and the measurements it took, and answers the
 * frames of shared/PROTOCOL.md from them. A profile with height or age 0 is refused.
 */
package drarebex.blelib.stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FatScale extends GattPeripheral {
    private final byte[] mClock = new byte[5];
    private final Map<Integer, int[]> mProfiles = new HashMap<>();
    private final List<byte[]> mRecords = new ArrayList<>();
    private int mSerialNum = -1;

    public FatScale(String address) {
        super(address, 0xFFF0, 0xFFF1, 0xFFF2);
    }

    @Override
    protected void onWrite(byte[] b) {
        switch ((b[0] << 8) | b[1]) {
            case 0x0101:
            case 0x0102:
                System.arraycopy(b, 2, mClock, b[1] == 1 ? 0 : 3, b[1] == 1 ? 3 : 2);
                notifyApp(frame(b[0], b[1]));
                break;
            case 0x0201:
                int height = b[2] & 0xFF, age = b[3] & 0xFF;
                if (height == 0 || age == 0) {
                    notifyApp(frame(0x02, 0x01, (byte) 1));
                    break;
                }
                mSerialNum = b[5] & 0xFF;
                mProfiles.put(mSerialNum, new int[]{height, age, b[4]});
                notifyApp(frame(0x02, 0x01, (byte) 0));
                break;
            case 0x0301:
                notifyApp(frame(0x03, 0x01));
                for (byte[] record : mRecords)
                    if ((record[0] & 0xFF) == (b[2] & 0xFF))
                        notifyApp(frame(0x03, 0x02, record));
                notifyApp(frame(0x03, 0x03));
                break;
            default:
                break;
        }
    }

    /**
     * The person last profiled steps on the scale: its figures come from the weight and the profile
     * (BMI-based body fat, the rest from the lean mass), stored for history and sent at once.
     */
    public void weigh(float kg) {
        int[] profile = mProfiles.get(mSerialNum);
        float metres = profile[0] / 100f;
        float fat = 1.2f * kg / (metres * metres) + 0.23f * profile[1] - 10.8f * profile[2] - 5.4f;
        float kcal = 10 * kg + 6.25f * profile[0] - 5 * profile[1] + (profile[2] == 1 ? 5 : -161);
        byte[] record = new byte[17];
        record[0] = (byte) mSerialNum;
        System.arraycopy(mClock, 0, record, 1, 5);
        putWord(record, 6, Math.round(kg * 10));
        putWord(record, 8, Math.round(fat * 10));
        putWord(record, 10, Math.round((100 - fat) * 7.3f));
        putWord(record, 12, Math.round((100 - fat) * 5.5f));
        record[14] = (byte) Math.round(kg * 0.4f);
        putWord(record, 15, Math.round(kcal));
        mRecords.add(record);
        notifyApp(frame(0x02, 0x02, record));
    }

    private static void putWord(byte[] b, int i, int value) {
        b[i] = (byte) value;
        b[i + 1] = (byte) (value >> 8);
    }
}
