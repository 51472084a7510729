/*
 * Shows a pageable product list fetched from the "search/search" endpoint, either for a typed
 * keyword or for a brand, category, activity or promotion passed in the launching intent. It
 * offers three sort tabs (sales, default, price with an ascending/descending toggle) and a
 * right-hand sliding menu of brand, category, price and function filters. onCreate copies intent
 * extras into fields, initViews wires the views, and selectTab(0) triggers the first load;
 * requestSearch then builds its parameters from those fields. Responses come back through
 * onRequestResult, where request code 2 carries products and 3 carries a cart update. The first
 * non-empty product page feeds initFilters, which decides which filter rows appear and saves
 * multi-value id lists in shared preferences; the picker screens answer in onActivityResult under
 * request codes 101 to 104.
 */
package com.lorvalin.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.BaseListAdapter;
import com.lorvalin.app.adapter.ProductListAdapter;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.listener.ItemActionListener;
import com.lorvalin.app.bean.Country;
import com.lorvalin.app.bean.FilterItemData;
import com.lorvalin.app.mode.ProductItem;
import com.lorvalin.app.net.ApiJsonArray;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;
import com.lorvalin.app.util.CartItem;
import com.lorvalin.app.util.CartService;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Listens to animations so that the end of each price-arrow rotation can reload the list, and
 * listens to item actions so that list rows can add to the cart or open a product.
 */
public class BrandListActivity extends BaseListActivity implements  Animation.AnimationListener,ItemActionListener {
	
	private LinearLayout priceLayout,functionLayout;
	private TextView functionText,priceText;
	private String giftName,giftPic,activityName;
	private String searchContent;
	private SlidingMenu slidingMenu;
	private ImageView backButton;
	private Animation rotateUpAnimation,rotateDownAnimation;
	private LinearLayout filterContainer;
	private ListView listView;
	private TextView sequenceText,salesCountText ,priceSortText;
	private View sequenceIndicator,salesCountIndicator , priceIndicator;
	private ImageView sortArrow;
	protected PullToRefreshListView refreshListView;
	
	/**
	 * Static, so the value is shared by every instance: onAddCart stores the SKU here and
	 * submitCartItem reads it after the server answers.
	 */
	public static String skuCode = null;
	/**
	 * Passed unchanged to CartService.submit in submitCartItem.
	 */
	public static String sourceTag = null;
	
	private LinearLayout brandLayout,categoryLayout; //过滤条件
	private TextView brandText,categoryText; //过滤条件
	/**
	 * Value 0 means a direct keyword search. initViews chooses the value, and resetFilters,
	 * initFilters and onNewIntent leave alone the filter that this mode fixes.
	 */
	private int filterMode = 0;//1代表品牌，2代表小分类，3代表活动，4代表促销
	private String content = "";

	/**
	 * "sequence" is the default order; requestSearch sends no sort parameters while it is
	 * selected.
	 */
	private String sortField = "sequence";
	/**
	 * Set back to "desc" each time a different tab is chosen; only a repeated price-tab tap flips
	 * it.
	 */
	private String sortOrder = "desc";
	/**
	 * Next page to request. It is reset to 1 before each fresh load and raised in onProductsLoaded
	 * while the response reports more pages.
	 */
	int pageNum = 1;
	/**
	 * Makes initFilters run only on the first non-empty response; onNewIntent clears it so that a
	 * new search rebuilds the filter rows.
	 */
	private boolean brandsLoaded = false;
	private String brandId="";
	/**
	 * Selection last returned by the category picker, sent back to it as defaults when it is
	 * reopened; -1 means nothing is selected.
	 */
	private int groupPosition = -1, childPosition = -1;
	private String cateId = "";
	/**
	 * -1 means no price filter is available or chosen; requestSearch sends it as 0, the same value
	 * used for "all".
	 */
	private int priceType = -1,priceDefIndex = -1; //过滤条件中的序号，以及选中条目的坐标
	private String funcId = "";
	private int funcDefIndex=-1;
	/**
	 * Added to the request as "price" only when non-empty.
	 */
	private String price = "";
	//过滤条件，如果不为空，则请求参数中的cateId=cateIdOverride取代cateId=cateId
	private String cateIdOverride = "";
	/**
	 * -1 means no gift header. Any other value adds a header row, which shifts list positions by
	 * one.
	 */
	long giftId = -1;
	
	boolean isActivity = false; //代表是否是活动页（领券页面），活动页面需要一些特殊处理

	private boolean isSearch = false; //判断是直接搜索还是分类，品牌搜索
	
	private TextView searchText = null; //搜索按钮
	
	/**
	 * Starts at -1 so that the first selectTab(0) always takes the branch that sets up the tab and
	 * loads data.
	 */
	private int currentTab = -1;
	/**
	 * A non-zero value sets filterMode to 4 and is also sent as the "isPromotion" parameter.
	 */
	private int isPromotion = 0;
	
