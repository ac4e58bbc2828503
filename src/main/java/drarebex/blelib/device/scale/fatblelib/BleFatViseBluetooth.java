/*
 * Builds fat-scale commands as 20-byte frames and turns the replies into status strings or
 * FatMeasure records. Date and time sync, fat test and data transfer each send one frame of
 * single-byte fields, and the reply with the same group and operation reports the result. Records
 * from 0x0202 and 0x0302 share one layout and are decoded by toMeasure.
 */
package drarebex.blelib.device.scale.fatblelib;

import java.util.Locale;

import drarebex.blelib.device.BaseViseBluetooth;
import drarebex.blelib.model.FatMeasure;

/**
 * GATT link to the fat scale (service 0xFFF0, notify 0xFFF1, write 0xFFF2).
 */
public class BleFatViseBluetooth extends BaseViseBluetooth {

    public BleFatViseBluetooth() {
        super(0xFFF0, 0xFFF1, 0xFFF2);
    }

    public void SynchronizeDateBuffer(int year, int month, int day) {
        byte[] b = frame(0x01, 0x01);
        // The year goes as an offset from 2000 in one byte.
        b[2] = (byte) (year - 2000);
        b[3] = (byte) month;
        b[4] = (byte) day;
        writeFrame(b);
    }

    public void SynchronizeTimeBuffer(int hour, int minute, int second) {
        byte[] b = frame(0x01, 0x02);
        b[2] = (byte) hour;
        b[3] = (byte) minute;
        b[4] = (byte) second;
        writeFrame(b);
    }

    public void FatTestBuffer(int height, int age, int sex, int serialNum) {
        byte[] b = frame(0x02, 0x01);
        // Each field keeps only its low 8 bits.
        b[2] = (byte) height;
        b[3] = (byte) age;
        b[4] = (byte) sex;
        b[5] = (byte) serialNum;
        writeFrame(b);
    }

    public void DataCommunBuffer(int serialNum) {
        byte[] b = frame(0x03, 0x01);
        b[2] = (byte) serialNum;
        writeFrame(b);
    }

    @Override
    protected void onFrame(byte[] b) {
        switch (command(b)) {
            case 0x0101:
                onStatus("result-status-date");
                break;
            case 0x0102:
                onStatus("result-status-time");
                break;
            case 0x0201:
                // Zero in byte 2 means success; any other value reports an error.
                onStatus(b[2] == 0 ? "result-status-fatTest" : "result-status-fatTestError");
                break;
            case 0x0202:
            // Falls through, because both commands carry the same record layout.
            case 0x0302:
                if (mOnServiceDisplayDATA != null)
                    mOnServiceDisplayDATA.OnDATA(toMeasure(b));
                break;
            case 0x0301:
                onStatus("result-status-dataCommun");
                break;
            case 0x0303:
                onStatus("result-status-dataCommunEnd");
                break;
            default:
                break;
        }
    }

    // record from byte 2: serialNum, year-2000, month, day, hour, minute, weight, fat, water, muscle, bone, kcal
    private static FatMeasure toMeasure(byte[] b) {
        // Bytes 3 to 7 printed as two decimal digits each, after "20", give 12 digits in the
        // yyyyMMddHHmm form that DBTools also uses.
        String date = String.format(Locale.US, "20%02d%02d%02d%02d%02d", b[3] & 0xFF, b[4] & 0xFF, b[5] & 0xFF,
                b[6] & 0xFF, b[7] & 0xFF);
        // Weight, fat, water and muscle are two-byte tenths, low byte first: bytes 0x2C 0x02 give
        // 556, so 55.6. Bone is one byte of tenths at 16, and kcal is a whole two-byte value at 17
        // and 18.
        return new FatMeasure(b[2] & 0xFF, date, word(b, 8) / 10f, word(b, 10) / 10f, word(b, 12) / 10f,
                word(b, 14) / 10f, (b[16] & 0xFF) / 10f, word(b, 17));
    }

    /**
     * While this is null, decoded measurements are dropped.
     */
    OnServiceDisplayDATA mOnServiceDisplayDATA = null;

    public void setOnServiceDisplayDATA(OnServiceDisplayDATA listener) {
        mOnServiceDisplayDATA = listener;
    }

    public interface OnServiceDisplayDATA {
        void OnDATA(FatMeasure mMeasure);
    }
}
