/*
 * Runs the customer-service chat screen. It binds the layout's views into static fields so other
 * classes can change the status lights and the tip bar, and shows the shared XNMethod.mDataList
 * through a ChatMsgAdapter. A receiver restarts the server lookup when the network returns. Text,
 * image, evaluation and voice messages are added to the list at once, stored on a background
 * thread, then queued by SendNet and posted to the chat server once a session exists.
 * Press-and-hold recording starts a timer thread whose ticks VoiceImgHandler turns into volume
 * icons, animation frames and, at the time limit, an upload.
 */
package com.mitenia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.adapter.ChatMsgAdapter;
import com.mitenia.bean.ChatMsgEntity;
import com.mitenia.menu.XNMethod;
import com.mitenia.service.XNSDKService;
import com.mitenia.utils.AudioRecorder;
import com.mitenia.utils.Msg2Xml;
import com.mitenia.utils.SPHelper;
import com.mitenia.utils.UploadVoice;
import com.mitenia.utils.XNLog;
import com.mitenia.utils.XNTimer;
import com.mitenia.utils.XNUtils;
import com.mitenia.view.FaceRelativeLayout;
import com.mitenia.view.XNListView;
import com.mitenia.xnbase.JsonpToJson;
import com.mitenia.xnbase.ListAllServers;
import com.mitenia.xnbase.LoginT2D;
import com.mitenia.xnbase.LoginTChat;
import com.mitenia.xnbase.XNHttpClient;
import com.mitenia.xnbase.XNRunnable;
import com.mitenia.xnbase.XNSendMsg;
import com.mitenia.xnlibrary.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class ChatActivity extends Activity {
	/**
	 * Creates the stored instance on the first call and returns that same object on every later
	 * call; nothing else in this class assigns chat.
	 */
	public static ChatActivity getInstance() {
		if (chat == null)
			chat = new ChatActivity();
		return chat;
	}

	private static ChatActivity chat = null;

	/**
	 * Values held in recordState: RECORD_NO (0) is idle, RECORD_ING (1) is recording and RECODE_ED
	 * (2) means the recording has ended. VoiceImgHandler writes the literals 0 and 2 for the same
	 * states.
	 */
	private static final int RECODE_ED = 2;
	private static final int RECORD_NO = 0;
	String voicePath = null;
	String voiceName = null;
	double voiceValue = 0.0;
	/**
	 * Set to 1 when starting the recorder throws on ACTION_DOWN. While it is 1 the MOVE and UP
	 * cases do nothing, and the next DOWN resets it to 0.
	 */
	int authorityCatch = 0;

	// 获取屏幕尺寸判断表情大小
	private int screenWidth;
	private int screenHeight;
	/**
	 * Emoji scale set by calculateEmojiSize. It is static so other classes can read it without the
	 * activity.
	 */
	public static float inSampleSize;

	public static Boolean chatAqvaliable;
	public static Boolean ealuated = false;

	public static final int RECORD_ING = 1;

	/**
	 * Static so the timer thread and VoiceImgHandler read and change the same state as the touch
	 * handler.
	 */
	public static int recordState = 0;
	/**
	 * Seconds recorded so far, counted by ImgThread in steps of 0.2 per 200 ms sleep rather than
	 * read from a clock.
	 */
	public static float recodeTime = 0.0f;

	/**
	 * Tip bar and its text, static so showTip can be called without an instance once initView has
	 * bound them.
	 */
	public static FrameLayout leave_sf;

	public static Boolean loginKaliveFlag = true;

	public static TextView fk_s;

	Intent intent;
	public static RelativeLayout fl_Showgoods;
	public static ImageView iv_Goods;
	public static TextView tv_Goodsname;
	public static TextView tv_Goodsprice;
	public static WebView wv_Goods;

	private static final int MIN_TIME = 1;
	/**
	 * Recording limit in seconds; ImgThread posts the timeout message once recodeTime reaches it.
	 */
	private static final int MAX_TIME = 60;
	Dialog voiceDialog;

	ImageView dialog_img;
	ImageView dialog_img2;

	private Thread recordThread;
	AudioRecorder mRecorder;

	public static TextView tv_csgroup_name;
	public static XNListView mListView;
	Button btnRecord;
	ImageButton addBtn;

	/**
	 * Pending send queue. msgList holds one param list per message and msgHandlers the result
	 * Handler at the same index. SendNet appends to both, posts them together and clears them;
	 * params holds the list built by the latest SendNet call.
	 */
	private static List msgList = null;
	private static List msgHandlers = null;
	private static List params = null;


	EditText mEditTextContent;
	public static InputMethodManager mInputMethodManager;

	ConnectivityManager connectivityManager;
	public NetworkInfo info;

	ImageView sdt_chat_back;

	ImageView sdk_chat_finsh;

	public String forcssettingid;

	public static int ap = 0;

	public static int evaluateFlagNum = 0;

	public static ImageView cometlight;//指示comet连接状态
	public static ImageView mqttlight;// 指示mqtt连接状态
	/**
	 * Used only by showWarnToast.
	 */
	private Toast toast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.xn_activity_chatpage);
		chatAqvaliable = false;
		SPHelper.getInstance(ChatActivity.this, "XNSP").putValue("im", String.valueOf(true));
		XNUtils.isKalive = true;
		XNMethod.resetRunParams(ChatActivity.this);
		initView();
		showTip(true, 0);
		getNetStartConnect();
		initData();
	}

	@SuppressLint("ClickableViewAccessibility")
	public void initView() {
		XNMethod.chatwindowsing = true;
		XNMethod.ndb.updateG(XNMethod.runXNInfoEntity.getSettingId(),
				XNMethod.runXNInfoEntity.getCustomerId(), String.valueOf(0));

		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		btnRecord = (Button) findViewById(R.id.btn_record);
		// Fresh queues each time the screen is built, so requests queued under an earlier screen
		// are dropped.
		msgList = new ArrayList<List>();
		msgHandlers = new ArrayList<Handler>();
		setVoiceFunction();

		cometlight = (ImageView) findViewById(R.id.iv_cometlight);
		mqttlight = (ImageView) findViewById(R.id.iv_mqttlight);
		leave_sf = (FrameLayout) findViewById(R.id.leave_sf);
		fk_s = (TextView) findViewById(R.id.fk_s);

		tv_csgroup_name = (TextView) findViewById(R.id.tv_chat_username);

		fl_Showgoods = (RelativeLayout) findViewById(R.id.fl_showgoods);
		wv_Goods = (WebView) findViewById(R.id.wv_goods);
		iv_Goods = (ImageView) findViewById(R.id.iv_goods);
		tv_Goodsname = (TextView) findViewById(R.id.tv_goodsname);
		tv_Goodsprice = (TextView) findViewById(R.id.tv_goodsprice);


		mListView = (XNListView) findViewById(R.id.chatListView);
		addBtn = (ImageButton) findViewById(R.id.btn_plus);
		((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout)).setFunctionClickListener(plus -> startActivity(new Intent(this,
				new Class<?>[] { ShowPhotoActivity.class, ShowCameraActivity.class, ValuationActivity.class }[plus.position])));
		sdt_chat_back = (ImageView) findViewById(R.id.sdt_chat_back);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);

		sdk_chat_finsh = (ImageView) findViewById(R.id.sdk_chat_finsh);
		loadFace();

		// A transparent footer button leaves 80 pixels of empty space below the last message.
		Button btn = new Button(ChatActivity.this);
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn.setHeight(80);
		btn.setWidth(-1);
		mListView.addFooterView(btn);

		// Touching or dragging the list closes the keyboard and the emoji panel. Returning false
		// leaves the event to the list, so it still scrolls.
		mListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (v.getId() == R.id.chatListView) {
						mInputMethodManager.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
						FaceRelativeLayout layout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
						layout.hideFaceView();
					}
					break;
				case MotionEvent.ACTION_UP:
					if (v.getId() == R.id.chatListView) {
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (v.getId() == R.id.chatListView) {
						mInputMethodManager.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
						FaceRelativeLayout layout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
						layout.hideFaceView();
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

		// Closing stops voice playback and the comet timer, ends the session, recycles the shared
		// bitmap XNUtils.Bp and finishes the activity. The back key in onKeyDown runs the same
		// steps.
		sdk_chat_finsh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				ChatMsgAdapter.stopVoice();
				XNTimer.getInstance().stopCometTask();
				LoginTChat.getInstance().closeThisSession();

				if (XNUtils.Bp != null) {
					XNUtils.Bp.recycle();
				}
				System.gc();
				ChatActivity.this.finish();

			}

		});
	}

	
	/**
	 * 0 turns the light green and any other value turns it red. The null check lets callers use it
	 * before initView has bound the view.
	 */
	public static void changeCometlight(int isconnect) {//0代表cometing连接上
		if(isconnect == 0) {
			if(cometlight != null) {
				cometlight.setImageResource(R.drawable.green);
			} 
		} else {
	        if(cometlight != null) {
	        	cometlight.setImageResource(R.drawable.red);
	        }
		}

	}
	

	/**
	 * Same rule as changeCometlight, applied to the MQTT light.
	 */
	public static void changeMqttlight(int isconnectmqtt) {//0代表mqtt连接上
		if(isconnectmqtt == 0) {
			if(mqttlight != null){
				mqttlight.setImageResource(R.drawable.green);
			}
		} else {
			if(mqttlight != null) {
				mqttlight.setImageResource(R.drawable.red);
			}
		}

	}


	/**
	 * With flag true, shows the bar with the text for codes 0 to 7 and brings it to the front; any
	 * other code shows an empty tip. Only code 3 makes the text clickable, and a click opens
	 * LeaveMsgActivity. With flag false the bar is hidden and its text is left unchanged.
	 */
	public static void showTip(boolean flag, int notsendmsg) {
		if(flag){
			String tip = "";
			if(notsendmsg == 0){
				tip = "正在连接客服...";
			} else if(notsendmsg == 1) {
				tip = "正在建立会话...";
			} else if(notsendmsg == 2) {
				tip = "客服连接异常,正在重新连接...";
			}else if(notsendmsg == 3) {
				tip = "客服均忙碌… 点击此处进入留言！";
			} else if(notsendmsg == 4) {
				tip = "正在建立会话...";
			} else if(notsendmsg == 5) {
				tip = "亲！当前无网络连接哦！";
			} else if(notsendmsg == 6) {
				tip = "亲！您的网络不太稳定哦！";
			} else if(notsendmsg == 7) {
				tip = "亲！您的网速不太给力哦！";
			}
			fk_s.setText(tip);
			leave_sf.setVisibility(View.VISIBLE);
			leave_sf.bringToFront();
			if(notsendmsg == 3) {
				fk_s.setClickable(true);
				fk_s.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent leveIntent = new Intent(v.getContext(),LeaveMsgActivity.class);
						v.getContext().startActivity(leveIntent);
					}
				});
			} else {
				fk_s.setClickable(false);
			}
		} else {
			leave_sf.setVisibility(View.GONE);
		}
		
	}

	/**
	 * State for the long-press toggle. tipstr is the text at the time of the press, lasttipstr is
	 * the tip saved before the version text replaced it, and lastvisible records whether the
	 * previous press left the bar visible.
	 */
	static String tipstr;
	static String lasttipstr;
	static int lastvisible = 0;
	public void initData() {

		if (XNMethod.runXNInfoEntity.getGroupName() != null
				&& XNMethod.runXNInfoEntity.getGroupName() != "") {
			/**
			 * 显示接待客服组名称
			 */
			tv_csgroup_name.setText(XNMethod.runXNInfoEntity.getGroupName());
		} else {
			tv_csgroup_name.setText("");
		}
		
		// Sets the MQTT light from the service's current state and then hides it; changeMqttlight
		// still updates the hidden view.
		if(XNSDKService.connectedMQTT) {
			mqttlight.setImageResource(R.drawable.green);
		} else {
			mqttlight.setImageResource(R.drawable.red);
		}

		mqttlight.setVisibility(View.GONE);

		// Trace: lastvisible starts at 0, which equals View.VISIBLE. A press on a visible tip
		// saves the tip in lasttipstr and shows the version, and the next press restores the tip.
		// A press on a hidden bar shows the version with lastvisible GONE, and the next press
		// hides the bar again.
		tv_csgroup_name.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				tipstr = fk_s.getText().toString();
				if (leave_sf.getVisibility() == View.GONE) {
					fk_s.setText("小能移动客服SDK版本号：1.1.0.20150812");
					leave_sf.setVisibility(View.VISIBLE);
					leave_sf.bringToFront();
					lastvisible = View.GONE;
				} else if(leave_sf.getVisibility() == View.VISIBLE){
					if(lastvisible == View.VISIBLE) {


						if(tipstr .equals("小能移动客服SDK版本号：1.1.0.20150812")){
							fk_s.setText(lasttipstr);

						} else {
							lasttipstr = fk_s.getText().toString();
							fk_s.setText("小能移动客服SDK版本号：1.1.0.20150812");
						}

					} else {
						leave_sf.setVisibility(View.GONE);

					}
					lastvisible = View.VISIBLE;
				}

				
				return true;
			}
		});
		// The adapter wraps the shared list that send and sendScore append to before they call
		// notifyDataSetChanged.
		XNMethod.mAdapter = new ChatMsgAdapter(ChatActivity.this,
				XNMethod.mDataList);
		mListView.setAdapter(XNMethod.mAdapter);

		XNMethod.ShowChatContent(XNMethod.showMsgNumCount, true);

	}



	/**
	 * CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state at once
	 * and starts the first server lookup in onReceive. onDestroy unregisters the receiver.
	 */
	public void getNetStartConnect() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// With a usable network and valid params, sets the comet T2D flag and asks
			// ListAllServers for servers again. With no network, turns the comet light red, shows
			// tip 5 and clears the comet and ListAllServers connect flags.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				if ( (info != null) && (info.isAvailable())) {
					if (XNMethod.paramsIsRight) {

						XNTimer.getInstance().CometT2D = true;
						ListAllServers.getInstance().getServers(ChatActivity.this,
								XNMethod.runXNInfoEntity.getCustomerId(),
								XNMethod.userInfo);
					} else {
						Toast.makeText(ChatActivity.this,
								R.string.xn_toast_paramserror, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					changeCometlight(100);
					showTip(true, 5);
					XNTimer.getInstance().CometT2D = false;
					ListAllServers.getInstance().connectT2D = false;
					ListAllServers.getInstance().getCSavailable = false;
					ListAllServers.getInstance().connectTChat = false;
					ListAllServers.getInstance().connectKeepAlive = false;
				}
			} else if(action.equals(Intent.ACTION_SCREEN_ON)){
				// 屏幕唤醒时刷新当前页面聊天显示
				if(XNMethod.chatwindowsing){
					// The refresh is skipped while onStop has cleared chatwindowsing.
					XNMethod.ShowChatContent(XNMethod.showMsgNumCount, true);
				}
			}
		}
	};


	/**
	 * 录音计时，并通知界面刷新音量图标和动画，超时自动结束录音
	 */
	private Runnable ImgThread = new Runnable() {
		// Created with the activity on the UI thread, so its messages run there even though run()
		// executes on recordThread.
		Handler voiceHandler = new VoiceImgHandler(ChatActivity.this);

		@Override
		public void run() {
			// Each loop sleeps 200 ms, adds 0.2 s and posts 1 (volume icon) and 2 (animation
			// frame). The loop ends when recordState leaves RECORD_ING, or it posts 0 at MAX_TIME,
			// which ends and uploads the recording.
			recodeTime = 0.0f;
			while (recordState == RECORD_ING) {
				if (recodeTime >= MAX_TIME) {
					voiceHandler.sendEmptyMessage(0);
					break;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				recodeTime += 0.2f;
				voiceHandler.sendEmptyMessage(1);
				voiceHandler.sendEmptyMessage(2);
			}
		}
	};

	/**
	 * 返回键先收起表情面板，否则结束会话并关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the emoji panel when hideFaceView returns true, and the key is
		// consumed. Otherwise it runs the same close steps as the close button.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& ((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout))
						.hideFaceView()) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			ChatMsgAdapter.stopVoice();
			XNTimer.getInstance().stopCometTask();
			LoginTChat.getInstance().closeThisSession();

			if (XNUtils.Bp != null) {
				XNUtils.Bp.recycle();
			}
			System.gc();
			ChatActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Press-and-hold recording. DOWN opens the dialog and starts an AudioRecorder under a new
	 * name. MOVE swaps the dialog image when the finger is more than 100 px above the start. UP
	 * stops the recording and decides by length and position whether to upload it. Any other
	 * action abandons the recording.
	 */
	private void setVoiceFunction() {
		btnRecord.setOnTouchListener(new OnTouchListener() {
			private float yEnd;
			private float yStart;
			private float yEndUP;

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					// A dialog still open from an earlier press is closed first.
					if (voiceDialog != null && voiceDialog.isShowing()) {
						voiceDialog.dismiss();
						btnRecord.setText("按住说话");
						btnRecord.setBackgroundResource(R.drawable.record1);
					}
					authorityCatch = 0;
					if (recordState != RECORD_ING) {
						try {
							showVoiceDialog();
							// Named by the current milliseconds, so each recording gets a new file
							// name.
							voiceName = System.currentTimeMillis() + "voice";
							mRecorder = new AudioRecorder(voiceName);
							// Must be RECORD_ING before mythread starts, because ImgThread loops
							// only while this value holds.
							recordState = RECORD_ING;
							btnRecord.setText("松开结束");
							btnRecord.setBackgroundResource(R.drawable.record3);
							mRecorder.start();
							voicePath = getAmrPath(voiceName);
							mythread();
						} catch (Exception e) {
							authorityCatch = 1;
							recordState = RECORD_NO;
							if (voiceDialog.isShowing()) {
								voiceDialog.dismiss();
								btnRecord.setText("按住说话");
								btnRecord.setBackgroundResource(R.drawable.record1);
								Toast.makeText(ChatActivity.this, R.string.xn_toast_authority,
										Toast.LENGTH_SHORT).show();
							}
							try {
								mRecorder.stop();
								voiceValue = 0.0;
							} catch (Exception e1) {
							}

						}
						// yStart is taken only when a new recording was attempted; a DOWN during
						// RECORD_ING keeps the old start point.
						yStart = event.getY();
					}
					break;

				case MotionEvent.ACTION_MOVE:
					if (authorityCatch == 0) {
						yEnd = event.getY();
						// 手指向上移动，取消录音
						if (yStart - yEnd > 100) {
							// Example: with yStart 500, a finger at 380 (120 up) shows the cancel
							// image dialog_img2, and a finger at 420 (80 up) shows the volume
							// image.
							dialog_img.setVisibility(View.GONE);
							dialog_img2.setVisibility(View.VISIBLE);
						} else if (yStart - yEnd <= 100) {
							dialog_img.setVisibility(View.VISIBLE);
							dialog_img2.setVisibility(View.GONE);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// 完成录音
					if (authorityCatch == 0) {
						yEndUP = event.getY();
						if (recordState == RECORD_ING) {
							// Leaving RECORD_ING ends ImgThread's loop, and VoiceImgHandler's
							// timeout case then finds nothing to do.
							recordState = RECODE_ED;
							if (voiceDialog.isShowing()) {
								voiceDialog.dismiss();
								btnRecord.setText("按住说话");
								btnRecord.setBackgroundResource(R.drawable.record1);
							}
							try {
								mRecorder.stop();
								voiceValue = 0.0;
							} catch (Exception e) {
							}

							// Under 0.6 s the recording is dropped silently, from 0.6 up to 1 s
							// the too-short toast is shown, and at 1 s or more it is uploaded. For
							// example, 0.8 s gives the toast and no upload. After an upload or an
							// upward cancel the state stays RECODE_ED, which still lets the next
							// DOWN start.
							if (recodeTime < 0.6) {
								recordState = RECORD_NO;
							} else if (recodeTime < 1 && recodeTime >= 0.6) {
								showWarnToast();
								recordState = RECORD_NO;

							} else if (recodeTime >= 1) {
								// A release more than 100 px above the start discards the
								// recording.
								if (yStart - yEndUP > 100) { 										   
								} else {
									UploadVoice voice = new UploadVoice();
									
										try {
											voice.uploadVoice(false, voicePath, null,
													ChatActivity.this);
										} catch (IOException e) {
											e.printStackTrace();
										}								
								}
							} 
						}
					}
					break;

				default:
					// ACTION_CANCEL and every other action abandon the recording, whatever the
					// current state.
					voiceDialog.dismiss();
					try {
						mRecorder.stop();
						voiceValue = 0.0;
					} catch (Exception e) {
					}

					recordState = RECORD_NO;
					btnRecord.setText("按住说话");
					btnRecord.setBackgroundResource(R.drawable.record1);
					break;
				}
				// Consuming every event keeps the MOVE and UP events coming to this button.
				return true;
			}
		});
	}

	/**
	 * The emoji table is saved on a background thread once per process, guarded by the static
	 * XNUtils.mface flag, which is cleared right after the thread starts. Screen size and emoji
	 * scale are recomputed on every call.
	 */
	private void loadFace() {
		if (XNUtils.mface) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ChatMsgEntity.SaveEmoji(XNUtils.FACETXT, XNUtils.emohash);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			});
			thread.start();
			XNUtils.mface = false;
		}

		setScreen();
		calculateEmojiSize();

	}

	/**
	 * Stores the shorter side as width and the longer side as height, so the scale comes out the
	 * same in either orientation.
	 */
	private void setScreen() {
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		screenHeight = this.getResources().getDisplayMetrics().heightPixels;

		if (screenWidth > screenHeight) {
			int temp = screenWidth;
			screenWidth = screenHeight;
			screenHeight = temp;
		}

	}

	/**
	 * Example: a 720x1280 screen gives ratios 1.0 and 0.9, so scal is 1.0, which is not below 1,
	 * and the scale becomes 2/3. A 480x800 screen gives 0.625 and 0.6, so the scale is 0.625.
	 */
	private void calculateEmojiSize() {
		float height = (float) screenHeight / (float) 1280;
		float width = (float) screenWidth / (float) 800;
		float scal = 0.0f;
		if (height > width) {
			scal = height;
		} else {
			scal = width;
		}
		if (scal < 1.0) {
			inSampleSize = scal;
		} else {
			inSampleSize = (float) 2 / (float) 3;
		}
	}

	/**
	 * Needs mRecorder; the DOWN handler creates it before calling this method.
	 */
	public String getAmrPath(String filename) {
		return mRecorder.sanitizePath(filename);
	}


	/**
	 * Builds a new fullscreen dialog on each press and rebinds dialog_img and dialog_img2. It
	 * resets the frame index so the animation restarts, and it cannot be cancelled, so only the
	 * touch handler and the timeout close it.
	 */
	void showVoiceDialog() {
		voiceDialog = new Dialog(ChatActivity.this, R.style.DialogStyle);
		voiceFrameIndex = 0; 
		voiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		voiceDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		voiceDialog.setContentView(R.layout.xn_dialog_myvioce);
		dialog_img = (ImageView) voiceDialog.findViewById(R.id.dialog_img);
		dialog_img2 = (ImageView) voiceDialog.findViewById(R.id.dialog_img2);
		voiceDialog.setCanceledOnTouchOutside(false);
		voiceDialog.setCancelable(false);
		voiceDialog.show();
	}

	/**
	 * Builds a centred toast showing the too-short icon and text. The field is cleared after show,
	 * so each call builds a new toast.
	 */
	void showWarnToast() {

		if (toast != null) {
			toast.cancel();
		} else {
			toast = new Toast(ChatActivity.this);

			LinearLayout linearLayout = new LinearLayout(ChatActivity.this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setPadding(20, 20, 20, 20);

			ImageView view = new ImageView(ChatActivity.this);
			view.setImageResource(R.drawable.voice_to_short);
			TextView textView = new TextView(ChatActivity.this);
			textView.setText(R.string.xn_tt_voicetip_tooshort);
			textView.setTextSize(14);
			textView.setTextColor(Color.WHITE);

			linearLayout.addView(view);
			linearLayout.addView(textView);
			linearLayout.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			linearLayout.setBackgroundResource(R.drawable.record_bg);
			toast.setView(linearLayout);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(200);
			toast.show();
			toast = null;
		}

	}

	void mythread() {
		recordThread = new Thread(ImgThread);
		recordThread.start();
	}

	/**
	 * Maps the recorder's amplitude to one of seven icons, from sy7 for quiet sounds to sy1 above
	 * 20000; for example 4000 picks sy5. A value of 10 or less, or one exactly on a bound such as
	 * 1000, leaves the icon unchanged.
	 */
	void setDialogImage() {

		voiceValue = mRecorder.getAmplitude();
		if ((voiceValue > 10) && (voiceValue < 1000)) {
			dialog_img.setImageResource(R.drawable.sy7);
		} else if ((voiceValue > 1000) && (voiceValue < 3200)) {
			dialog_img.setImageResource(R.drawable.sy6);
		} else if ((voiceValue > 3200) && (voiceValue < 5000)) {
			dialog_img.setImageResource(R.drawable.sy5);
		} else if ((voiceValue > 5000) && (voiceValue < 8000)) {
			dialog_img.setImageResource(R.drawable.sy4);
		} else if ((voiceValue > 8000) && (voiceValue < 14000)) {
			dialog_img.setImageResource(R.drawable.sy3);
		} else if ((voiceValue > 14000) && (voiceValue < 20000)) {
			dialog_img.setImageResource(R.drawable.sy2);
		} else if (voiceValue > 20000) {
			dialog_img.setImageResource(R.drawable.sy1);
		}

	}

	/**
	 * Indexes voiceFrameIcons, which holds ten frames from ll9 to ll0. VoiceImgHandler advances it
	 * and showVoiceDialog resets it.
	 */
	int voiceFrameIndex = 0;

	int[] voiceFrameIcons = new int[] { R.drawable.ll9,
			R.drawable.ll8,R.drawable.ll7,R.drawable.ll6,R.drawable.ll5,R.drawable.ll4,
            R.drawable.ll3,R.drawable.ll2,R.drawable.ll1,R.drawable.ll0
        };

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ListAllServers.getInstance().forbidDialogtimes = 0;
		if (XNUtils.Bp != null) {
			XNUtils.Bp.recycle();
			System.gc();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
		ChatActivity.this.unregisterReceiver(mReceiver);
		LoginTChat.getInstance().closeThisSession();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		XNMethod.resetRunParams(ChatActivity.this);
		XNMethod.chatwindowsing = true;
		XNMethod.showMsgNumCount = 1;
		XNMethod.ShowChatContent(XNMethod.showMsgNumCount,false);
		XNMethod.ndb.updateG(XNMethod.runXNInfoEntity.getSettingId(),
				XNMethod.runXNInfoEntity.getCustomerId(), String.valueOf(0));
		String mySettingid = XNMethod.runXNInfoEntity.getSettingId();
		Intent intent = new Intent();
		intent.setAction("com.mitenia.msgbroadcast");
		intent.putExtra("total", String.valueOf(0));
		intent.putExtra("settingid", mySettingid);
		sendBroadcast(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// While this is false the screen-on receiver does not refresh the list.
		XNMethod.chatwindowsing = false;

	}

	/**
	 * 
	 * 发送消息
	 * 
	 */

	public void send(Context context, String msgtype, String iscommeg,
			final String content, String sourceurl, String localfile,
			String oldfile, String extension, String size) {
		int option = content.length();
		try {
			if (option > 0) {

				ChatMsgEntity entity = new ChatMsgEntity();

				if(XNMethod.timeneedcorrect) {
					entity.setDate(System.currentTimeMillis() + XNMethod.servertimecorrect);  ////服务器时间相关
				} else {
					entity.setDate(System.currentTimeMillis());  ////手机本地时间
				}

				entity.setMsgid(String.valueOf(System.currentTimeMillis())+"j");
				entity.setIsComMeg(iscommeg);			
				entity.setText(content);

				entity.setSellerid(XNMethod.runXNInfoEntity.getSellerId());
				entity.setCustomerid(XNMethod.runXNInfoEntity.getCustomerId());
				entity.setSettingid(XNMethod.runXNInfoEntity.getSettingId());
				entity.setMsgtype(msgtype);
				entity.setPcid(XNMethod.runXNInfoEntity.getDiviceID());
				entity.setSiteid(XNMethod.runXNInfoEntity.getSiteId());
				entity.setSendstatus(String.valueOf(0));
				if (String.valueOf(2).equals(msgtype)) {
					entity.setSourceurl(sourceurl);
					entity.setLocalfile(localfile);
					entity.setOldfile(oldfile);
					entity.setExtension(extension);
					entity.setSize(size);
				}
				entity.setCsid(LoginT2D.userid);
				entity.setSessionid(LoginTChat.sessionid);
				// Changed on the caller's thread and followed by an immediate adapter notify, so
				// this must run on the UI thread.
				XNMethod.mDataList.add(entity);
				XNMethod.mAdapter.notifyDataSetChanged();
				mListView.setSelection(mListView.getCount() - 1);
				// The pending message is stored so the send result, which updates it by msgid, has a row.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						XNMethod.ndb.addMsg(entity);
					}
				});
				thread.start();
				SendNet(context,content, entity,false);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * 
	 * 发送评价
	 * 
	 */

	public void sendScore(Context context, String msgtype, String iscommeg,
			final String content) {
		int option = content.length();
		try {
			if (option > 0) {

				ChatMsgEntity entity = new ChatMsgEntity();

				if(XNMethod.timeneedcorrect) {
					entity.setDate(System.currentTimeMillis() + XNMethod.servertimecorrect);  ////服务器时间相关
				} else {
					entity.setDate(System.currentTimeMillis());  ////手机本地时间
				}
				entity.setMsgid(String.valueOf(System.currentTimeMillis())+"j");
				entity.setIsComMeg(iscommeg);

				entity.setText("您的评价已提交.");
				entity.setSellerid(XNMethod.runXNInfoEntity.getSellerId());
				entity.setCustomerid(XNMethod.runXNInfoEntity.getCustomerId());
				entity.setSettingid(XNMethod.runXNInfoEntity.getSettingId());
				entity.setMsgtype(msgtype);
				entity.setPcid(XNMethod.runXNInfoEntity.getDiviceID());
				entity.setSiteid(XNMethod.runXNInfoEntity.getSiteId());
				entity.setSendstatus(String.valueOf(0));
				entity.setCsid(LoginT2D.userid);
				entity.setSessionid(LoginTChat.sessionid);

				XNMethod.mDataList.add(entity);

				XNMethod.mAdapter.notifyDataSetChanged();
				mListView.setSelection(mListView.getCount() - 1);
				// The pending message is stored so the send result, which updates it by msgid, has a row.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						XNMethod.ndb.addMsg(entity);
					}
				});
				thread.start();
				SendNet(context,content, entity,false);
			}
		} catch (Exception e) {
		}

	}

	/**
	 *发送网络请求
	 */
	public void SendNet(final Context context,String content, ChatMsgEntity entity, final boolean resendFlag) {
		new Thread(new Runnable() {
			public void run() {
			}
		}).start();

		if ((XNUtils.mTchatgourl == null) || (XNUtils.mTchatgourl == "")) {
			ListAllServers.getInstance().getServers(context,
					XNMethod.runXNInfoEntity.getCustomerId(), XNMethod.userInfo);
			if (XNUtils.mTchatgourl == null) {
				Toast.makeText(context, R.string.xn_toast_getservicefail,
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		/**
		 * 发送结果回调
		 */

		@SuppressLint("HandlerLeak")
		Handler myhanle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				/**
				 * 发送消息的返回结果
				 */
				case 10:
					// Empty replies are ignored. Only a reply starting with "try{" is parsed, and
					// element 0 of the extracted array is taken as success. True marks the message
					// 1 and refreshes the list; anything else posts 20.
					if (msg.obj.toString().length() == 0 || TextUtils.isEmpty(msg.obj.toString())) {
						return ;
					} else if (msg.obj.toString().startsWith("try{")) {

						try {
							Boolean result = false;
							JSONArray remoteSendMessage = JsonpToJson.getRemoteSendMessage(msg.obj.toString());
							if (remoteSendMessage == null) {
								result = false;
							} else {
								try {
									result = (Boolean) remoteSendMessage.get(0);
								} catch (Exception e) {
									result = false;
								}
							}
							XNLog.i("result", result.toString());
							if (result) {
								XNMethod.ndb.updateCT(XNMethod.runXNInfoEntity.getCustomerId(),String.valueOf(2)); 
								XNMethod.ndb.updateC(entity.getMsgid(), String.valueOf(1), XNMethod.runXNInfoEntity.getCustomerId());
								XNMethod.ShowChatContent(XNMethod.showMsgNumCount,resendFlag);
							} else {	
									// A false result fails as a transport failure does (case 20).
									sendEmptyMessage(20);
							}
						} catch (Exception e) {
						}
					} 
					break;
					/**
					 * 返回失败
					 */
				case 20:
					// Marks the message 2, refreshes the list and shows the failure toast.
					XNMethod.ndb.updateC(entity.getMsgid(), String.valueOf(2), XNMethod.runXNInfoEntity.getCustomerId());
					XNMethod.ndb.updateCT(XNMethod.runXNInfoEntity.getCustomerId(),String.valueOf(2)); 
					XNMethod.ShowChatContent(XNMethod.showMsgNumCount,resendFlag);
					Toast.makeText(context, R.string.xn_toast_sendfail, Toast.LENGTH_SHORT).show();

					break;
				default:
					break;
				}
			}

		};
		// Reset first, so a list left from the previous call is not queued again.
		params = null;
		String msgtype = entity.getMsgtype();
		if (String.valueOf(1).equals(msgtype)) {
			// Example: a<b+c is sent as a&#60;b&#43;c.
			String replace = entity.getText().replace("<", "&#60;").replace("+", "&#43;");  //转义特殊字符
			// Types 3 and 4 build no params, so nothing is queued for them.
			params = XNSendMsg.getInstance().getParam(
					XNMethod.runXNInfoEntity.getCustomerId(),replace , entity.getMsgtype());
			// Only text params carry the msgid as a separate pair; the other types put it in their
			// XML.
			params.add(new BasicNameValuePair("msgid", entity.getMsgid()));
		} else if (String.valueOf(2).equals(msgtype)) {
			String xml = Msg2Xml.getInstance().setImageMsg(
					entity.getUrl(), entity.getMsgid(),
					entity.getSourceurl(), entity.getOldfile(),entity.getSize(),entity.getExtension());
			params = XNSendMsg.getInstance().getParam(
					XNMethod.runXNInfoEntity.getCustomerId(), xml, msgtype);
		} else if (String.valueOf(3).equals(msgtype)) {
		} else if (String.valueOf(4).equals(msgtype)) {
		} else if (String.valueOf(5).equals(msgtype)) {
			String xml = Msg2Xml.getInstance().setEvaluate(
					entity.getMsgid(), content);
			params = XNSendMsg.getInstance().getParam(
					XNMethod.runXNInfoEntity.getCustomerId(), xml, msgtype);
		} else if (String.valueOf(6).equals(msgtype)) {
			String xml = Msg2Xml.getInstance().setVoiceMsg(
					entity.getUrl(),entity.getSize(),entity.getLength(), entity.getSourceurl(), entity.getMsgid());
			params = XNSendMsg.getInstance().getParam(
					XNMethod.runXNInfoEntity.getCustomerId(), xml, msgtype);
		} 

		// contains compares lists by their elements, so a list equal to one already queued is not
		// added again and its handler is not recorded.
		if (params != null && !msgList.contains(params)) {
			msgList.add(params);
			msgHandlers.add(myhanle);
		}

		try {
			String url = XNUtils.mTchatgourl;
			if (url != null) {
				// Posts go to the httpgo form of the chat URL.
				url = url.replace("flashgo", "httpgo");
				XNLog.i("url", url);
				// Until both login steps are done the message stays queued. A connection that is
				// not usable starts the T2D login, and a missing session or client id starts the
				// chat login. Only a later SendNet call posts the queue, since nothing else reads
				// msgList.
				if(!LoginTChat.connectables) {
					LoginT2D.getInstance().loginT2D(context, XNMethod.userInfo);		
				} else {
					if (LoginTChat.sessionid == null || LoginTChat.clientid == null) {
						LoginTChat.getInstance().loginTChat(context);
					} else {
						if (msgList.size() != 0) {		    
							// The whole queue is posted, including messages held back while
							// logging in, and every post reports to the handler and entity of
							// the call that queued it.
							for(int i = 0;i<msgList.size();i++) {
								XNLog.i("发送消息", "文本消息：" + url + ":"+msgList.get(i));
								XNHttpClient.getInstance().addTaskpost(new XNRunnable((Handler) msgHandlers.get(i)),url, (Handler) msgHandlers.get(i), (List)msgList.get(i));
							}
							// Both lists are cleared together after posting, so message and
							// handler indexes stay paired.
							msgList.clear();
							msgHandlers.clear();
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

}
