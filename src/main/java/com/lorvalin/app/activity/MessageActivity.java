/*
 * Fetches the user's messages when the screen opens and shows a status text instead of the list
 * when there is no network. loadData checks connectivity and then either posts a status or opens
 * the progress dialog and calls sendRequest. sendRequest posts to the message endpoint with a
 * listener bound to this activity. Tapping the error text runs loadData again as a retry.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.net.RequestSender;
import com.lorvalin.app.net.ResponseListener;

import java.util.ArrayList;

public class MessageActivity extends BaseActivity {

	private String messageUrl = "message/mine";
	ArrayList messages;

	ListView messageListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initTitleBar();
		backButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.GONE);
		titleTextView.setText(R.string.message_title);
		messageListView = (ListView) findViewById(R.id.message_listview);
		containerLayout = (FrameLayout) findViewById(R.id.frameLayout_container);
		loadData();
	}

	@Override
	public final void loadData() {
		super.loadData();
		// When offline, no request is sent; a failure status with the no-network text is posted
		// instead.
		if (!((LiziApplication) getApplication()).isNetworkAvailable()) {
			showStatus(getString(R.string.no_available_network), true);
		} else {
			showProgressDialog();
			sendRequest();
		}
	}

	@Override
	public final void sendRequest() {
		super.sendRequest();
		RequestParams params = createRequestParams();
		RequestSender.post(messageUrl, params, messageListener);
	}

	/**
	 * Created at field initialisation, so the listener already exists before onCreate triggers the
	 * first request.
	 */
	private ResponseListener messageListener = new MessageListener(MessageActivity.this);

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.error_textView:
			loadData();
			break;
		}
	}

	/**
	 * Builds a Message with what = 1 and a bundle holding "isFailed" and "text", and passes it to
	 * the inherited handler rather than updating views directly.
	 */
	public final void showStatus(String content, boolean isFailed) {
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		data.putBoolean("isFailed", isFailed);
		data.putString("text", content);
		msg.setData(data);
		msg.what = 1;
		handler.sendMessage(msg);
	}

	@Override
	public final void showStatusView(String strInfo, boolean useMsg) {
		super.showStatusView(strInfo, useMsg);
		// The list is null-checked because onDestroy clears it, and a status may still arrive
		// after that.
		if (messageListView != null) {
			messageListView.setVisibility(View.GONE);
		}
		setStatusText(strInfo, useMsg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		messageListView = null;
		if (messages != null) {
			messages.clear();
			messages = null;
		}
	}
}