	@Override
	public void onItemClick(Object data, int position) {
		onProductItemClick((ProductItem) data, position);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removes the window's own background drawable, so only the layout draws the screen.
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.activity_searched_list);
		Intent intent = getIntent();
		// Each extra is read only when present, so any missing extra keeps the field's default
		// declared above.
		if (intent.hasExtra("isSearch")) {
			isSearch = intent.getBooleanExtra("isSearch", false);//判断是直接搜索还是分类，品牌搜索
		}
		if (intent.hasExtra("searchContent")) {
			searchContent = intent.getStringExtra("searchContent");
		}
		if (intent.hasExtra("content")) {
			content = intent.getStringExtra("content");
		}
		if (intent.hasExtra("cateId")) {
			cateId = intent.getStringExtra("cateId");
		}
		if (intent.hasExtra("brandId")) {
			brandId = intent.getStringExtra("brandId");
		}
		if (intent.hasExtra("isPromotion")) {
			isPromotion = intent.getIntExtra("isPromotion", 0);
		}
		if (intent.hasExtra("isActivity")) {
			isActivity = intent.getBooleanExtra("isActivity", false);
		}
		if (intent.hasExtra("giftId")) {
			giftId = intent.getLongExtra("giftId", -1); //礼券ID
		}
		if (intent.hasExtra("giftName")) {
			giftName = intent.getStringExtra("giftName"); //礼券名字
		}
		if (intent.hasExtra("giftPic")) {
			giftPic = intent.getStringExtra("giftPic");	//礼券图片
		}
		if (intent.hasExtra("activityName")) {
			activityName = intent.getStringExtra("activityName");	//活动名字
		}
		
		if (intent.hasExtra("mfuncid_code")) {
			funcId = intent.getStringExtra("mfuncid_code"); //功效code
		}
		
