/*
 * Wraps one BleFatViseBluetooth connection to a body-fat scale in a process-wide singleton and
 * turns its text status messages into typed callbacks. The first getInstance call builds the
 * instance, and its constructor initializes the connection and registers two handlers. Status
 * strings are split and sent to the connection-state or command-status listener lists, while
 * measurements go to a single data listener. Command methods pass straight to the connection.
 * stopSDK releases the connection and clears the singleton, and the null checks then make most
 * methods return false, 0 or nothing until getInstance creates a new instance.
 */
package drarebex.blelib.device.scale.fatblelib;

import android.content.Context;

import java.util.ArrayList;

import drarebex.blelib.model.FatMeasure;
import drarebex.blelib.utils.BleLog;

public class BleFatProtocolUtils {
	
	//发送脂肪秤命令状态
	public enum CommunStatus
	{
		/**
		 * The constants follow the status keywords fatTest, fatTestError, dataCommun,
		 * dataCommunEnd, date and time, in that order.
		 */
		BodyTestCommunSuc,//正在测试
		BodyTestError,//测试错误
		DataSyncCommunSuc,//正在同步历史命令
		DataSyncFinish,//同步历史数据结束
		DateCommunSuc,//同步日期命令
		TimeCommunSuc//同步时间命令
	}
	
	/**
	 * Every registered listener receives each command status, in the order the listeners were
	 * added.
	 */
	public interface OnSendDataCommun {
		public void OnCommandStatus(CommunStatus status);
	}
	
	//接收脂肪秤连接状态
	public interface OnConnectState{
		public void OnState(boolean status);
	}
	
	//接收到脂肪秤数据
	public interface OnDisplayDATA{
		public void OnDATA(FatMeasure measure);
	}
	
	private static BleFatProtocolUtils mInstance =null; 
	/**
	 * Only the Context from the call that creates the instance is used; later Contexts are ignored
	 * until stopSDK clears mInstance.
	 */
	public static synchronized BleFatProtocolUtils getInstance(Context mContext) {
        if (mInstance == null) {
        	mInstance = new BleFatProtocolUtils(mContext);
        }
        return mInstance;
    }
	/**
	 * Set to null by stopSDK; isInit and the null checks below test this field to know whether the
	 * connection was released.
	 */
	BleFatViseBluetooth mBleFatConnect = new BleFatViseBluetooth();
    BleFatProtocolUtils(Context mContext) {
    	InitSDK(mContext);
    }
    
    public void InitSDK(final Context mContext)
    {
    	mBleFatConnect.initialize(mContext);
    	mBleFatConnect.setOnServiceDisplayStatus(new BleFatViseBluetooth.OnServiceDisplayStatus() {
			
			@Override
			public void OnStatus(String status) {
				// A status like "x-status-connect" splits into ["x", "status", "connect"]; only
				// messages whose second part is "status" are dispatched, and keywords that match
				// no case below are ignored.
				String[] strdata = status.split("-");
				if(strdata[1].equals("status"))
				{
					switch(strdata[2])
					{
						case "disconnect":   //已断开
							// Listener lists are read from the object that registered this
							// callback, also when it arrives after stopSDK.
							if(mOnConnectStateList.size() > 0)
							{
								for(OnConnectState onConnectState:mOnConnectStateList)
								{
									onConnectState.OnState(false);
								}
							}
						break;
						case "connect"://已连接
							if(mOnConnectStateList.size() > 0)
							{
								for(OnConnectState onConnectState:mOnConnectStateList)
								{
									onConnectState.OnState(true);
								}
							}
						break;
						case "fatTest": // 量体脂中
							if(mOnDataCommunList.size() > 0)
							{
								for(OnSendDataCommun onDataCommun:mOnDataCommunList)
								{
									onDataCommun.OnCommandStatus(CommunStatus.BodyTestCommunSuc);
								}
							}
						break;
						case "fatTestError":// 量体脂数据错误
							if(mOnDataCommunList.size() > 0)
							{
								for(OnSendDataCommun onDataCommun:mOnDataCommunList)
								{
									onDataCommun.OnCommandStatus(CommunStatus.BodyTestError);
								}
							}
						break;
						case "dataCommun"://同步历史数据中
							if(mOnDataCommunList.size() > 0)
							{
								for(OnSendDataCommun onDataCommun:mOnDataCommunList)
								{
									onDataCommun.OnCommandStatus(CommunStatus.DataSyncCommunSuc);
								}
							}
						break;
						case "dataCommunEnd"://同步结束命令
							if(mOnDataCommunList.size() > 0)
							{
								for(OnSendDataCommun onDataCommun:mOnDataCommunList)
								{
									onDataCommun.OnCommandStatus(CommunStatus.DataSyncFinish);
								}
							}
						break;
						case "date"://同步日期
							if(mOnDataCommunList.size() > 0)
							{
								for(OnSendDataCommun onDataCommun:mOnDataCommunList)
								{
									onDataCommun.OnCommandStatus(CommunStatus.DateCommunSuc);
								}
							}
						break;
						case "time"://同步时间
							if(mOnDataCommunList.size() > 0)
							{
								for(OnSendDataCommun onDataCommun:mOnDataCommunList)
								{
									onDataCommun.OnCommandStatus(CommunStatus.TimeCommunSuc);
								}
							}
						break;
					}
				}
			}
		});
    	
    	mBleFatConnect.setOnServiceDisplayDATA(new BleFatViseBluetooth.OnServiceDisplayDATA() {
			
			@Override
			public void OnDATA(FatMeasure dataObj) {
				// Only the most recently set data listener gets measurements; if none is set, they
				// are dropped.
				if(mOnDisplayDATA != null )
    				mOnDisplayDATA.OnDATA(dataObj);
			}
		});
    	
    }
    
