package com.mitenia.xnbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mitenia.activity.ChatActivity;
import com.mitenia.bean.UserInfo;
import com.mitenia.menu.XNMethod;
import com.mitenia.utils.SPHelper;
import com.mitenia.utils.XNLog;
import com.mitenia.utils.XNTimer;
import com.mitenia.utils.XNUtils;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 取站点的服务器列表（T2D、TChat、文件、留言、轨迹、IM），并按 XNTimer/XNTimer2 发来的消息推进连接：
 * 40 登录 T2D，50 登录 TChat，60 会话保活，70/80 IM 已连/未连，90 无网络。
 * 列表地址默认为 DEFAULT_SERVERLIST，XNSP 中的 "serverlist" 可改指它处。
 */
public class ListAllServers {
	public static final String DEFAULT_SERVERLIST = "http://chat.mitenia.com/serverlist.php";
	private static ListAllServers listAllServers = null;

	public boolean getSeversSuccess = false;
	public int resultcode = -1;
	public boolean connectT2D = false;
	public boolean getCSavailable = false;
	public boolean connectTChat = false;
	public boolean connectKeepAlive = false;
	public int forbidDialogtimes = 0;
	Context context;

	public static ListAllServers getInstance() {
		if (listAllServers == null) {
			listAllServers = new ListAllServers();
		}
		return listAllServers;
	}

	/**
	 * Runs on the main looper; the context it uses is null until getServers has run once.
	 */
	public static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Context context = getInstance().context;
			// Codes arrive from XNTimer and XNTimer2; unknown codes are ignored.
			switch (msg.what) {
			case 40:
				LoginT2D.getInstance().loginT2D(context, XNMethod.userInfo);
				break;
			case 50:
				LoginTChat.getInstance().loginTChat(context);
				break;
			case 60:
				LoginTChat.getInstance().keepAlive(context);
				break;
			case 70:
				ChatActivity.changeMqttlight(0);
				break;
			case 80:
				ChatActivity.changeMqttlight(1);
				break;
			case 90:
				ChatActivity.changeCometlight(1);
				break;
			default:
				break;
			}
		}
	};

	public void getServers(Context context, String customerid, UserInfo userInfo) {
		// The application context is kept so the shared instance holds no Activity.
		this.context = context.getApplicationContext();
		// An unset "serverlist" falls back to DEFAULT_SERVERLIST.
		String url = SPHelper.getInstance(context, "XNSP").getValue("serverlist");
		List params = new ArrayList();
		params.add(new BasicNameValuePair("siteid", XNMethod.runXNInfoEntity.getSiteId()));
		params.add(new BasicNameValuePair("customerid", customerid));
		Handler reply = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Any code other than 10 is handled as a failure by the catch below.
					if (msg.what != 10) {
						throw new IllegalStateException(String.valueOf(msg.obj));
					}
					JSONObject json = new JSONObject(msg.obj.toString());
					resultcode = json.getInt("resultcode");
					// Only 0 or 1 loads the servers; other codes leave getSeversSuccess unchanged
					// and show no tip.
					if (resultcode == 0 || resultcode == 1) {
						// A missing key throws before getSeversSuccess is set, so a partial list
						// counts as failure, though addresses already copied stay.
						XNUtils.t2dserver2 = json.getString("t2dserver");
						XNUtils.mTchatgourl = json.getString("tchatserver");
						XNUtils.mFileserver = json.getString("fileserver");
						XNUtils.mManageserver = json.getString("manageserver");
						XNUtils.mTrailserver = json.getString("trailserver");
						XNUtils.mImmqttserver = json.getString("immqttserver");
						getSeversSuccess = true;
						// The comet task and service start only after every server address is
						// stored.
						XNTimer.getInstance().startCometTask(ListAllServers.this.context);
						XNMethod.startXNService(ListAllServers.this.context);
					}
				} catch (Exception e) {
					XNLog.i("服务器列表", e.toString());
					getSeversSuccess = false;
					ChatActivity.showTip(true, 2);
				}
			}
		};
		XNHttpClient.getInstance().addTaskpost(new XNRunnable(reply), url == null ? DEFAULT_SERVERLIST : url, reply,
				params);
	}
}
