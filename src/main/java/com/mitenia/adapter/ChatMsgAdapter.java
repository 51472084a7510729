/*
 * Turns a list of chat message entities into list rows, picking one of several row layouts from
 * each message's numeric kind field: which side it sits on and whether it is text, image or voice.
 * getView builds a view holder on the first use of a row and keeps it in the row's tag, and on a
 * recycled row it takes the holder back from the tag and binds the new message into it. A
 * send-time bar is shown only when a message comes more than 30 seconds after the one before it.
 * Long-pressing text opens a copy popup, and tapping a picture opens a full-screen dialog and
 * marks the message read. Voice rows map the message URL to a file under external storage and play
 * it through one static MediaPlayer, with static playback state shared by all adapter instances so
 * that stopVoice can halt it from anywhere.
 */
package com.mitenia.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.bean.ChatMsgEntity;
import com.mitenia.imageloader.ImageShow;
import com.mitenia.menu.XNMethod;
import com.mitenia.utils.FaceConversionUtil;
import com.mitenia.utils.XNLog;
import com.mitenia.xnlibrary.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatMsgAdapter extends BaseAdapter {
	/**
	 * These are the message kind string parsed as an int, and getItemViewType returns them
	 * unchanged, so they also serve as ListView view types and must stay below getViewTypeCount().
	 * Even values are left-side rows and odd values are right-side rows.
	 */
	private static final int VALUE_LIFT_TEXT = 0;// 左侧-------文本
	private static final int VALUE_RIGHT_TEXT = 1;// 右侧-------文本
	private static final int VALUE_LEFT_IMAGE = 2;// 左侧-------图片
	private static final int VALUE_RIGHT_IMAGE = 3;// 右侧-------图片
	private static final int VALUE_LEFT_VOICE = 4;// 左侧--语音
	private static final int VALUE_RIGHT_VOICE = 5;// 右侧--语音
	private static final int VALUE_LEFT_GIF = 6;// 左侧-------Gif
	private static final int VALUE_RIGHT_GIF = 7;// 右侧-------Gif
	// 数据源
	private List coll;
	private LayoutInflater mInflater;
	/**
	 * Used to inflate layouts, load images, show toasts and build Dialogs inside the click
	 * handlers. On Android a Dialog window needs an Activity context.
	 */
	Context context;

	public ChatMsgAdapter(Context context, List coll) {
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	/**
	 * The id is just the position, so ids change when messages are inserted or removed ahead of a
	 * row.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 得到Item的类型，是对方发过来的消息，还是自己发送出去的
	 */
	public int getItemViewType(int position) {
		// Falls back to 0 (left text) when anything below fails. For example, a kind of "3" gives
		// 3 (right image), while a null or non-numeric kind throws, is logged and returns 0.
		int type = 0;
		try {
			ChatMsgEntity entity = (ChatMsgEntity) coll.get(position);
			type = Integer.parseInt(entity.getIsComMeg());
		} catch (Exception e) {
			XNLog.i("出错了", e.toString());
		}
		return type;
	}

	/**
	 * Item类型的总数
	 */
	public int getViewTypeCount() {

		// Matches the eight kind constants. ListView keeps one recycle pool per type, so every
		// value from getItemViewType must be in the range 0 to 7.
		return 8;
	}

	/**
	 * Works in two phases. With no recycled view it inflates the layout for the kind, fills a new
	 * holder and stores it as the view's tag. With a recycled view, which ListView hands back only
	 * for the same view type, it casts the tag back to that holder type. Both phases then rebind
	 * every listener, because the anonymous listeners capture this call's entity and position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only the holder that matches the row kind is assigned; the others stay null.
		RightImage hi = null;
		LeftText holderLeftText = null;
		RightText holderRightText = null;
		LeftImage holderLeftImage = null;
		RightVoice holderRightVoice = null;
		final ChatMsgEntity entity = (ChatMsgEntity) coll.get(position);
		// A null or empty kind leaves 0 (left text). A non-numeric kind throws
		// NumberFormatException here, because this parse has no try block, unlike getItemViewType.
		int isComMsg = 0;
		if (!TextUtils.isEmpty(entity.getIsComMeg()))
			isComMsg = Integer.parseInt(entity.getIsComMeg());
		if (convertView == null) {
			switch (isComMsg) {
			// Incoming text: avatar, optional time bar and message body.
			case VALUE_LIFT_TEXT:// 左侧文本
				// Inflating with a null root means the root layout params from XML are not applied
				// against the list.
				convertView = mInflater.inflate(R.layout.xn_chatting_item_msg_text_left,
						null);
				holderLeftText = new LeftText();
				holderLeftText.tvSendTime = (TextView) convertView
						.findViewById(R.id.tv_lt_sendtime);
				holderLeftText.tvContent = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				holderLeftText.rl_lefttext_sendtime = (RelativeLayout) convertView
						.findViewById(R.id.rl_lefttext_sendtime);
				holderLeftText.div_userhead = (ImageView) convertView
						.findViewById(R.id.div_userhead);
				// 长按
				holderLeftText.tvContent
						.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								showPop(context, v, 0,position);
								return true;
							}
						});
				// 加载头像
				if (entity.getUsericon() != null && entity.getUsericon() != "") {
					XNLog.i("客服头像", "usericon，chatma1：" + entity.getCsid()+ entity.getUsericon());
					mHeadIconLoader(entity.getUsericon(),
							holderLeftText.div_userhead);
				}
				// The long date is turned into its decimal string. TimeStamp2Date parses it back
				// and compares it with the previous entity's date.
				String time1 = TimeStamp2Date(entity.getDate() + "",position,coll);
				// An empty result means the message is within 30 seconds of the previous one, so
				// the bar is set to GONE and takes no space. The text is assigned in both
				// branches.
				if (!"".equals(time1) && time1 != null) {
					holderLeftText.rl_lefttext_sendtime.setVisibility(View.VISIBLE);
					holderLeftText.tvSendTime.setText(time1);
				} else {
					holderLeftText.tvSendTime.setText(time1);
					holderLeftText.rl_lefttext_sendtime.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(entity.getText())) {
					// When the shared customer-content string from XNMethod.runXNInfoEntity is
					// non-empty and appears in the message, the body loses auto-linking and a tap
					// opens a dialog holding the full text in an EditText.
					if (null != XNMethod.runXNInfoEntity.getCustomerContent() && !"".equals(XNMethod.runXNInfoEntity.getCustomerContent())) {
						if (entity.getText().contains(XNMethod.runXNInfoEntity.getCustomerContent())) {
							// With link detection off, taps on the body reach the click listener
							// set below rather than a detected link.
							holderLeftText.tvContent.setAutoLinkMask(0);
							holderLeftText.tvContent.setFocusable(true);
							holderLeftText.tvContent.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Builds the dialog from xn_alertforcode. The message text
									// goes into its EditText and the cancel button only dismisses
									// the dialog.
									LinearLayout content = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xn_alertforcode, null);
									EditText mBtnYesMenuStr = (EditText) content.findViewById(R.id.ed_title);
									Button mBtnNoMenuStr = XNMethod.mButtonSetBackground(content, R.id.btn_Cancel, R.drawable.xn_ic_cancel_normal, 0);
									final Dialog menuDialog = new Dialog(context, R.style.dialog);
									menuDialog.setContentView(content);
									menuDialog.show();
									mBtnYesMenuStr.setText(entity.getText());
									mBtnNoMenuStr.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											menuDialog.dismiss();
										}
									});
								}	
							});												
						} else {								
							holderLeftText.tvContent.setAutoLinkMask(Linkify.ALL);
						}
						// The SpannableString for the body is built by this overload, which also
						// receives the customer-content string. The other branch uses the
						// two-argument form with full auto-linking.
						SpannableString spannableString = FaceConversionUtil.getInstance()
								.getExpressionString(context, entity.getText(),XNMethod.runXNInfoEntity.getCustomerContent());
			            	holderLeftText.tvContent.setText(spannableString);
					}else{
						holderLeftText.tvContent.setAutoLinkMask(Linkify.ALL);
						SpannableString spannableString = FaceConversionUtil.getInstance()
				            	   .getExpressionString(context, entity.getText());
			            	holderLeftText.tvContent.setText(spannableString);
					}
				} else {
					// A null or empty text gives an empty bubble instead of a crash in contains().
					holderLeftText.tvContent.setText("");
				}
				
				convertView.setTag(holderLeftText);
				break;
			// Own text: time bar, body, progress bar and failure icon. No avatar is loaded for
			// this side.
			case VALUE_RIGHT_TEXT:// 右侧文本
				convertView = mInflater.inflate(
						R.layout.xn_chatting_item_msg_text_right, null);
				holderRightText = new RightText();
				holderRightText.sdk_tvSendTime = (TextView) convertView
						.findViewById(R.id.tv_rt_sendtime);
				holderRightText.sdk_tvContent = (TextView) convertView
						.findViewById(R.id.sdk_tv_chatcontent);
				holderRightText.rl_righttext_sendtime = (RelativeLayout) convertView
						.findViewById(R.id.rl_righttext_sendtime);
				holderRightText.pB_text = (ProgressBar) convertView
						.findViewById(R.id.pb_text);
				holderRightText.iV_rt_false = (ImageView) convertView
						.findViewById(R.id.iv_rt_false);
				holderRightText.sdk_tvContent
						.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								showPop(context, v, 1,position);
								return true;
							}
						});
				String time2 = TimeStamp2Date(entity.getDate() + "",position,coll);
				if (!"".equals(time2) && time2 != null) {
					holderRightText.rl_righttext_sendtime.setVisibility(View.VISIBLE);
					holderRightText.sdk_tvSendTime.setText(time2);
				} else {
					holderRightText.sdk_tvSendTime.setText(time2);
					holderRightText.rl_righttext_sendtime.setVisibility(View.GONE);
				}
				// Unlike the left side, the text is not checked for emptiness first, so getText()
				// must be non-null whenever the customer-content string is set.
				if (null != XNMethod.runXNInfoEntity.getCustomerContent() && !"".equals(XNMethod.runXNInfoEntity.getCustomerContent())) {
					if (entity.getText().contains(XNMethod.runXNInfoEntity.getCustomerContent())) {
						holderRightText.sdk_tvContent.setAutoLinkMask(0);
						holderRightText.sdk_tvContent.setFocusable(true);
						holderRightText.sdk_tvContent.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								LinearLayout content = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xn_alertforcode, null);
								EditText mBtnYesMenuStr = (EditText) content.findViewById(R.id.ed_title);
								Button mBtnNoMenuStr = XNMethod.mButtonSetBackground(content, R.id.btn_Cancel, R.drawable.xn_ic_cancel_normal, 0);
								final Dialog menuDialog = new Dialog(context, R.style.dialog);
								menuDialog.setContentView(content);
								menuDialog.show();
								mBtnYesMenuStr.setText(entity.getText());
								mBtnNoMenuStr.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										menuDialog.dismiss();
									}
								});
							}	
						});												
					} else {								
						holderRightText.sdk_tvContent.setAutoLinkMask(Linkify.ALL);
					}
					SpannableString spannableString = FaceConversionUtil.getInstance()
							.getExpressionString(context, entity.getText(),XNMethod.runXNInfoEntity.getCustomerContent());
					holderRightText.sdk_tvContent.setText(spannableString);
				}else{
					holderRightText.sdk_tvContent.setAutoLinkMask(Linkify.ALL);
					SpannableString spannableString = FaceConversionUtil.getInstance()
						   .getExpressionString(context, entity.getText());
					holderRightText.sdk_tvContent.setText(spannableString);
				}
				// The send status is parsed as an int. 0 shows pB_text, 1 hides both indicators, 2
				// shows iV_rt_false, any other number leaves both as they are, and null skips the
				// block. A non-numeric value throws.
				if (entity.getSendstatus() != null) {
					switch (Integer.parseInt(entity.getSendstatus())) {
					case 0:
						holderRightText.pB_text.setVisibility(View.VISIBLE);
						holderRightText.iV_rt_false.setVisibility(View.GONE);
						break;
					case 1:
						holderRightText.pB_text.setVisibility(View.GONE);
						holderRightText.iV_rt_false.setVisibility(View.GONE);
						break;
					case 2:
						holderRightText.pB_text.setVisibility(View.GONE);
						holderRightText.iV_rt_false.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
				}
				convertView.setTag(holderRightText);
				break;
			// Incoming image: avatar, time bar, and either a WebView for GIFs or an ImageView for
			// still pictures.
			case VALUE_LEFT_IMAGE:// 左侧图片
				convertView = mInflater.inflate(
						R.layout.xn_chatting_item_msg_image_left, null);
				holderLeftImage = new LeftImage();
				holderLeftImage.l_tv_sendtime = (TextView) convertView
						.findViewById(R.id.tv_li_sendtime);
				holderLeftImage.Imagecontent = (ImageView) convertView
						.findViewById(R.id.l_tv_chatimage);
				holderLeftImage.rl_leftimg_sendtime = (RelativeLayout) convertView
						.findViewById(R.id.rl_leftimg_sendtime);
				holderLeftImage.iv_userhead = (ImageView) convertView
						.findViewById(R.id.iv_userhead);
				holderLeftImage.l_web_view = (WebView) convertView
						.findViewById(R.id.l_web_view);
				holderLeftImage.l_rl_wv = (RelativeLayout) convertView
						.findViewById(R.id.l_rl_wv);
				
				
				
				// setBackgroundColor replaces the drawable just set, so the WebView ends up with a
				// fully transparent background (ARGB 0).
				holderLeftImage.l_web_view.setBackgroundResource(R.drawable.l2);
				holderLeftImage.l_web_view.setBackgroundColor(0);

				// 加载头像
				if (entity.getUsericon() != null && entity.getUsericon() != "") {
					XNLog.i("客服头像", "usericon，chatma2：" + entity.getCsid()
							+ entity.getUsericon());

					mHeadIconLoader(entity.getUsericon(),
							holderLeftImage.iv_userhead);
				}
				String time3 = TimeStamp2Date(entity.getDate() + "",position,coll);
				if (!"".equals(time3) && time3 != null) {
					holderLeftImage.rl_leftimg_sendtime.setVisibility(View.VISIBLE);
					holderLeftImage.l_tv_sendtime.setText(time3);
				} else {
					holderLeftImage.l_tv_sendtime.setText(time3);
					holderLeftImage.rl_leftimg_sendtime.setVisibility(View.GONE);
				}
				// The row is treated as a GIF when the extension is "gif" or the source URL ends
				// in "gif". For example, an extension of "jpg" with a source URL ending ".gif"
				// still takes the WebView path. A null source URL throws here.
				String png = entity.getExtension();
				if (entity.getSourceurl().endsWith("gif")) {
					png = "gif";
				}

				// The GIF is drawn as a small HTML page inside a WebView, which plays animated
				// GIFs. The else branch shows a still picture in the ImageView.
				if ("gif".equals(png)) {
					holderLeftImage.Imagecontent.setVisibility(View.GONE);
					holderLeftImage.l_rl_wv.setVisibility(View.VISIBLE);
					holderLeftImage.l_web_view.loadUrl("");
					holderLeftImage.l_web_view.getSettings().setJavaScriptEnabled(true);
					holderLeftImage.l_web_view.getSettings().setCacheMode(
							WebSettings.LOAD_CACHE_ELSE_NETWORK);
					// shouldOverrideUrlLoading returns true and does nothing else, so any
					// navigation from the page is swallowed. It is neither followed in the WebView
					// nor handed to another app.
					holderLeftImage.l_web_view.setWebViewClient(new WebViewClient() {

						@Override
						public void onPageFinished(WebView view, String url) {
							
						}

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							
							return true;
						}

						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							
							super.onPageStarted(view, url, favicon);
						}

					});

					

					// The source URL passes through TextUtils.htmlEncode so quotes or ampersands
					// in it stay inside the src attribute. width:100% scales the image to the
					// WebView's width. A null base URL loads the page without an origin.
					String html = "<HTML><body bgcolor='#f3f3f3'><div align=center><IMG style='width:100%;'src='"
							+ TextUtils.htmlEncode(entity.getSourceurl()) + "'/></div></body></html>";
					holderLeftImage.l_web_view.loadDataWithBaseURL(null, html,
							"text/html", "UTF-8", null);
					// Returning false lets the WebView still receive the touch for scrolling. The
					// message is marked read once, on the first finger-up, and the islook flag
					// stops later repeats.
					holderLeftImage.l_web_view.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP && !entity.getIslook()) {
								XNMethod.setRead(entity.getId());
								entity.setIslook(true);
							}
							return false;
						}
					});
				} else {
					// pic_icon is set before loading, so a row never shows an earlier picture
					// while the new one is fetched.
					holderLeftImage.l_rl_wv.setVisibility(View.GONE);
					holderLeftImage.Imagecontent.setVisibility(View.VISIBLE);
					holderLeftImage.Imagecontent.setImageResource(R.drawable.pic_icon);
					holderLeftImage.Imagecontent.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tap shows the full source URL image in a full-window dialog. A
							// tap on the image layout or outside the dialog closes it. The first
							// view calls XNMethod.setRead and sets islook so later taps skip that
							// call.
							LinearLayout imge = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xn_look_image, null);
							ImageView imagelook = (ImageView) imge.findViewById(R.id.imagelook);
							XNMethod.mImageloader(context, entity.getSourceurl(), imagelook);
							final Dialog menuDialog = new Dialog(context, R.style.dialog);
							menuDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
							menuDialog.setContentView(imge);
							menuDialog.show();
							menuDialog.setCancelable(true);
							menuDialog.setCanceledOnTouchOutside(true);
							menuDialog.getWindow().setWindowAnimations(R.style.xneng_alert_dialog_style);
							imge.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									menuDialog.dismiss();
								}
							});
							if (!entity.getIslook()) {
								XNMethod.setRead(entity.getId());
								entity.setIslook(true);
							}

						}
					});
					// emotion==1是表情包，==null或者==0是普通图片
					String emotion = entity.getEmotion();

					if (emotion != null && Integer.parseInt(emotion)==1) {
						XNMethod.mImageloader(context, entity.getSourceurl(),holderLeftImage.Imagecontent);
					}else {
						XNMethod.mImageloader(context, entity.getUrl(), holderLeftImage.Imagecontent);
					}
				}
				convertView.setTag(holderLeftImage);
				break;

			// Own image. Its layout has two indicator pairs: pB_image and iV_ri_false beside the
			// GIF WebView, and pB_imagei and iV_ri_falsei beside the still image.
			case VALUE_RIGHT_IMAGE:// 右侧图片
				convertView = mInflater.inflate(
						R.layout.xn_chatting_item_msg_image_right, null);
				hi = new RightImage();
				hi.i_tv_sendtime = (TextView) convertView
						.findViewById(R.id.tv_ri_sendtime);

				hi.i_Imagecontent = (ImageView) convertView
						.findViewById(R.id.i_tv_chatimage);
				hi.rl_rightimg_sendtime = (RelativeLayout) convertView
						.findViewById(R.id.rl_rightimg_sendtime);
				hi.pB_image = (ProgressBar) convertView
						.findViewById(R.id.pb_image);
				hi.pB_imagei = (ProgressBar) convertView
						.findViewById(R.id.pb_imagei);
				hi.iV_ri_false = (ImageView) convertView
						.findViewById(R.id.iv_ri_false);
				hi.iV_ri_falsei = (ImageView) convertView
						.findViewById(R.id.iv_ri_falsei);
				hi.r_web_view = (WebView) convertView.findViewById(R.id.r_web_view);
				hi.r_rl_wv = (RelativeLayout) convertView.findViewById(R.id.r_rl_wv);

				String time4 = TimeStamp2Date(entity.getDate() + "",position,coll);
				if (!"".equals(time4) && time4 != null) {
					hi.rl_rightimg_sendtime.setVisibility(View.VISIBLE);
					hi.i_tv_sendtime.setText(time4);
				} else {
					hi.i_tv_sendtime.setText(time4);
					hi.rl_rightimg_sendtime.setVisibility(View.GONE);
				}

				// On this side only the extension decides the GIF path. The source URL suffix is
				// not checked here.
				if ("gif".equals(entity.getExtension())) {

					hi.i_Imagecontent.setVisibility(View.GONE);
					hi.r_rl_wv.setVisibility(View.VISIBLE);
					hi.r_web_view.loadUrl("");
					hi.r_web_view.getSettings().setJavaScriptEnabled(true);
					hi.r_web_view.getSettings().setCacheMode(
							WebSettings.LOAD_CACHE_ELSE_NETWORK);

					hi.r_web_view.setWebViewClient(new WebViewClient() {

						@Override
						public void onPageFinished(WebView view, String url) {
							
						}

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							
							return true;
						}

						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							
							super.onPageStarted(view, url, favicon);
						}

					});
					String gifurl = null;
					if (entity.getSourceurl().endsWith("gif")) {
						gifurl = "file://" + entity.getSourceurl();
					} else {
						gifurl = entity.getSourceurl();
					}
					String url = gifurl;
					String html = "<HTML><body bgcolor='#f3f3f3'><div align=center><IMG style='width:100%;'src='"
							+ TextUtils.htmlEncode(url) + "'/></div></body></html>";
					hi.r_web_view.loadDataWithBaseURL(null, html,
							"text/html", "UTF-8", null);
					hi.r_web_view.setOnTouchListener(new OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP && !entity.getIslook()) {
								XNMethod.setRead(entity.getId());
								entity.setIslook(true);
							}
							return false;
						}
					});
				} else {
					hi.r_rl_wv.setVisibility(View.GONE);
					hi.i_Imagecontent.setVisibility(View.VISIBLE);
					hi.i_Imagecontent.setImageResource(R.drawable.pic_icon);
					// An empty url keeps the placeholder. A null url throws because equals is
					// called on it.
					if (!entity.getUrl().equals(""))
						XNMethod.mImageloader(context, entity.getUrl(), hi.i_Imagecontent);
					else
						hi.i_Imagecontent.setImageResource(R.drawable.pic_icon);
					hi.i_Imagecontent.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							LinearLayout imge = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xn_look_image, null);
							ImageView imagelook = (ImageView) imge.findViewById(R.id.imagelook);
							XNMethod.mImageloader(context, entity.getSourceurl(), imagelook);
							final Dialog menuDialog = new Dialog(context, R.style.dialog);
							menuDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
							menuDialog.setContentView(imge);
							menuDialog.show();
							menuDialog.setCancelable(true);
							menuDialog.setCanceledOnTouchOutside(true);
							menuDialog.getWindow().setWindowAnimations(R.style.xneng_alert_dialog_style);
							imge.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									menuDialog.dismiss();
								}
							});
							if (!entity.getIslook()) {
								XNMethod.setRead(entity.getId());
								entity.setIslook(true);
							}
						}
					});
				}
				XNLog.i("发送状态", "entity.getSendstatus()1:" + entity.getSendstatus());
				// The status chooses the indicator pair by extension. 0 shows that pair's progress
				// bar, 1 hides all four views, and 2 shows that pair's failure icon. For example,
				// status 2 with extension "png" shows only iV_ri_falsei. getExtension() must be
				// non-null here.
				if (entity.getSendstatus() != null ) {
					switch (Integer
							.parseInt(entity.getSendstatus())) {
					case 0:
						if (entity.getExtension().equals("gif")) {
							hi.pB_image.setVisibility(View.VISIBLE);
							hi.iV_ri_false.setVisibility(View.GONE);
							hi.pB_imagei.setVisibility(View.GONE);
							hi.iV_ri_falsei.setVisibility(View.GONE);
						} else {
							hi.pB_image.setVisibility(View.GONE);
							hi.iV_ri_false.setVisibility(View.GONE);
							hi.pB_imagei.setVisibility(View.VISIBLE);
							hi.iV_ri_falsei.setVisibility(View.GONE);
						}
						break;

					case 1:
						if (entity.getExtension().equals("gif")) {
							hi.pB_image.setVisibility(View.GONE);
							hi.iV_ri_false.setVisibility(View.GONE);
							hi.pB_imagei.setVisibility(View.GONE);
							hi.iV_ri_falsei.setVisibility(View.GONE);
						} else {
							hi.pB_image.setVisibility(View.GONE);
							hi.iV_ri_false.setVisibility(View.GONE);
							hi.pB_imagei.setVisibility(View.GONE);
							hi.iV_ri_falsei.setVisibility(View.GONE);
						}
						break;

					case 2:
						if (entity.getExtension().equals("gif")) {
							hi.pB_image.setVisibility(View.GONE);
							hi.iV_ri_false.setVisibility(View.VISIBLE);
							hi.pB_imagei.setVisibility(View.GONE);
							hi.iV_ri_falsei.setVisibility(View.GONE);
						} else {
							hi.pB_image.setVisibility(View.GONE);
							hi.iV_ri_false.setVisibility(View.GONE);
							hi.pB_imagei.setVisibility(View.GONE);
							hi.iV_ri_falsei.setVisibility(View.VISIBLE);
						}
						break;

					default:
						break;
					}

				}

				convertView.setTag(hi);

				break;
			// Own voice: time bar, length label, a bubble whose width follows the length, and a
			// play icon.
			case VALUE_RIGHT_VOICE:// 右侧语音
				convertView = mInflater.inflate(
						R.layout.xn_chatting_item_msg_voice_right, null);
				holderRightVoice = new RightVoice();
				holderRightVoice.rSendTime = (TextView) convertView
						.findViewById(R.id.tv_rv_sendtime);
				holderRightVoice.rightVoiceLegth = (TextView) convertView
						.findViewById(R.id.tv_length_r);
				holderRightVoice.rlVoice = (RelativeLayout) convertView
						.findViewById(R.id.i_tv_chatcc);
				holderRightVoice.rl_rightvoice_sendtime = (RelativeLayout) convertView
						.findViewById(R.id.rl_rightvoice_sendtime);
				holderRightVoice.pB_voice = (ProgressBar) convertView
						.findViewById(R.id.pb_voice);
				holderRightVoice.iV_rv_false = (ImageView) convertView
						.findViewById(R.id.iv_rv_false);
				holderRightVoice.iv_chatting_r = (ImageView) convertView
						.findViewById(R.id.iv_chatting_r);
				// The width is in pixels and set from the length in seconds: under 10 gives 120,
				// 10 to 29 gives 160, and 30 or more gives 220. For example, "12" gives 160 and
				// "-1" gives 120. A null length keeps the XML width; a non-numeric one throws.
				ViewGroup.LayoutParams lp = holderRightVoice.rlVoice
						.getLayoutParams();
				if (entity.getLength()!= null) {
					if (Integer.parseInt(entity.getLength())<10) {
						lp.width = 120;
						holderRightVoice.rlVoice.setLayoutParams(lp);
					} else if (Integer.parseInt(entity.getLength())>=10&&Integer.parseInt(entity.getLength())<30
							) {
						lp.width = 160;
						holderRightVoice.rlVoice.setLayoutParams(lp);
					} else if (Integer.parseInt(entity.getLength())>=30) {
						lp.width = 220;
						holderRightVoice.rlVoice.setLayoutParams(lp);
					}
				}
				// The ″ sign after the number marks seconds. A null length prints as "null″".
				holderRightVoice.rightVoiceLegth.setText(entity.getLength()
						+ "″ ");
				String time5 = TimeStamp2Date(entity.getDate() + "",position,coll);
				if (!"".equals(time5) && time5 != null) {
					holderRightVoice.rl_rightvoice_sendtime
							.setVisibility(View.VISIBLE);
					holderRightVoice.rSendTime.setText(time5);
				} else {
					holderRightVoice.rSendTime.setText(time5);
					holderRightVoice.rl_rightvoice_sendtime
							.setVisibility(View.GONE);
				}
				// This derives where the audio lives on external storage. A URL not ending in
				// ".amr" and longer than 10 characters uses its last 10 characters plus ".amr", so
				// "…id=0123456789" gives "/xnlocalstorage/recordaudio/0123456789.amr". A shorter
				// URL uses the entity's localfile as the path. A URL ending in ".amr" has its text
				// from the last slash, slash included, appended to the folder path.
				final String urlr = entity.getUrl();
				String urlll = "";
				if (!urlr.endsWith(".amr")) {
					if (urlr.length() > 10) {
						// 取url末尾10位作为本地文件名
						urlll = "/xnlocalstorage/recordaudio/"
								+ urlr.substring(urlr.length() - 10,
										urlr.length()) + ".amr";
					} else {
						// 使用本地文件
						urlll = entity.getLocalfile();
					}
				} else {
					urlll = "/xnlocalstorage/recordaudio/"
							+ urlr.substring(urlr.lastIndexOf("/"));
				}

				// The external storage directory's File is converted with toString and joined to
				// the relative path from above.
				final String filename = Environment
						.getExternalStorageDirectory() + urlll;
				// 播放按键
				ImageView voiceIcon = (ImageView) holderRightVoice.rlVoice
						.findViewById(R.id.iv_chatting_r);
				// playingTag holds the path now playing. On a matching row that is still playing,
				// the animation restarts and the static ivPlaying and anim are pointed at this
				// row's icon, so stopVoice and the completion listener reset the view actually on
				// screen. Every other row shows the still qw icon.
				if (!playingTag.equals(filename)) {
					voiceIcon.setImageResource(R.drawable.qw);
				} else {
					if (playState) {
						voiceIcon.setImageResource(R.drawable.voice_anim);
						AnimationDrawable anim = (AnimationDrawable) voiceIcon
								.getDrawable();
						anim.start();
						ivPlaying = voiceIcon;
						ChatMsgAdapter.anim = anim;
					}

				}
				// Each tap marks the message read, with no islook check, and then starts playback.
				// The icon is found again from the clicked view rather than from the holder.
				holderRightVoice.rlVoice
						.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								XNMethod.setRead(entity.getId());
								playVoice(filename, (ImageView) v.findViewById(R.id.iv_chatting_r));
							}					
							
						});
				if (entity.getSendstatus() != null) {
					XNLog.i("初始化数据", "entity.getSendstatus():"
							+ entity.getSendstatus());
					switch (Integer.parseInt(entity.getSendstatus())) {
					case 0:
						holderRightVoice.pB_voice.setVisibility(View.VISIBLE);
						holderRightVoice.iV_rv_false.setVisibility(View.GONE);
						break;
					case 1:
						holderRightVoice.pB_voice.setVisibility(View.GONE);
						holderRightVoice.iV_rv_false.setVisibility(View.GONE);
						break;
					case 2:
						holderRightVoice.pB_voice.setVisibility(View.GONE);
						holderRightVoice.iV_rv_false.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}

				}
				convertView.setTag(holderRightVoice);
				break;
			}
		} else {
			// Recycled row. ListView returns only a view built for the same type, so each tag cast
			// matches the holder this case created.
			switch (isComMsg) {
			case VALUE_LIFT_TEXT:
				// Same binding as the creation branch, without looking up the child views again.
				holderLeftText = (LeftText) convertView.getTag();
				// 长按
				holderLeftText.tvContent
						.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								showPop(context, v, 0,position);
								return true;
							}
						});
				// 加载头像
				if (entity.getUsericon() != null && entity.getUsericon() != "") {
					XNLog.i("客服头像", "usericon，chatma3：" + entity.getCsid()
							+ entity.getUsericon());

					mHeadIconLoader(entity.getUsericon(),
							holderLeftText.div_userhead);
				}

				String time1 = TimeStamp2Date(entity.getDate() + "",position,coll);
				if (!"".equals(time1) && time1 != null) {
					holderLeftText.rl_lefttext_sendtime.setVisibility(View.VISIBLE);
					holderLeftText.tvSendTime.setText(time1);
				} else {
					holderLeftText.tvSendTime.setText(time1);
					holderLeftText.rl_lefttext_sendtime.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(entity.getText())) {
					if (null != XNMethod.runXNInfoEntity.getCustomerContent() && !"".equals(XNMethod.runXNInfoEntity.getCustomerContent())) {
						if (entity.getText().contains(XNMethod.runXNInfoEntity.getCustomerContent())) {
							holderLeftText.tvContent.setAutoLinkMask(0);
							holderLeftText.tvContent.setFocusable(true);
							holderLeftText.tvContent.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									LinearLayout content = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xn_alertforcode, null);
									EditText mBtnYesMenuStr = (EditText) content.findViewById(R.id.ed_title);
									Button mBtnNoMenuStr = XNMethod.mButtonSetBackground(content, R.id.btn_Cancel, R.drawable.xn_ic_cancel_normal, 0);
									final Dialog menuDialog = new Dialog(context, R.style.dialog);
									menuDialog.setContentView(content);
									menuDialog.show();
									mBtnYesMenuStr.setText(entity.getText());
									mBtnNoMenuStr.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											menuDialog.dismiss();
										}
									});
								}	
							});												
						} else {								
							holderLeftText.tvContent.setAutoLinkMask(Linkify.ALL);
						}
						SpannableString spannableString = FaceConversionUtil.getInstance()
								.getExpressionString(context, entity.getText(), 
										XNMethod.runXNInfoEntity.getCustomerContent());
			            	holderLeftText.tvContent.setText(spannableString);
					}else{
						holderLeftText.tvContent.setAutoLinkMask(Linkify.ALL);
						SpannableString spannableString = FaceConversionUtil.getInstance()
				            	   .getExpressionString(context, entity.getText());
			            	holderLeftText.tvContent.setText(spannableString);
					}
				}else {
					holderLeftText.tvContent.setText("");
				}
				
				break;
			case VALUE_RIGHT_TEXT:
				// Same binding as the creation branch. This path also logs the send status before
				// applying it.
				holderRightText = (RightText) convertView.getTag();
				holderRightText.sdk_tvContent
						.setOnLongClickListener(new OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								showPop(context, v, 1,position);
								return true;
							}
						});

				String time2 = TimeStamp2Date(entity.getDate() + "",position,coll);
				if (!"".equals(time2) && time2 != null) {
					holderRightText.rl_righttext_sendtime.setVisibility(View.VISIBLE);
					holderRightText.sdk_tvSendTime.setText(time2);
				} else {
					holderRightText.sdk_tvSendTime.setText(time2);
					holderRightText.rl_righttext_sendtime.setVisibility(View.GONE);
				}
				if (null != XNMethod.runXNInfoEntity.getCustomerContent() && !"".equals(XNMethod.runXNInfoEntity.getCustomerContent())) {
					if (entity.getText().contains(XNMethod.runXNInfoEntity.getCustomerContent())) {
						holderRightText.sdk_tvContent.setAutoLinkMask(0);
						holderRightText.sdk_tvContent.setFocusable(true);
						holderRightText.sdk_tvContent.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								LinearLayout content = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xn_alertforcode, null);
								EditText mBtnYesMenuStr = (EditText) content.findViewById(R.id.ed_title);
								Button mBtnNoMenuStr = XNMethod.mButtonSetBackground(content, R.id.btn_Cancel, R.drawable.xn_ic_cancel_normal, 0);
								final Dialog menuDialog = new Dialog(context, R.style.dialog);
								menuDialog.setContentView(content);
								menuDialog.show();
								mBtnYesMenuStr.setText(entity.getText());
								mBtnNoMenuStr.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										menuDialog.dismiss();
									}
								});
							}	
						});												
					} else {								
						holderRightText.sdk_tvContent.setAutoLinkMask(Linkify.ALL);
					}
					SpannableString spannableString = FaceConversionUtil.getInstance()
							.getExpressionString(context, entity.getText(),XNMethod.runXNInfoEntity.getCustomerContent());
					holderRightText.sdk_tvContent.setText(spannableString);
				}else{
					holderRightText.sdk_tvContent.setAutoLinkMask(Linkify.ALL);
					SpannableString spannableString = FaceConversionUtil.getInstance()
						   .getExpressionString(context, entity.getText());
					holderRightText.sdk_tvContent.setText(spannableString);
				}
				if (entity.getSendstatus() != null) {
					XNLog.i("初始化数据", "entity.getSendstatus():"
							+ entity.getSendstatus());
					switch (Integer.parseInt(entity.getSendstatus())) {
					case 0:
						holderRightText.pB_text.setVisibility(View.VISIBLE);
						holderRightText.iV_rt_false.setVisibility(View.GONE);
						break;
					case 1:
						holderRightText.pB_text.setVisibility(View.GONE);
						holderRightText.iV_rt_false.setVisibility(View.GONE);
						break;
					case 2:
						holderRightText.pB_text.setVisibility(View.GONE);
						holderRightText.iV_rt_false.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
				}
				break;

			case VALUE_LEFT_IMAGE:
				// Same GIF or still-image choice as the creation branch. The GIF test again
				// accepts either the extension or the source URL suffix.
				holderLeftImage = (LeftImage) convertView.getTag();
				// 加载头像
				if (entity.getUsericon() != null && entity.getUsericon() != "") {
					XNLog.i("客服头像", "usericon，chatma4：" + entity.getCsid()
							+ entity.getUsericon());

					mHeadIconLoader(entity.getUsericon(),
							holderLeftImage.iv_userhead);
				}

				String time3 = TimeStamp2Date(entity.getDate() + "",position,coll);
				if (!"".equals(time3) && time3 != null) {
					holderLeftImage.rl_leftimg_sendtime.setVisibility(View.VISIBLE);
					holderLeftImage.l_tv_sendtime.setText(time3);
				} else {
					holderLeftImage.l_tv_sendtime.setText(time3);
					holderLeftImage.rl_leftimg_sendtime.setVisibility(View.GONE);
				}
				String png1 = entity.getExtension();
				if (entity.getSourceurl().endsWith("gif")) {
					png1 = "gif";
				}
				if ("gif".equals(png1)) {
					holderLeftImage.Imagecontent.setVisibility(View.GONE);
					holderLeftImage.l_rl_wv.setVisibility(View.VISIBLE);
					holderLeftImage.l_web_view.loadUrl("");
					holderLeftImage.l_web_view.getSettings().setJavaScriptEnabled(true);
					holderLeftImage.l_web_view.getSettings().setCacheMode(
							WebSettings.LOAD_CACHE_ELSE_NETWORK);
					
					holderLeftImage.l_web_view.setWebViewClient(new WebViewClient() {

						@Override
						public void onPageFinished(WebView view, String url) {
							
						}

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							
							return true;
						}

						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							
							super.onPageStarted(view, url, favicon);
						}

					});

					String html = "<HTML><body bgcolor='#f3f3f3'><div align=center><IMG style='width:100%;'src='"
							+ TextUtils.htmlEncode(entity.getSourceurl()) + "'/></div></body></html>";
					holderLeftImage.l_web_view.loadDataWithBaseURL(null, html,
							"text/html", "UTF-8", null);
					holderLeftImage.l_web_view.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP && !entity.getIslook()) {
								XNMethod.setRead(entity.getId());
								entity.setIslook(true);
							}
							return false;
						}
					});
				} else {
					holderLeftImage.l_rl_wv.setVisibility(View.GONE);
					holderLeftImage.Imagecontent.setVisibility(View.VISIBLE);
					holderLeftImage.Imagecontent.setImageResource(R.drawable.pic_icon);
					holderLeftImage.Imagecontent.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							LinearLayout imge = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xn_look_image, null);
							ImageView imagelook = (ImageView) imge.findViewById(R.id.imagelook);
							XNMethod.mImageloader(context, entity.getSourceurl(), imagelook);
							final Dialog menuDialog = new Dialog(context, R.style.dialog);
							menuDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
							menuDialog.setContentView(imge);
							menuDialog.show();
							menuDialog.setCancelable(true);
							menuDialog.setCanceledOnTouchOutside(true);
							menuDialog.getWindow().setWindowAnimations(R.style.xneng_alert_dialog_style);
							imge.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									menuDialog.dismiss();
								}
							});
							if (!entity.getIslook()) {
								XNMethod.setRead(entity.getId());
								entity.setIslook(true);
							}

						}
					});
					// emotion==1是表情包，==null或者==0是普通图片
					String emotion = entity.getEmotion();
					if (emotion != null && Integer.parseInt(emotion)==1) {
						XNMethod.mImageloader(context, entity.getSourceurl(),
								holderLeftImage.Imagecontent);
					}else {
						XNMethod.mImageloader(context, entity.getUrl(), holderLeftImage.Imagecontent);
					}
				}
				break;

			case VALUE_RIGHT_IMAGE:
				// Same binding as the creation branch. The GIF choice uses the extension only.
				hi = (RightImage) convertView.getTag();
				String time4 = TimeStamp2Date(entity.getDate() + "",position,coll);
				if (!"".equals(time4) && time4 != null) {
					hi.rl_rightimg_sendtime.setVisibility(View.VISIBLE);
					hi.i_tv_sendtime.setText(time4);
				} else {
					hi.i_tv_sendtime.setText(time4);
					hi.rl_rightimg_sendtime.setVisibility(View.GONE);
				}
				if ("gif".equals(entity.getExtension())) {
					hi.i_Imagecontent.setVisibility(View.GONE);
					hi.r_rl_wv.setVisibility(View.VISIBLE);
					hi.r_web_view.loadUrl("");
					hi.r_web_view.getSettings().setJavaScriptEnabled(true);
					hi.r_web_view.getSettings().setCacheMode(
							WebSettings.LOAD_CACHE_ELSE_NETWORK);
					hi.r_web_view.setWebViewClient(new WebViewClient() {
						@Override
						public void onPageFinished(WebView view, String url) {
						}
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							return true;
						}
						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							super.onPageStarted(view, url, favicon);
						}

					});
					String gifurl = null;
					if (entity.getSourceurl().endsWith("gif")) {
						gifurl = "file://" + entity.getSourceurl();
					} else {
						gifurl = entity.getSourceurl();
					}
					String urll1 = gifurl;
					String html = "<HTML><body bgcolor='#f3f3f3'><div align=center><IMG style='width:100%;'src='"
							+ TextUtils.htmlEncode(urll1) + "'/></div></body></html>";
					hi.r_web_view.loadDataWithBaseURL(null, html,
							"text/html", "UTF-8", null);
					hi.r_web_view.setOnTouchListener(new OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP && !entity.getIslook()) {
								XNMethod.setRead(entity.getId());
								entity.setIslook(true);
							}
							return false;
						}
					});
				} else {
					hi.r_rl_wv.setVisibility(View.GONE);
					hi.i_Imagecontent.setVisibility(View.VISIBLE);
					hi.i_Imagecontent.setImageResource(R.drawable.pic_icon);
					if (!entity.getUrl().equals(""))
						XNMethod.mImageloader(context, entity.getUrl(), hi.i_Imagecontent);
					else
						hi.i_Imagecontent.setImageResource(R.drawable.pic_icon);
					hi.i_Imagecontent.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							LinearLayout imge = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xn_look_image, null);
							ImageView imagelook = (ImageView) imge.findViewById(R.id.imagelook);
							XNMethod.mImageloader(context, entity.getSourceurl(), imagelook);
							final Dialog menuDialog = new Dialog(context, R.style.dialog);
							menuDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
							menuDialog.setContentView(imge);
							menuDialog.show();
							menuDialog.setCancelable(true);
							menuDialog.setCanceledOnTouchOutside(true);
							menuDialog.getWindow().setWindowAnimations(R.style.xneng_alert_dialog_style);
							imge.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									menuDialog.dismiss();
								}
							});
							if (!entity.getIslook()) {
								XNMethod.setRead(entity.getId());
								entity.setIslook(true);
							}
						}
					});
				}
				XNLog.i("发送状态", "entity.getSendstatus()1:" + entity.getSendstatus());
				if (entity.getSendstatus() != null) {
					switch (Integer
							.parseInt(entity.getSendstatus())) {
					case 0:
						if (entity.getExtension().equals("gif")) {
							hi.pB_image.setVisibility(View.VISIBLE);
							hi.iV_ri_false.setVisibility(View.GONE);
							hi.pB_imagei.setVisibility(View.GONE);
							hi.iV_ri_falsei.setVisibility(View.GONE);
						} else {
							hi.pB_image.setVisibility(View.GONE);
							hi.iV_ri_false.setVisibility(View.GONE);
							hi.pB_imagei.setVisibility(View.VISIBLE);
							hi.iV_ri_falsei.setVisibility(View.GONE);
						}
						break;

					case 1:
						if (entity.getExtension().equals("gif")) {
							hi.pB_image.setVisibility(View.GONE);
							hi.iV_ri_false.setVisibility(View.GONE);
							hi.pB_imagei.setVisibility(View.GONE);
							hi.iV_ri_falsei.setVisibility(View.GONE);
						} else {
							hi.pB_image.setVisibility(View.GONE);
							hi.iV_ri_false.setVisibility(View.GONE);
							hi.pB_imagei.setVisibility(View.GONE);
							hi.iV_ri_falsei.setVisibility(View.GONE);
						}
						break;

					case 2:
						if (entity.getExtension().equals("gif")) {
							hi.pB_image.setVisibility(View.GONE);
							hi.iV_ri_false.setVisibility(View.VISIBLE);
							hi.pB_imagei.setVisibility(View.GONE);
							hi.iV_ri_falsei.setVisibility(View.GONE);
						} else {
							hi.pB_image.setVisibility(View.GONE);
							hi.iV_ri_false.setVisibility(View.GONE);
							hi.pB_imagei.setVisibility(View.GONE);
							hi.iV_ri_falsei.setVisibility(View.VISIBLE);
						}
						break;

					default:
						break;
					}

				}
				break;
			case VALUE_RIGHT_VOICE:
				// Same binding as the creation branch. Any layout width applied for an earlier
				// message is overwritten only when this entity has a length.
				holderRightVoice = (RightVoice) convertView.getTag();
				holderRightVoice.rightVoiceLegth.setText(entity.getLength()
						+ "″ ");
				String time5 = TimeStamp2Date(entity.getDate() + "",position,coll);
				if (!"".equals(time5) && time5 != null) {
					holderRightVoice.rl_rightvoice_sendtime
							.setVisibility(View.VISIBLE);
					holderRightVoice.rSendTime.setText(time5);
				} else {
					holderRightVoice.rSendTime.setText(time5);
					holderRightVoice.rl_rightvoice_sendtime
							.setVisibility(View.GONE);
				}

				ViewGroup.LayoutParams lp1 = holderRightVoice.rlVoice
						.getLayoutParams();
				if (entity.getLength() != null) {
					if (Integer.parseInt(entity.getLength()) < 10) {
						lp1.width = 120;
						holderRightVoice.rlVoice.setLayoutParams(lp1);
					} else if (Integer.parseInt(entity.getLength()) >= 10
							&& Integer.parseInt(entity.getLength()) < 30) {
						lp1.width = 160;
						holderRightVoice.rlVoice.setLayoutParams(lp1);
					} else if (Integer.parseInt(entity.getLength()) >= 30) {
						lp1.width = 220;
						holderRightVoice.rlVoice.setLayoutParams(lp1);
					}
				}

				final String urlr = entity.getUrl();
				String urlll = "";
				// In this branch the suffix test is the bare "amr", without a dot, so a URL ending
				// in, for example, "xamr" also takes the last-slash path.
				if (!urlr.endsWith("amr")) {
					if (urlr.length() > 10) {
						// 取url末尾10位作为本地文件名
						urlll = "/xnlocalstorage/recordaudio/"
								+ urlr.substring(urlr.length() - 10,
										urlr.length()) + ".amr";
					} else {
						// 使用本地文件
						urlll = entity.getLocalfile();
					}
				} else {
					urlll = "/xnlocalstorage/recordaudio/"
							+ urlr.substring(urlr.lastIndexOf("/"));
				}
				final String filename = Environment
						.getExternalStorageDirectory() + urlll;
				// 播放按键
				ImageView voiceIcon = (ImageView) holderRightVoice.rlVoice
						.findViewById(R.id.iv_chatting_r);
				// Same restoration of the playing icon and static animation references as in the
				// creation branch.
				if (!playingTag.equals(filename)) {
					voiceIcon.setImageResource(R.drawable.qw);
				} else {
					if (playState) {
						voiceIcon.setImageResource(R.drawable.voice_anim);
						AnimationDrawable anim = (AnimationDrawable) voiceIcon
								.getDrawable();
						anim.start();
						ivPlaying = voiceIcon;
						ChatMsgAdapter.anim = anim;
					}
				}
					holderRightVoice.rlVoice
							.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							XNMethod.setRead(entity.getId());
							playVoice(filename, (ImageView) v.findViewById(R.id.iv_chatting_r));
						}
					});
					if (entity.getSendstatus() != null) {
						XNLog.i("初始化数据", "entity.getSendstatus():"
								+ entity.getSendstatus());
						
						switch (Integer.parseInt(entity.getSendstatus())) {
						case 0:
							holderRightVoice.pB_voice.setVisibility(View.VISIBLE);
							holderRightVoice.iV_rv_false.setVisibility(View.GONE);
							break;
						case 1:
							holderRightVoice.pB_voice.setVisibility(View.GONE);
							holderRightVoice.iV_rv_false.setVisibility(View.GONE);
							break;
						case 2:
							holderRightVoice.pB_voice.setVisibility(View.GONE);
							holderRightVoice.iV_rv_false.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}

					}

				break;
			}
		}

		return convertView;

	}

	@SuppressLint("SimpleDateFormat")
	private String TimeStamp2Date(String timestampString, int posititon,List list) {
		String date = null;
		if (timestampString == null) {
			// A null string formats the current time with the 12-hour "hh" pattern.
			Long timestamp = System.currentTimeMillis();
			date = new SimpleDateFormat("MM-dd hh:mm").format(new Date(
					timestamp));
		} else {
			if (posititon > 0) {
				ChatMsgEntity entity1 = (ChatMsgEntity) list.get(posititon - 1);
				long date1 = entity1.getDate();
				long timestamp1 = Long.parseLong(timestampString);
				// 与上一条消息间隔超过30秒才显示时间
				if (timestamp1 - date1 > 30 * 1000) {
					Long timestamp = Long.parseLong(timestampString);
					date = new SimpleDateFormat("MM-dd HH:mm").format(new Date(timestamp));
				} else {
					date = "";
				}
			} else {
				Long timestamp = Long.parseLong(timestampString);
				date = new SimpleDateFormat("MM-dd HH:mm").format(new Date(timestamp));
			}
		}
		return date;
	}

	/**
	 * These holder classes cache each layout's child views in the row tag, so a recycled row skips
	 * findViewById. As inner classes, each instance keeps a reference to the adapter.
	 */
	class RightImage {
		public TextView i_tv_sendtime;
		public ImageView iV_ri_false;
		public ImageView iV_ri_falsei;
		public ImageView i_Imagecontent;
		public RelativeLayout rl_rightimg_sendtime;
		public RelativeLayout r_rl_wv;
		/**
		 * pB_image and iV_ri_false belong to the GIF layout; pB_imagei and iV_ri_falsei to the
		 * still-image layout.
		 */
		public ProgressBar pB_image;
		public ProgressBar pB_imagei;
		public WebView r_web_view;
	}

	class LeftImage {
		public TextView l_tv_sendtime;
		public ImageView Imagecontent;
		public RelativeLayout rl_leftimg_sendtime;
		public ImageView iv_userhead;
		public WebView l_web_view;
		public RelativeLayout l_rl_wv;
	}

	class LeftText {
		public TextView tvSendTime;
		public TextView tvContent;
		public RelativeLayout rl_lefttext_sendtime;
		public ImageView div_userhead;
	}

	class RightText {
		public TextView sdk_tvSendTime;
		public TextView sdk_tvContent;
		public RelativeLayout rl_righttext_sendtime;
		public ProgressBar pB_text;
		public ImageView iV_rt_false;

	}

	class RightVoice {
		public TextView rSendTime;
		public TextView rightVoiceLegth;
		public RelativeLayout rlVoice;
		public RelativeLayout rl_rightvoice_sendtime;
		public ProgressBar pB_voice;
		public ImageView iV_rv_false;
		public ImageView iv_chatting_r;
	}

	/**
	 * With a non-null URL, ImageShow gets kefu in both of its drawable arguments. A null URL sets
	 * kefu directly. getView reaches this only with a non-null icon.
	 */
	private void mHeadIconLoader(String url, ImageView head_icon) {
		if (null != url) {
			ImageShow.getInstance(context).DisplayImage(url, head_icon,
					R.drawable.kefu, R.drawable.kefu);
		} else {
			head_icon.setImageResource(R.drawable.kefu);
		}
	}

	/** 调用这个方法可以立即停止播放 */
	public static void stopVoice() {
		if (playState) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			playState = false;
			anim.stop();
			ivPlaying.setImageResource(R.drawable.qw);

		}

	}
	/**
	 * A single player shared by every adapter instance. playVoice releases it and replaces it on
	 * each play, so other code must read it through this field and not keep its own copy.
	 */
	private static  MediaPlayer mediaPlayer = new MediaPlayer();
	 /**
	  * These are the animation and icon of the row currently playing, and they stay null until the
	  * first successful start. stopVoice and the completion listener dereference them only after
	  * playState was set.
	  */
	 static AnimationDrawable anim ;
	 static ImageView ivPlaying ;
	 /**
	  * True from a successful start until completion or a stop. getView reads it to decide whether
	  * the matching row animates.
	  */
	 static boolean playState = false;
	/** 播放声音 */
	final void playVoice(String path, ImageView iv) {
		// 先停止掉之前的播放
		if (playState) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			playState = false;
			anim.stop();
			ivPlaying.setImageResource(R.drawable.qw);

		}

		if (!playState) {
			// 播放钮 播放动画
			iv.setImageResource(R.drawable.voice_anim);
			// The local anim belongs to the tapped icon. It is copied into the static field only
			// after the player starts without an exception.
			AnimationDrawable anim = (AnimationDrawable) iv.getDrawable();
			anim.start();
			// The previous player is released and replaced, because a stopped MediaPlayer cannot
			// simply take a new data source.
			mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(path);
				// prepare() runs synchronously, which suits a local file path but blocks the
				// calling thread until the file is ready.
				mediaPlayer.prepare();
				mediaPlayer.start();
				playState = true;
				// Recording the path, icon and animation lets getView restore the animation on a
				// recycled row and lets stopVoice and onCompletion reset the right icon.
				playingTag = path;
				ivPlaying = iv;
				ChatMsgAdapter.anim = anim;
				mediaPlayer
						.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mediaPlayer) {
								// When playback finishes, the flag, animation and icon are reset
								// and the player is released. The static field still points at
								// this released player until the next playVoice replaces it.
								playState = false;
								//播放完成停止动画
								ChatMsgAdapter.anim.stop();
								ivPlaying.setImageResource(R.drawable.qw);
								mediaPlayer.release();
							}
						});
			} catch (IOException e) {
				// 播放失败，停止动画
				e.printStackTrace();
				// This resets the animation and icon held in the static fields. If they are still
				// null because nothing has played before, the resulting exception is caught and
				// the xn_toast_filempty message is shown instead.
				try {
					ChatMsgAdapter.anim.stop();
					ivPlaying.setImageResource(R.drawable.qw);
				} catch (Exception e2) {
					Toast.makeText(context, R.string.xn_toast_filempty, Toast.LENGTH_SHORT).show();
				}
			}

		}else{
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				playState = false;
			}else{
				playState=false;
			}
		}

	}

	/**
	 * This field is per adapter instance, unlike the static playback flags. It is compared with
	 * the path derived for each voice row in getView.
	 */
	private String playingTag = "";

	TextView lastTextView;
	int lastposition;
	Map voiceMap=new HashMap();
	int lastcopyposition = 0;
	long start = 0L;
	long end = 0L;

	/**
	 * This shows a copy popup above the long-pressed bubble. The popup is measured with
	 * UNSPECIFIED specs to get its natural size before it appears. x centres it over the view and
	 * moves it 16 px right for side 0, 16 px left for side 1, and uses 0 for any other side. For
	 * example, a view at x=100 with width 200 and a popup 80 wide gives 176 on the left side and
	 * 144 on the right. y lifts the popup by four fifths of its height, so with h=50 and the view
	 * top at 500 it sits at 460.
	 */
	public void showPop(final Context context, final View view,final int side,final int position) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = mLayoutInflater.inflate(R.layout.xn_popupwindow_copy, null);
		final PopupWindow window = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable, outside-touchable window with a non-null background lets a touch outside
		// the popup dismiss it.
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.update();
		window.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		 popupView.measure(View.MeasureSpec.makeMeasureSpec(0,  
                 View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,  
                 View.MeasureSpec.UNSPECIFIED)); 
       int h =  popupView.getMeasuredHeight(); 
       int w =  popupView.getMeasuredWidth(); 
		
		// 左侧消息向右偏移，右侧消息向左偏移
		int x = side == 0 ? location[0] - w / 2 + view.getWidth() / 2 + 16
				: side == 1 ? location[0] - w / 2 + view.getWidth() / 2 - 16 : 0;
		window.showAtLocation(view, Gravity.TOP | Gravity.LEFT, x, location[1] - h *4/5  );
		Button btn_copytext = (Button) popupView.findViewById(R.id.btn_copytext);
		btn_copytext.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// This uses the older android.text.ClipboardManager. The entity is read again
				// through getItem with the position captured at the long press, so it copies
				// whatever sits at that index when the button is pressed.
				ClipboardManager clipboardManager = (ClipboardManager) context .getSystemService(Context.CLIPBOARD_SERVICE);
				ChatMsgEntity ent=(ChatMsgEntity)getItem(position);
				clipboardManager.setText(ent.getText());
				window.dismiss();
			}

			
		});
	}

}
