/*
 * Wraps one BleCloudViseBluetooth link behind a process-wide singleton and passes its callbacks
 * out to app code. Status strings from the link are split on dashes and become connect-state calls
 * or user-info codes. Data strings go first to one direct listener and then out as a broadcast
 * limited to this app's package, and user lists travel the same way. Command methods forward
 * straight to the link and log any exception instead of throwing. stopSDK closes the link and
 * drops the singleton, so the next getInstance builds a fresh object with empty listener lists.
 */
package drarebex.blelib.device.scale.cloudblelib;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import drarebex.blelib.model.SysUserInfo;
import drarebex.blelib.utils.BleLog;

public class BleCloudProtocolUtils {

    /**
     * Cleared by stopSDK; after that, the Context from the next getInstance call is the one kept.
     */
    private static BleCloudProtocolUtils mInstance = null;
    /**
     * Set to null by stopSDK; the state and connection methods check it and return 0 or false once
     * it is null.
     */
    BleCloudViseBluetooth mBleCloudConnect = new BleCloudViseBluetooth();

    BleCloudProtocolUtils(Context mContext) {
        InitSDK(mContext);
    }

    /**
     * While an instance exists, the Context passed on later calls is ignored; synchronized so two
     * threads cannot build two instances.
     */
    public static synchronized BleCloudProtocolUtils getInstance(Context mContext) {
        if (mInstance == null) {
            mInstance = new BleCloudProtocolUtils(mContext);
        }
        return mInstance;
    }

