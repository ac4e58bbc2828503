/*
 * Builds cloud-scale commands as 20-byte frames, with the group and operation in bytes 0 and 1 and
 * an optional PIN in bytes 2 to 9, and decodes the scale's answers in onFrame. Replies to user add
 * and delete become status strings. A user listing arrives as one 0x1003 frame per user, collected
 * in mUsers and closed by a 0x1004 frame that hands the list to OnAllUserInfoDATA. 0x1103 frames
 * go to OnServiceDisplayDATA as a hex string.
 */
package drarebex.blelib.device.scale.cloudblelib;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import drarebex.blelib.device.BaseViseBluetooth;
import drarebex.blelib.model.SysUserInfo;
import drarebex.blelib.utils.HexUtil;

/**
 * GATT link to the cloud scale (service 0xFFB0, notify 0xFFB1, write 0xFFB2). A user is known by
 * a PIN of up to 8 ASCII characters.
 */
public class BleCloudViseBluetooth extends BaseViseBluetooth {
    /**
     * Filled by 0x1003 frames and swapped for a fresh list at 0x1004, so each listing starts
     * empty.
     */
    private ArrayList<SysUserInfo> mUsers = new ArrayList<>();

    public BleCloudViseBluetooth() {
        super(0xFFB0, 0xFFB1, 0xFFB2);
    }

    private static byte[] pinFrame(int cmd, int operate, String pin) {
        byte[] b = frame(cmd, operate);
        // Characters outside ASCII become '?'. Only the first 8 bytes are copied, and a shorter
        // PIN leaves the remaining bytes zero.
        byte[] ascii = pin.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(ascii, 0, b, 2, Math.min(ascii.length, 8));
        return b;
    }

    public void AddUserInfo(String pin, int sex, int height, int age, int activity, int unit, int weightKG) {
        byte[] b = pinFrame(0x10, 0x01, pin);
        // Each value keeps only its low 8 bits: height 180 goes out as 0xB4 and reads back as 180,
        // but weightKG 300 goes out as 44.
        b[10] = (byte) sex;
        b[11] = (byte) height;
        b[12] = (byte) age;
        b[13] = (byte) activity;
        b[14] = (byte) unit;
        b[15] = (byte) weightKG;
        writeFrame(b);
    }

    public void DelUserInfo(String pin) {
        writeFrame(pinFrame(0x10, 0x02, pin));
    }

    public void QueryUserInfoBuffer() {
        writeFrame(frame(0x10, 0x03));
    }

    public void DataCommunBuffer(String pin) {
        writeFrame(pinFrame(0x11, 0x01, pin));
    }

    public void DataCommunAllBuffer(String pin) {
        writeFrame(pinFrame(0x11, 0x02, pin));
    }

    public void ResetBuffer() {
        writeFrame(frame(0x12, 0x01));
    }

    @Override
    protected void onFrame(byte[] b) {
        switch (command(b)) {
            case 0x1001:
                // Any other value of b[2] reports nothing.
                if (b[2] == 0)
                    onStatus("result-status-UserInfoNew");
                else if (b[2] == 1)
                    onStatus("result-status-UserInfoEdit");
                else if (b[2] == 3)
                    onStatus("result-status-UserInfoFull");
                break;
            case 0x1002:
                onStatus("result-status-UserInfoDel");
                break;
            case 0x1003:
                int len = 0;
                // The PIN ends at the first zero byte or after 8 bytes, matching the padding that
                // pinFrame writes.
                while (len < 8 && b[2 + len] != 0)
                    len++;
                mUsers.add(new SysUserInfo(new String(b, 2, len, StandardCharsets.US_ASCII), b[10] & 0xFF,
                        b[11] & 0xFF, b[12] & 0xFF, b[13] & 0xFF, b[14] & 0xFF, b[15] & 0xFF));
                break;
            case 0x1004:
                // The list is handed over before a new one is started, so a listener that keeps it
                // isn't affected by the next listing; with no listener, the collected users are
                // still discarded.
                ArrayList<SysUserInfo> users = mUsers;
                mUsers = new ArrayList<>();
                if (mOnAllUserInfoDATA != null)
                    mOnAllUserInfoDATA.OnUsers(users, b[2] == 1);
                break;
            case 0x1103:
                if (mOnServiceDisplayDATA != null)
                    mOnServiceDisplayDATA.OnDATA(HexUtil.bytesToHexString(b));
                break;
            default:
                break;
        }
    }

    OnServiceDisplayDATA mOnServiceDisplayDATA = null;

    public void setOnServiceDisplayDATA(OnServiceDisplayDATA listener) {
        mOnServiceDisplayDATA = listener;
    }

    OnAllUserInfoDATA mOnAllUserInfoDATA = null;

    public void setOnAllUserInfoDATA(OnAllUserInfoDATA listener) {
        mOnAllUserInfoDATA = listener;
    }

    public interface OnServiceDisplayDATA {
        void OnDATA(String mDATA);
    }

    public interface OnAllUserInfoDATA {
        void OnUsers(ArrayList<SysUserInfo> users, boolean isfull);
    }
}
