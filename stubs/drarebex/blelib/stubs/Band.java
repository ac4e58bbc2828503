/*
 * Stand-in for the band (a device, not rebuilt), on GattPeripheral. It keeps every frame it
 * receives, in order, and the records of its days, and answers a history request (02 08 and the
 * day's four bytes) with one notification per record of that day.
 */
package drarebex.blelib.stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Band extends GattPeripheral {
    private final List<byte[]> mReceived = new ArrayList<>();
    private final Map<String, List<byte[]>> mDays = new HashMap<>();

    public Band(String address) {
        super(address, 0xFFE0, 0xFFE2, 0xFFE1);
    }

    public List<byte[]> getReceived() {
        return mReceived;
    }

    /**
     * A record of day "yyyyMMdd" that the band took.
     */
    public void addRecord(String day, int hour, int minute, int type, int steps, int heart, int restingHeart,
                          int systolic, int diastolic) {
        byte[] record = {(byte) hour, (byte) minute, (byte) type, (byte) steps, (byte) (steps >> 8), (byte) heart,
                (byte) restingHeart, (byte) systolic, (byte) diastolic};
        mDays.computeIfAbsent(day, d -> new ArrayList<>()).add(record);
    }

    @Override
    protected void onWrite(byte[] b) {
        mReceived.add(b);
        if (b[0] != 0x02 || b[1] != 0x08)
            return;
        String day = String.format(Locale.US, "%02d%02d%02d%02d", b[2], b[3], b[4], b[5]);
        for (byte[] record : mDays.getOrDefault(day, new ArrayList<>())) {
            byte[] answer = frame(0x02, 0x08, b[2], b[3], b[4], b[5]);
            System.arraycopy(record, 0, answer, 6, record.length);
            notifyApp(answer);
        }
    }
}
