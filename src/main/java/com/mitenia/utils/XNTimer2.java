/*
 * Drives the IM connection from a one-second Timer. Each tick checks whether the IM callback has a
 * connection object and whether MQTT is connected. It then reports status to
 * ListAllServers.handler, sends keep-alives, or retries the connection, with a capped retry count
 * and a slower retry that waits for a DNS lookup to succeed. getTimer2 separately starts a thread
 * that posts an empty message each second to a handler that ignores it, but only when xtimer is
 * not -1.
 */
package com.mitenia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.mitenia.service.XNSDKService;
import com.mitenia.xnbase.ListAllServers;
import com.mitenia.xnbase.MQTTIM;

import java.util.Timer;
import java.util.TimerTask;

public class XNTimer2 {
	private static XNTimer2 xTimer2 = null;
	Handler handler = null;
	public Boolean istimer = true;
	public int xtimer = -1;
	Timer cTimer = null;
	private int timerTask = -1;

	boolean candisconnect = false;
	int connimmqtt = 0;
	int connimmqttlazy = 0;

	public static XNTimer2 getInstance() {
		if (xTimer2 == null) {
			xTimer2 = new XNTimer2();
		}
		return xTimer2;
	}

	/**
	 * The handler null check makes this body run only once; setting istimer to false ends the
	 * thread's loop.
	 */
	public void getTimer2(Context context) {
		if (handler == null) {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					default:
						break;
					}
				}
			};

			if (xtimer != -1) {
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							while (istimer) {
								SystemClock.sleep(1000);
								handler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}) {
				};
				thread.start();
			}
		}
	}

	public boolean startCometTimer = true;
	public boolean CometKeepAlive = false;
	public int cometTimer = 0;

	public boolean startIMTimer = true;
	public boolean IMKeepAlive = false;
	public int imKLTimer = 0;

	public void startIMTask(final Context context) {
		if (cTimer == null) {
			cTimer = new Timer();
			cTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (startIMTimer) {
						if (XNConstantData.imcallback.getCction() != null) {// IM_Service
							if (XNSDKService.connectedMQTT) {
								if (ListAllServers.handler != null) {
									ListAllServers.handler.sendEmptyMessage(70);
								}
								connimmqtt = 0;
								if (IMKeepAlive) {
									imKLTimer++;
									// With IM keep-alive on, keepLiveIM runs every 180 ticks,
									// which is about three minutes.
									if (imKLTimer % 180 == 0) {
										imKLTimer = 0;
										MQTTIM.getInstance().keepLiveIM();
									}
								} else {
									xtimer = 0;
								}
								if (!XNSDKService.connectedIM) {
									MQTTIM.getInstance().connectIM();
								}
							} else {
								if (ListAllServers.handler != null) {
									ListAllServers.handler.sendEmptyMessage(80);
								}
								// With MQTT down, connectMQTT runs on counts 0, 1 and 2; at 3,
								// disconnectIM0 runs only if candisconnect was armed, and the flag
								// is then cleared.
								if (connimmqtt <= 3) {
									if (connimmqtt < 3) {
										MQTTIM.getInstance().connectMQTT();
									} else if (connimmqtt == 3) {
										if (candisconnect) {
											candisconnect = false;
											MQTTIM.getInstance().disconnectIM0();
										}
									}
								} else {
									// 放弃尝试先延时再从头尝试
									if (connimmqttlazy % 8 == 0) {
										if (DNSDecode.decodeDNS("www.baidu.com") != null){
											connimmqtt = 0;
											connimmqttlazy = 0;
										}
									}
									connimmqttlazy++;
								}
								connimmqtt++;
							}
						} else {
							// With no connection object, message 80 is sent and keepConnectIM is
							// asked to rebuild it; the flag arms one later disconnectIM0.
							candisconnect = true;
							if (ListAllServers.handler != null) {
								ListAllServers.handler.sendEmptyMessage(80);
							}
							MQTTIM.getInstance().keepConnectIM(context);
						}
					}
				}
			}, 1000, 1000);
		}
	}

	/**
	 * After the timer is cancelled, startIMTask can create a new one.
	 */
	public void stopIMTask() {
		timerTask = -1;
		if (cTimer != null) {
			cTimer.cancel();
			cTimer = null;
		}
	}
}
