/*
 * Shows one store's home page: it reads the store id from the launching intent, requests the
 * store/index data, and fills a pull-to-refresh scroll view with store info, coupons, banners, hot
 * items, a recommended item, a goods grid and bottom banners. Network replies come back through
 * onRequestResult tagged by request code: 2 for the page load and 3 for a coupon claim. shopData
 * holds the last parsed page, and the click handlers and the coupon-claim reply read from it.
 * couponIndex links a coupon tap to the reply that later updates and redraws that coupon.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.FacialMaskAdapter;
import com.lorvalin.app.bean.CouponInfo;
import com.lorvalin.app.bean.Goods;
import com.lorvalin.app.bean.HomeBanner;
import com.lorvalin.app.bean.HomeData;
import com.lorvalin.app.bean.HotItem;
import com.lorvalin.app.bean.ItemType;
import com.lorvalin.app.bean.RecommendItem;
import com.lorvalin.app.bean.StoreInfo;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.pullrefresh.PullToRefreshScrollView;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.PriceFormatter;
import com.lorvalin.app.viewpager.AutoScrollViewPager;
import com.lorvalin.app.views.CircleImageView;
import com.lorvalin.app.views.MyScrollView;
import com.lorvalin.app.views.ScrollViewWithGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 店铺页面
 * 
 */
public class ShopActivity extends ShopBaseActivity {

	private RelativeLayout arrowLayout = null; // 返回部分的布局
	private ImageView talkIcon = null; // 联系客服
	private ImageView searchIcon = null; // 搜索
	private TextView titleText = null; // 中间标题

	private PullToRefreshScrollView pullRefreshView; // 初始化下拉刷新
	private MyScrollView scrollView; // 顶部ScrollView
	private CircleImageView shopImage = null; // 店铺图片
	private TextView collectionText = null; // 收藏
	private TextView shopNameText = null; // 店铺名称
	private TextView fansNumText = null; // 粉丝数量
	private RatingBar ratingBar = null; // 店铺评分
	private TextView allGoodsNumText = null; // 全部商品数量
	private TextView discountNumText = null; // 优惠商品数量
	private TextView newGoodsNumText = null; // 新品数量
	private LinearLayout allGoodsLayout = null; // 全部商品数量布局
	private LinearLayout couponGoodsLayout = null; // 优惠商品布局
	private LinearLayout newGoodsLayout = null; // 新品数量布局
	private LinearLayout couponLayout = null; // 优惠券
	private LinearLayout couponItemLayout = null; // 优惠券列表

	private LinearLayout sellingLayout = null; // 热销商品布局
	private RelativeLayout hotLeftLayout = null; // 左侧1
	private LinearLayout topGoodsLayout1 = null; // 热销商品展示1

	private RelativeLayout hotRightTopLayout = null; // 右侧1
	private LinearLayout topGoodsLayout2 = null; // 热销商品展示2

	private RelativeLayout hotRightBottomLayout = null; // 右侧2
	private LinearLayout topGoodsLayout3 = null; // 热销商品展示3
	private LinearLayout shopTypeLayout = null; // 店铺标签布局
	private TextView shopTypeText = null; // 店铺标签
	private LinearLayout recommendLayout = null; // 店长推荐布局
	private RelativeLayout recommendItemLayout = null; // 推荐商品点击布局

	private ImageView recommendImage = null; // 推荐商品图片
	private ImageView recommendTagImage = null; // 店长推荐商品标签

	private TextView recommendShopNameText = null; // 推荐商品名称
	private TextView recommendPriceText = null; // 推荐商品价格
	private TextView recommendSoldText = null; // 推荐商品已售
	private LinearLayout recommendInfoLayout = null;// 推荐商品顶部背景

	private LinearLayout facialMaskLayout = null; // 面膜系列布局
	private ScrollViewWithGridView facialMaskGrid = null; // 面膜系列列表
 	/**
 	 * Shown only when the goods grid has at least four entries; a tap opens the full
 	 * recommendation list for this store.
 	 */
 	private TextView loadMoreText = null;
	private LinearLayout bottomLayout = null; // 底部banner布局
	private ImageView bottomImage1 = null; // 底部banner图片1
	private ImageView bottomImage2 = null; // 底部banner图片2
	private ImageView bottomImage3 = null; // 底部banner图片3
	private LinearLayout bottomItemLayout1 = null; // 底部商品1布局
	private LinearLayout bottomItemLayout2 = null; // 底部商品2布局
	private LinearLayout bottomItemLayout3 = null; // 底部商品3布局

	private LinearLayout bottomContainer = null; // 底部布局
	private Button lookButton = null; // 查看所有商品

