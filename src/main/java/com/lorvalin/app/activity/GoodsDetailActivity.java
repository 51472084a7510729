/*
 * Shows one goods item. The item id comes from a deep link path or an intent extra, then
 * "item/show" (request code 4) loads the goods. On success the gallery and description fragments
 * are built, and three follow-up requests (codes 11 to 13) fill the gallery fragment with shop,
 * first-comment and promotion data. Every response arrives in onRequestResult, which dispatches by
 * request code. The favorite button sends add (code 6) or remove (code 5) depending on the
 * favorited flag, and the bottom retry bar reloads everything when tapped after a network or load
 * failure.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.base.AppConfig;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.bean.ActivityBean;
import com.lorvalin.app.bean.CustomerServiceInfo;
import com.lorvalin.app.bean.FirstComment;
import com.lorvalin.app.fragment.DetailVerticalFragment1;
import com.lorvalin.app.fragment.DetailVerticalFragment2;
import com.lorvalin.app.mode.GoodsModel;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.views.DetailDragLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoodsDetailActivity extends BuyActivity implements View.OnClickListener {

	/**
	 * 顶部的fragment，用作商品图册
	 */
	private DetailVerticalFragment1 detailFragment;
	/**
	 * 底部的浏览商品详情的fragment
	 */
	DetailVerticalFragment2 descriptionFragment;
	/**
	 * 可拖动布局控件
	 */
	DetailDragLayout dragLayout;
	/**
	 * 收藏按钮
	 */
	private View favoriteButton;
	/**
	 * 分享按钮
	 */
	private View shareButton;
	/**
	 * 进入购物车按钮
	 */
	private View cartButton;
	/**
	 * 加载失败或没网时，底部重新加载提示条
	 */
	private LinearLayout bottomBar;
	/**
	 * 重新加载文字
	 */
	private TextView retryText;

	/**
	 * Null until the first successful "item/show" response; bindGoodsData, the share click and the
	 * customer service click all read from it.
	 */
	private GoodsModel goodsInfo;

	/**
	 * Set from the goods data and changed only after an add or remove succeeds; it decides which
	 * API the next tap on the favorite button calls.
	 */
	private boolean favorited = false;

	/**
	 * Copied from the goods model in bindGoodsData; promotion is also handed to the gallery
	 * fragment.
	 */
	private int stock;
	private String freight, promotion;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goods_detail_layout);
		// readItemId must run before loadData because the request sends itemId, and initViews must
		// too because showRetryBar uses the bottom bar views it looks up.
		readItemId();
		initViews();
		loadData();
	}

	/**
	 * 加载数据
	 */
	@Override
	public void loadData() {
		super.loadData();
		// Without a network no request is sent; the retry bar shows the no-connection text and is
		// tappable so the user can try again.
		if (!NetworkUtils.isNetworkAvailable()) {
			showRetryBar(true, getString(R.string.text_no_net_connected), true);
			return;
		}
		showLoading();
		requestData();

	}

	/**
	 * 获取数据
	 */
	@Override
	public void requestData() {
		super.requestData();
		RequestParams params = new RequestParams();
		params.put("itemId", String.valueOf(itemId));
		// Request code 4 routes the response to the goods branch of onRequestResult.
		ApiClient.request("item/show", params, true, 4, this);
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestCode) {
		if (this == null) {
			return;
		}
		// Responses that arrive after the screen started finishing are dropped, so no views or
		// fragments are touched.
		if (isFinishing()) {
			return;
		}
		super.onRequestResult(response, requestCode);
		if (requestCode == 4) {// 请求商品详情api
			// A failed load puts the server message in the retry bar, and tapping it reloads.
			if (response.hasError()) {
				// 加载失败
				showRetryBar(true, response.getMessage(), true);
			} else {
				// 显示详情
				showRetryBar(false, null, false);
				goodsInfo = new GoodsModel(itemId,
						response.getJson());
				if (goodsInfo != null) {
					// The follow-up requests go out only after binding, because their results are
					// written into detailFragment, which bindGoodsData creates.
					bindGoodsData();
					// The shop (11), the newest comment (12) and the promotions (13) of the goods.
					String[] paths = { "item/storeInfo", "item/firstComment", "item/activity" };
					for (int i = 0; i < paths.length; i++) {
						RequestParams params = new RequestParams();
						params.put("itemId", itemId);
						// Each path gets its own code from the loop index, so the three responses
						// can arrive in any order and still reach the right setter.
						ApiClient.request(paths[i], params, true, 11 + i, this);
					}
				} else {
					showToast("对不起数据异常，请重试");
					finish();
				}
			}
		} else if (requestCode == 5) {// 移除收藏api

			if (response.hasError()) {
				// Code -4 also opens the login screen after its toast; -21 and -20 show fixed
				// string resources, and any other code shows the generic removal failure.
				switch (response.getCode()) {
				case -21:
					showToast(2131100333);
					break;
				case -20:
					showToast(2131100332);
					break;
				case -4:// 没登陆
					showToast(R.string.text_not_logged_in);
					openLogin();
					break;
				default:
					showToast(R.string.text_remove_from_favorite_failed);
					break;
				}
			} else {
				onFavoriteRemoved(response.getJson());
			}
		} else if (requestCode == 6) {// 收藏api
			if (response.hasError()) {
				switch (response.getCode()) {
				// Unlike the removal branch, code -21 here also marks the goods as favorited and
				// selects the button, so the next tap requests removal.
				case -21:
					favorited = true;
					favoriteButton.setSelected(true);
					showToast(2131100333);
					break;
				case -20:
					showToast(2131100332);
					break;
				case -4:// 没登陆
					showToast(R.string.text_not_logged_in);
					openLogin();
					break;
				default:
					showToast(R.string.text_add_favorite_failed);
					break;
				}
			} else {
				onFavoriteAdded(response.getJson());
			}
		} else if (requestCode == 11 && !response.hasError()) {
			detailFragment.setCustomerService(new CustomerServiceInfo(response.getData()));
		} else if (requestCode == 12 && !response.hasError()) {
			detailFragment.setFirstComment(new FirstComment(response.getData()));
		} else if (requestCode == 13 && !response.hasError()) {
			List<ActivityBean> activities = new ArrayList<ActivityBean>();
			// Each element of the "model" array becomes one ActivityBean; an empty array passes an
			// empty list to the fragment.
			SafeJsonArray rows = response.getData().getSafeJSONArray("model");
			for (int i = 0; i < rows.length(); i++) {
				activities.add(new ActivityBean(rows.getSafeJSONObject(i)));
			}
			detailFragment.setActivities(activities);
		}
	}

	/**
	 * 读取itemid，如果是来自deeplink，重新设定itemid otherwise，从intent参数获取itemid
	 */
	private void readItemId() {
		Intent intent = getIntent();
		Uri data = getIntent().getData();
		// A URI on the intent takes precedence over any "itemId" extra.
		if (data != null) {
			String url = data.getPath();
			Pattern linksAgent = Pattern
					.compile("product-([0-9a-z]+)\\.html");
			Matcher matcher = linksAgent.matcher(url);
			// Every match overwrites itemId and logs one analytics event, so the last match wins;
			// a path such as "/product-ab12.html" gives "ab12". With no match, itemId keeps
			// whatever value it already had.
			while (matcher.find()) {
				itemId = matcher.group(1);
				MobclickAgent.onEvent(context, "deeplink跳转");
			}
		} else {
			itemId = intent.getStringExtra("itemId");
		}
	}

	/**
	 * 恢复添加购物车按钮状态，及参数
	 */
	public void resetCartButton() {
		// endTime -1 and canBuy false put the inherited buy state back to the no-stock case, and
		// the button is made unclickable.
		endTime = -1;
		canBuy = false;
		Resources resources = getResources();

		if (buyButton != null) {
			buyButton.setClickable(false);
			buyButton.setText(resources.getString(R.string.text_no_stock));// 显示无货
			buyButton.setBackgroundResource(R.drawable.buy_normal);
		}
	}

	/**
	 * 将获取的商品详情，填充到商品详情界面
	 */
	protected void bindGoodsData() {
		dragLayout = (DetailDragLayout) findViewById(R.id.dragLayout);

		stock = goodsInfo.getStock();// 库存情况

		// True only for two or more SKUs; a count of 0 or 1 is treated as a single SKU.
		hasSku = goodsInfo.getSkuCount() > 1;

		freight = goodsInfo.getFreight();// 运费信息

		promotion = goodsInfo.getPromotion();// 促销信息

		skuId = goodsInfo.getGoodsBean().getSkuId();// 单一规格时的skuId

		activityCode = goodsInfo.getGoodsType();// 商品类型

		detailFragment = new DetailVerticalFragment1();
		detailFragment.setGoodsType(activityCode);
		detailFragment.setPromotion(promotion);
		detailFragment.setGoods(goodsInfo);

		descriptionFragment = new DetailVerticalFragment2();
		// Falls back to AppConfig.baseUrl when the "http_url_methon" preference is empty or
		// missing.
		String baseUrl = SharedPrefs
				.getString("http_url_methon", "");
		if (TextUtils.isEmpty(baseUrl)) {
			baseUrl = AppConfig.baseUrl;
		}

		String descUrl = baseUrl
				+ "item/description?itemId="
				+ goodsInfo.getItemId()
				+ "&debug=true";
		descriptionFragment.setUrl(descUrl, itemId);

		endTime = goodsInfo.getDeliveryTime();
		// The fragments are added here rather than in onCreate because they need the loaded goods;
		// commitAllowingStateLoss lets the commit go through even if the response arrives after
		// the state was saved.
		getSupportFragmentManager().beginTransaction().add(R.id.main_fragment, detailFragment)
				.add(R.id.main_fragment_detail, descriptionFragment)
				.commitAllowingStateLoss();
		// One switcher instance is shared by both fragments and the drag layout, so any of them
		// can flip between gallery and description.
		DetailLayoutSwitcher intf = new DetailLayoutSwitcher(this);// 图册与详情切换接口
		detailFragment.setLayoutSwitchIntf(intf);
		descriptionFragment.setLayoutSwitchIntf(intf);
		dragLayout.setLayoutSwitchIntf(intf);
		dragLayout.setAllowDrag(true);

		canBuy = goodsInfo.isBuyable();// 是否有货.有货时可添加购物车

		setBuyButtonText(getString(R.string.text_add_to_cart));// 添加到购物车字眼

		// Reads the first image URL below, so the model must hold at least one.
		nalaPrice = goodsInfo.getPrice();// 价格
		// The comment detail opened from the comment list reads the goods from this screen's extras.
		getIntent().putExtra("googsTitle", goodsInfo.getName()).putExtra("googsPic", goodsInfo.getImageUrls()[0])
				.putExtra("nalaPrice", nalaPrice);

		findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);// 显示底部栏

		// From here on, the favorite, service and share calls use the id the server returned
		// rather than the one read from the intent.
		itemId = goodsInfo.getItemId();// itemid

		// 显示分享，收藏按钮
		shareButton.setVisibility(View.VISIBLE);
		favoriteButton.setVisibility(View.VISIBLE);

		// 设置收藏状态
		if (goodsInfo.getFavorite() == 1) {
			favorited = true;
		} else {
			favorited = false;
		}
		// Only a favorite value of 1 marks the goods as favorited.
		favoriteButton.setSelected(favorited);

	}

	@Override
	void initViews() {
		super.initViews();
		buyButton = (Button) findViewById(R.id.add_to_cart);
		setBuyButtonState(true);
		cartIcon = (ImageView) findViewById(R.id.add_sub_icon);// 获取在购物车中旋转图标

		initCartIcon();

		bottomBar = (LinearLayout) this
				.findViewById(R.id.error_describe_bottombar);
		retryText = (TextView) this.findViewById(R.id.retry_text);
		findViewById(R.id.lizhi_service_icon).setOnClickListener(this);// 小能客服图标
		findViewById(R.id.add_to_cart).setOnClickListener(this);// 添加到购物车事件
		favoriteButton = findViewById(R.id.favorite);
		shareButton = findViewById(R.id.share);
		// The share and favorite buttons get listeners here but are made visible only in
		// bindGoodsData.
		favoriteButton.setOnClickListener(this);// 收藏
		shareButton.setOnClickListener(this);// 分享
		cartButton = findViewById(R.id.toticket);
		cartButton.setOnClickListener(this);// 底部栏购物车按钮

		refreshCartNum();

	}

	@Override
	protected void writeIntent(Intent intent) {
		super.writeIntent(intent);
		// Goods type 21 adds a "detail_60second" flag to the outgoing intent; other types pass
		// only the base extras.
		if (activityCode == 21) {
			intent.putExtra("detail_60second", "true");
		}
	}

	@Override
	public void onBackPressed() {
		// When the drag layout shows any page after the first, Back returns to page 0 instead of
		// closing; the null check covers Back pressed before the goods loaded.
		if (dragLayout != null
				&& dragLayout.getCurrentDisplayIndex() > 0) {
			dragLayout.switchTo(0);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 显示重新加载提示框
	 * 
	 * @param isShow
	 *            是否显示加载提示框
	 * @param text
	 *            加载失败提示字眼
	 * @param isReload
	 *            点击是否重新加载数据
	 */
	private void showRetryBar(boolean isShow, String text, boolean isReload) {
		// Hiding leaves the old text and click listener in place; they are replaced only the next
		// time the bar is shown.
		bottomBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
		if (isShow) {
			retryText.setText(text);
			// With isReload the text forwards taps to onClick, whose retry_text case calls
			// loadData; otherwise taps do nothing.
			retryText.setOnClickListener(isReload ? GoodsDetailActivity.this
					: null);
		}
	}

	@Override
	protected void onAddToCart() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.add_to_cart:
			MobclickAgent.onEvent(context, "商品详情_加入购物车");
			// Analytics is logged before the click is handed to BuyActivity.
			super.onClick(v);
			break;
		case R.id.lizhi_service_icon:// 查看客服、、在线
			MobclickAgent.onEvent(context, "小能客服点击");
			NetworkUtils.openCustomerService(goodsInfo.getServiceId(),
					goodsInfo.getServiceName(),
					itemId);
			break;
		case R.id.retry_text:// 重新加载数据
			loadData();
			break;
		case R.id.favorite:// 点击链接，收藏

			toggleFavorite();
			break;

		case R.id.share:// 分享

			if (goodsInfo != null) {
				MobclickAgent.onEvent(
						GoodsDetailActivity.this, "商品详情_商品分享");
				Bitmap bitmap = detailFragment.getShareBitmap();// 得到要分享的图片
				// The share bitmap is cached in the application under the current time, and the
				// same time goes out as "intent_key_rob_good_time" so the receiver can look it up
				// by that key.
				long time = System.currentTimeMillis();// 取得当前时间作为key值来缓存
														// 图片
				LiziApplication.getInstance().getBitmapCache()
						.put(time, bitmap);// 缓存分享的图片
				Intent intent = new Intent();
				intent.putExtra("intent_key_rob_type", 112);
				intent.putExtra("intent_key_rob_good_name",
						goodsInfo.getName());
				intent.putExtra("intent_key_rob_good_short_name",
						goodsInfo.getShortName());
				intent.putExtra("intent_key_rob_good_price",
						goodsInfo.getPrice());
				intent.putExtra("intent_key_rob_good_id",
						goodsInfo.getItemId());
				intent.putExtra("intent_key_rob_good_time", time);
				intent.putExtra("key_rob_img_url",
						goodsInfo.getImageUrls()[0]);
				intent.setClass(this, ShareActivity.class);
				startActivity(intent);
			}

			break;

		case R.id.toticket: {
			openCart();
		}
			break;

		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * 切换收藏状态
	 */
	private void toggleFavorite() {
		// Without a network the tap is ignored with no message; otherwise the loading view shows
		// and the flag chooses remove or add.
		if (NetworkUtils.isNetworkAvailable()) {
			showLoading();
			if (favorited) {
				removeFavorite();
			} else {
				addFavorite();
			}
		}
	}

	/**
	 * 收藏api
	 */
	private void addFavorite() {
		RequestParams params = new RequestParams();
		params.put("itemId", itemId);
		// Codes 6 and 5 send the add and remove responses to their own branches of
		// onRequestResult.
		ApiClient.request("favorite/addFav", params, 6, this);
	}

	/**
	 * 移除收藏
	 */
	private void removeFavorite() {
		RequestParams params = new RequestParams();
		params.put("itemId", itemId);
		ApiClient.request("favorite/delete", params, 5, this);
	}

	/**
	 * 收藏成功
	 */
	private void onFavoriteAdded(ApiJsonObject data) {

		MobclickAgent.onEvent(this, "商品详情_商品收藏");
		this.favorited = true;
		showToast(R.string.text_favorite_success);
		favoriteButton.setSelected(true);
		// The result is 0 after an add and 2 after a removal, so the caller can tell which change
		// happened last.
		setResult(favorited ? 0 : 2);

	}

	/**
	 * 取消收藏成功
	 */
	private void onFavoriteRemoved(ApiJsonObject data) {
		this.favorited = false;
		showToast(R.string.text_remove_from_favorite_success);
		favoriteButton.setSelected(false);
		setResult(favorited ? 0 : 2);
	}

	/**
	 * 打开登陆界面
	 */
	protected void openLogin() {
		startActivity(new Intent(this, LoginActivity.class));
	}

}