    /**
     * Called from the constructor; the given Context is captured by the callbacks and used to
     * address and send every broadcast they make.
     */
    public void InitSDK(final Context mContext) {

        mBleCloudConnect.initialize(mContext);

        mBleCloudConnect.setOnServiceDisplayStatus(new BleCloudViseBluetooth.OnServiceDisplayStatus() {
            @Override
            public void OnStatus(String status) {
                // A status needs at least three dash-separated parts, or indexing throws
                // ArrayIndexOutOfBoundsException: "result-status-UserInfoDel" splits to [result,
                // status, UserInfoDel] and calls each user-info listener with 2.
                String strdata[] = status.split("-");
                if (strdata[1].equals("status")) {
                    // A third part that matches no case reaches no listener.
                    switch (strdata[2]) {
                        case "disconnect":
                            // Lists are read from this object, so a callback arriving after
                            // stopSDK still reaches its listeners. Listeners must not add or
                            // remove themselves while being called, because the for-each over
                            // an ArrayList would throw ConcurrentModificationException.
                            if (mOnConnectStateList.size() > 0) {
                                for (OnConnectState onConnectState : mOnConnectStateList) {
                                    onConnectState.OnState(false);
                                }
                            }
                            break;
                        case "connect":
                            if (mOnConnectStateList.size() > 0) {
                                for (OnConnectState onConnectState : mOnConnectStateList) {
                                    onConnectState.OnState(true);
                                }
                            }
                            break;
                        // User-info codes passed to listeners: 0 new, 1 edit, 2 delete, 3 full.
                        case "UserInfoNew":
                            if (mOnUserInfoStatusList.size() > 0) {
                                for (OnUserInfoStatus onUserInfoStatus : mOnUserInfoStatusList) {
                                    onUserInfoStatus.OnListener(0);
                                }
                            }
                            break;
                        case "UserInfoEdit":
                            if (mOnUserInfoStatusList.size() > 0) {
                                for (OnUserInfoStatus onUserInfoStatus : mOnUserInfoStatusList) {
                                    onUserInfoStatus.OnListener(1);
                                }
                            }
                            break;
                        case "UserInfoDel":
                            if (mOnUserInfoStatusList.size() > 0) {
                                for (OnUserInfoStatus onUserInfoStatus : mOnUserInfoStatusList) {
                                    onUserInfoStatus.OnListener(2);
                                }
                            }
                            break;
                        case "UserInfoFull":
                            if (mOnUserInfoStatusList.size() > 0) {
                                for (OnUserInfoStatus onUserInfoStatus : mOnUserInfoStatusList) {
                                    onUserInfoStatus.OnListener(3);
                                }
                            }
                            break;
                    }
                }
            }
        });

        mBleCloudConnect.setOnServiceDisplayDATA(new BleCloudViseBluetooth.OnServiceDisplayDATA() {
            @Override
            public void OnDATA(String data) {
                // The direct listener runs first, on the callback's thread, before the broadcast
                // is sent.
                if (mOnDisplayDATA != null)
                    mOnDisplayDATA.OnDATA(data);
                final Intent intent = new Intent("cn.drarebex.ble.sdk.ACTION_DATA");
                // setPackage limits delivery to receivers inside this app's own package.
                intent.setPackage(mContext.getPackageName());
                intent.putExtra("cn.drarebex.ble.sdk.EXTRA_DATA", data);
                // Once stopSDK has nulled the link, a late callback still reaches the direct
                // listener but sends no broadcast.
                if (mBleCloudConnect != null) {
                    mContext.sendBroadcast(intent);
                }
            }
        });

        mBleCloudConnect.setOnAllUserInfoDATA(new BleCloudViseBluetooth.OnAllUserInfoDATA() {

            @Override
            public void OnUsers(ArrayList<SysUserInfo> users, boolean isfull) {
                if (mOnAllUsers != null)
                    mOnAllUsers.OnShow(users, isfull);

                final Intent intent = new Intent("cn.drarebex.ble.sdk.ACTION_USERS_DATA");
                intent.setPackage(mContext.getPackageName());
                // Uses the same extra key as the data broadcast, told apart by action; this call
                // needs SysUserInfo to be Parcelable.
                intent.putParcelableArrayListExtra("cn.drarebex.ble.sdk.EXTRA_DATA", users);
                intent.putExtra("cn.drarebex.ble.sdk.EXTRA_STATUS", isfull);
                if (mBleCloudConnect != null) {
                    mContext.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * The Context argument is not used. disconnect runs before close, and the singleton is cleared
     * even when the link is already gone.
     */
    public void stopSDK(Context mContext) {
        if (mBleCloudConnect == null) {
            mInstance = null;
            return;
        }
        mBleCloudConnect.disconnect();
        mBleCloudConnect.close();
        mBleCloudConnect = null;
        mInstance = null;
    }

    /**
     * Returns 0 after stopSDK, otherwise whatever the link reports.
     */
    public int isConnect() {
        if (mBleCloudConnect == null) return 0;
        return mBleCloudConnect.ismConnect();
    }

    public boolean isInit() {
        if (mBleCloudConnect != null) return true;
        return false;
    }

    public boolean ConnectDeviceId(String DeviceId) {
        if (mBleCloudConnect == null) return false;
        return mBleCloudConnect.connectDeviceId(DeviceId);
    }

    /**
     * Mac is passed through unchecked; false comes either from the stopped check or from the
     * link's own result.
     */
    public boolean Connect(String Mac) {
        if (mBleCloudConnect == null) return false;
        return mBleCloudConnect.connect(Mac);
    }

    /**
     * true only means the link existed and was asked to disconnect.
     */
    public boolean Disconnect() {
        if (mBleCloudConnect == null) return false;
        mBleCloudConnect.disconnect();
        return true;
    }

    public boolean Close() {
        if (mBleCloudConnect == null) return false;
        mBleCloudConnect.close();
        return true;
    }

    /**
     * 添加用户信息
     *
     * @param pin       用户的Pin码
     * @param sex       性别
     * @param height    身高
     * @param age       年龄
     * @param activity  活动度
     * @param unit      单位
     * @param weightKG  体重
     */
    public void AddUserInfo(String pin, int sex, int height, int age, int activity, int unit, int weightKG) {
        // Nothing checks the link here: after stopSDK the call throws NullPointerException, which
        // is caught and logged like any other failure, and the method returns normally either way.
        try {
            mBleCloudConnect.AddUserInfo(pin, sex, height, age, activity, unit, weightKG);
        } catch (Exception e) {
            BleLog.e("BleSDK", "发送脂肪测试命令出错");
        }
    }

    /**
     * 删除用户信息
     *
     * @param pin 用户的Pin码
     */
    public void DelUserInfo(String pin) {
        try {
            mBleCloudConnect.DelUserInfo(pin);
        } catch (Exception e) {
            BleLog.e("BleSDK", "发送删除用户命令出错");
        }
    }

    public void SendDataCommun(String pin) {
        try {
            mBleCloudConnect.DataCommunBuffer(pin);
        } catch (Exception e) {
            BleLog.e("BleSDK", "发送同步历史命令出错");
        }
    }

    /**
     * 查询全部历史
     *
     * @param pin 用户的Pin码
     */
    public void SendDataCommunAll(String pin) {
        try {
            mBleCloudConnect.DataCommunAllBuffer(pin);
        } catch (Exception e) {
            BleLog.e("BleSDK", "发送同步历史命令出错");
        }
    }

    /**
     * 查询全部用户信息
     */
    public void QueryAllUserInfo() {
        try {
            mBleCloudConnect.QueryUserInfoBuffer();
        } catch (Exception e) {
            BleLog.e("BleSDK", "发送同步历史命令出错");
        }
    }

    /**
     * 发送重置命令
     */
    public void ResetBuffer() {
        try {
            mBleCloudConnect.ResetBuffer();
        } catch (Exception e) {
            BleLog.e("BleSDK", "发送重置命令出错");
        }
    }

    /**
     * Kept and called in insertion order; adding the same listener twice makes it fire twice, and
     * remove drops only one copy.
     */
    ArrayList<OnConnectState> mOnConnectStateList = new ArrayList<>();

    public void setOnConnectState(OnConnectState listener) {
        mOnConnectStateList.add(listener);
    }

    public void RemoveOnConnectState(OnConnectState listener) {
        mOnConnectStateList.remove(listener);
    }

    public void RemoveAllOnConnectState() {
        mOnConnectStateList.clear();
    }

    /**
     * Single slot: each set replaces the previous listener, and null stops direct delivery while
     * broadcasts continue.
     */
    OnDisplayDATA mOnDisplayDATA = null;

    public void setOnDisplayDATA(OnDisplayDATA listener) {
        mOnDisplayDATA = listener;
    }

    ArrayList<OnUserInfoStatus> mOnUserInfoStatusList = new ArrayList<>();

    public void setOnUserInfoStatus(OnUserInfoStatus listener) {
        mOnUserInfoStatusList.add(listener);
    }

    public void RemoveOnUserInfoStatus(OnUserInfoStatus listener) {
        mOnUserInfoStatusList.remove(listener);
    }

    public void RemoveAllOnUserInfoStatus() {
        mOnUserInfoStatusList.clear();
    }

    /**
     * Single slot like mOnDisplayDATA; the user-list broadcast is sent whether or not it is set.
     */
    OnAllUsers mOnAllUsers = null;

    public void setOnAllUsers(OnAllUsers listener) {
        mOnAllUsers = listener;
    }

    public interface OnConnectState {
        void OnState(boolean mState);
    }

    public interface OnDisplayDATA {
        void OnDATA(String mDATA);
    }

    /**
     * status is one of the codes 0 to 3 chosen in InitSDK.
     */
    public interface OnUserInfoStatus {
        void OnListener(int status);
    }

    public interface OnAllUsers {
        void OnShow(ArrayList<SysUserInfo> userInfos, boolean isfull);
    }
}
