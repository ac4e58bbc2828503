/*
 * Builds 20-byte command packets for a smart band and passes them to a shared CZJKViseBluetooth
 * instance, and turns that helper's connection status strings into EventBus events. The first
 * getInstance call creates the singleton, which fetches and initializes the Bluetooth helper and
 * registers the status listener. In each packet, byte 0 picks a command group and byte 1 an
 * operation. Every get method uses group 0x02 and every set method except setBind uses 0x03, with
 * arguments packed from byte 2 onward and the other bytes zero. Remind sends a notification as a
 * start packet, then name, content and stop packets, in that order.
 */
package drarebex.blelib.device.smartband.czjkblelib;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import drarebex.blelib.model.Alarm;
import drarebex.blelib.model.BaseEvent;
import drarebex.blelib.model.DoNotDisturb;
import drarebex.blelib.model.LongSit;
import drarebex.blelib.model.Unit;
import drarebex.blelib.utils.BleLog;
import drarebex.blelib.utils.HexUtil;

public class CZJKProtocolUtils {
    private static CZJKProtocolUtils protocolUtils;
    /**
     * Public and static, and assigned in the constructor, so it holds the helper only after the
     * first getInstance call.
     */
    public static CZJKViseBluetooth viseBluetooth;

    //单例
    public static CZJKProtocolUtils getInstance(Context context) {
        if (protocolUtils == null)
            synchronized (CZJKProtocolUtils.class) {
                if (protocolUtils == null)
                    protocolUtils = new CZJKProtocolUtils(context);
            }
        return protocolUtils;
    }

