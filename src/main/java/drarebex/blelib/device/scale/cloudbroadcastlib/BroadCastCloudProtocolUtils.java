/*
 * Wraps a BroadCastCloudViseBluetooth link, which follows a device through its scan
 * advertisements, behind a process-wide singleton. Link status strings become connect-state calls
 * on every registered listener. Each data string goes to one direct listener and then out as a
 * broadcast limited to this app's package. stopSDK closes the link and drops the singleton, so the
 * next getInstance starts over with a new link and no listeners.
 */
package drarebex.blelib.device.scale.cloudbroadcastlib;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class BroadCastCloudProtocolUtils {

    private static BroadCastCloudProtocolUtils mInstance = null;
    BroadCastCloudViseBluetooth mBroadCastCloudConnect = new BroadCastCloudViseBluetooth();

    BroadCastCloudProtocolUtils(final Context mContext) {
        InitSDK(mContext);
    }

    /**
     * The first call creates the link, whose Handlers bind to the calling thread's Looper, so it
     * must come from a thread that has one, such as the main thread.
     */
    public static synchronized BroadCastCloudProtocolUtils getInstance(Context mContext) {
        if (mInstance == null) {
            mInstance = new BroadCastCloudProtocolUtils(mContext);
        }
        return mInstance;
    }

    public void InitSDK(final Context mContext) {

        mBroadCastCloudConnect.initialize(mContext);

        mBroadCastCloudConnect.setOnServiceDisplayStatus(new BroadCastCloudViseBluetooth.OnServiceDisplayStatus() {
            @Override
            public void OnStatus(String status) {
                // Only the second and third dash-separated parts matter: "result-status-connect"
                // gives true, "result-status-disconnect" gives false, and anything else is
                // ignored.
                String strdata[] = status.split("-");
                if (strdata[1].equals("status")) {
                    switch (strdata[2]) {
                        case "disconnect":
                            // Read from this object, so the status that stopSDK's close sends
                            // still reaches its listeners.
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
                    }
                }
            }
        });

        mBroadCastCloudConnect.setOnServiceDisplayDATA(new BroadCastCloudViseBluetooth.OnServiceDisplayDATA() {
            @Override
            public void OnDATA(String data) {
                if (mOnDisplayDATA != null)
                    mOnDisplayDATA.OnDATA(data);
                final Intent intent = new Intent("cn.drarebex.ble.sdk.ACTION_DATA");
                intent.setPackage(mContext.getPackageName());
                intent.putExtra("cn.drarebex.ble.sdk.EXTRA_DATA", data);
                // A message already queued in the link before stopSDK still reaches the direct
                // listener, but its broadcast is skipped.
                if (mBroadCastCloudConnect != null) {
                    mContext.sendBroadcast(intent);
                }
            }
        });

    }

    /**
     * close alone stops scanning and timers and posts the disconnect status; the Context argument
     * is unused.
     */
    public void stopSDK(Context mContext) {
        if (mBroadCastCloudConnect != null) {
            mBroadCastCloudConnect.close();
        }
        mBroadCastCloudConnect = null;
        mInstance = null;
    }

    public int isConnect() {
        if (mBroadCastCloudConnect == null) return 0;
        return mBroadCastCloudConnect.ismConnect();
    }

    public boolean Connect(String Mac) {
        if (mBroadCastCloudConnect == null) return false;
        return mBroadCastCloudConnect.connect(Mac);
    }

    /**
     * Same effect as Close, since the link has only close to end tracking.
     */
    public boolean Disconnect() {
        if (mBroadCastCloudConnect == null) return false;
        mBroadCastCloudConnect.close();
        return true;
    }

    public boolean Close() {
        if (mBroadCastCloudConnect == null) return false;
        mBroadCastCloudConnect.close();
        return true;
    }

    /**
     * Insertion-ordered; a listener added twice fires twice.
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

    OnDisplayDATA mOnDisplayDATA = null;
    public void setOnDisplayDATA(OnDisplayDATA listener){
        mOnDisplayDATA = listener;
    }

    public interface OnConnectState {
        void OnState(boolean mState);
    }

    public interface OnDisplayDATA{
        void OnDATA(String mDATA);
    }


}
