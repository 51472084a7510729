/*
 * Shows one product's detail page in a web view and lets the user add or remove it from
 * favourites. The intent picks the mode: "isText" chooses between the image-and-text page and the
 * real-photo page, and "isFav" gives the starting favourite state. onCreate must call initViews
 * before it builds the URL, because textMode is only read from the intent there. A collect tap
 * posts either the remove or the add request, depending on favorited, to a listener that holds
 * this activity.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.net.RequestSender;
import com.lorvalin.app.net.ResponseListener;
import com.lorvalin.app.views.MyWebView;

public class GoodsWebActivity extends BuyActivity {

	boolean favorited = false;
	Button collectButton;
	private ViewGroup webLayout;
	private MyWebView webView;
	/**
	 * Stays false until initViews copies the "isText" extra; onCreate reads it only after that
	 * call.
	 */
	private boolean textMode = false;// if true, this activity start to
										// browse image and text web page to view and browse
										// detail content of one product

	@Override
	protected final void onBuySuccess() {
		// do nothing
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initViews();
		String url;
		String textUrl = "http://m.shop.example/item/showTuWenDetail?id=" + itemId
				+ "&from=android";
		// The extra "isText" = true loads the image-and-text detail page; a missing or false extra
		// loads the real-photo page, with the same id and "from" parameters.
		if (textMode) {
			url = textUrl;
		} else {
			url = "http://m.shop.example/item/showRealPic?id=" + itemId
					+ "&from=android";
		}
		// The progress dialog opens before loading starts, so the user sees progress for the whole
		// page load.
		showProgressDialog();
		webView.loadUrl(url);

	}

	@Override
	final void initViews() {
		super.initViews();
		cartIcon = (ImageView) findViewById(R.id.goods_pic_imageview);
		initCartAnim();
		Intent intent = getIntent();
		// The title text and the page URL in onCreate both depend on this flag, so it is read
		// before either of them is used.
		textMode = intent.getBooleanExtra("isText", false);
		if (textMode) {
			titleTextView.setText(R.string.image_text_detail);
		} else {
			titleTextView.setText(R.string.nala_camera);
		}
		readIntent(intent);
		// This only seeds the button label; from here on, the collect click uses this field to
		// choose between the add and remove requests.
		favorited = intent.getBooleanExtra("isFav", false);
		setBuyButtonText(getString(R.string.buy));
		webView = (MyWebView) findViewById(R.id.content_webview);
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		// 设置出现缩放工具
		webSetting.setSupportZoom(true);
		webSetting.setLoadWithOverviewMode(true);
		// 设置不显示默认焦点
		webSetting.setNeedInitialFocus(false);

		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setWebViewClient(new GoodsWebViewClient(this));
		webView.setWebChromeClient(new GoodsWebChromeClient(this));

		collectButton = (Button) findViewById(R.id.collect_button);
		collectButton.setOnClickListener(this);
		collectButton
				.setText(favorited ? getString(R.string.had_collect)
						: getString(R.string.collect));

		webLayout = (ViewGroup) findViewById(R.id.web_layout);

		// show the item button layout
		findViewById(R.id.item_button_layout).setVisibility(View.VISIBLE);
	}

	private ResponseListener addFavListener = new FavAddListener(this);
	private ResponseListener removeFavListener = new FavRemoveListener(this);

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.collect_button:// collect this item
			// When there is no network, only a toast is shown; no dialog opens and the button
			// stays clickable.
			if (!((LiziApplication) getApplication()).isNetworkAvailable()) {// if no network connected
				showToast(R.string.no_available_network);
			} else {
				showProgressDialog();
				// The button is disabled before the request is posted, so repeated taps can't
				// queue duplicate add or remove requests.
				collectButton.setClickable(false);
				// For example, favorited = true sends itemId to removeFavUrl through
				// removeFavListener, and false sends it to addFavUrl through addFavListener.
				if (favorited) {// already fav this product,user wants to
								// cancel this fav
					RequestParams params = createRequestParams();
					params.put("itemId", itemId);
					RequestSender.post(removeFavUrl, params, removeFavListener);
				} else {// right now, user has not fav this product
					RequestParams params = createRequestParams();
					params.put("itemId", itemId);
					RequestSender.post(addFavUrl, params, addFavListener);
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The web view's parent layout is emptied first, so the view is detached before it is
		// cleared and destroyed.
		webLayout.removeAllViews();
		webLayout = null;
		if (webView != null) {
			webView.clearView();
			webView.freeMemory();
			webView.destroy();
			webView = null;
		}
	}
}
