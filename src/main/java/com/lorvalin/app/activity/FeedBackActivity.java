/*
 * Shows the default feedback conversation from the Umeng FeedbackAgent as a chat list, and hands
 * sending to FeedbackSendClickListener. On create it clears the "has_new_feedback" preference. It
 * fills in contact details from the app's account only if the agent has never stored user info,
 * then syncs the conversation through FeedbackSyncCallback. ReplyAdapter puts a made-up welcome
 * reply at row 0, so row n shows reply n-1. Developer replies sit on the left and the user's on
 * the right, and a timestamp appears only when a reply comes more than a minute after the one
 * before it.
 */
package com.lorvalin.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.bean.UserAccount;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.TimeFormatter;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity providing the UI for user feedback
 */
public class FeedBackActivity extends BaseActivity {
	private ListView replyListView;
	EditText contentEdit;

	// for component: replies ListView
	Conversation conversation;
	ReplyAdapter adapter;

	// feedback engine
	private FeedbackAgent feedbackAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_conversation);
		feedbackAgent = new FeedbackAgent(this);

		// get default conversation
		this.conversation = this.feedbackAgent.getDefaultConversation();
		SharedPrefs.putBoolean("has_new_feedback", false);
		initViews();
	}

	void initViews() {
		initTitleBar();
		titleView.setText(R.string.feedback_str);

		this.replyListView = (ListView) findViewById(R.id.umeng_fb_reply_list);

		this.adapter = new ReplyAdapter(FeedBackActivity.this);
		replyListView.setAdapter(adapter);

		this.fillUserContact();
		// sync the conversation
		this.syncConversation();

		this.contentEdit = (EditText) findViewById(R.id.umeng_fb_reply_content);
		findViewById(R.id.umeng_fb_send).setOnClickListener(new FeedbackSendClickListener(this));
	}

	final void syncConversation() {
		FeedbackSyncCallback callback = new FeedbackSyncCallback(this);
		this.conversation.sync(callback);
	}

	/**
	 * 自动填充联系方式，如果以前没有保存过联系方式，则用当前app的user的数据填充
	 */
	private void fillUserContact() {
		long lastestUpdateTime = feedbackAgent.getUserInfoLastUpdateAt();
		// A non-positive time means the agent has never saved user info, so a contact the user
		// already set is never overwritten.
		if (lastestUpdateTime <= 0) {
			UserAccount user = LiziApplication.getInstance().getUserAccount();
			if (user != null) {
				UserInfo info = feedbackAgent.getUserInfo();
				if (info == null) {
					info = new UserInfo();
				}
				Map<String, String> contactParam;
				// An existing contact map is reused, so other keys stay as they are and only
				// "plain" is replaced.
				if ((contactParam = info.getContact()) == null) {
					contactParam = new HashMap<String, String>();
				}
				contactParam.put("plain", user.describe());
				info.setContact(contactParam);
				feedbackAgent.setUserInfo(info);
			}
		}
	}

	/**
	 * This Adapter is used to transfer the list of umeng feedback to ListView
	 */
	class ReplyAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;

		public ReplyAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		private DevReply createWelcomeReply(String content) {
			DevReply reply = null;
			try {
				// DevReply is built through its declared five-String constructor made accessible,
				// with the welcome text first and fixed placeholder strings after it. Any
				// reflection failure is logged and gives null.
				Constructor<DevReply> c = DevReply.class.getDeclaredConstructor(String.class, String.class, String.class, String.class, String.class);
				c.setAccessible(true);
				reply = c.newInstance(content, "appkey", "userid", "feedback_id", "user_name");
			} catch (Exception x) {
				x.printStackTrace();
				reply = null;
			}
			return reply;
		}

		@Override
		public int getCount() {
			List<Reply> list = conversation.getReplyList();
			// One extra row for the welcome reply, so 3 replies give 4 rows, and a null list still
			// gives 1.
			return (list == null) ? 1 : list.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return conversation.getReplyList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReplyViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_feedback_list_item, null);
				holder = new ReplyViewHolder();
				holder.dateView = (TextView) convertView.findViewById(R.id.umeng_fb_reply_date);
				holder.contentView = (TextView) convertView.findViewById(R.id.umeng_fb_reply_content);
				convertView.setTag(holder);
			} else {
				holder = (ReplyViewHolder) convertView.getTag();
			}
			// 动态调整时间戳（只有间隔大于1分钟的才显示）
			Reply reply;
			Reply lastReply;
			// Row 0 is the welcome reply, and its null lastReply makes it show the full date and
			// time.
			if (position == 0) {
				reply = createWelcomeReply(getString(R.string.lz_str_lizi_love_feedback));
				lastReply = null;
			} else {
				List<Reply> replyList = conversation.getReplyList();
				reply = conversation.getReplyList().get(position - 1);
				// At row 1 the index position-2 is -1, so the first real reply has no predecessor
				// and shows a full date. At row 3, replyList[2] is compared with replyList[1].
				lastReply = (position - 2 >= 0 && position - 2 < replyList.size()) ? replyList.get(position - 2) : null;
			}
			// Fresh params are made on each binding because rules added with addRule accumulate.
			// Reusing a recycled row's params could leave both left and right alignment set.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			if (reply instanceof DevReply) {
				// 客服的反馈信息
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				holder.contentView.setLayoutParams(params);
				holder.contentView.setBackgroundResource(R.drawable.feed_back_left_bg);
				holder.contentView.setTextColor(getResources().getColor(R.color.text_c4));
			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.contentView.setLayoutParams(params);
				holder.contentView.setBackgroundResource(R.drawable.feed_back_right_bg);
				holder.contentView.setTextColor(getResources().getColor(R.color.white));
			}
			holder.contentView.setText(reply.getContent());

			Date date = reply.getDatetime();
			if (lastReply != null) {
				long dateValue = date.getTime();
				// 60000 ms is one minute: replies 90 s apart show a TimeFormatter time, and
				// replies 30 s apart hide the date row.
				if (date.getTime() - lastReply.getDatetime().getTime() > 60000) {
					holder.dateView.setVisibility(View.VISIBLE);
					holder.dateView.setText(TimeFormatter.format(dateValue));
				} else {
					holder.dateView.setVisibility(View.GONE);
				}
			} else {
				// 第一次显示历史纪录
				holder.dateView.setVisibility(View.VISIBLE);
				// The platform's default date-time format is used here, while later gaps use
				// TimeFormatter.
				holder.dateView.setText(SimpleDateFormat.getDateTimeInstance().format(reply.getDatetime()));
			}

			return convertView;
		}

		class ReplyViewHolder {
			TextView contentView;
			TextView dateView;
		}
	}

}
