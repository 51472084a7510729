/*
 * Runs a one-second polling loop over a chain of connection stages (T2D, customer-service
 * availability, TChat, keep-alive). For the first stage that is down, it sends a numbered message
 * to ListAllServers.handler to retry it. The four connection flags live on ListAllServers; this
 * class holds only the on/off switches and the retry counters. stopCometTask cancels the loop,
 * clears those flags and resets the counters, so a later startCometTask begins again from the
 * first stage.
 */
package com.mitenia.utils;

import android.content.Context;

import com.mitenia.xnbase.ListAllServers;

import java.util.Timer;
import java.util.TimerTask;

public class XNTimer {

	private static XNTimer xTimer = null;
	Timer cTimer = null;

	/**
	 * A single shared instance, created on first use.
	 */
	public static XNTimer getInstance() {
		if (xTimer == null) {
			xTimer = new XNTimer();
		}
		return xTimer;
	}

	public boolean startCometTimer = true;
	
	public boolean CometT2D = true;
	public int comett2dtimer = 0;
	public int comett2dtimer2 = 0;
	
	public boolean CometTChat = true;
	public int cometTChatTimer = 0;
	
	public boolean CometKeepAlive = true;
	public int cometKLTimer = 0;
	public int cometKLTimer2 = 0;
	
	public int tryLogin = 0;
	
	public void startCometTask(Context context) {
		// Only one Timer runs, so a second call while it exists does nothing; the first tick comes
		// after one second and the rest follow every second.
		if (cTimer == null) {
			cTimer = new Timer();
			cTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (startCometTimer) {
						if (CometT2D) {
							if (ListAllServers.getInstance().connectT2D) {
								if (ListAllServers.getInstance().getCSavailable) {
									// Both T2D retry counters reset once T2D and availability are
									// up, so a later drop starts retrying from zero.
									comett2dtimer = 0;
									comett2dtimer2 = 0;
									if (CometTChat) {
										if (ListAllServers.getInstance().connectTChat) {
											if (CometKeepAlive) {
												cometTChatTimer = 0;
												if (ListAllServers.getInstance().connectKeepAlive) {
													cometKLTimer++;
													// With keep-alive up, message 60 goes out every
													// eighth tick: the counter climbs from 1 to 8 and is
													// reset at 8.
													if (cometKLTimer == 8) {
														cometKLTimer = 0;
														ListAllServers.handler
																.sendEmptyMessage(60);
													}
												} else {
													// With keep-alive down, 60 is sent while the counter
													// is 0, 1 or 2; at 3 the TChat and keep-alive flags
													// are cleared so the TChat stage retries, and the
													// counter is reset and then incremented to 1.
													if (cometKLTimer2 < 3) {// 尝试3次
														ListAllServers.handler
																.sendEmptyMessage(60);
													} else {// 放弃尝试
														cometKLTimer2 = 0;
														ListAllServers.getInstance().connectTChat = false;
														ListAllServers.getInstance().connectKeepAlive = false;
													}
													cometKLTimer2++;
												}
											}
										} else {
											// With TChat down, login message 50 is tried on ticks
											// 0, 5, 10 and so on; once tryLogin reaches 3, all
											// four flags are cleared, which sends the chain back
											// to the T2D stage.
											if (cometTChatTimer % 5 == 0) {
												if (tryLogin < 3) {
													ListAllServers.handler
														.sendEmptyMessage(50);
												} else {// 放弃尝试
													ListAllServers.getInstance().connectT2D = false;
													ListAllServers.getInstance().getCSavailable = false;
													ListAllServers.getInstance().connectTChat = false;
													ListAllServers.getInstance().connectKeepAlive = false;
													tryLogin = 0;
													cometTChatTimer = 0;
												}
											}
											cometTChatTimer++;
										}
									}
								} else {
									// Message 40 goes out on counts 0, 1 and 2, and after that
									// only on multiples of 20 (20, 40, ...).
									if (comett2dtimer2 < 3) {// 尝试3次
										ListAllServers.handler
												.sendEmptyMessage(40);
									} else {// 之后每20次尝试一次
										if (comett2dtimer2 % 20 == 0) {
											ListAllServers.handler
													.sendEmptyMessage(40);
										}
									}
									comett2dtimer2++;
								}
							} else {
								if (comett2dtimer < 3) {// 尝试3次
									ListAllServers.handler
											.sendEmptyMessage(40);
								} else {// 之后每20次尝试一次
									if (comett2dtimer % 20 == 0) {
										ListAllServers.handler
											.sendEmptyMessage(40);
									}
								}
								comett2dtimer++;
							}
						} else {
							// With the T2D stage switched off, message 90 is sent on every tick.
							ListAllServers.handler
									.sendEmptyMessage(90);
						}
					}
				}
			}, 1000, 1000);
		}
	}

	/**
	 * Clearing the flags here means the next start retries every stage from T2D.
	 */
	public void stopCometTask() {
		if (cTimer != null) {
			cTimer.cancel();
			cTimer = null;
		}
		ListAllServers.getInstance().connectT2D = false;
		ListAllServers.getInstance().getCSavailable = false;
		ListAllServers.getInstance().connectTChat = false;
		ListAllServers.getInstance().connectKeepAlive = false;
		
		startCometTimer = true;
		
		CometT2D = true;
		comett2dtimer = 0;
		comett2dtimer2 = 0;
		
		CometTChat = true;
		cometTChatTimer = 0;
		
		CometKeepAlive = true;
		cometKLTimer = 0;
		cometKLTimer2 = 0;
	}
}
