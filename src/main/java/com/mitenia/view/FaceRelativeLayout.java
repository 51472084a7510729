/*
 * A chat input bar that switches between a text box, a hold-to-talk button, an emoji panel and a
 * function panel, and checks the customer service connection before acting on any click it
 * receives. The click handler reads the network type and static flags in LoginT2D, ListAllServers,
 * XNMethod and ChatActivity. When no agent is reachable it offers a leave-message dialog;
 * otherwise it toggles panels or sends text. The emoji and function panels share one container and
 * one ViewPager, and each press rebuilds the page list, the dots and the adapter in that order.
 * Emoji taps are routed through the page index held in current_page to the matching adapter, and
 * the result is appended to the text box as a span.
 */
package com.mitenia.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mitenia.activity.ChatActivity;
import com.mitenia.activity.LeaveMsgActivity;
import com.mitenia.adapter.EmojiAdapter;
import com.mitenia.adapter.FacePagerAdapter;
import com.mitenia.adapter.MessagePlusAdapter;
import com.mitenia.adapter.ViewPagerAdapter;
import com.mitenia.bean.ChatEmoji;
import com.mitenia.bean.ChatMsgEntity;
import com.mitenia.bean.MessagePlus;
import com.mitenia.menu.XNMethod;
import com.mitenia.utils.FaceConversionUtil;
import com.mitenia.utils.XNLog;
import com.mitenia.xnbase.ListAllServers;
import com.mitenia.xnbase.LoginT2D;
import com.mitenia.xnbase.XNNetType;
import com.mitenia.xnlibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Inflated from XML. All child lookups happen after inflation in onFinishInflate, so the layout
 * must contain every id used in initView.
 */
