/*
 * Runs the singleton XNTimer's comet task for about 5.5 seconds of real time, with a capturing
 * handler put in place of the shared ListAllServers.handler. It then checks the message codes
 * posted in that time and that stopping the task clears the timer's count and the T2D connect
 * flag.
 */
package com.mitenia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mitenia.xnbase.ListAllServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The connection timer's rules: T2D login tried on 3 ticks, then only every 20th; stopping resets the stages. */
@RunWith(RobolectricTestRunner.class)
public class XNTimerTest {
	@Test
	public void retriesT2DThreeTimesThenBacksOff() throws InterruptedException {
		List<Integer> sent = new ArrayList<>();
		Handler original = ListAllServers.handler;
		ListAllServers.handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				sent.add(msg.what);
			}
		};
		XNTimer timer = XNTimer.getInstance();
		timer.startCometTask(null);
		// 55 rounds of a 100 ms sleep, each followed by running what is queued on the main looper,
		// so that messages posted to it reach the capturing handler before the asserts.
		for (int i = 0; i < 55; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		timer.stopCometTask();
		ListAllServers.handler = original;
		// Exactly three messages, each with what 40, must arrive over the whole run; any fourth
		// post or any other code fails the test.
		assertEquals(List.of(40, 40, 40), sent);
		assertEquals(0, timer.comett2dtimer);
		assertFalse(ListAllServers.getInstance().connectT2D);
	}
}
