/*
 * Stand-in for the cloud scale (a device, not rebuilt), on GattPeripheral. It keeps a user table of
 * TABLE_SIZE users by PIN, the record of each weighing and whether it was sent, and answers the
 * frames of shared/PROTOCOL.md from that state.
 */
package drarebex.blelib.stubs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudScale extends GattPeripheral {
    public static final int TABLE_SIZE = 8;
    private final Map<String, byte[]> mUsers = new LinkedHashMap<>();
    private final List<byte[]> mRecords = new ArrayList<>();
    private final List<byte[]> mSent = new ArrayList<>();

    public CloudScale(String address) {
        super(address, 0xFFB0, 0xFFB1, 0xFFB2);
    }

    private static String pin(byte[] b) {
        return new String(b, 2, 8, StandardCharsets.US_ASCII);
    }

    @Override
    protected void onWrite(byte[] b) {
        switch ((b[0] << 8) | b[1]) {
            case 0x1001:
                int code = mUsers.containsKey(pin(b)) ? 1 : mUsers.size() < TABLE_SIZE ? 0 : 3;
                if (code != 3)
                    mUsers.put(pin(b), Arrays.copyOfRange(b, 2, 16));
                notifyApp(frame(0x10, 0x01, (byte) code));
                break;
            case 0x1002:
                mUsers.remove(pin(b));
                notifyApp(frame(0x10, 0x02));
                break;
            case 0x1003:
                for (byte[] user : mUsers.values())
                    notifyApp(frame(0x10, 0x03, user));
                notifyApp(frame(0x10, 0x04, (byte) (mUsers.size() == TABLE_SIZE ? 1 : 0)));
                break;
            case 0x1101:
            case 0x1102:
                for (byte[] record : mRecords)
                    if (pin(record).equals(pin(b)) && (b[1] == 2 || !mSent.contains(record)))
                        send(record);
                break;
            case 0x1201:
                mUsers.clear();
                mRecords.clear();
                mSent.clear();
                break;
            default:
                break;
        }
    }

    private void send(byte[] record) {
        mSent.add(record);
        notifyApp(record);
    }

    /**
     * Someone with this PIN weighs: the record is kept, and sent at once while the app is linked.
     */
    public void weigh(String pin, float kg, int impedance) {
        Calendar now = Calendar.getInstance();
        byte[] record = frame(0x11, 0x03, Arrays.copyOf(pin.getBytes(StandardCharsets.US_ASCII), 8));
        byte[] tail = {(byte) (now.get(Calendar.YEAR) - 2000), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE),
                (byte) Math.round(kg * 10), (byte) (Math.round(kg * 10) >> 8), (byte) impedance, (byte) (impedance >> 8)};
        System.arraycopy(tail, 0, record, 10, tail.length);
        mRecords.add(record);
        if (isLinked())
            send(record);
    }
}