public class FaceRelativeLayout extends RelativeLayout implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Kept from the constructor and used to build pages, dialogs and intents.
	 */
	Context context;
	private OnFaceSelectedListener mListener;
	View faceView;
	ViewPager vp_face;

	private ImageButton btnVoice;
	private Button btnRecord;
	private LinearLayout layout_point;
	EditText et_sendMsg;
	/**
	 * Pages of emoji lists taken from FaceConversionUtil; each element is cast to List<ChatEmoji>
	 * when its grid is built.
	 */
	private List emojis;
	ImageButton faceBtn, addBtn;
	/**
	 * Current ViewPager pages: a blank page, one grid per list, then another blank page. The list
	 * is replaced on every face or plus press.
	 */
	private ArrayList pageViews;
	/**
	 * Emoji adapters in page order, so index current_page finds the grid that was tapped.
	 */
	private List faceAdapters;
	/**
	 * One dot per entry of pageViews, at the same indexes; the first and last dots stay hidden.
	 */
	ArrayList pointViews;

	ImageView sdk_chat_finsh, sdt_chat_back;
	Button btn_send;

	/**
	 * A list of pages, each a List<MessagePlus>, filled once in onFinishInflate.
	 */
	List function_list = null;
	private List functionAdapter_list = null;
	/**
	 * ViewPager position minus one, which is the adapter index of the visible grid; 0 is the first
	 * real page.
	 */
	int current_page = 0;
	FunctionClickListener mFunctionClickListener = null;

	public FaceRelativeLayout(Context context) {
		super(context);
		this.context = context;
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void setmListener(OnFaceSelectedListener mListener) {
		this.mListener = mListener;
	}

	public void setOnFaceSelectedListener(OnFaceSelectedListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// A value of 0 from XNNetType is treated below as no network.
		int networkflag = XNNetType.getNetType(context);
		XNLog.i("客服状态", "LoginT2D.status："+LoginT2D.status);
	    // With the network up but the agent status neither 1 nor 2, and the server parameters all
	    // in place, a tip is shown and the four connection flags are cleared before the
	    // availability check.
	    if((networkflag != 0)
				&& (LoginT2D.status != 1)&&(LoginT2D.status != 2)){
	    	if((!ChatActivity.chatAqvaliable) &&
	    			XNMethod.paramsIsRight && 
	    			((ListAllServers.getInstance().resultcode == 0) ||(ListAllServers.getInstance().resultcode == 1)) &&
					XNMethod.userInfo != null &&  
					ListAllServers.getInstance().getSeversSuccess) {
				ChatActivity.showTip(true, 0);
				ListAllServers.getInstance().connectT2D = false;
				ListAllServers.getInstance().getCSavailable = false;
				// tchat连接结束标识符
				ListAllServers.getInstance().connectTChat = false;
				ListAllServers.getInstance().connectKeepAlive = false;
	    	}
	    }
		// 标识可用客服
		boolean iswork = false;
		// iswork ends true only with network present, status 1 or 2, and the keep-alive flag set;
		// every other case leads to the dialog or the toast.
		if (networkflag == 0) {
			// 手机网络不正常
			iswork = false;
		} else {
			// 网络正常 但是没有客服的情况
			if ((LoginT2D.status != 1)&&(LoginT2D.status != 2)) {
				iswork = false;
			} else {
				// 网络正常，客服正常
				if (ListAllServers.getInstance().connectKeepAlive) {
					// 客服在线
					iswork = true;
				} else {
					iswork = false;
				}
			}
		}

		if (!iswork) {
			// A resultcode of 0 or 1 counts as usable parameters; anything else only shows a
			// toast.
			if (XNMethod.paramsIsRight
					&& ((ListAllServers.getInstance().resultcode == 0)||(ListAllServers.getInstance().resultcode == 1))) {
				// 客服不可用，提示留言
				LinearLayout leaveMsgView = (LinearLayout) LayoutInflater.from(
						getContext()).inflate(R.layout.xn_dialog_leavemsg, null);// Dialog
				// The custom view is put on the window after show, replacing the stock alert
				// content. The dialog cannot be cancelled, so one of its two buttons must dismiss
				// it.
				final Dialog dialog = new AlertDialog.Builder(getContext())
						.create();
				dialog.setCancelable(false);
				dialog.show();
				dialog.getWindow().setContentView(leaveMsgView);
				// 自定义对话框中的控件
				Button positiveButton = (Button) leaveMsgView
						.findViewById(R.id.positiveButton);
				Button negativeButton = (Button) leaveMsgView
						.findViewById(R.id.negativeButton);

				// 留言按钮点击监听事件
				// 确认
				positiveButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the leave-message screen, then closes the dialog.
						Intent lvm = new Intent(context,
								LeaveMsgActivity.class);
						context.startActivity(lvm);
						dialog.dismiss();
					}
				});

				// 取消
				negativeButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// On cancel, uids is reset to the setting id and the same connection flags
						// as above are cleared.
						if ((XNMethod.userInfo != null)
								&& ListAllServers.getInstance().getSeversSuccess) {

							XNMethod.userInfo.setUids(XNMethod.userInfo
									.getSettingid());
							ChatActivity.showTip(true, 0);
							ListAllServers.getInstance().connectT2D = false;
							ListAllServers.getInstance().getCSavailable = false;
							// tchat连接结束标识符
							ListAllServers.getInstance().connectTChat = false;
							ListAllServers.getInstance().connectKeepAlive = false;

						}
					}
				});
			} else {
				// 参数不正确，或者有不可知错误
				Toast.makeText(getContext(), R.string.xn_toast_paramserror,Toast.LENGTH_SHORT).show();
			}
		} else {
			// 用户已连接
			btnRecord.setText("按住说话");
			// Together with the text set just above, this restores the idle record button on every
			// accepted click.
			btnRecord.setBackgroundResource(R.drawable.record1);
			if (v.getId() == R.id.btn_face) {

				// Hides the keyboard and scrolls the chat list to its last item before the panel
				// opens.
				ChatActivity.mInputMethodManager.hideSoftInputFromWindow(
						et_sendMsg.getWindowToken(), 0);
				ChatActivity.mListView
						.setSelection(ChatActivity.mListView.getCount() - 1);
				// Order matters: the pages are built first, then the dots sized from them, then
				// the adapter and the listener that index both.
				Init_viewPager();
				Init_Point();
				Init_Data();
				faceView.findViewById(R.id.btn_face);
				// myCtrl is set to 1 when the face button opens the panel, and myCtrl2 when the
				// plus button does. Together they decide whether this press closes the panel or
				// shows it with the new content.
				if (myCtrl2 == 0) {
					if (myCtrl == 1) {
						if (faceView.getVisibility() == RelativeLayout.VISIBLE) {
							// Closing path: the panel is hidden and the keyboard is toggled back.
							faceView.setVisibility(RelativeLayout.GONE);
							ChatActivity.mInputMethodManager.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
							btnRecord.setVisibility(View.INVISIBLE);
							btnVoice.setBackgroundResource(R.drawable.btnvoice1);
							et_sendMsg.setVisibility(View.VISIBLE);
						} else {
							myCtrl = 1;
							faceView.setVisibility(RelativeLayout.VISIBLE);
							ChatActivity.mInputMethodManager
									.hideSoftInputFromWindow(
											et_sendMsg.getWindowToken(), 0);
							btnRecord.setVisibility(View.INVISIBLE);
							btnVoice.setBackgroundResource(R.drawable.btnvoice1);
							et_sendMsg.setVisibility(View.VISIBLE);
						}
					} else {
						myCtrl = 1;
						faceView.setVisibility(RelativeLayout.VISIBLE);
						ChatActivity.mInputMethodManager
								.hideSoftInputFromWindow(
										et_sendMsg.getWindowToken(), 0);
						btnRecord.setVisibility(View.INVISIBLE);
						btnVoice.setBackgroundResource(R.drawable.btnvoice1);
						et_sendMsg.setVisibility(View.VISIBLE);
					}
				} else {
					// The plus button was the last opener, so the panel stays visible, now showing
					// the emoji pages just built.
					myCtrl2 = 0;
					faceView.setVisibility(View.VISIBLE);
					ChatActivity.mInputMethodManager.hideSoftInputFromWindow(
							et_sendMsg.getWindowToken(), 0);
					btnRecord.setVisibility(View.INVISIBLE);
					et_sendMsg.setVisibility(View.VISIBLE);
				}
			} else if (v.getId() == R.id.et_sendmessage) {
				// Tapping the text box closes an open panel and returns to text mode.
				if (faceView.getVisibility() == View.VISIBLE) {
					faceView.setVisibility(View.GONE);
				}
				btnRecord.setVisibility(View.INVISIBLE);
				btnVoice.setBackgroundResource(R.drawable.btnvoice1);
				et_sendMsg.setVisibility(View.VISIBLE);

			} else if (v.getId() == R.id.btn_plus) {
				ChatActivity.mInputMethodManager.hideSoftInputFromWindow(
						et_sendMsg.getWindowToken(), 0);
				ChatActivity.mListView
						.setSelection(ChatActivity.mListView.getCount() - 1);
				// Same build order as the emoji path, using function pages.
				Init_functionViewPager();
				Init_Point();
				Init_functionData();
				if (myCtrl == 0) {
					if (myCtrl2 == 1) {
						if (faceView.getVisibility() == RelativeLayout.GONE) {
							myCtrl2 = 1;
							faceView.setVisibility(RelativeLayout.VISIBLE);
							btnRecord.setVisibility(View.INVISIBLE);
							btnVoice.setBackgroundResource(R.drawable.btnvoice1);
							et_sendMsg.setVisibility(View.VISIBLE);
							ChatActivity.mInputMethodManager
									.hideSoftInputFromWindow(
											et_sendMsg.getWindowToken(), 0);

						} else {
							faceView.setVisibility(RelativeLayout.GONE);
							btnRecord.setVisibility(View.INVISIBLE);
							btnVoice.setBackgroundResource(R.drawable.btnvoice1);
							et_sendMsg.setVisibility(View.VISIBLE);
							ChatActivity.mInputMethodManager.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
					} else {
						myCtrl2 = 1;
						faceView.setVisibility(View.VISIBLE);
						btnRecord.setVisibility(View.INVISIBLE);
						btnVoice.setBackgroundResource(R.drawable.btnvoice1);
						et_sendMsg.setVisibility(View.VISIBLE);
						ChatActivity.mInputMethodManager.hideSoftInputFromWindow(et_sendMsg.getWindowToken(), 0);
					}
				} else {
					// The face button was the last opener, so the panel switches to function pages
					// without closing.
					myCtrl = 0;
					faceView.setVisibility(View.VISIBLE);
					btnRecord.setVisibility(View.INVISIBLE);
					btnVoice.setBackgroundResource(R.drawable.btnvoice1);
					et_sendMsg.setVisibility(View.VISIBLE);
					ChatActivity.mInputMethodManager.hideSoftInputFromWindow(
							et_sendMsg.getWindowToken(), 0);
				}
			} else if (v.getId() == R.id.btn_voice) {
				// Entering voice mode shows the record button, hides the text box, the keyboard
				// and the panel; a second press returns to text mode.
				if (flag == 0) {
					btnRecord.setVisibility(View.VISIBLE);
					et_sendMsg.setVisibility(View.INVISIBLE);
					btnVoice.setBackgroundResource(R.drawable.keyboard);
					ChatActivity.mInputMethodManager.hideSoftInputFromWindow(
							et_sendMsg.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					faceView.setVisibility(View.GONE);
					flag = 1;
				} else if (flag == 1) {
					btnRecord.setVisibility(View.INVISIBLE);
					et_sendMsg.setVisibility(View.VISIBLE);
					btnVoice.setBackgroundResource(R.drawable.btnvoice1);
					flag = 0;
				}
			} else if (v.getId() == R.id.btn_send) {
				// Send restores the plus button and hides itself, whether or not any text is sent.
				addBtn.setVisibility(View.VISIBLE);
				btn_send.setVisibility(View.INVISIBLE);
				String Content = et_sendMsg.getText().toString().trim();
				ChatMsgEntity chat = new ChatMsgEntity();
				chat.setText(Content);
				// The text is trimmed, so input of only spaces counts as empty and gets the error
				// toast.
				if (Content.length() != 0) {
					try {
						// Exceptions from send are printed and not rethrown, so the field below is
						// cleared either way.
						ChatActivity
								.getInstance()
								.send(context, String.valueOf(1),
										String.valueOf(1), Content, "", "", "",
										"", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, R.string.xn_toast_errorinput,
							Toast.LENGTH_SHORT).show();
				}
				et_sendMsg.setText("");

			}

		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Runs once the XML children exist. The emoji lists must already be loaded in
		// FaceConversionUtil, since Init_viewPager calls size() on them.
		emojis = FaceConversionUtil.getInstance().emojiLists;
		function_list = new ArrayList();
		List<MessagePlus> function1_list = new ArrayList<MessagePlus>();
		int[] icons = { R.drawable.chat_photo_style,
				R.drawable.chat_camera_style, R.drawable.chat_summary_style,
				R.drawable.chat_menu_style, R.drawable.chat_tool_location_style,
				R.drawable.chat_u_style };// 图标
		// The resource string holds labels joined by @; it needs at least three parts for the loop
		// below.
		String[] names = this.getResources()
				.getString(R.string.xn_inputfunction_select).split("@");// 图标下方名字
		
		// Only the first three icons and names go into the single function page, and position
		// matches the item's grid index.
		for (int i = 0; i < 3; i++) {
			MessagePlus messagePlus = new MessagePlus();
			messagePlus.icon = icons[i];
			messagePlus.name = names[i];// icon代表图标，name代表分类的名字
			messagePlus.position = i;
			function1_list.add(messagePlus);
		}
		function_list.add(function1_list);

		// initView looks up the children, so it runs last.
		initView();
	}

	/**
	 * Returns true only when the panel was visible and is now hidden.
	 */
	public boolean hideFaceView() {
		if (faceView.getVisibility() == View.VISIBLE) {
			faceView.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	private void initView() {
		sdk_chat_finsh = (ImageView) findViewById(R.id.sdk_chat_finsh);
		sdt_chat_back = (ImageView) findViewById(R.id.sdt_chat_back);
		vp_face = (ViewPager) findViewById(R.id.vp_contains);
		et_sendMsg = (EditText) findViewById(R.id.et_sendmessage);
		btnRecord = (Button) findViewById(R.id.btn_record);
		btnVoice = (ImageButton) findViewById(R.id.btn_voice);
		btnVoice.setOnClickListener(this);
		layout_point = (LinearLayout) findViewById(R.id.iv_image);
		et_sendMsg.setOnClickListener(this);
		faceBtn = (ImageButton) findViewById(R.id.btn_face);
		faceBtn.setOnClickListener(this);
		faceView = findViewById(R.id.ll_facechoose);
		addBtn = (ImageButton) findViewById(R.id.btn_plus);
		addBtn.setOnClickListener(this);
		et_sendMsg.addTextChangedListener(watcher);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		// Focusing the text box hides an open panel, the same as a click on it.
		et_sendMsg.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (et_sendMsg.hasFocus() == true && faceView.isShown()) {
					faceView.setVisibility(View.GONE);
				}
			}

		});
	}

	/**
	 * Builds the emoji pages: blank, one 7-column grid for each list except the last, then blank.
	 * For example, 4 lists give page 0 blank, pages 1 to 3 as grids, and page 4 blank.
	 */
	public void Init_viewPager() {
		pageViews = new ArrayList<View>();

		View nullView1 = new View(context);

		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView1);

		faceAdapters = new ArrayList();

		for (int i = 0; i < emojis.size() - 1; i++) {
			GridView view = new GridView(context);
			EmojiAdapter adapter = new EmojiAdapter(context,
					(List<ChatEmoji>) emojis.get(i));
			view.setAdapter(adapter);
			faceAdapters.add(adapter);
			view.setOnItemClickListener(this);
			view.requestFocus();
			view.setNumColumns(7);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(2);
			view.setVerticalSpacing(2);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setPadding(0, 6, 10, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}

		View nullView2 = new View(context);

		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);

	}

	/**
	 * Rebuilds the dot row from pageViews, so it must follow Init_viewPager or
	 * Init_functionViewPager. Each dot is 8 by 8 with margins of 10 on the left and right.
	 */
	public void Init_Point() {
		pointViews = new ArrayList();

		layout_point.removeAllViews();
		int i1 = 0;
		while (true) {
			if (i1 >= pageViews.size()) {
				return;
			}
			ImageView image = new ImageView(context);
			image.setBackgroundResource(R.drawable.d1);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));

			layoutParams.leftMargin = 10;

			layoutParams.rightMargin = 10;

			layoutParams.width = 8;

			layoutParams.height = 8;

			layout_point.addView(image, layoutParams);

			// The blank first and last pages get hidden dots. Dot 1 starts highlighted, matching
			// the pager's start on page 1.
			if (i1 == 0 || i1 == pageViews.size() - 1) {
				image.setVisibility(View.GONE);
			}
			if (i1 == 1) {
				image.setBackgroundResource(R.drawable.d2);
			}
			pointViews.add(image);

			++i1;
		}
	}

	/**
	 * Puts the function pages into the pager with FacePagerAdapter and starts on page 1, past the
	 * blank page.
	 */
	private void Init_functionData() {
		vp_face.setAdapter(new FacePagerAdapter(pageViews));
		vp_face.setCurrentItem(1);
		current_page = 0;
		vp_face.setOnPageChangeListener(new OnPageChangeListener() {

			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Maps the position to an adapter index and redraws the dots. Landing on a blank edge
			// page sends the pager back to the neighbouring grid: with pages 0 to 4, position 4
			// goes to 3 and position 0 goes to 1.
			public void onPageSelected(int arg0) {
				current_page = arg0 - 1;
				draw_Point(arg0);
				if (arg0 == pointViews.size() - 1 || arg0 == 0) {
					if (arg0 == 0) {
						vp_face.setCurrentItem(arg0 + 1);
						((ImageView) pointViews.get(1))
								.setBackgroundResource(R.drawable.d1);
					} else {
						vp_face.setCurrentItem(arg0 - 1);
						((ImageView) pointViews.get(arg0 - 1))
								.setBackgroundResource(R.drawable.d2);
					}
				}
			}
		});
	}

	/**
	 * Same as Init_functionData, but uses ViewPagerAdapter for the emoji pages.
	 */
	private void Init_Data() {
		vp_face.setAdapter(new ViewPagerAdapter(pageViews));
		vp_face.setCurrentItem(1);
		current_page = 0;
		vp_face.setOnPageChangeListener(new OnPageChangeListener() {

			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Same edge-page handling as the function pager.
			public void onPageSelected(int arg0) {
				current_page = arg0 - 1;
				draw_Point(arg0);
				if (arg0 == pointViews.size() - 1 || arg0 == 0) {
					if (arg0 == 0) {
						vp_face.setCurrentItem(arg0 + 1);
						((ImageView) pointViews.get(1))
								.setBackgroundResource(R.drawable.d1);
					} else {
						vp_face.setCurrentItem(arg0 - 1);
						((ImageView) pointViews.get(arg0 - 1))
								.setBackgroundResource(R.drawable.d2);
					}
				}
			}
		});
	}

	/**
	 * Builds the function pages: blank, one 3-column grey grid per function page, then blank. Grid
	 * taps go to functionOnItemClickListener rather than to this view.
	 */
	public void Init_functionViewPager() {
		pageViews = new ArrayList<View>();

		View nullView1 = new View(context);

		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView1);

		functionAdapter_list = new ArrayList();

		for (int i = 0; i < function_list.size(); i++) {
			GridView view = new GridView(context);
			MessagePlusAdapter adapter = new MessagePlusAdapter(context,
					(List<MessagePlus>) function_list.get(i));
			view.setAdapter(adapter);
			view.requestFocus();
			functionAdapter_list.add(adapter);
			view.setOnItemClickListener(functionOnItemClickListener);
			view.setNumColumns(3);
			view.setHorizontalSpacing(2);
			view.setVerticalSpacing(2);
			view.setBackgroundColor(Color.rgb(220, 220, 220));
			view.setCacheColorHint(0);
			view.setPadding(1, 0, 1, 1);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.TOP);
			pageViews.add(view);
		}

		View nullView2 = new View(context);

		pageViews.add(nullView2);

	}

	/**
	 * Highlights the dot at index and clears the rest. Index 0 is skipped, so passing 0 clears
	 * every visible dot.
	 */
	public void draw_Point(int index) {
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				((ImageView) pointViews.get(i))
						.setBackgroundResource(R.drawable.d2);
			} else {
				((ImageView) pointViews.get(i))
						.setBackgroundResource(R.drawable.d1);
			}
		}
	}

	/**
	 * Looks up the tapped item in function_list by current_page and grid position, then hands it
	 * to the registered listener; with no listener set, the tap does nothing.
	 */
	AdapterView.OnItemClickListener functionOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			MessagePlus messagePlus = (MessagePlus) ((List) function_list
					.get(FaceRelativeLayout.this.current_page))
					.get(position);
			if (FaceRelativeLayout.this.mFunctionClickListener != null)
				FaceRelativeLayout.this.mFunctionClickListener
						.onClick(messagePlus);
		}
	};

	/**
	 * Set to 1 by the face button when it shows the panel; the plus button resets it to 0.
	 */
	int myCtrl = 0;
	/**
	 * Set to 1 by the plus button when it shows the panel; the face button resets it to 0.
	 */
	int myCtrl2 = 0;
	/**
	 * 0 is text mode and 1 is voice mode.
	 */
	int flag = 0;
	private TextWatcher watcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};

	/**
	 * Finds the emoji through the adapter of the current page. The delete icon removes one
	 * character before the cursor, or a whole bracketed code when the cursor sits at the end right
	 * after ']'. For example, "hi[ab]" with the cursor at 6 gives body "]", finds '[' at 2 and
	 * deletes 2 to 6, leaving "hi".
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ChatEmoji emoji = (ChatEmoji) ((EmojiAdapter) faceAdapters
				.get(FaceRelativeLayout.this.current_page)).getItem(position);
		if (emoji.getId() == R.drawable.face_del_icon) {
			int selectionStart = et_sendMsg.getSelectionStart();
			String text = et_sendMsg.getText().toString();

			if (selectionStart > 0) {
				// The substring runs to the end of the text, so it equals "]" only when the cursor
				// is at the end; anywhere else a single character is deleted.
				String body = text.substring(selectionStart - 1);
				if ("]".equals(body)) {
					// Searches the whole text and finds the last '['.
					int index = text.lastIndexOf("[");// 倒查
					if (index >= 0) {
						et_sendMsg.getText().delete(index, selectionStart);
						return;
					}
				}

				et_sendMsg.getText().delete(selectionStart - 1, selectionStart);
			}

		}
		// Any emoji with a character code is reported to the listener first, then inserted as an
		// image span followed by a space.
		if (!TextUtils.isEmpty(emoji.getCharacter())) {
			if (mListener != null)
				mListener.onFaceSelected(emoji);
			SpannableString spannableString = FaceConversionUtil.getInstance().addFace(
					getContext(), emoji.getId(), emoji.getCharacter());
			et_sendMsg.append(spannableString);
			et_sendMsg.append(" ");
		}
	}

	/**
	 * Receives function grid taps; if it is null, the taps are ignored.
	 */
	public void setFunctionClickListener(
			FunctionClickListener mFunctionClickListener) {
		this.mFunctionClickListener = mFunctionClickListener;
	}

	/**
	 * Callback for function grid taps, given the tapped item.
	 */
	public interface FunctionClickListener {
		void onClick(MessagePlus messagePlus);
	}

	/**
	 * Callback for emoji taps; onFaceSelected runs before the span is appended.
	 */
	public interface OnFaceSelectedListener {
		void onFaceDeleted();

		void onFaceSelected(ChatEmoji emoji);
	}

}