		// Must run before selectTab, which touches the tab indicator views and, through loadData,
		// the filter container.
		initViews();
		// Tab 0 is the sales tab, so the first page is requested sorted by "salesCount",
		// descending.
		selectTab(0);	
	}
	
	void initViews() {
		initTitleBar();
		searchText = (TextView) findViewById(R.id.search_text);
		backButton = (ImageView)findViewById(R.id.activity_back_button);
		backButton.setImageResource(R.drawable.back_selector);
		backButton.setOnClickListener(this);
		// configure the SlidingMenu
		slidingMenu = (SlidingMenu) findViewById(R.id.slidingmenumain);
	    slidingMenu.setSlidingEnabled(true);
		slidingMenu.setMode(SlidingMenu.RIGHT);// 设置菜单的出现方式（左/右/左右）
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);// 菜单打开后离左侧的位置
		slidingMenu.setBehindScrollScale(0.25f);
		slidingMenu.setFadeDegree(0.25f);// 设置打开菜单时 渐渐变淡的背景图alpha值
		slidingMenu.setTouchModeBehind(SlidingMenu.LEFT);
		
		brandLayout = (LinearLayout)findViewById(R.id.brand_layout);
		brandLayout.setOnClickListener(this);
		brandText = (TextView)findViewById(R.id.brand_text);
		categoryLayout = (LinearLayout)findViewById(R.id.category_layout);
		categoryLayout.setOnClickListener(this);
		categoryText = (TextView)findViewById(R.id.category_text);
		// In search mode no filter is fixed, so both the brand and category pickers stay open to
		// the user.
		if (isSearch) {
			searchText.setVisibility(View.VISIBLE);
			searchText.setOnClickListener(this);
			if(!TextUtils.isEmpty(searchContent)){
				searchText.setText(searchContent);
			}
			filterMode = 0;
			brandLayout.setClickable(true);
			categoryLayout.setClickable(true);
		} else {
			//此时传的是品牌或者分类的id,并直接进行筛选，筛选条件不应该包括已有的分类和品牌信息
			if(isPromotion != 0){
				filterMode = 4;
			}
			if (isActivity) {
				filterMode = 3;
			} else if (!TextUtils.isEmpty(brandId)) {
				filterMode = 1;
			}
			if (!TextUtils.isEmpty(cateId)) {
				filterMode = 2;
				categoryText.setText(content);
				categoryLayout.setClickable(false);
			}	
		}
		// The title uses the passed content text; otherwise it falls back to a name looked up from
		// cateId.
		if(!TextUtils.isEmpty(content)){
			titleText.setText(content);
		}else{
			titleText.setText(getCategoryName(cateId));
		}
		// With a keyword the title is hidden, because the search text view already shows the
		// keyword.
		if(TextUtils.isEmpty(searchContent)){
			titleText.setVisibility(View.VISIBLE);
		}else{
			titleText.setVisibility(View.GONE);
		}
		
		priceLayout = (LinearLayout)findViewById(R.id.price_layout);
		priceLayout.setOnClickListener(this);
		priceText = (TextView)findViewById(R.id.price_text);
		functionLayout = (LinearLayout)findViewById(R.id.function_layout);
		functionLayout.setOnClickListener(this);
		functionText = (TextView)findViewById(R.id.function_text);
		findViewById(R.id.reset_layout).setOnClickListener(this);//重置按钮
		findViewById(R.id.filter_ok_btn).setOnClickListener(this);//“确定”按钮
		
		initAnimations();
		
		filterContainer = (LinearLayout)findViewById(R.id.filter_container);
		filterContainer.setVisibility(View.GONE);
		findViewById(R.id.default_layout).setOnClickListener(this);
		sequenceText = (TextView)findViewById(R.id.default_text);
		sequenceIndicator = findViewById(R.id.default_indicator);
		findViewById(R.id.price_layout_sort).setOnClickListener(this);
		priceSortText = (TextView) findViewById(R.id.price_text_sort);
		priceIndicator = findViewById(R.id.price_indicator);
		findViewById(R.id.sales_count_layout).setOnClickListener(this);
		salesCountText = (TextView)findViewById(R.id.sales_count_text);
		salesCountIndicator = findViewById(R.id.sales_count_indicator); 
		sortArrow = (ImageView)findViewById(R.id.price_arrow);
		refreshListView = (PullToRefreshListView) findViewById(R.id.refresh_lsitview);
		// 不让pullLoadEnabled
		refreshListView.setPullLoadEnabled(false);
		// 启用Scrolling Load，并以此作为listView最底部的"更多"按钮的相关操作
		refreshListView.setScrollLoadEnabled(true);
		refreshListView.setLastUpdatedLabel(DateUtil.getCurrentTime());
		refreshListView.setOnRefreshListener(new BrandListRefreshListener(this));
		listView = refreshListView.getRefreshableView();
		listView.setDividerHeight(0);

		initListAdapter();
		//活动页上来的是否要显示筛选条件
		if (isActivity) {
			filterContainer.setVisibility(View.GONE);	
		}
		// The header is added as non-selectable, so it takes position 0 in the list;
		// openItemDetail removes that offset.
		if (giftId != -1) {
			View giftHeader = LayoutInflater.from(this).inflate(R.layout.promotion_header, null);
			((TextView)giftHeader.findViewById(R.id.header_title)).setText(activityName);
			((TextView)giftHeader.findViewById(R.id.header_gift_name)).setText(giftName);
			ImageLoader.displayImage(giftPic, (ImageView) giftHeader.findViewById(R.id.header_gift_iv), -1);
			giftHeader.findViewById(R.id.header_desc_layout).setOnClickListener(new GiftHeaderClickListener(this));
			listView.addHeaderView(giftHeader, null, false);
		}
		listView.setVerticalScrollBarEnabled(true);
		refreshListView.setVerticalScrollBarEnabled(true);
		refreshListView.setOnScrollListener(new BrandListScrollListener(
		this, ImageLoader.getLoader(),
		false,
		true));
		findViewById(R.id.top_layout).setOnClickListener(this);
	}
	
	/**
	 * Turns a tapped list position into an adapter index and opens that product. For example, with
	 * a gift header a tap at position 3 reads adapter item 2.
	 */
	private void openItemDetail(int pos){
		// 有礼券头部时，列表位置需要减去头部
		if(giftId != -1){
			pos = pos-1;
		}
		ProductItem productItem = (ProductItem)adapter.getDataItem(pos);
		String skuCode = productItem.getSkuCode();
		openGoodsDetail(skuCode);
	}
	
	/**
	 * Maps a fixed set of category ids to display names. Null or any unlisted id, such as "123",
	 * gives "商品列表", because "70007".equals(null) is false.
	 */
	private String getCategoryName(String cateId){
		String categoryName = "";
		if("70007".equals(cateId))				// 护肤
		{
			categoryName = "护肤";

		}
		else if("340034".equals(cateId))		// 彩妆
		{
			categoryName = "彩妆";

		}
		else if("450050".equals(cateId))		// 香水
		{
			categoryName = "香水";

		}
		else if("3810382".equals(cateId))			// 日化清洁
		{
			categoryName = "日化清洁";

		}
		else if("450051".equals(cateId))		// 健康保养
		{
			categoryName = "健康保养";

		}
		else if("340035".equals(cateId))			// 彩妆工具
		{
			categoryName = "彩妆工具";

		}
		else// 全部商品
		{
			categoryName = "商品列表";

		}
		
		return categoryName;

	}
	
	@Override
	public void onClick(View arg0) {
		// The base class handles its shared view ids first; this switch handles only this screen's
		// ids.
		super.onClick(arg0);
		switch (arg0.getId()) {
		case 2131558745:
			Intent intent = new Intent(this,SearchActivity.class);
			intent.putExtra("searchContent", searchContent);
			startActivity(intent);
			break;
		case R.id.activity_back_button:
			slidingMenu.toggle(); // 切换侧滑菜单
			break;
		// The sales layout maps to tab 0 and the default layout to tab 1; both hide the price
		// arrow and stop its animation.
		case R.id.sales_count_layout:
			sortArrow.clearAnimation();
			sortArrow.setVisibility(View.GONE);
			selectTab(0);
			break;
		case R.id.default_layout:
			sortArrow.clearAnimation();
			sortArrow.setVisibility(View.GONE);
			selectTab(1);
			break;
		case R.id.price_layout_sort:
			// The arrow stays visible for the price tab, and this tab reloads only when the
			// arrow's rotation ends.
			sortArrow.setVisibility(View.VISIBLE);
			selectTab(2);
			break;
		case R.id.top_layout:
			listView.requestFocusFromTouch();
			listView.setSelection(0);
			break;
		// Clears the filters first, then reloads and closes the menu.
		case R.id.reset_layout:
			// 重置
			resetFilters();
			resetAndCloseMenu();
			break;
		case R.id.filter_ok_btn:
			// 关闭侧滑菜单
			resetAndCloseMenu();
			break;
		case R.id.brand_layout:// 打开品牌界面
			MobclickAgent.onEvent(context, "首页_搜索结果_品牌筛选");
			openFilterFragment(1);
			break;
		case R.id.category_layout:// 打开分类界面
			MobclickAgent.onEvent(context, "首页_搜索结果_分类筛选");
			openFilterFragment(2);
			break;
		case R.id.price_layout:// 打开价格列表
			MobclickAgent.onEvent(context, "首页_搜索结果_价格筛选");
			openFilterFragment(3);
			break;
		case R.id.function_layout:// 打开功效列表
			MobclickAgent.onEvent(context, "首页_搜索结果_功效筛选");
			openFilterFragment(4);
			break;
		default:
			break;
		}
	}
	
	//切换排序标签：0销量，1默认，2价格（再次点击价格则切换升降序）
	private void selectTab(int position) {
		if (currentTab != position) {
			currentTab = position;
			salesCountIndicator.setVisibility(View.GONE);
			sequenceIndicator.setVisibility(View.GONE);
			priceIndicator.setVisibility(View.GONE);
			salesCountText.setTextColor(getResources().getColor(R.color.nav_tab_desc));
			sequenceText.setTextColor(getResources().getColor(R.color.nav_tab_desc));
			priceSortText.setTextColor(getResources().getColor(R.color.nav_tab_desc));
			sortOrder = "desc";
			pageNum = 1;
			switch (position) {
			case 0:
				salesCountIndicator.setVisibility(View.VISIBLE);
				salesCountText.setTextColor(getResources().getColor(R.color.top_title));
				sortField = "salesCount";
				loadData();
				break;
			case 1:
				sequenceIndicator.setVisibility(View.VISIBLE);
				sequenceText.setTextColor(getResources().getColor(R.color.top_title));
				sortField = "sequence";
				loadData();
				break;
			case 2:
				priceIndicator.setVisibility(View.VISIBLE);
				priceSortText.setTextColor(getResources().getColor(R.color.top_title));
				sortField = "price";
				sortArrow.clearAnimation();
				sortArrow.startAnimation(rotateUpAnimation);
				break;
			default:
				break;
			}
		} else if (position == 2) {
			pageNum = 1;
			sortField = "price";
			if (sortOrder.equals("desc")) {
				sortOrder = "asc";
				sortArrow.clearAnimation();
				sortArrow.startAnimation(rotateDownAnimation);
			} else {
				sortOrder = "desc";
				sortArrow.clearAnimation();
				sortArrow.startAnimation(rotateUpAnimation);
			}
		}
	}
	
	/**
	 * Queues BrandListReloadTask on the handler to run 300 ms later while the sliding menu
	 * animates closed, starting again from page 1.
	 */
	private void resetAndCloseMenu() {
		pageNum = 1;
		handler.postDelayed(new BrandListReloadTask(this), 300);
		slidingMenu.showContent(true);	
	}


	/**
	 * The request code is type + 100, giving brand 101, category 102, price 103 and function 104,
	 * which onActivityResult matches. Brand passes no preselection; the others pass their saved
	 * indexes.
	 */
	private void openFilterFragment(int fragment_type) {
		Intent intent = new Intent(getApplicationContext(), MyFragmentActivity.class);
		intent.putExtra("fragment_type", fragment_type);
		switch (fragment_type) {
		case 1:
			break;
		case 2:
			intent.putExtra("defIndex", groupPosition);
			intent.putExtra("defIndey", childPosition);
			break;
		case 3:
			intent.putExtra("defIndex", priceDefIndex);
			break;
		case 4:
			intent.putExtra("defIndex", funcDefIndex);
			break;
		default:
			break;
		}
		startActivityForResult(intent, fragment_type + 100);
	}
	
	//重置筛选项而不是排序条件
	private void resetFilters() {
		String allTxt = getString(R.string.global_filter_all);
		// Only rows that are visible and clickable are reset. A row that initFilters locked to a
		// single value, or that filterMode fixes, keeps its value.
		if (filterMode != 1
				&& brandLayout.getVisibility() == View.VISIBLE && brandLayout.isClickable()) {
			brandText.setText(allTxt);
			brandId = null;
		}
		if (filterMode != 2 
				&& categoryLayout.getVisibility() == View.VISIBLE && categoryLayout.isClickable()) {	
			categoryText.setText(allTxt);
			cateId = null;
			groupPosition = -1;
			childPosition = -1;
		}
		if (priceLayout.getVisibility() == View.VISIBLE && priceLayout.isClickable()) {	
			priceText.setText(allTxt);
			// Resets to 0 rather than -1; requestSearch sends both as priceType 0.
			priceType = 0;
			priceDefIndex = -1;
		}
		if (functionLayout.getVisibility() == View.VISIBLE && functionLayout.isClickable()) {	
			functionText.setText(allTxt);	
			funcId = "";
			funcDefIndex = -1;
		}
	}
	
	@Override
	public void loadData() {
		// When offline it shows the error view, hides the filter bar and clears both loading
		// flags, so that a later refresh or scroll load can start again.
		if (!NetworkUtils.isNetworkAvailable()) {
			showErrorView(getString(R.string.network_failed_tip));
			filterContainer.setVisibility(View.GONE);
			isRefreshing = false;
			isLoadingMore = false;
			return;
		}
		// The full loading view appears only for a plain load. Pull-to-refresh and scroll loading
		// already show their own indicators.
		if (!isRefreshing&&!isLoadingMore) {
			showLoading();
		}
		requestSearch();
	}

	@Override
	public void requestSearch() {
		RequestParams params = new RequestParams();
		// The page is always sent. The keyword is sent only in search mode, URL-encoded before it
		// is added.
		params.put("page", String.valueOf(pageNum));//分页参数
		if(isSearch){
			params.put("key", URLEncoder.encode(searchContent));//搜索关键词
		}
		// The default "sequence" sort sends neither "sort" nor "order", so the server's own order
		// applies.
		if(!sortField.equals("sequence")){//如果不是默认排序
			params.put("sort", sortField);
			params.put("order", sortOrder);
		}
		if (!TextUtils.isEmpty(cateIdOverride)) {
			params.put("cateId", cateIdOverride);
		} else if (!TextUtils.isEmpty(cateId)) {
			params.put("cateId", cateId);
		}
		if (!TextUtils.isEmpty(price)) {
			params.put("price", price);
		}
		if (!TextUtils.isEmpty(brandId)) {
			params.put("brandId", brandId);
		}
		if (!TextUtils.isEmpty(cateId)) {
			params.put("cateId", cateId);
		}
		// Converts -1 (no filter) to 0, so priceType is always present in the request.
		params.put("priceType", String.valueOf(priceType == -1 ? 0 : priceType));
		if (!TextUtils.isEmpty(funcId)) {
			params.put("funcId", String.valueOf(funcId));
		}
		if(isPromotion != 0){
			params.put("isPromotion",String.valueOf(isPromotion));
		}
		// Request code 2 sends the reply to the product branch of onRequestResult.
		ApiClient.requestList("search/search", params, true, 2, this);
	}

	@Override
	public void onRequestResult(ApiResponse apiResponse, int requestCode) {
		super.onRequestResult(apiResponse, requestCode);
		switch (requestCode) {
		// 加载商品
		case 2:
			if (apiResponse.hasError()) {
				showErrorView(apiResponse.getErrorMessage());
			}else{
				onProductsLoaded(apiResponse.getData());
			}
			// Both flags are cleared after success and after error, so the next pull or scroll can
			// request again.
			isRefreshing = false;
			isLoadingMore = false;
			break;
		// 添加购物车
		case 3:
			if (apiResponse.hasError()) {
				showMessage(apiResponse.getErrorMessage());
			} else {
				onCartAdded(apiResponse.getData());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 成功根据商品条件查询到搜索结果
	 */
	private void onProductsLoaded(ApiJsonObject response) {
		// A reply without a "data" key leaves the list and the filter bar as they were.
		if (response == null || !response.has("data")) return;
		ApiJsonArray dataArray = response.getArray("data");
		setEmptyText(getString(R.string.empty_view_tip));
		List<ProductItem> products = new ArrayList<ProductItem>();
		// An empty page hides the back button, which opens the filter menu, and hides the filter
		// bar, so an empty result offers no filtering.
		if (dataArray.length() == 0) {
			backButton.setVisibility(View.INVISIBLE);
			backButton.setOnClickListener(null);
			// The keyword-specific empty text appears only when a keyword was searched and no
			// price, category, function or brand filter is set.
			if(!TextUtils.isEmpty(searchContent)&&priceType==-1&&TextUtils.isEmpty(cateId)&&TextUtils.isEmpty(funcId)&&TextUtils.isEmpty(brandId)){
				setEmptyText(String.format(getResources().getString(R.string.search_empty_view_tip), searchContent));
			}
			filterContainer.setVisibility(View.GONE);
		} else{
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(this);
			if(!brandsLoaded){
				initFilters(response);
				brandsLoaded = true;
			}

			for (int i = 0; i < dataArray.length(); i++) {
				ApiJsonObject itemJson = dataArray.getObject(i);
				ProductItem productItem = new ProductItem(itemJson, false);
				products.add(productItem);
			}

			if (!isActivity) filterContainer.setVisibility(View.VISIBLE);
			// More pages remain while the response's pageNum is above the current page. For
			// example, page 1 with pageNum 3 moves to page 2 and keeps scroll loading on; page 3
			// of 3 turns scroll loading off.
			if (pageNum < response.optInt("pageNum", 0)) {
				pageNum = pageNum + 1;// 分页加载
				refreshListView.setScrollLoadEnabled(true);
			} else {
				refreshListView.setScrollLoadEnabled(false);
			}
		}
		// A scroll load appends to the list; any other load replaces it. An empty page therefore
		// clears the list unless it came from a scroll load.
		if (isLoadingMore) {
			appendData(products);
		} else {
			setData(products);
		}
	}

	/**
	 * 成功根据商品条件查询到搜索结果,构造数据后展示过滤条件
	 */
	private void initFilters(ApiJsonObject response) {
		// A single editor is used for all four lists and is committed after each multi-value list
		// is written.
		SharedPreferences.Editor edit = LiziApplication.getInstance().getPreferences().edit();
		//开放功效列表显示
		ApiJsonArray funcIdArr = response.getArray("funcIds"); 
		int funcIdSize = funcIdArr.length();
		// With no function ids the row is hidden and any function filter is dropped.
		if(funcIdSize <= 0){
			functionLayout.setVisibility(View.GONE);
			funcId="";
			funcDefIndex = -1;
		}else{
			functionLayout.setVisibility(View.VISIBLE);
			// A single function id locks the row, shows the server's funcName and makes that id
			// the active filter.
			if(funcIdSize == 1){
				String funcName = response.optString("funcName", "");
				functionText.setText(funcName);
				functionLayout.setClickable(false);
				for (int i = 0; i < funcIdArr.length(); i++) {
					funcId = String.valueOf(funcIdArr.get(i));
				}
			}else{
				functionLayout.setClickable(true);
				// Several ids are joined by commas for the picker screen; for example, ids 3, 7
				// and 9 become "3,7,9" under "funcIds".
				StringBuilder sb = new StringBuilder(funcIdSize << 1);
				for (int i = 0; i < funcIdSize; i++) {
					sb.append(funcIdArr.optString(i));
					if (i != funcIdSize - 1) {
						sb.append(",");
					}
				}
				edit.putString("funcIds", sb.toString());
				edit.commit();
			}
		}
		
		// In mode 2 the category came from the intent, so the category row is left as initViews
		// set it.
		if (filterMode == 2) {// 从分类跳转过来的不用初始化分类
		} else {
			ApiJsonArray cateIdArr = response.getArray("cateIds"); // 二维数组
			int cateIdSize = cateIdArr.length();
			if (cateIdSize <= 0) {
				categoryLayout.setVisibility(View.GONE);
				cateId = null;
				groupPosition = -1;
				childPosition = -1;
			} else {
				categoryLayout.setVisibility(View.VISIBLE);
				// With one group that has a name, the first id of that group becomes cateId.
				// Without a name, the row is hidden and cateId becomes "".
				if (cateIdSize == 1) {// 长度为1的显示分类名称
					String cateName = response.optString("cateName", null);
					if (TextUtils.isEmpty(cateName)) {
						cateId = "";
						categoryLayout.setVisibility(View.GONE);
					} else {
						categoryText.setText(cateName);
						categoryLayout.setClickable(false);
						JSONArray cateIdTmp = cateIdArr.optJSONArray(0);
						cateId = cateIdTmp.optString(0);
					}
				} else {// 长度大于1的则显示折叠列表
					categoryLayout.setClickable(true);
					// Ids inside a group are joined by commas and groups by semicolons; for
					// example, [[1,2],[5]] becomes "1,2;5" under "categoryIds".
					StringBuilder categoryIds = new StringBuilder(cateIdSize << 1);
					for (int i = 0; i < cateIdSize; i++) {
						JSONArray cateIdTmp = cateIdArr.optJSONArray(i);
						int size = cateIdTmp.length();
						for (int j = 0; j < size; j++) {
							categoryIds.append(cateIdTmp.optString(j));
							if (j != (size - 1)) {
								categoryIds.append(",");
							}
						}
						if (i != cateIdSize - 1) {
							categoryIds.append(";");
						}
					}
					edit.putString("categoryIds", categoryIds.toString());
					edit.commit();
				}
			}
		}
		
		//开放品牌列表显示
		ApiJsonArray brandIdArr = response.getArray("brandIds"); 
		int brandIdSize = brandIdArr.length();
		if(brandIdSize <= 0){
			brandLayout.setVisibility(View.GONE);
			brandId=null;
		}else{
			brandLayout.setVisibility(View.VISIBLE);
			// A single brand with a name locks the row to that brand and shows the name shortened
			// by truncateName. A missing name hides the row and clears brandId to "".
			if(brandIdSize == 1){//如果长度为1的显示品牌名称
				String brandName = response.optString("brandName", null);
				if(TextUtils.isEmpty(brandName)){
					brandId = "";
					brandLayout.setVisibility(View.GONE);
				}else{
					brandText.setText(truncateName(brandName));
					brandLayout.setClickable(false);
					brandId = brandIdArr.optString(0);
				}
			}else{//如果长度大于1则显示折叠列表listview
				brandLayout.setClickable(true);
				// Several brand ids are joined by commas under "brandIds" for the brand picker.
				StringBuilder sb = new StringBuilder(brandIdSize << 1);
				for (int i = 0; i < brandIdSize; i++) {
					sb.append(brandIdArr.optString(i));
					if (i != brandIdSize - 1) {
						sb.append(",");
					}
				}
				edit.putString("brandIds", sb.toString());
				edit.commit();
			}
		}
		
		//开放价格列表显示
		ApiJsonArray priceTypeArr = response.getArray("priceTypes"); 
		int priceTypeSize = priceTypeArr.length();
		if(priceTypeSize <= 0){
			priceLayout.setVisibility(View.GONE);
			priceType = -1;
		}else{
			priceLayout.setVisibility(View.VISIBLE);
			if(priceTypeSize == 1){//如果长度为1则显示价格排序
				// The single price type is used as an index into R.array.price_content, so it must
				// be a valid index into that array.
				priceType = priceTypeArr.optInt(0);
				String[] priceTypeArray = getResources().getStringArray(R.array.price_content);
				priceText.setText(priceTypeArray[priceType]);
				priceLayout.setClickable(false);
				priceDefIndex = -1;
			}else{//长度大于1显示折叠列表
				priceLayout.setClickable(true);
				// Several price types are joined by commas under "priceTypes_content" for the
				// price picker.
				StringBuilder sb = new StringBuilder(priceTypeSize << 1);
				for (int i = 0; i < priceTypeSize; i++) {
					sb.append(priceTypeArr.optString(i));
					if (i != priceTypeSize - 1) {		
						sb.append(",");
					}
				}
				edit.putString("priceTypes_content", sb.toString());
				edit.commit();
			}
		}
	}

	/**
	 * 初始化价格排序箭头的旋转动画
	 */
	private void initAnimations() {
		// Turns the arrow from 0 to -180 degrees about its own centre over 100 ms. fillAfter keeps
		// the final angle, and the listener set here triggers the reload.
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateUpAnimation.setDuration(100);
		rotateUpAnimation.setFillAfter(true);
		rotateUpAnimation.setAnimationListener(this);
		// Reverse turn, from -180 back to 0 degrees, with the same timing and listener.
		rotateDownAnimation = new RotateAnimation(-180f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateDownAnimation.setDuration(100);
		rotateDownAnimation.setFillAfter(true);
		rotateDownAnimation.setAnimationListener(this);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		pageNum = 1;
		loadData();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * 保存检索界面的返回参数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the filters unchanged. A confirmed choice is only stored here;
		// it takes effect on the next load, for example after the OK button.
		if (Activity.RESULT_OK == resultCode) {
			if (data != null) {
				Bundle extras = data.getExtras();
				// The brand and category filter pages answer with a Country.
				Country brandData;
				//过滤条件品牌选择界面的返回结果
				if (requestCode == 101) {
					brandData =(Country)data.getSerializableExtra("brand_data");
					// A null brand means "all": brandId becomes "" and the row shows the "all"
					// text.
					if (brandData != null) {
						brandText.setText(truncateName(brandData.getName())+">");
						brandId = String.valueOf(brandData.getId());
					} else {
						brandId = "";
						brandText.setText(getString(R.string.global_filter_all));
					}
				//过滤条件分类选择界面的返回结果
				} else if (requestCode == 102) {
					brandData = (Country)data.getSerializableExtra("cate_data");
					if (brandData != null) {		
						// The group and child positions are saved so that openFilterFragment can
						// preselect them when the picker opens again.
						groupPosition = extras.getInt("groupPosition", -1);
						childPosition = extras.getInt("childPosition", -1);
						categoryText.setText(brandData.getName()+" >");
						cateId = String.valueOf(brandData.getId());
					} else {
						cateId = "";
						groupPosition = -1;
						childPosition = -1;
						categoryText.setText(getString(R.string.global_filter_all));
					}
				} 
				//过滤条件,商品价格选择界面的返回结果
				else if (requestCode == 103) {
					FilterItemData filterData =(FilterItemData)extras.getParcelable("price_data");
					if (filterData != null) {
						priceType = filterData.getValue(); 
						priceDefIndex = extras.getInt("priceDefInd", -1);
						// A price value of 0 is shown as "all" rather than by its label.
						if (priceType == 0) {
							priceText.setText(getString(R.string.global_filter_all));
						} else {
							priceText.setText(filterData.toString()+" >");
						}
					} else {
						priceText.setText(getString(R.string.global_filter_all));
						priceType = 0;
						priceDefIndex = -1;
					}
				} 
				//过滤条件,商品功效选择界面的返回结果
				else if (requestCode == 104) {	
					FilterItemData filterData =(FilterItemData)extras.getParcelable("func_data");
					if (filterData != null) {
						funcDefIndex = extras.getInt("funcDefInd", -1);
						funcId = String.valueOf(filterData.getValue());
						if (TextUtils.isEmpty(funcId)) {
							functionText.setText(getString(R.string.global_filter_all));
						} else {
							functionText.setText(filterData.toString()+" >");
						}
					} else {
						functionText.setText(getString(R.string.global_filter_all));
						funcId = "";
						funcDefIndex = -1;
					}
				}
			} else {
				// A confirmed result that carries no data shows an error toast and changes
				// nothing.
				showToast(R.string.global_filter_error);
			}
		}
	}
	
	/**
	 * Null or empty input gives "". Names longer than 9 characters keep the first 9 plus "...";
	 * for example, a 12-character name becomes 9 characters followed by "...".
	 */
	private String truncateName(String provinceName){
		if(TextUtils.isEmpty(provinceName)){
			provinceName = "";
		}else if(provinceName.length() > 9){
			provinceName = provinceName.substring(0, 9)+"...";
		}
		return provinceName;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Unlike onCreate, these extras are read unconditionally, so a missing isSearch becomes
		// false and a missing searchContent becomes null.
		isSearch = intent.getBooleanExtra("isSearch", false); //判断是直接搜索还是分类，品牌搜索
		searchContent = intent.getStringExtra("searchContent");
		if(!TextUtils.isEmpty(searchContent)){
			searchText.setText(searchContent);
		}
		// Filters not fixed by filterMode are cleared, and brandsLoaded is reset so that
		// initFilters rebuilds the rows from the new results. The current sort tab is kept.
		resetFilters();
		if (filterMode != 1) brandId = "";
		if (filterMode != 2) cateId = "";
		priceType = -1;
		funcId = "";
		brandsLoaded = false;
		pageNum = 1;
		loadData();
	}
	
	/**
	 * 往购物车中添加选中的商品
	 */
	@Override
	public void onAddCart(String skuCode, String count, String action) {
		if (!NetworkUtils.checkNetwork(true)) return ;
		// The SKU is kept in the static field so that submitCartItem can use it after the reply,
		// which arrives under request code 3.
		BrandListActivity.skuCode = skuCode;
		showLoading();
		RequestParams params = new RequestParams();
		// Sends the cart id stored in the application; onCartAdded replaces it with the id the
		// server returns.
		params.put("cartId", LiziApplication.getInstance().getCartId());
		params.put("skuId", skuCode);
		params.put("num", count);
		params.put("type", String.valueOf(action));
		ApiClient.request("cart/buy", params, 3, this);
	}
	
	private void onCartAdded(ApiJsonObject response) {
		// Stores the returned cartId on the application, or "0" if it is missing, along with the
		// cart count (0 if missing), then reports the item to CartService.
		ApiJsonObject cartIdJson = response.getObject("data");
		LiziApplication liZiApplication = (LiziApplication) getApplication();
		liZiApplication.setCartId(String.valueOf(cartIdJson.optLong("cartId", 0)));
		liZiApplication.setCartNum(cartIdJson.optInt("cartNum", 0));
		showToast(R.string.add_to_cart_success);
		submitCartItem();
	}
	
	/**
	 * 提交购物车
	 */
	private void submitCartItem() {
    	// Does nothing when CartService is unavailable; otherwise it submits one item with count 1
    	// for the SKU saved by onAddCart.
    	if (!CartService.isAvailable()) return ;
    	
		CartItem item = new CartItem();
		item.skuId = skuCode;
		item.count = 1;
		
    	List<CartItem> items = new ArrayList<CartItem>();
    	items.add(item);	
    	CartService.getInstance().submit(items, 2854, sourceTag);
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		releaseResources();
    }
	
	public void openGoodsDetail(String skuCode) {
		// An empty SKU or "0" is refused with a toast. Before opening the detail screen, this
		// class's name is recorded under "activity_come_from".
		if (TextUtils.isEmpty(skuCode) || "0".equals(skuCode)) {
			showToast(R.string.goods_id_not_null);
			return;
		}
		LiziApplication.getInstance().getAppData().put("activity_come_from", getClass().getName());
		Intent intent = new Intent(getApplicationContext(), GoodsDetailActivity.class);
		intent.putExtra("itemId", skuCode);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		boolean returnBoolean=true;
		//侧滑菜单打开时，返回键先关闭侧滑菜单
        if(keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) { 
        	slidingMenu.showContent(true);
            return returnBoolean;
        } 
        //菜单键切换侧滑菜单
        else if(keyCode == KeyEvent.KEYCODE_MENU) {
        	slidingMenu.toggle();
        	return returnBoolean;
        }
		// Any other key, including back while the menu is closed, goes to the base class.
		return super.onKeyDown(keyCode, evt);
	}
	
	

	
	@Override
	protected ListView getContentListView() {
		return listView;
	}
	
	@Override
	protected BaseListAdapter createAdapter() {
		// This activity is set as the item action listener, so add-to-cart and item taps from rows
		// arrive at onAddCart and onItemClick.
		ProductListAdapter productListAdapter = new ProductListAdapter(this);
		productListAdapter.setItemActionListener(this);
		productListAdapter.setProductListListener(new ProductListListener(this));
		
		return productListAdapter;
	}
	
	/**
	 * The position counts the gift header when there is one; openItemDetail subtracts it. The base
	 * class's click handling runs first.
	 */
	public void onProductItemClick(ProductItem data, int position) {
		super.onItemClick(data, position);
		MobclickAgent.onEvent(context, "首页_搜索后列表结果页查看详情按钮");
		openItemDetail(position);
	}
	
	
	@Override
	protected void onLoadComplete() { 
		super.onLoadComplete();
		if(adapter.isDataEmpty()){
			filterContainer.setVisibility(View.GONE);
		}
		if (refreshListView != null) {
			stopPullDownRefresh(refreshListView);
			stopPullUpRefresh(refreshListView);
		}
	}
}