	/**
	 * Set from the "shopIdStr" intent extra and sent as the "id" parameter of every page load.
	 */
	public String shopId = ""; // 店铺id
	/**
	 * Null until the first successful page load, so click handlers that read it check for null
	 * first or are reachable only after a load.
	 */
	private HomeData shopData = null; // 店铺首页数据
	/**
	 * Set from the tapped coupon's view tag and read again when the coupon/receive reply arrives,
	 * so the reply updates the coupon that was tapped.
	 */
	private int couponIndex = 0; // 点击领取的优惠券位置
	/**
	 * Stays null until a page loads, which keeps the store-image and search taps inert until then;
	 * it is put in the application cache before either screen opens.
	 */
	private List<ItemType> categoryList = null; // 商品分类列表

	private LinearLayout errorLayout = null; // 错误布局
	private TextView errorText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		initViews();
		// Without the extra, the error is shown as not retryable and no click listeners are bound,
		// so nothing can start a load with an empty id.
		if (getIntent().hasExtra("shopIdStr")) {
			shopId = getIntent().getExtras().getString("shopIdStr");
			bindClickListeners();
			loadShop();
		} else {
			showStatus(getString(R.string.lz_str_params_error), true, false);
		}
	}

	/**
	 * 加载数据
	 */
	public void loadShop() {
		// With no network the request is skipped and the network error is shown; the reply to
		// request code 2 is handled in onRequestResult.
		if (NetworkUtils.isNetworkAvailable(true)) {
			RequestParams params = new RequestParams();
			params.put("id", shopId);
			ApiClient.request("store/index", params, true,
					2, this);
		} else {
			showNetworkError();
		}
	}

	/**
	 * 初始化布局
	 */
	void initViews() {
		arrowLayout = (RelativeLayout) findViewById(R.id.arrow_layout);
		talkIcon = (ImageView) findViewById(R.id.iv_talk);
		searchIcon = (ImageView) findViewById(R.id.iv_seach);
		titleText = (TextView) findViewById(R.id.center_textview);
		titleText.setText(getResources().getString(R.string.shop));

		errorLayout = (LinearLayout) findViewById(R.id.error_layout);
		errorLayout.setOnClickListener(this);
		errorText = (TextView) findViewById(R.id.error_textview);

		// 初始化下拉刷新
		pullRefreshView = (PullToRefreshScrollView) this
				.findViewById(R.id.shop_pull_sv);
		// The label starts at the current time.
		pullRefreshView.setLastUpdatedLabel(DateUtil.getCurrentTime());
		pullRefreshView.setOnRefreshListener(new ShopRefreshListener(this));
		// The scroll view holds only the header built by createHeaderView, so every page section
		// lives inside that one inflated layout.
		scrollView = pullRefreshView.getRefreshableView();
		scrollView.setId(R.id.scroll_view);
		scrollView.addView(createHeaderView());
		scrollView.setVerticalScrollBarEnabled(false);
	}

	/**
	 * 显示状态
	 */
	private void showStatus(String hint, boolean useHint, boolean retryable) {
		// When useHint is true the error text replaces the whole scrollable content; when false
		// the content returns and the hint is ignored.
		if (useHint) {
			errorText.setText(hint);
			errorLayout.setVisibility(View.VISIBLE);
			// A retryable error lets a tap on the error layout reach the error_layout branch of
			// onClick, which reloads the page; a non-retryable one removes the listener so taps do
			// nothing.
			if (retryable) {
				errorLayout.setOnClickListener(this);
			} else {
				errorLayout.setOnClickListener(null);
			}
			pullRefreshView.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
		} else {
			pullRefreshView.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 创建顶部布局
	 */
	private View createHeaderView() {
		View view = View.inflate(this, R.layout.layout_shop, null);

		shopImage = (CircleImageView) view.findViewById(R.id.shop_img); // 店铺图片
		collectionText = (TextView) view.findViewById(R.id.tv_collection); // 收藏
		shopNameText = (TextView) view.findViewById(R.id.text_shopname); // 店铺名称
		fansNumText = (TextView) view.findViewById(R.id.text_shopfansnum); // 粉丝数量
		ratingBar = (RatingBar) view.findViewById(R.id.shop_ratingBar); // 店铺评分
		allGoodsNumText = (TextView) view.findViewById(R.id.allgood_num); // 全部商品数量
		discountNumText = (TextView) view.findViewById(R.id.discount_num); // 优惠商品数量
		newGoodsNumText = (TextView) view.findViewById(R.id.newgood_num); // 新品数量
		allGoodsLayout = (LinearLayout) view.findViewById(R.id.allgoods_layout); // 全部商品数量布局
		couponGoodsLayout = (LinearLayout) view
				.findViewById(R.id.coupongoods_layout); // 优惠商品布局
		newGoodsLayout = (LinearLayout) view.findViewById(R.id.newgoods_layout); // 新品数量布局
		couponLayout = (LinearLayout) view.findViewById(R.id.layout_coupon); // 优惠券
		couponItemLayout = (LinearLayout) view
				.findViewById(R.id.coupon_item_layout); // 优惠券列表

		bannerContainer = (LinearLayout) view
				.findViewById(R.id.layout_viewpager); // 轮播图容器
		bannerPager = (AutoScrollViewPager) view
				.findViewById(R.id.autoScrollViewPager);
		dotContainer = (LinearLayout) view
				.findViewById(R.id.gallery_point_linear);

		sellingLayout = (LinearLayout) view.findViewById(R.id.layout_selling); // 热销商品布局

		topGoodsLayout1 = (LinearLayout) view
				.findViewById(R.id.layout_goodtop1); // 热销商品展示1
		hotLeftLayout = (RelativeLayout) view.findViewById(R.id.layout_hotleft); // 左侧1

		topGoodsLayout2 = (LinearLayout) view
				.findViewById(R.id.layout_goodtop2); // 热销商品展示2
		hotRightTopLayout = (RelativeLayout) view
				.findViewById(R.id.layout_hotrighttop); // 右侧1

		topGoodsLayout3 = (LinearLayout) view
				.findViewById(R.id.layout_goodtop3); // 热销商品展示3
		hotRightBottomLayout = (RelativeLayout) view
				.findViewById(R.id.layout_hotrightbottom); // 右侧2

		shopTypeLayout = (LinearLayout) view.findViewById(R.id.layout_shoptype); // 店铺标签布局
		shopTypeText = (TextView) view.findViewById(R.id.type_show); // 店铺标签

		recommendLayout = (LinearLayout) view
				.findViewById(R.id.layout_shoprecommend); // 店长推荐布局
		recommendItemLayout = (RelativeLayout) view
				.findViewById(R.id.layout_recommend); // 推荐商品点击布局

		recommendImage = (ImageView) view.findViewById(R.id.recommend_img); // 推荐商品图片
		recommendTagImage = (ImageView) view
				.findViewById(R.id.img_recommendtype);// 店长推荐商品标签

		recommendShopNameText = (TextView) view
				.findViewById(R.id.recommend_shopname); // 推荐商品名称
		recommendPriceText = (TextView) view.findViewById(R.id.recommend_money); // 推荐商品价格
		recommendSoldText = (TextView) view.findViewById(R.id.recommend_num); // 推荐商品已售
		recommendInfoLayout = (LinearLayout) view
				.findViewById(R.id.recommend_goodsinfo);// 推荐商品顶部背景
		// Drawable alpha runs from 0 to 255, so 100 leaves the info strip's background partly
		// see-through over the product image.
		recommendInfoLayout.getBackground().setAlpha(100);

		facialMaskLayout = (LinearLayout) view
				.findViewById(R.id.layout_facialmask); // 面膜系列布局
		facialMaskGrid = (ScrollViewWithGridView) view
				.findViewById(R.id.gv_facialmask); // 面膜系列列表
		loadMoreText=(TextView)view.findViewById(R.id.load_more_tv);
		loadMoreText.setOnClickListener(this);

		bottomLayout = (LinearLayout) view
				.findViewById(R.id.layout_shopbottom); // 底部banner布局
		bottomImage1 = (ImageView) view.findViewById(R.id.img_shopbottom1); // 底部1
		bottomImage2 = (ImageView) view.findViewById(R.id.img_shopbottom2); // 底部2
		bottomImage3 = (ImageView) view.findViewById(R.id.img_shopbottom3); // 底部3
		bottomItemLayout1 = (LinearLayout) view
				.findViewById(R.id.layout_bottom_1); // 底部商品1布局
		bottomItemLayout2 = (LinearLayout) view
				.findViewById(R.id.layout_bottom_2); // 底部商品2布局
		bottomItemLayout3 = (LinearLayout) view
				.findViewById(R.id.layout_bottom_3); // 底部商品3布局

		bottomContainer = (LinearLayout) view.findViewById(R.id.layout_bottom); // 底部布局
		lookButton = (Button) view.findViewById(R.id.look_button); // 查看所有商品
		return view;
	}

	/**
	 * Runs only after a valid shop id has been read, so these views stay inert on the
	 * parameter-error screen.
	 */
	public void bindClickListeners() {
		arrowLayout.setOnClickListener(this);
		talkIcon.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
		collectionText.setOnClickListener(this);
		shopImage.setOnClickListener(this);
		allGoodsLayout.setOnClickListener(this);
		couponGoodsLayout.setOnClickListener(this);
		newGoodsLayout.setOnClickListener(this);
		lookButton.setOnClickListener(this);
		hotLeftLayout.setOnClickListener(this);
		hotRightTopLayout.setOnClickListener(this);
		hotRightBottomLayout.setOnClickListener(this);
		recommendItemLayout.setOnClickListener(this);
		bottomItemLayout1.setOnClickListener(this);
		bottomItemLayout2.setOnClickListener(this);
		bottomItemLayout3.setOnClickListener(this);

	}

	/**
	 * 加载店铺首页返回数据
	 */
	public void onStoreLoaded(JsonObjectWrapper jsonData) {
		// Each fill method is handed a list from the parsed data; sections with an empty list keep
		// whatever visibility they already had. categoryList is stored here for the store-image
		// and search taps, and the bottom container is shown last.
		shopData = new HomeData(jsonData);

		// 店铺信息
		showStoreInfo(shopData.getStoreInfo());

		// 优惠券
		fillCoupons(shopData.getCoupons());

		// 店铺焦点图banner
		showBanners(shopData.getBanners());

		// 热销商品
		fillCategories(shopData.getHotItems());

		// 商品分类列表
		categoryList = shopData.getItemTypes();

		//店铺标签
		setShopType(shopData.getStoreInfo().getShopType());

		// 店长推荐商品
		fillRecommend(shopData.getRecommendItems());

		// 面膜类商品
		fillFacialMasks(shopData.getGoodsList());

		// banner图片
		fillBottomBanners(shopData.getBottomBanners());

		// 底部布局
		bottomContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * 填充店铺信息数据
	 */
	public void showStoreInfo(StoreInfo storeInfo) {
		ImageLoader.display(storeInfo.getLogo(),
				shopImage, R.drawable.imagedefault_small);
		shopNameText.setText(storeInfo.getName());
		fansNumText.setText(storeInfo.getFansCount() + "粉丝");
		ratingBar.setRating(storeInfo.getRating());
		allGoodsNumText.setText(String.valueOf(storeInfo.getGoodsCount()));
		// The discount count is always cleared to an empty string; only the total and new-goods
		// counts come from the store info.
		discountNumText.setText("");
		newGoodsNumText.setText(String.valueOf(storeInfo.getNewGoodsCount()));
	}

	/**
	 * 填充优惠券
	 */
	private void fillCoupons(List<CouponInfo> couponList) {
		// An empty list clears any items from an earlier fill and adds none.
		// Old items are removed first because this method runs again after each coupon
		// request; without it every refill would append a second copy of the list.
		couponItemLayout.removeAllViews();
		// An empty list leaves the coupon section's visibility unchanged.
		if (couponList.size() > 0) {
			couponLayout.setVisibility(View.VISIBLE);
			couponItemLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < couponList.size(); i++) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.item_shop_coupon, null);
				LinearLayout couponItem = (LinearLayout) view
						.findViewById(R.id.coupon_item); // 优惠券布局
				TextView getStateText = (TextView) view
						.findViewById(R.id.couponitem_isgettv); // 优惠券领取状态
				TextView moneyText = (TextView) view
						.findViewById(R.id.couponitem_money); // 优惠券金额
				TextView typeText = (TextView) view
						.findViewById(R.id.couponitem_type); // 优惠券使用条件
				TextView dateText = (TextView) view
						.findViewById(R.id.couponitem_date); // 优惠券有效期
				CouponInfo couponInfo = couponList.get(i);
				// State 1 shows "free to receive", 2 "cannot receive" and 3 "already received";
				// any other value leaves the layout's default colours and text.
				switch (couponInfo.getState()) {
				case 1:
					couponItem.setBackgroundColor(getResources().getColor(
							R.color.coupon_is_get));
					typeText.setBackgroundColor(getResources().getColor(
							R.color.coupon_is_get));
					getStateText.setText(R.string.lz_str_free_receive);
					break;
				case 2:
					couponItem.setBackgroundColor(getResources().getColor(
							R.color.coupon_is_no));
					typeText.setBackgroundColor(getResources().getColor(
							R.color.coupon_is_no));
					getStateText.setText(R.string.lz_str_cannot_receive);
					break;
				case 3:
					couponItem.setBackgroundColor(getResources().getColor(
							R.color.coupon_is_not_get));
					typeText.setBackgroundColor(getResources().getColor(
							R.color.coupon_is_not_get));
					getStateText.setText(R.string.lz_str_allready_receive);
					break;
				}
				// The tag is the coupon's index in the list passed in, which onClick uses to look
				// the coupon up in shopData again.
				couponItem.setTag(i);
				couponItem.setOnClickListener(this);
				// 填充数据
				moneyText.setText(String.valueOf(couponInfo.getMoney())); // 优惠券金额
				typeText.setText("满" + couponInfo.getLimitMoney() + "元使用"); // 使用条件
				dateText.setText("有效期至：" + couponInfo.getEndDate());
				// Margins depend on position: the first coupon gets left 10 and right 5, the last
				// gets 5 on both sides, and the rest get left 5 and right 10. With a single
				// coupon, only the first-item case runs.
				LinearLayout.LayoutParams item_params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				if (i == 0) {
					item_params.setMargins(10, 10, 5, 10);
				} else if (i == (couponList.size() - 1)) {
					item_params.setMargins(5, 10, 5, 10);
				} else {
					item_params.setMargins(5, 10, 10, 10);
				}
				view.setLayoutParams(item_params);
				couponItemLayout.addView(view);
			}
		}
	}

	/**
	 * 填充热销商品数据
	 */
	public void fillCategories(List<HotItem> itemList) {
		// The three slots are emptied first, so a refill replaces the old hot items instead of
		// adding to them.
		topGoodsLayout1.removeAllViews();
		topGoodsLayout2.removeAllViews();
		topGoodsLayout3.removeAllViews();
		if (itemList.size() > 0) {
			sellingLayout.setVisibility(View.VISIBLE);
			for (int itemIndex = 0; itemIndex < itemList.size(); itemIndex++) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.item_shop_hot_seller, null);
				LinearLayout goodsInfoLayout = (LinearLayout) view
						.findViewById(R.id.layout_goodsinfo); // 商品信息布局
				// Each card's info strip is drawn with alpha 100 of 255, so the product image
				// shows through.
				goodsInfoLayout.getBackground().setAlpha(100);
				ImageView hotTagImage = (ImageView) view
						.findViewById(R.id.img_shopgoodtype); // 热卖商品标签
				TextView shopNameText = (TextView) view
						.findViewById(R.id.tv_shopname); // 店铺名
				shopNameText.setVisibility(View.GONE);
				TextView priceText = (TextView) view
						.findViewById(R.id.tvshopitem_money); // 价格
				TextView soldText = (TextView) view
						.findViewById(R.id.tvshopitem_num); // 已售
				ImageView hotGoodImage = (ImageView) view
						.findViewById(R.id.shopgood_img); // 热卖商品图片

				// 填充数据
				ImageLoader.display(
						itemList.get(itemIndex).getImageUrl(),
						hotGoodImage, R.drawable.imagedefault_small);
				android.widget.FrameLayout.LayoutParams imageLay = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				view.setLayoutParams(imageLay);
				// Prices come in hundredths and are divided by 100.0 before formatting: a price of
				// 1990 becomes 19.9.
				priceText.setText((PriceFormatter.formatPrice((itemList.get(itemIndex)
						.getPrice()) / 100.0)));// 价格
				soldText.setText("已售： "
						+ PriceFormatter.formatCount(String.valueOf(itemList
								.get(itemIndex).getSoldNum()))); // 已售

				// 根据不同的位置，添加热卖商品
				switch (itemList.get(itemIndex).getPosition()) {
				// The item's position picks the slot and its rank badge: 1 goes left, 2 top right,
				// 3 bottom right. Any other position builds a view that is never added.
				case 1:
					hotTagImage.setBackgroundResource(R.drawable.img_top1);
					topGoodsLayout1.addView(view);
					break;
				case 2:
					hotTagImage.setBackgroundResource(R.drawable.img_top2);
					topGoodsLayout2.addView(view);
					break;
				case 3:
					hotTagImage.setBackgroundResource(R.drawable.img_top3);
					topGoodsLayout3.addView(view);
					break;
				}
			}
		}
	}

	/**
	 * 店铺标签
	 */
	public void setShopType(String shopType) {
		shopTypeText.setText(shopType);
		shopTypeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 店长推荐
	 */
	public void fillRecommend(List<RecommendItem> recommendList) {
		// Only the first recommended item is shown; onClick's layout_recommend branch also opens
		// only that first item.
		if (recommendList.size() > 0) {
			recommendLayout.setVisibility(View.VISIBLE);
			// 填充数据
			ImageLoader.display(recommendList.get(0).getImageUrl(),
					recommendImage, R.drawable.imagedefault_small);
			recommendPriceText.setText((PriceFormatter.formatPrice((recommendList.get(0)
					.getPrice()) / 100.0)));// 推荐商品价格
			recommendShopNameText.setText(recommendList.get(0).getName());

			List<String> recommendTag = recommendList.get(0).getTags();
			// Only the first tag decides the badge, and an empty tag list leaves the badge as it
			// was.
			if (recommendTag.size() > 0) {
				// SIXTYKILL, LOTTERY and any unmatched tag hide the badge. FULLREDUCE and FULLGIFT
				// match anywhere in the tag through contains, while the others must match exactly.
				if (recommendTag.get(0).equals("SIXTYKILL")) {
					recommendTagImage.setVisibility(View.GONE);// （60秒秒杀）
				} else if (recommendTag.get(0).contains("FULLREDUCE")) {
					recommendTagImage.setBackgroundResource(R.drawable.goods_ntag_2);// （满减）
				} else if (recommendTag.get(0).contains("FULLGIFT")) {
					recommendTagImage.setBackgroundResource(R.drawable.goods_ntag_3);// （满赠）
				} else if (recommendTag.get(0).equals("DISCOUNT")) {
					recommendTagImage.setBackgroundResource(R.drawable.goods_ntag_1);// （折扣）
				} else if (recommendTag.get(0).equals("APPTREAT")) {
					recommendTagImage.setBackgroundResource(R.drawable.goods_ntag_4);// （APP专享）
				} else if (recommendTag.get(0).equals("ENTERBUY")) {
					recommendTagImage.setBackgroundResource(R.drawable.goods_ntag_25);
				} else if (recommendTag.get(0).equals("LOTTERY")) {
					recommendTagImage.setVisibility(View.GONE);// （抽奖）
				} else {
					recommendTagImage.setVisibility(View.GONE);
				}
			}
			// The sold count is shown raw here, while hot items pass it through
			// PriceFormatter.formatCount.
			recommendSoldText.setText("已售： " + recommendList.get(0).getSoldNum()); // 已售
		}

	}

	/**
	 * 面膜类商品
	 */
	public void fillFacialMasks(List<Goods> goodsList) {
		if (goodsList.size() > 0) {
			facialMaskLayout.setVisibility(View.VISIBLE);
			// The threshold is four: three goods hide the load-more link, and four or more show
			// it.
			if(goodsList.size()>=4){	
				loadMoreText.setVisibility(View.VISIBLE);
				}else{
				loadMoreText.setVisibility(View.GONE);
				}
			FacialMaskAdapter facialMaskAdapter = new FacialMaskAdapter(
					context, goodsList);
			facialMaskGrid.setAdapter(facialMaskAdapter);
		}

	}

	/**
	 * banner图片
	 */
	public void fillBottomBanners(List<HomeBanner> bannerList) {
		// Banners are placed by their own position, not by list order, so a list with positions 3,
		// 1 still fills slots 3 and 1.
		if (bannerList.size() > 0) {
			bottomLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < bannerList.size(); i++) {
				fillBanner(bannerList.get(i));
			}
		}

	}

	/**
	 * 根据位置填充banner图片
	 */
	public void fillBanner(HomeBanner bannerInfo) {
		// Positions other than 1, 2 and 3 are ignored, and a later banner with the same position
		// replaces the earlier image.
		switch (bannerInfo.getPosition()) {
		case 1:
			ImageLoader.display(bannerInfo.getImageUrl(),
					bottomImage1, R.drawable.imagedefault_small);
			break;
		case 2:
			ImageLoader.display(bannerInfo.getImageUrl(),
					bottomImage2, R.drawable.imagedefault_small);
			break;
		case 3:
			ImageLoader.display(bannerInfo.getImageUrl(),
					bottomImage3, R.drawable.imagedefault_small);
			break;
		}

	}

	/**
	 * 领取优惠券
	 */
	public void receiveCoupon(int isReceive) {

		// The state value comes from the tapped coupon, and its codes match those in fillCoupons:
		// 1 tries to claim, 2 shows the timed-out message, 3 shows the already-received message,
		// and other values do nothing.
		switch (isReceive) {
		case 1: // 领取
			// A user who is not logged in is sent to the login screen and nothing is requested;
			// the coupon has to be tapped again afterwards.
			if (((LiziApplication) getApplication()).getUserAccount() != null) {
				showLoading();
				RequestParams params = new RequestParams();
				params.put("id", shopData.getCoupons().get(couponIndex)
						.getId());
				// The claim sends the coupon id and the store id, and its reply is routed to code
				// 3 in onRequestResult, which reads couponIndex.
				params.put("storeId", shopData.getStoreInfo().getStoreId());
				ApiClient.request("coupon/receive",
						params, true, 3, this);
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case 2: // 过期
			showToast(R.string.lz_str_coupon_time_out);
			break;
		case 3: // 已领取
			showToast(R.string.lz_str_coupon_exits);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then the view id picks the action.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.arrow_layout: // 关闭
			finish();
			break;
		// This branch is reached only when showStatus left the error layout clickable, that is,
		// after a failed page load.
		case R.id.error_layout: // 错误状态
			showLoading();
			loadShop();
			break;
		case R.id.shop_img: // 店铺图片
			// The category list goes into the application cache under "liziitemtypelist_str"
			// rather than into the intent; the store number is added only when the store info and
			// its number are both present.
			if (categoryList != null && !TextUtils.isEmpty(shopId)) {
				LiziApplication.getInstance().getCache().put("liziitemtypelist_str",
						categoryList);
				Intent in = new Intent(this, ShopIntroductionActivity.class);
				in.putExtra("shopIdStr", shopId);
				if (shopData.getStoreInfo() != null) {
					String shopStoreNum = shopData.getStoreInfo().getStoreNum();
					if (shopStoreNum != null) {
						in.putExtra("shopStoreNum", shopStoreNum);
					}

				}
				startActivity(in);
			}
			break;
		case R.id.iv_seach: // 搜索
			if (categoryList != null && !TextUtils.isEmpty(shopId)) {
				LiziApplication.getInstance().getCache().put("liziitemtypelist_str",
						categoryList);
				Intent in = new Intent(this, ShopSearchActivity.class);
				in.putExtra("shopIdStr", shopId);
				startActivity(in);
			}
			break;
		case R.id.coupon_item: // 优惠券
			// The tag was set to the coupon's list index in fillCoupons, so it points into
			// shopData's coupon list.
			couponIndex = ((Integer) v.getTag()).intValue();
			int isReceive = shopData.getCoupons().get(couponIndex)
					.getState();
			int couponNum = shopData.getCoupons().get(couponIndex).getRemainNum();
			// A total count of zero skips the remaining-count check and claims right away.
			// Otherwise a remaining count of zero shows the no-more-coupons message without
			// calling receiveCoupon.
			if (shopData.getCoupons().get(couponIndex).getTotalNum() == 0) {
				receiveCoupon(isReceive);
			} else {
				if (couponNum > 0) {
					receiveCoupon(isReceive);
				} else {// 领取份数为0，没有份数了
					showToast(R.string.lz_str_coupon_no_more);
				}
			}
			break;
		case R.id.allgoods_layout: // 全部商品
			// The "gethttptype" extra selects the listing: "1" for all goods here and on the look
			// button, "2" for new goods, and "4" for the keyword search from a bottom banner.
			if (shopData != null && !TextUtils.isEmpty(shopData.getStoreInfo().getStoreId())) {
				Intent intent = new Intent(ShopActivity.this,
						ShopGoodSearchListActivity.class);
				intent.putExtra("storeId", shopData.getStoreInfo().getStoreId());
				intent.putExtra("mTitleName", "全部商品");
				intent.putExtra("gethttptype", "1");
				startActivity(intent);
			}

			break;
		case R.id.coupongoods_layout: // 优惠商品
			showToast(R.string.coupon_good);
			break;
		case R.id.newgoods_layout: // 新品商品
			if (shopData != null && !TextUtils.isEmpty(shopData.getStoreInfo().getStoreId())) {
				Intent intent = new Intent(ShopActivity.this,
						ShopGoodSearchListActivity.class);
				intent.putExtra("storeId", shopData.getStoreInfo().getStoreId());
				intent.putExtra("mTitleName", "新品商品");
				intent.putExtra("gethttptype", "2");
				startActivity(intent);
			}
			break;
		case R.id.look_button: // 所有商品
			if (shopData != null && !TextUtils.isEmpty(shopData.getStoreInfo().getStoreId())) {
				Intent intent = new Intent(ShopActivity.this,
						ShopGoodSearchListActivity.class);
				intent.putExtra("storeId", shopData.getStoreInfo().getStoreId());
				intent.putExtra("mTitleName", "所有商品");
				intent.putExtra("gethttptype", "1");
				startActivity(intent);
			}
			break;
		case R.id.iv_talk: // 联系客服
			if (shopData != null) {
				MobclickAgent.onEvent(context,"店铺详情_联系客服");
				StoreInfo storeInfo = shopData.getStoreInfo();
				NetworkUtils.contactService(
						storeInfo.getStoreNum(), storeInfo
								.getName(), NetworkUtils
								.getAccount());
			}
			break;
		
		case R.id.layout_bottom_1: // 底部推荐商品1
			openBottomItem(1);
			break;
		case R.id.layout_bottom_2: // 底部推荐商品2
			openBottomItem(2);
			break;
		case R.id.layout_bottom_3: // 底部推荐商品3
			openBottomItem(3);
			break;
		// Opens the full recommendation screen, scoped to this store's id.
		case R.id.load_more_tv: 
			if(shopData != null){
				Intent intentRecommend = new Intent(this,BoutiqueRecommendActivity.class);
				intentRecommend.putExtra("storeId", shopData.getStoreInfo().getStoreId());
				startActivity(intentRecommend);
			}
			break;
		case R.id.layout_hotleft: // 热卖商品1
			// The hot-item slots stay clickable even when empty, and this check keeps the lookup
			// from running before data or with no hot items.
			if (shopData != null && shopData.getHotItems().size() > 0) {
				openHotList(1);
			}
			break;
		case R.id.layout_hotrighttop: // 热卖商品2
			if (shopData != null && shopData.getHotItems().size() > 0) {
				openHotList(2);
			}
			break;
		case R.id.layout_hotrightbottom: // 热卖商品3
			if (shopData != null && shopData.getHotItems().size() > 0) {
				openHotList(3);
			}
			break;
		case R.id.layout_recommend: // 店长推荐
			// Always opens the first recommended item, which is the same item fillRecommend
			// displayed.
			if (shopData != null && shopData.getRecommendItems().size() > 0) {
				openGoodDetail(shopData.getRecommendItems().get(0)
						.getItemId());
			}
			break;
		}
	}

	/**
	 * 跳转到商品详情
	 */
	public void openHotList(int type) {
		// Every hot item whose position equals type opens a detail screen, so two items sharing a
		// position would start two activities.
		for (int i = 0; i < shopData.getHotItems().size(); i++) {
			if (shopData.getHotItems().get(i).getPosition() == type) {// 由位置判断打开的哪个
				openGoodDetail(shopData.getHotItems().get(i).getItemId());
			}
		}
	}

	/**
	 * 底部banner跳转（商品详情或店内商品搜索）
	 */
	public void openBottomItem(int type) {
		// Each banner with the matching position is handled by its link type: 1 opens goods detail
		// with the link value as the item id, 2 opens an in-store search with the link value as
		// the keyword, and other types do nothing.
		List<HomeBanner> bannerList = shopData.getBottomBanners();
		if (shopData != null && bannerList != null) {
			for (int i = 0; i < bannerList.size(); i++) {
				if (bannerList.get(i).getPosition() == type) {// 由位置判断打开的哪个
					if (bannerList.get(i).getLinkType() == 1) {// 商品详情
						Intent intent = new Intent(this, GoodDetailActivity.class);
						intent.putExtra("itemId", bannerList.get(i).getLinkValue());
						startActivity(intent);
					} else if (bannerList.get(i).getLinkType() == 2) {// 关键词
						Intent intent = new Intent();
						intent.putExtra("isSearch", true);
						intent.setClass(this, ShopGoodSearchListActivity.class);
						intent.putExtra("gethttptype", "4");
						intent.putExtra("storeId", shopData.getStoreInfo().getStoreId());
						intent.putExtra("content", bannerList.get(i).getLinkValue());
						startActivity(intent);
					}
				}
			}

		}
	}

	/**
	 * 跳转到商品详情
	 */
	public void openGoodDetail(String id) {
		// A null or empty id opens nothing, so callers can pass ids straight from the parsed data.
		if (id != null && !TextUtils.isEmpty(id)) {
			Intent intent = new Intent(this, GoodDetailActivity.class);
			intent.putExtra("itemId", id);
			startActivity(intent);
		}

	}

	@Override
	public void onRequestResult(ApiResponse response, int act) {
		// Replies that arrive after the activity has started finishing are dropped, so no views
		// are touched on a closing screen.
		if (this != null && !isFinishing()) {
			super.onRequestResult(response, act);
			// The pull-to-refresh indicator is stopped for every reply, including coupon claims
			// and failures.
			if (pullRefreshView != null) {
				stopRefresh(pullRefreshView);
			}
			// The request code chooses the handler: 2 for the store/index reply sent by loadShop,
			// 3 for the coupon/receive reply sent by receiveCoupon.
			switch (act) {
	        	case 2: // 获取首页数据
	        		if (response.isError()) {
	        			showStatus(response.getMessage(), true, true);
	        		} else {
	        			showStatus("", false, false);
	        			onStoreLoaded(response.getData());
	        		}
	        		break;
				case 3: // 领取优惠券
					// Success is turned into the literal "SUCCESS" so that one string comparison
					// chain handles both outcomes; an empty failure status shows a generic failure
					// and does not redraw the coupons.
					String status = response.isSuccess() ? "SUCCESS" : response.getStatus();
					if (TextUtils.isEmpty(status)) {
						showToast(R.string.lz_str_coupon_receive_fail);
					}else{
						if(status.equals("SUCCESS")){
							showToast(R.string.lz_str_coupon_receive_success);
							// The claimed coupon is marked state 3, so the redraw below shows it
							// as already received and a new tap only shows a message.
							shopData.getCoupons().get(couponIndex)
							.setState(3);
						}else if(status.equals("COUPON_NONEXISTENCE")){
							showToast(R.string.lz_str_coupon_not_exits);
							// Removing shifts every later coupon down by one; the full redraw
							// below reassigns tags from the new indices, so taps still line up
							// with the list.
							shopData.getCoupons().remove(couponIndex);
						}else if(status.equals("COUPON_NO_REMAIN_NUM")){
							showToast(R.string.lz_str_coupon_no_more);
							// State 2 makes the coupon show as "cannot receive", and a later tap
							// gives the timed-out message without a request.
							shopData.getCoupons().get(couponIndex)
							.setState(2);
						}else if (status.equals("COUPON_ALREADY_RECEIVE"))
						{
							showToast(R.string.lz_str_coupon_exits);
							shopData.getCoupons().get(couponIndex).setState(3);
						}
						else{
							// An unrecognised status shows the server's message and leaves the
							// coupon's state unchanged.
							showMessage(response.getMessage());
						}
						// The coupon row is rebuilt from shopData for every non-empty status,
						// which is why fillCoupons clears its old views first.
						fillCoupons(shopData.getCoupons());
					}
					break;
			}
		}
	}
}