    /**
     * Disconnects and then closes the connection, then clears the singleton so the next
     * getInstance builds a fresh instance; listeners registered on this instance are not carried
     * over to it.
     */
    public void stopSDK(Context mContext)
    {
    	if(mBleFatConnect ==null) return;
    	mBleFatConnect.disconnect();
		mBleFatConnect.close();
		mBleFatConnect = null;
		mInstance = null;
    }
    public int isConnect()
    {
    	// Returns 0 once the connection is released; otherwise it returns the connection's own
    	// value unchanged.
    	return mBleFatConnect == null ? 0 :mBleFatConnect.ismConnect(); 
    }
    
    public boolean isInit()
    {
    	return mBleFatConnect !=null ? true : false;
    }
    
    public boolean ConnectDeviceId(String DeviceId)
    {
    	// Returns false without trying to connect if stopSDK has already run.
    	return mBleFatConnect ==null ? false : mBleFatConnect.connectDeviceId(DeviceId);
    }
    
    public boolean Connect(String Mac)
    {
    	return mBleFatConnect ==null ? false : mBleFatConnect.connect(Mac);
    }
    
    public boolean Disconnect()
    {
    	if(mBleFatConnect ==null) return false;
    	mBleFatConnect.disconnect();
    	return true;
    }
    
    public boolean Close()
    {
    	if(mBleFatConnect ==null) return false;
    	mBleFatConnect.close();
    	return true;
    }
    
    //发送同步脂肪秤数据
    
    /*********************发送同步时钟数据格式*****************************/
    public void SynchronizeDate(int year,int month,int day)
    {
    	// The date and time commands are separate calls, and each is silently skipped after
    	// stopSDK.
    	if(mBleFatConnect ==null) return;
    	mBleFatConnect.SynchronizeDateBuffer(year,month,day);
    }
    
    public void SynchronizeTime(int hour,int minute,int second)
    {
    	if(mBleFatConnect ==null) return;
    	mBleFatConnect.SynchronizeTimeBuffer(hour,minute,second);
    }
    
    /*********************发送同步用户脂肪测试数据格式*****************************/
    public void SendTestFatInfo(int height,int age,int sex,int serialNum)
    {
    	// Any exception thrown while building or sending the command is caught and logged, so the
    	// caller gets no result or error back.
    	try{
    		mBleFatConnect.FatTestBuffer( height, age, sex, serialNum);
    	}catch(Exception e)
    	{
    		BleLog.e("BleSDK", "发送脂肪测试命令出错");
    	}
    }
    
    /*********************发送同步历史数据命令格式*****************************/
    public void SendDataCommun(int serialNum)
    {
    	try{
    		mBleFatConnect.DataCommunBuffer(serialNum);
    	}catch(Exception e)
    	{
    		BleLog.e("BleSDK", "发送同步历史命令出错");
    	}
    }
   
    /**
     * A listener added twice is notified twice per event, because the list does not reject
     * duplicates.
     */
    ArrayList<OnConnectState> mOnConnectStateList = new ArrayList<OnConnectState>();
   
    // 添加脂肪秤连接状态 监听
    public void setOnConnectState(OnConnectState listener){
    	mOnConnectStateList.add(listener);
    }
    
    // 移除脂肪秤连接状态 监听 
    public void RemoveOnConnectState(OnConnectState listener){
    	mOnConnectStateList.remove(listener);
    }
    
    // 清空脂肪秤连接状态 监听 
    public void RemoveAllOnConnectState(){
    	mOnConnectStateList.clear();
    }
    
    
    OnDisplayDATA mOnDisplayDATA = null;
    
    // 添加 体脂数据 监听
    public void setOnDisplayDATA(OnDisplayDATA listener){
    	// Replaces any earlier listener rather than adding to a list; passing null stops delivery.
    	mOnDisplayDATA = listener;
    }
   
    ArrayList<OnSendDataCommun> mOnDataCommunList = new ArrayList<OnSendDataCommun>();
    
    // 添加命令状态监听 。状态值见  CommunStatus 
    public void setOnSendDataCommun(OnSendDataCommun listener){
    	mOnDataCommunList.add(listener);
    }
    
    // 移除命令状态 监听 
    public void RemoveOnSendDataCommun(OnSendDataCommun listener){
    	// Removes only the first occurrence, so a listener added twice stays registered once.
    	mOnDataCommunList.remove(listener);
    } 
    
    // 清空命令状态 监听  
    public void RemoveOnSendDataCommun(){
    	mOnDataCommunList.clear();
    } 
}
