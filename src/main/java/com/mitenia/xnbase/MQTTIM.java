package com.mitenia.xnbase;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.mitenia.bean.ChatMsgEntity;
import com.mitenia.menu.XNMethod;
import com.mitenia.service.XNSDKService;
import com.mitenia.utils.UnReadMsgNotify;
import com.mitenia.utils.XNLog;
import com.mitenia.utils.XNUtils;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * IM 连接：到服务器列表给出的 MQTT 服务器（immqttserver），订阅顾客的主题 xn/im/顾客id，客服发来的消息
 * 记入消息库；聊天窗口开着时刷新它，否则计入该客服组的未读数并通知 UnReadMsgNotify。
 */
public class MQTTIM implements MqttCallback {
	private static MQTTIM mqttim = null;
	private MqttClient client;
	private Context context;

	public static MQTTIM getInstance() {
		if (mqttim == null) {
			mqttim = new MQTTIM();
		}
		return mqttim;
	}

	/** 当前的 IM 连接，还没建立时为 null */
	public MqttClient getCction() {
		return client;
	}

	public void keepConnectIM(Context context) {
		// The application context outlives any activity, and receive() broadcasts with it.
		this.context = context.getApplicationContext();
		XNMethod.resetRunParams(this.context);
		// A client is built only when none exists. After disconnectIM0 the next call builds a new
		// one with a fresh random client id. MemoryPersistence keeps QoS state only while the
		// process lives.
		if (client == null && XNUtils.mImmqttserver != null) {
			try {
				client = new MqttClient(XNUtils.mImmqttserver, MqttClient.generateClientId(), new MemoryPersistence());
				client.setCallback(this);
			} catch (Exception e) {
				XNLog.i("IM", e.toString());
			}
		}
	}

	public void connectMQTT() {
		try {
			MqttConnectOptions options = new MqttConnectOptions();
			// Connect waits at most 5 seconds.
			options.setConnectionTimeout(5);
			// Requires a client from keepConnectIM. Any failure, including a null client, leaves
			// connectedMQTT false.
			client.connect(options);
			XNSDKService.connectedMQTT = true;
		} catch (Exception e) {
			XNSDKService.connectedMQTT = false;
		}
	}

	public void connectIM() {
		try {
			// QoS 1 is at-least-once, so the same msgid can arrive again.
			client.subscribe(topic(), 1);
			XNSDKService.connectedIM = true;
		} catch (Exception e) {
			XNSDKService.connectedIM = false;
		}
	}

	/** 告知服务器顾客仍在线 */
	public void keepLiveIM() {
		try {
			// QoS 0 and not retained. The payload is the single byte '1'.
			client.publish("xn/online/" + XNMethod.runXNInfoEntity.getCustomerId(), new byte[] { '1' }, 0, false);
		} catch (Exception e) {
			XNLog.i("IM", e.toString());
		}
	}

	/** 断开 IM 连接；下一轮由 keepConnectIM 重建 */
	public void disconnectIM0() {
		// The flags are cleared first, so callers treat the link as down before the slow
		// disconnect.
		XNSDKService.connectedIM = false;
		XNSDKService.connectedMQTT = false;
		MqttClient old = client;
		// Cleared before disconnecting, so keepConnectIM can build a new client even if the old
		// one fails to close.
		client = null;
		if (old != null) {
			try {
				// No quiesce time, and at most 1 s waiting for the disconnect.
				old.disconnectForcibly(0, 1000);
				old.close(true);
			} catch (Exception e) {
				XNLog.i("IM", e.toString());
			}
		}
	}

	/** 退订顾客的主题并断开 */
	public void disconnectIM() {
		// Unsubscribes only when a subscription is known to exist. A failed unsubscribe still
		// disconnects.
		if (client != null && XNSDKService.connectedIM) {
			try {
				client.unsubscribe(topic());
			} catch (Exception e) {
				XNLog.i("IM", e.toString());
			}
		}
		disconnectIM0();
	}

	private String topic() {
		return "xn/im/" + XNMethod.runXNInfoEntity.getCustomerId();
	}

	@Override
	public void connectionLost(Throwable cause) {
		// Only the flags change here. Reconnecting is left to the next keepConnectIM round.
		XNSDKService.connectedIM = false;
		XNSDKService.connectedMQTT = false;
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		// The payload is decoded on the client's thread. receive() then runs on the main looper,
		// in arrival order, with the database and UI work.
		final String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				receive(payload);
			}
		});
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}

	/** 客服消息 {msgid, msgtype 1 文本 / 2 图片, text, url, sourceurl, extension, settingid, csid, csname, usericon, date} */
	void receive(String payload) {
		try {
			JSONObject json = new JSONObject(payload);
			String msgid = json.getString("msgid");
			// A message checkNewMsg rejects is dropped with no store, count or broadcast.
			if (!XNMethod.ndb.checkNewMsg(msgid)) {
				return;
			}
			String customerid = XNMethod.runXNInfoEntity.getCustomerId();
			String settingid = json.getString("settingid");
			// Any msgtype other than "2" is stored as text "1". isComMeg is "2" for images and "0"
			// for text.
			boolean image = "2".equals(json.optString("msgtype"));
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setMsgid(msgid);
			entity.setMsgtype(image ? "2" : "1");
			entity.setIsComMeg(image ? "2" : "0");
			entity.setText(json.optString("text"));
			entity.setUrl(json.optString("url"));
			entity.setSourceurl(json.optString("sourceurl"));
			entity.setExtension(json.optString("extension"));
			// A missing date takes the receive time in milliseconds.
			entity.setDate(json.optLong("date", System.currentTimeMillis()));
			entity.setSettingid(settingid);
			entity.setCustomerid(customerid);
			entity.setSiteid(XNMethod.runXNInfoEntity.getSiteId());
			entity.setCsid(json.optString("csid"));
			entity.setCsname(json.optString("csname"));
			entity.setUsericon(json.optString("usericon", null));
			// Stored under the current TChat session, which is null if none is open.
			entity.setSessionid(LoginTChat.sessionid);
			entity.setSendstatus("1");
			XNMethod.ndb.addMsg(entity);
			// If the window is open on the same group, it is refreshed and the message is not
			// counted as unread.
			if (XNMethod.chatwindowsing && settingid.equals(XNMethod.runXNInfoEntity.getSettingId())) {
				XNMethod.ShowChatContent(XNMethod.showMsgNumCount, true);
				return;
			}
			// The stored count plus this message: 4 stored gives 5, written back as the string
			// "5".
			int total = XNMethod.ndb.selectUnReadMsgNum(settingid, customerid) + 1;
			XNMethod.ndb.updateG(settingid, customerid, String.valueOf(total));
			UnReadMsgNotify notify = UnReadMsgNotify.getInstance();
			if (notify.unReadMsgListener != null) {
				notify.unReadMsgListener.whenUnReadMsgComing(entity.getText(), total);
			}
			Intent intent = new Intent("com.mitenia.msgbroadcast");
			intent.putExtra("total", String.valueOf(total));
			intent.putExtra("settingid", settingid);
			// Uses the context set by keepConnectIM.
			context.sendBroadcast(intent);
		} catch (Exception e) {
			// A missing msgid or settingid drops the message here, after logging.
			XNLog.e("IM", e.toString());
		}
	}
}
