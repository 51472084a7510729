/*
 * Android service that, on each start command, starts the IM task on the XNTimer2 singleton with
 * the application context, and on destruction disconnects through MQTTIM before stopping that
 * task; binding always yields null.
 */
package com.mitenia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mitenia.utils.XNTimer2;
import com.mitenia.xnbase.MQTTIM;

public class XNSDKService extends Service {
	private static XNSDKService xnservice = null;
	public static boolean connectedMQTT = false;// mqtt是否连接
	public static boolean connectedIM = false;// socket是否连接

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	/**
	 * The instance returned here is the one built with new, not the one the system creates and
	 * starts.
	 */
	public static XNSDKService getInstance(){
		if(xnservice==null){
			xnservice=new XNSDKService();
		}
		return xnservice;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		XNTimer2.getInstance().startIMTask(this.getApplicationContext());
		// With START_NOT_STICKY the system does not recreate the service after killing it unless a
		// new start intent arrives.
		return START_NOT_STICKY;
	}
		
	
	@Override
	public void onDestroy() {
		MQTTIM.getInstance().disconnectIM();
		XNTimer2.getInstance().stopIMTask();
		super.onDestroy();
	}

}
