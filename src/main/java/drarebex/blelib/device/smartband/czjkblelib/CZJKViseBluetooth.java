/*
 * Talks to the band through one shared instance: outgoing data is cut into frames and sent one at
 * a time through a queue, and incoming history records are stored through DBTools. write fills
 * mSendDataList and starts sending if the queue was idle. Each write completion, through
 * onFrameWritten, removes the head and sends the next frame. onFrame keeps only 02 08 frames, and
 * init must run first because onFrame needs the context that initialize stores.
 */
package drarebex.blelib.device.smartband.czjkblelib;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import drarebex.blelib.db.DBTools;
import drarebex.blelib.device.BaseViseBluetooth;
import drarebex.blelib.model.HealthSport;

/**
 * GATT link to the band (service 0xFFE0, notify 0xFFE2, write 0xFFE1). Data goes out as 20-byte
 * frames, one at a time; history records that come back are stored through DBTools.
 */
public class CZJKViseBluetooth extends BaseViseBluetooth {
    private static CZJKViseBluetooth mInstance;
    /**
     * The head is the frame being written now; it stays in the queue until its write completes.
     */
    private final List<byte[]> mSendDataList = new ArrayList<>();

    public static synchronized CZJKViseBluetooth getInstance() {
        if (mInstance == null)
            mInstance = new CZJKViseBluetooth();
        return mInstance;
    }

    private CZJKViseBluetooth() {
        super(0xFFE0, 0xFFE2, 0xFFE1);
    }

    public void init(Context context) {
        initialize(context);
    }

    public boolean isConnected() {
        // True only after services are found, not while the link is still connecting.
        return ismConnect() == 2;
    }

    /**
     * Closes the link and drops the frames still queued.
     */
    public void clear() {
        close();
        mSendDataList.clear();
    }

    /**
     * This is the live queue, not a copy, so changing it changes what gets sent.
     */
    public List<byte[]> getmSendDataList() {
        return mSendDataList;
    }

    /**
     * Queues data as 20-byte frames; the next goes out when the band has taken the one before.
     */
    public void write(byte[] data) {
        // Checked before adding: if frames were already queued, one is in flight and its
        // completion sends the rest. For example, 45 bytes become frames of 20, 20 and 5, and the
        // last is not padded. Empty data queues nothing.
        boolean idle = mSendDataList.isEmpty();
        for (int i = 0; i < data.length; i += 20)
            mSendDataList.add(Arrays.copyOfRange(data, i, Math.min(i + 20, data.length)));
        if (idle)
            sendNext();
    }

    private void sendNext() {
        // A frame that can't be written (no link) is dropped, so the queue never stalls.
        while (!mSendDataList.isEmpty() && !writeFrame(mSendDataList.get(0)))
            mSendDataList.remove(0);
    }

    @Override
    protected void onFrameWritten() {
        // Guarded so that a completion for a write not queued here doesn't fail on an empty list.
        if (!mSendDataList.isEmpty())
            mSendDataList.remove(0);
        sendNext();
    }

    // history record: 02 08, the day's four bytes, hour, minute, type, steps (2), heart, resting heart, systolic, diastolic
    @Override
    protected void onFrame(byte[] b) {
        // Any other frame is ignored.
        if (b[0] != 0x02 || b[1] != 0x08)
            return;
        String date = String.format(Locale.US, "%02d%02d%02d%02d%02d%02d", b[2] & 0xFF, b[3] & 0xFF, b[4] & 0xFF,
                b[5] & 0xFF, b[6] & 0xFF, b[7] & 0xFF);
        // Steps are two bytes, low first, at 9 and 10; a record for a date already stored replaces
        // the old one.
        DBTools.getInstance(mContext).insertHealthSport(new HealthSport(date, b[8] & 0xFF, word(b, 9),
                b[11] & 0xFF, b[12] & 0xFF, b[13] & 0xFF, b[14] & 0xFF));
    }
}
