/*
 * Shows one comment in detail: the goods image and title, the reviewer's avatar, name, time,
 * rating and verified mark, and the comment body as HTML in a web view. It extends BuyActivity to
 * keep the cart badge and add-to-cart behaviour. onCreate runs initViews before loadComment
 * because loadComment fills the views that initViews looks up. The web view clients are also
 * attached in initViews, before any URL is loaded. The price line depends on the endTime read from
 * the intent.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.base.AppConfig;
import com.lorvalin.app.mode.CommentInfo;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.LogUtils;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.views.MyWebView;
import com.umeng.analytics.MobclickAgent;

public class CommentDetailActivityForOne extends BuyActivity {

	private ImageView goodsImage;
	private TextView goodsTitle;
	private ImageView avatarImage;
	private TextView nameText;
	private TextView timeText;
	private ImageView verifiedIcon;
	private RatingBar ratingBar;
	private TextView ratingLabel;
	private MyWebView contentWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_detail);

		initViews();
		loadComment();
	}

	@Override
	void initViews() {
		super.initViews();

		titleText.setText(R.string.title_comments);
		// The share badge and icon views serve as the cart badge and icon, and both are assigned
		// before initCart is called.
		cartBadgeView = (TextView) findViewById(R.id.share_count);
		cartIcon = (ImageView) findViewById(R.id.share);
		initCart();

		// Must run before the price branch below, which reads endTime and nalaPrice.
		readIntent(getIntent());

		findViewById(R.id.layout_cart_container).setOnClickListener(this);

		setTitle(getString(R.string.cart));
		TextView cutedtxt = (TextView) findViewById(R.id.goods_price_type1);
		TextView normaltxt = (TextView) findViewById(R.id.goods_price_type2);
		// A positive endTime shows the normal price and hides the reduced one; -1 shows the
		// normal price and leaves the reduced view as the layout set it; any other value shows
		// only the reduced price.
		if (endTime > 0) {
			normaltxt.setVisibility(View.VISIBLE);
			normaltxt.setText("¥ " + nalaPrice);
			cutedtxt.setVisibility(View.GONE);
		}

		else if (endTime == -1) {
			normaltxt.setVisibility(View.VISIBLE);
			normaltxt.setText("¥ " + nalaPrice);
		} else {
			cutedtxt.setVisibility(View.VISIBLE);
			cutedtxt.setText("¥ " + nalaPrice);
			normaltxt.setVisibility(View.GONE);
		}

		goodsImage = (ImageView) findViewById(R.id.goods_image);
		avatarImage = (ImageView) findViewById(R.id.icon);
		verifiedIcon = (ImageView) findViewById(R.id.verified_label);
		goodsTitle = (TextView) findViewById(R.id.title);
		nameText = (TextView) findViewById(R.id.name);
		timeText = (TextView) findViewById(R.id.time);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		ratingLabel = (TextView) findViewById(R.id.rating_label);
		contentWebView = (MyWebView) findViewById(R.id.webview);

		setupWebView();
	}

	/**
	 * Reads the comment and the goods title and picture from the intent extras. Without a comment
	 * extra, none of the views are filled and no page loads.
	 */
	private void loadComment() {
		Intent intent = getIntent();
		CommentInfo comment = (CommentInfo) intent
				.getSerializableExtra("comment");
		String title = intent.getStringExtra("googsTitle");
		String pic = intent.getStringExtra("googsPic");
		if (comment != null) {
			goodsTitle.setText(title);
			ImageLoader.display(pic, goodsImage,
					R.drawable.pic_goods_loading_tag2);
			ImageLoader.display(comment.getAvatarUrl(), avatarImage,
					R.drawable.head_default);
			// The rating is narrowed to float because RatingBar takes a float.
			ratingBar.setRating((float) comment.getRating());
			Resources res = getResources();
			String[] ratingHints = res.getStringArray(R.array.rating_hint);
			String[] ratingLabels = res.getStringArray(R.array.rating_label);
			ratingLabel.setText(comment.getRatingLabel(ratingHints,
					ratingLabels));
			boolean verified = comment.isVerified();
			// INVISIBLE rather than GONE keeps the icon's space, so unverified comments keep the
			// same layout.
			verifiedIcon.setVisibility(verified ? View.VISIBLE
					: View.INVISIBLE);
			timeText.setText(comment.getTime());
			nameText.setText(comment.getName());
			// An empty stored base URL falls back to AppConfig.DEFAULT_URL.
			String methon = SharedPrefs.getString("http_url_methon", "");
			if (TextUtils.isEmpty(methon)) {
				methon = AppConfig.DEFAULT_URL;
			}
			// The base and path are joined with no separator: comment id 42 gives the base
			// followed by comment/contentHtml?id=42.
			String url = methon + "comment/contentHtml?id=" + comment.getId();
			LogUtils.log("load url " + url);
			contentWebView.loadUrl(url);
		}
	}

	private void setupWebView() {
		WebSettings settings = contentWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setLoadWithOverviewMode(true);
		settings.setNeedInitialFocus(false);
		contentWebView.setWebViewClient(new ContentWebViewClient(this));
		contentWebView.setWebChromeClient(new ContentWebChromeClient(this));
	}

	@Override
	public void onClick(View v) {
		// Add-to-cart taps log an analytics event before the inherited handling. Cart container
		// taps never reach the superclass, and every other view goes to it.
		switch (v.getId()) {
		case R.id.add_to_cart:
			MobclickAgent.onEvent(context, "评价_详情页底部加入购物车按钮");
			super.onClick(v);
			break;
		// Tapping the cart container opens the cart.
		case R.id.layout_cart_container:
			openCart();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Overrides the BuyActivity hook with no action when the cart is hidden.
	 */
	@Override
	protected void onCartHidden() {
	}
}
