/*
 * Shows the share page for an order's red-envelope bonus. onCreate asks the server for share info
 * keyed by the tradeId extra. onRequestResult stores the returned title, text, link and image URL,
 * starts loading the image and shows the bonus amount. The two buttons then call share, which logs
 * an analytics event and passes the stored fields to shareToWeixin, either to Moments or to a
 * chat.
 */
package com.lorvalin.app.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 红包分享落地页
 * 
 */
public class BonusShareActivity extends BaseShareActivity {
	private String tradeId = "";
	private TextView bonusTextView;
	private String shareTitle;
	private String shareText;
	private String shareUrl;
	private String imageUrl;
	Bitmap shareIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bonus_share);

		bonusTextView = (TextView) findViewById(R.id.bonus_share_text);

		findViewById(R.id.action_share_pengyou).setOnClickListener(this);
		findViewById(R.id.action_share_weixin).setOnClickListener(this);

		// Sent as shareMark; the reply comes back through onRequestResult with tag 0.
		tradeId = getIntent().getStringExtra("tradeId");

		RequestParams params = new RequestParams();
		params.put("shareMark", tradeId);
		params.put("shareType", "WEIXIN");
		params.put("busiType", "orderShare");
		ApiClient.request("shareInfo", params, 0, this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.action_share_pengyou:
		case R.id.action_share_weixin:
			// Moments maps to type 2 and chat to 3; share itself only tests for 2.
			share(v.getId() == R.id.action_share_pengyou ? 2 : 3);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestResult(ApiResponse response, int tag) {
		if (this == null || isFinishing()) {
			return;
		}

		super.onRequestResult(response, tag);

		if (tag == 0) {
			if (response.hasError()) {
				showToast(response.getErrorMessage());
				// Without share info the page has nothing to share, so it closes.
				finish();
			} else {
				JsonObjectWrapper json = response.getJsonResult();
				shareTitle = json.optString("title");
				shareText = json.optString("text");
				shareUrl = json.optString("shareUrl");
				imageUrl = json.optString("imageUrl");

				ImageLoader.loadImage(imageUrl, R.drawable.icon, new ImageLoadCallback(this));

				String money = json.optString("money");
				bonusTextView.setText("6个红包全部被领取后，你将\n获得" + money + "元无门槛现金券");
			}
		}
	}

	private void share(int type) {
		// 分享任务
		if (TextUtils.isEmpty(imageUrl)) {
			showToast("获取分享信息失败，请重试");
			finish();
		} else {
			// Falls back to the app icon when no shareIcon is set by the time of the tap.
			if (shareIcon == null) {
				shareIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			}

			// 朋友圈
			if (type == 2) {
				MobclickAgent.onEvent(context, "分享_朋友圈点击");
				shareToWeixin(true, shareTitle, shareText, shareIcon, shareUrl);

			} else {
				MobclickAgent.onEvent(context, "分享_微信点击");
				shareToWeixin(false, shareTitle, shareText, shareIcon, shareUrl);
			}
		}
	}
}