    CZJKProtocolUtils(Context context) {
        viseBluetooth = CZJKViseBluetooth.getInstance();
        viseBluetooth.init(context);
        // Status strings are split on '-'. An event is posted only when the second part is
        // "status" and the third is "connect" or "disconnect". A string with fewer than three
        // parts would throw on the index access.
        viseBluetooth.setOnServiceDisplayStatus(new CZJKViseBluetooth.OnServiceDisplayStatus() {
            @Override
            public void OnStatus(String status) {
                String[] strdata = status.split("-");
                if (strdata[1].equals("status")) {
                    switch (strdata[2]) {
                        case "disconnect":

                            EventBus.getDefault().post(new BaseEvent(BaseEvent.EventType.STATE_DISCONNECTED));
                            break;
                        case "connect":
                            EventBus.getDefault().post(new BaseEvent(BaseEvent.EventType.STATE_CONNECTED));
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    public void connect(final String address) {
        viseBluetooth.connect(address);
    }


    /**
     * Sends the disconnect request only while the helper reports a connection.
     */
    public void Disconnect() {
        if (isConnDevice())
            viseBluetooth.disconnect();
    }

    public void clear() {
        viseBluetooth.clear();
    }

    /**
     * Every packet goes through this method, and a null array is silently dropped.
     */
    private void write(byte[] data) {
        if (data != null)
            viseBluetooth.write(data);
    }

    //发送命令类型
    private void sendCmd(byte cmd, byte operate) {
        byte b[] = new byte[20];
        b[0] = cmd;
        b[1] = operate;

        for (int i = 2; i < 20; i++)
            b[i] = 0x00;

        write(b);
    }

    public boolean isConnDevice() {
        return viseBluetooth.isConnected();
    }

    //进入升级模式
    public void OTA() {
        // Empties the helper's send list before the upgrade command, so packets still queued there
        // are discarded.
        viseBluetooth.getmSendDataList().clear();
        sendCmd((byte) 0x01, (byte) 0x01);
    }


    public void getFW() {
        sendCmd((byte) 0x02, (byte) 0x01);
    }

    //获取手环时间
    public void getTime() {
        sendCmd((byte) 0x02, (byte) 0x03);
    }

    //获取锂电池
    public void getElectricity() {
        sendCmd((byte) 0x02, (byte) 0x05);
    }

    //获取实时数据
    public void getLiveData() {
        sendCmd((byte) 0x02, (byte) 0x07);
    }

    //获取历史数据，每项为8位数字，每两位为一个字节
    public void getHisData(List<String> days) {
        for (String day : days) {
            byte b[] = new byte[20];
            b[0] = 0x02;
            b[1] = 0x08;

            b[2] = (byte) Integer.parseInt(day.substring(0, 2));
            b[3] = (byte) Integer.parseInt(day.substring(2, 4));
            b[4] = (byte) Integer.parseInt(day.substring(4, 6));
            b[5] = (byte) Integer.parseInt(day.substring(6, 8));

            for (int i = 6; i < 20; i++)
                b[i] = 0x00;

            write(b);
        }

    }

    //开启、关闭实时心率
    public void getHeartRate(boolean open) {
        byte b[] = new byte[20];
        b[0] = 0x02;
        b[1] = 0x09;
        // 1 turns live heart rate on and 0 turns it off, using the same convention as the set
        // methods below.
        b[2] = (byte) (open ? 1 : 0);
        for (int i = 3; i < 20; i++)
            b[i] = 0x00;
        write(b);
    }

    public void getBlood() {
        byte b[] = new byte[20];
        b[0] = 0x02;
        b[1] = 0x10;
        b[2] = 0x01;

        for (int i = 3; i < 20; i++)
            b[i] = 0x00;

        write(b);
    }

    //获取闹钟
    public void getAlarm(int alarmId) {
        byte b[] = new byte[20];
        b[0] = 0x02;
        b[1] = 0x12;
        // Only the low 8 bits of the id are sent, so id 257 goes out as 1.
        b[2] = (byte) (alarmId & 0xFF);

        for (int i = 3; i < 20; i++)
            b[i] = 0x00;

        write(b);
    }

    //获取用户信息
    public void getUserInfo() {
        sendCmd((byte) 0x02, (byte) 0x13);
    }

    /**
     * 获取单位及时间显示模式
     */
    public void getUnit() {
        sendCmd((byte) 0x02, (byte) 0x14);
    }

    /**
     * 获取久坐提醒
     */
    public void getLongSit() {
        sendCmd((byte) 0x02, (byte) 0x15);
    }

    /**
     * 获取心率测试模式
     */
    public void getHeartRateMode() {
        sendCmd((byte) 0x02, (byte) 0x16);
    }

    /**
     * 获取手势抬腕设置
     */
    public void getUPHandGesture() {
        sendCmd((byte) 0x02, (byte) 0x17);
    }

    /**
     * 获取勿扰模式
     */
    public void getDoNotDisturb() {
        sendCmd((byte) 0x02, (byte) 0x18);
    }

    //设置手环时间
    public void setTime(int y, int m, int d, int h, int min, int s, int todayWeek) {

        byte b[] = new byte[20];

        b[0] = 0x03;
        b[1] = 0x01;

        // Each field is narrowed to one byte, keeping its low 8 bits, so the caller must pass
        // values that fit. For example, a year of 300 would be sent as 44.
        b[2] = (byte) y;
        b[3] = (byte) m;
        b[4] = (byte) d;
        b[5] = (byte) h;
        b[6] = (byte) min;
        b[7] = (byte) s;
        b[8] = (byte) todayWeek;

        for (int i = 9; i < 20; i++)
            b[i] = 0x00;

        write(b);
    }

    //手环绑定
    public void setBind() {
        byte b[] = new byte[20];
        b[0] = 0x04;
        b[1] = 0x01;
        // Zero-fills only from byte 9, but a new Java array already starts as all zeros, so the
        // packet is the group and operation followed by zeros.
        for (int i = 9; i < 20; i++) {
            b[i] = 0x00;
        }
        write(b);
    }


    public void setAlarm(List<Alarm> alarm) {
        // A null or empty list sends nothing. Otherwise each alarm is written as its own packet,
        // built by getBytes(Alarm).
        if (alarm == null || alarm.size() == 0)
            return;
        for (Alarm mAlarm : alarm) {
            byte b[] = getBytes(mAlarm);
            write(b);
        }
    }

    /**
     * Builds the same alarm-setting packet as setAlarm(Alarm), but returns it instead of writing
     * it.
     */
    private byte[] getBytes(Alarm alarm) {
        byte b[] = new byte[20];

        b[0] = 0x03;
        b[1] = 0x02;
        // 设置闹钟ID
        int alarmId = alarm.getAlarmId();
        b[2] = (byte) (alarmId & 0xFF);
        //设置闹钟开启状态
        b[3] = (byte) (alarm.getState());
        // 设置闹钟时间 时:分
        String mTime = alarm.getTime();
        // The time must be "hour:minute" in decimal, for example "7:30" gives hour 7 and minute
        // 30. A string without a colon throws ArrayIndexOutOfBoundsException.
        String strTime[] = mTime.split(":");
        int hour = Integer.parseInt(strTime[0]);
        int minute = Integer.parseInt(strTime[1]);
        b[4] = (byte) (hour & 0xFF);
        b[5] = (byte) (minute & 0xFF);
        //设置闹钟提醒周期
        int week = HexUtil.binaryToAlgorism(alarm.getRepeat());
        b[6] = (byte) week;

        for (int i = 7; i < 20; i++)
            b[i] = 0x00;

        return b;

    }

    //设置闹钟
    public void setAlarm(Alarm alarm) {
        byte b[] = new byte[20];

        b[0] = 0x03;
        b[1] = 0x02;
        // 设置闹钟ID
        int alarmId = alarm.getAlarmId();
        b[2] = (byte) (alarmId & 0xFF);
        //设置闹钟开启状态
        b[3] = (byte) (alarm.getState());
        // 设置闹钟时间 时:分
        String mTime = alarm.getTime();
        String strTime[] = mTime.split(":");
        int hour = Integer.parseInt(strTime[0]);
        int minute = Integer.parseInt(strTime[1]);
        b[4] = (byte) (hour & 0xFF);
        b[5] = (byte) (minute & 0xFF);
        //设置闹钟提醒周期
        int week = HexUtil.binaryToAlgorism(alarm.getRepeat());
        b[6] = (byte) week;

        for (int i = 7; i < 20; i++)
            b[i] = 0x00;

        write(b);
    }

    public void setUserInfo(int age, int height, int weight, int sex, int stride) {
        byte b[] = new byte[20];
        b[0] = 0x03;
        b[1] = 0x10;
        // The wire order is height, weight, sex, stride, age, which differs from the parameter
        // order.
        b[2] = (byte) height;
        b[3] = (byte) weight;
        b[4] = (byte) sex;
        b[5] = (byte) stride;
        b[6] = (byte) age;
        for (int i = 7; i < 20; i++) {
            b[i] = 0x00;
        }
        write(b);
    }

    /**
     * 设置单位及时间显示模式
     */
    public void setUnit(Unit unit) {
        byte b[] = new byte[20];
        b[0] = 0x03;
        b[1] = 0x11;
        b[2] = (byte) unit.getUnit();
        b[3] = (byte) unit.getTimeMode();
        for (int i = 4; i < 20; i++) {
            b[i] = 0x00;
        }
        write(b);
    }

    /**
     * 设置或关闭久坐提醒
     */
    public void setLongSit(LongSit longSit) {
        byte b[] = new byte[20];
        b[0] = 0x03;
        b[1] = 0x20;
        b[2] = (byte) longSit.getStartHour();
        b[3] = (byte) longSit.getStartMinute();
        b[4] = (byte) longSit.getEndHour();
        b[5] = (byte) longSit.getEndMinute();
        // The interval takes two bytes, low byte first. For example, 300 (0x012C) is sent as 0x2C
        // then 0x01, so values above 65535 lose their high bits.
        int interval = longSit.getInterval();
        b[6] = (byte) (interval & 0xFF);
        b[7] = (byte) (interval >> 8);
        int week = HexUtil.binaryToAlgorism(longSit.getRepeat());
        b[8] = (byte) week;
        for (int i = 9; i < 20; i++) {
            b[i] = 0x00;
        }
        write(b);
    }

    /**
     * 设置心率检测模式
     */
    public void setHeartRateAuto(boolean auto) {
        byte b[] = new byte[20];
        b[0] = 0x03;
        b[1] = 0x25;
        b[2] = (byte) (auto ? 1 : 0);
        for (int i = 3; i < 20; i++) {
            b[i] = 0x00;
        }
        write(b);
    }

    /**
     * 设置手势抬腕模式
     */
    public void setUPHandGesture(boolean open) {
        byte b[] = new byte[20];
        b[0] = 0x03;
        b[1] = 0x28;
        b[2] = (byte) (open ? 1 : 0);
        for (int i = 3; i < 20; i++) {
            b[i] = 0x00;
        }
        write(b);
    }

    /**
     * 设置勿扰模式
     */
    public void setDoNotDisturb(DoNotDisturb doNotDisturb) {
        byte b[] = new byte[20];
        b[0] = 0x03;
        b[1] = 0x29;
        // The on/off flag comes first, followed by the start and end times as hour-minute byte
        // pairs.
        b[2] = (byte) (doNotDisturb.isOpen() ? 1 : 0);
        b[3] = (byte) doNotDisturb.getStartHour();
        b[4] = (byte) doNotDisturb.getStartMinute();
        b[5] = (byte) doNotDisturb.getEndHour();
        b[6] = (byte) doNotDisturb.getEndMinute();
        for (int i = 7; i < 20; i++) {
            b[i] = 0x00;
        }
        write(b);
    }


    //发送信息提醒
    public void Remind(String name_str, String content_str, int type) {

        //提醒开始的数据包
        byte[] start_b = getStart(type);
        //发送名称的几个包
        byte[] name_b = getName(name_str, type);
        //发送内容的几个包
        byte[] content_b = getContent(content_str, type);
        //提醒结束的包
        byte[] stop_b = getStop(type);

        write(start_b);
        write(name_b);
        write(content_b);
        write(stop_b);

    }

    //发送开始信息
    private byte[] getStart(int type) {

        byte[] start_b = new byte[20];

        // Byte 2 marks the phase of a notification: 0x00 start, 0x01 name, 0x02 content, 0x03
        // stop. Byte 3 carries the caller's type in every phase.
        start_b[0] = 0x05;
        start_b[1] = 0x03;
        start_b[2] = 0x00;
        start_b[3] = (byte) type;

        for (int i = 4; i < 20; i++) {
            start_b[i] = 0x00;
        }

        return start_b;
    }

    //发送名称信息
    private byte[] getName(String name_str, int type) {

        byte[] name;

        //如果是数字
        if (name_str.matches("[0-9]+"))
            name = getNumberHexString(name_str);
        else
            //是字符串
            name = HexUtil.hz2utf(name_str);

        return getBytes(true, type, name);
    }

    //发送内容信息
    private byte[] getContent(String content_str, int type) {

        // A null or empty content still sends a single content-phase packet with no payload, so
        // the band always gets a content phase between name and stop.
        if (content_str == null || content_str.length() == 0) {

            byte[] content_b = new byte[20];

            content_b[0] = 0x05;
            content_b[1] = 0x03;
            content_b[2] = 0x02;
            content_b[3] = (byte) type;

            for (int i = 4; i < 20; i++) {
                content_b[i] = 0x00;
            }

            return content_b;

        } else {

            //将内容转化为utf8字节数组  不足16位  补0x00 大于16位 拆包
            byte[] c = HexUtil.hz2utf(content_str);

            return getBytes(false, type, c);
        }

    }

    //发送结束信息
    private byte[] getStop(int type) {

        byte[] stop_b = new byte[20];

        stop_b[0] = 0x05;
        stop_b[1] = 0x03;
        stop_b[2] = 0x03;
        stop_b[3] = (byte) type;

        for (int i = 4; i < 20; i++) {
            stop_b[i] = 0x00;
        }

        return stop_b;
    }

    //数字转16进制
    private byte[] getNumberHexString(String num_str) {
        // Each int returned by HexUtil.string2ASCII is logged, then narrowed to one byte per
        // character.
        int[] in = HexUtil.string2ASCII(num_str);
        BleLog.e(Arrays.toString(in));
        int len = in.length;
        byte[] value = new byte[len];
        for (int i = 0; i < len; i++) {
            value[i] = (byte) in[i];
        }
        return value;
    }

    //返回字节集合
    private byte[] getBytes(boolean nameOrContent, int type, byte[] payload) {

        //协议前四位
        byte[] start = new byte[4];

        start[0] = 0x05;
        start[1] = 0x03;
        //如果是名字
        start[2] = nameOrContent ? (byte) 0x01 : (byte) 0x02;
        start[3] = (byte) type;


        // The packet count is the payload length divided by 16, rounded up. For example, a 20-byte
        // payload gives 2.
        int len = (payload.length % 16 == 0) ? (payload.length / 16) : (payload.length / 16 + 1);

        StringBuffer sb = new StringBuffer();

        //最后一个数据包不够16 则补0
        for (int i = 0; i < len; i++) {

            // Only the last chunk can be short. It is padded with zeros to 16 bytes, so every
            // packet is the 4-byte header plus 16 bytes, 20 in all. For the 20-byte example, the
            // second packet holds bytes 16 to 19 followed by 12 zeros.
            if (i == len - 1) {
                if (payload.length % 16 == 0) {
                    byte[] c1 = new byte[16];
                    System.arraycopy(payload, 16 * i, c1, 0, 16);

                    byte[] c2 = HexUtil.arraycat(start, c1);

                    sb.append(HexUtil.bytesToHexString(c2));
                } else {
                    byte[] c1 = new byte[payload.length % 16];
                    System.arraycopy(payload, 16 * i, c1, 0, payload.length % 16);

                    byte[] c_ = new byte[16 - c1.length];

                    for (int k = 0; k < 16 - c1.length; k++) {
                        c_[k] = 0x00;
                    }

                    byte[] c2 = HexUtil.arraycat(c1, c_);
                    byte[] c3 = HexUtil.arraycat(start, c2);

                    sb.append(HexUtil.bytesToHexString(c3));
                }
            } else {
                byte[] c1 = new byte[16];
                System.arraycopy(payload, 16 * i, c1, 0, 16);

                byte[] c2 = HexUtil.arraycat(start, c1);

                sb.append(HexUtil.bytesToHexString(c2));
            }
        }

        // The packets are joined as a hex string and decoded back, so the result is all the
        // 20-byte packets back to back. For the 20-byte example that is 40 bytes, and it is passed
        // to write as a single array.
        return HexUtil.hexStringToBytes(sb.toString());

    }

    /**
     * 寻找手环
     */
    public void findBle() {
        sendCmd((byte) 0x06, (byte) 0x04);
    }

    /**
     * 进入拍照模式
     */
    public void enterCamera() {
        byte b[] = new byte[20];
        b[0] = 0x07;
        b[1] = 0x01;
        // Enter and exit camera mode share group 0x07 and operation 0x01, and differ only in byte
        // 2: 7 enters and 8 exits.
        b[2] = 7;
        for (int i = 3; i < 20; i++) {
            b[i] = 0x00;
        }
        write(b);
    }

    /**
     * 退出拍照模式
     */
    public void outCamera() {
        byte b[] = new byte[20];
        b[0] = 0x07;
        b[1] = 0x01;
        b[2] = 8;
        for (int i = 3; i < 20; i++) {
            b[i] = 0x00;
        }
        write(b);
    }

}
