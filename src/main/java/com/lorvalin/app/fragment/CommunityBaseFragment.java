/*
 * Base for paged community article lists; subclasses supply the request path, cache key, and the
 * list, empty and follow-result views. setupViews must run before onActivityCreated, because it
 * creates the items list that the adapter wraps. Subclasses also assign emptyLayout and
 * loginButton. A load first shows the cached first page from SharedPrefs, then requests ten posts
 * by offset with code 2. Depending on firstPage, pageIndex and loadingMore, the reply replaces or
 * extends items, and it is saved as the cache when pageIndex is 1. Like, favorite and follow taps
 * need a saved token and send codes 3, 4 and 5; their replies change a post's counters or go to
 * showFocusResult.
 */
package com.lorvalin.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.LiziArticleDetailActivity;
import com.lorvalin.app.activity.DrListActivity;
import com.lorvalin.app.activity.LoginActivity;
import com.lorvalin.app.adapter.CommunityAdapter;
import com.lorvalin.app.bean.Post;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;
import com.lorvalin.app.viewpager.sticky.ScrollFragment;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public abstract class CommunityBaseFragment extends ScrollFragment implements
CommunityAdapter.OnCommunityActionListener {

	public PullToRefreshListView pullListView;
	public ListView listView;
	public LinearLayout emptyLayout = null;
	public TextView errorView;
	public TextView loginButton = null;
	
	public List<Post> items = null;
	
	/**
	 * Offset sent with each list request; every reload and retry resets it to 0.
	 */
	public int offset = 0;
	public int pageIndex = 1;
	/**
	 * Derived from totalRecord in parseList and compared with pageIndex to decide whether more can
	 * load.
	 */
	public int totalPages;
	
	/**
	 * firstPage stays true until the first list reply. loadingMore and refreshing are cleared when
	 * a reply or a no-network result arrives. Together they decide whether the cache is shown and
	 * whether items are cleared.
	 */
	public boolean firstPage = true;
	public boolean loadingMore = false;
	public boolean refreshing = false;
	
	public CommunityAdapter adapter = null;
	
	public boolean hasData = false;
	public boolean showingCache = true;	
	
	/**
	 * Ids of the last tapped author and article, kept for the reply handlers.
	 */
	public String focusUserId = "";
	public String articleId = "";
	public String apiPath = "";
	public String cacheKey = "";
	
	public boolean needLogin = false;
	
	TextView clickedView = null;
	
	/**
	 * apiPath is the list endpoint and cacheKey the SharedPrefs key that holds the first page; set
	 * them before loading.
	 */
	public void setApiPaths(String apiPath, String cacheKey) {
		this.apiPath = apiPath;
		this.cacheKey = cacheKey;
	}
	
	public void setupViews(View view) {
		errorView = (TextView) view.findViewById(R.id.error_textview);
		pullListView = (PullToRefreshListView) view.findViewById(R.id.lizi_base_listview);
		pullListView.setScrollLoadEnabled(true);
		pullListView.setLastUpdatedLabel(DateUtil.getLastUpdateTime());
		// Image loading pauses during flings but keeps running during slow scrolls.
		pullListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		pullListView.setOnRefreshListener(new CommunityRefreshListener(this));
		listView = pullListView.getRefreshableView();
		listView.setDivider(null);
		listView.setVerticalScrollBarEnabled(false);
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		listView.setBackgroundColor(getResources().getColor(R.color.transparent));
		listView.setSelector(R.color.transparent);
		// Created here, before onActivityCreated builds the adapter around this same list.
		items = new ArrayList<Post>();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		// The adapter shows the items list made in setupViews and reports like, favorite, follow
		// and article taps back to this fragment.
		adapter = new CommunityAdapter(items, context);
		listView.setAdapter(adapter);
		adapter.setActionListener(this);
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			// Reloads, or shows the login prompt again when no token is saved.
			case R.id.nodata_layout: {
				showLoading();
				checkLoginThenLoad();
				break;
			}
			// Retry after an error. Paging starts over with loadingMore set and firstPage cleared,
			// so loadData skips the cache and parseList clears old items when the reply comes.
			case R.id.error_textview: {
				showLoading();
				offset = 0;
				pageIndex = 1;
				loadingMore = true;
				firstPage = false;
				refreshing = false;
				loadData();				
				break;
			}
			case R.id.btn_godrliat:
				// Compares against the literal that showLoginPrompt sets; any other text opens
				// DrListActivity.
				if(loginButton.getText().toString().trim().equals("去登录")){
					startActivity(new Intent(context,LoginActivity.class));
				}else{
					startActivity(new Intent(context,DrListActivity.class));
				}
				break;
		}
	}
	
	public void checkLoginThenLoad(){
		LiziApplication app = LiziApplication.getInstance();
		// A null saved token counts as signed out.
		needLogin = (app.getSavedToken() == null);
		if(!needLogin){
			if(firstPage){
				showLoading();
			}
			reloadDelayed(200L);
		}else{
			showLoginPrompt();
		}
	}
	
	public void showLoginPrompt(){
		hideLoading();
		// emptyLayout and loginButton are null in this class, so a subclass must assign them
		// first. The error view is hidden again, leaving the empty layout with the login hint and
		// button.
		showError(context.getResources().getString(R.string.response_code_hint_f4), true, false);
		errorView.setVisibility(View.GONE);		
		pullListView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		((TextView) emptyLayout.findViewById(R.id.nodata_hint)).setText(R.string.response_code_hint_f4);
		loginButton.setText("去登录");
	}
	
	/** Loads the first page when the page is shown with nothing loaded yet. */
	public void loadIfNeeded() {
		// Always resets paging and schedules a load; nothing here checks what is already loaded.
		reloadDelayed(200L);
	}

	public void reloadDelayed(long delay) {
		offset = 0;
		pageIndex = 1;
		firstPage = true;
		loadingMore = false;
		refreshing = false;
		// CommunityBaseRefreshTask runs on the fragment's handler after the delay.
		handler.postDelayed(new CommunityBaseRefreshTask(this), delay);
	}
	
	@Override
	public void loadData() {
		super.loadData();
		String json = SharedPrefs.getString(cacheKey, "");
		boolean jsonEmpty = true;
		// Cache is shown only when loading the first page and not loading more, so appending to the
		// cache cannot mix it with network pages.
		if(!TextUtils.isEmpty(json) && firstPage && pageIndex==1 && !loadingMore){
			parseListJson(json);
			hasData = true;
			jsonEmpty = false;
		}
		// Offline, the loading indicator hides either way. Only when no cache was shown does the
		// code end the pull gestures and show the no-network error for a cache without models.
		if(!NetworkUtils.isNetworkAvailable(true)){
			hideLoading();
			if(jsonEmpty){
				// loadingMore is ended with onRefreshComplete and refreshing with
				// onLoadMoreComplete, the same pairing onRequestResult uses.
				if(loadingMore){
					pullListView.onRefreshComplete();
					loadingMore = false;
				}
				if(refreshing){
					pullListView.onLoadMoreComplete();
					refreshing = false;
				}
				// An empty or malformed cache string makes the parse throw; the no-network error
				// is shown in that case too.
				try {
					JsonObjectWrapper jsonObject = new JsonObjectWrapper(json);
					SafeJsonArray ja = jsonObject.getSafeJSONArray("model");
					if(ja.length()==0){
						showError(context.getResources().getString(R.string.no_available_network), true, true);
					}
				} catch (Exception e) {
					showError(context.getResources().getString(R.string.no_available_network), true, true);
				}
			}
		}else{
			requestList();
		}
	}
	
	@Override
	public void requestList() {
		super.requestList();
		RequestParams params = new RequestParams();
		params.put("offset",String.valueOf(offset));
		// Page size 10 matches the divisor in parseList's page count.
		params.put("max","10");
		ApiClient.requestDefault(apiPath, params, 2, this);
	}
	
	private void parseList(JsonObjectWrapper jo) {
		// hasData only becomes true here; parseListJson sets it false when the list ends up empty.
		if(jo.getSafeJSONArray("model").length()>0){
			hasData = true;
		}
		// First-page and retry replies replace whatever is shown, cached posts included.
		if((firstPage || loadingMore) && !items.isEmpty()) {
			items.clear();
			adapter.updateItems(items);
		}
		String json = jo.toString();
		parseListJson(json);
		int total = jo.optInt("totalRecord",0);
		// Pages are totalRecord divided by 10, rounded up: 25 gives 3, 20 gives 2, 0 gives 0.
		if(total%10==0){
			totalPages = total/10;
		}else{
			totalPages = total/10+1;
		}
		// Loading more stays on while totalPages exceeds pageIndex; 25 records at pageIndex 1
		// gives 3 > 1.
		pullListView.setScrollLoadEnabled(totalPages>pageIndex);
		pullListView.setHasMoreData(totalPages>pageIndex);
	}
	
	private void handleListError(ApiResponse resp) {
		// An error stops paging, and the error text gets no click listener, so tapping it does not
		// retry.
		pullListView.setScrollLoadEnabled(false);
		pullListView.setHasMoreData(false);
		showMessage(resp.getMessage());
		showError(resp.getMessage(), false, true);
		// Only a first-page error hides the list; later errors keep the posts already shown.
		if (firstPage){
			pullListView.setVisibility(View.GONE);			
		}
	}
	
	public void parseListJson(String json){
		// Any exception, such as an unparsable string, ends parsing silently. Posts added so far
		// stay, and the view update and cache save are skipped.
		try {
			// Clears for a first page that is not a retry; parseList has already cleared for
			// retries.
			if(pageIndex==1 && !loadingMore) {
				items.clear();
				adapter.updateItems(items);
			}
			showingCache = false;
			JsonObjectWrapper jsonObject = new JsonObjectWrapper(json);
			SafeJsonArray ja = jsonObject.getSafeJSONArray("model");
			for(int i=0;i<ja.length();i++){
				JsonObjectWrapper jo = ja.getSafeJSONObject(i);
				// Each entry holds an "article" object and four flags that default to false when
				// absent.
				Post post= new Post(jo.getSafeJSONObject("article"),jo.optBoolean("followDr",false)
						,jo.optBoolean("good",false),jo.optBoolean("favorite",false),jo.optBoolean("self",false));
				items.add(post);
			}
			if(items.size()==0){
				hasData = false;
				showEmpty();
			} else {
				showList();
			}
			// Only page 1 is saved, so the cache always holds the first page that the next
			// loadData shows.
			if (pageIndex==1) {
				SharedPrefs.putString(cacheKey, json);
			}
		} catch (Exception e) {
		}
	}
	
	public abstract void showList();
	public abstract void showEmpty();
	public abstract void showFocusResult(String focusStatus);
	
	
	public void showError(String errorMsg, boolean isClick, boolean showError) {
		errorView.setVisibility(View.VISIBLE);	
		errorView.setText(errorMsg);
		// With isClick true, a tap on the error text reaches onClick's retry branch.
		if (isClick) {
			errorView.setOnClickListener(this);
		} else {
			errorView.setOnClickListener(null);
		}
	}	

	// 点赞
	@Override
	public void onLikeClick(String articleId, TextView favorView) {
		MobclickAgent.onEvent(context, "丽子圈_赞点击");
		// The tapped view and article id are stored; updateLikeState finds the post by this id.
		clickedView = favorView;
		this.articleId = articleId;
		boolean loggedIn = (LiziApplication.getInstance().getSavedToken() != null);
		if(loggedIn){
			showLoading();
			RequestParams params = new RequestParams();
			params.put("articleId", articleId);
			ApiClient.request("community/good", params, true, 3, this);
		}else{
			openLogin();
		}
	}
	
	private void updateLikeState(JsonObjectWrapper jo){
		boolean isChangeLiked = false;
		JsonObjectWrapper model = jo.getSafeJSONObject("model");
		// A reply without status counts as "ON", meaning liked.
		String status = model.optString("status", "ON");
		if(status.equals("ON")){
			isChangeLiked = true;
			showToast(R.string.zan_success);
		}else{
			showToast(R.string.zan_cancel);
		}
		// Updates only the first post with the id. Liking adds 1; unliking subtracts 1 but never
		// goes below 0, so 5 becomes 4 and 0 stays 0.
		for(int j=0; j<items.size(); j++){
			if(items.get(j).getId().equals(articleId)){
				items.get(j).setLiked(isChangeLiked);
				if(isChangeLiked){
					items.get(j).setGoodNum(items.get(j).getGoodNum()+1);
				}else{
					if(items.get(j).getGoodNum() <= 0){
						items.get(j).setGoodNum(0);
					}else{
						items.get(j).setGoodNum(items.get(j).getGoodNum()-1);
					}
				}
				break;
			}
		}
		// Passes the same list back so the adapter redraws the changed counters.
		adapter.updateItems(items);
	}

	// 收藏
	@Override
	public void onFavoriteClick(String articleId, TextView favoriteView) {
		MobclickAgent.onEvent(context, "丽子圈_喜欢点击");
		clickedView = favoriteView;
		this.articleId = articleId;
		boolean loggedIn = (LiziApplication.getInstance().getSavedToken() != null);
		if(loggedIn){
			showLoading();
			RequestParams params = new RequestParams();
			params.put("articleId", articleId);
			// Request code 4; updateFavoriteState mirrors the like logic for the collected flag
			// and favorite count.
			ApiClient.request("community/favorite", params, true, 4, this);
		}else{
			openLogin();
		}
	}
	
	private void updateFavoriteState(JsonObjectWrapper jo){
		boolean isChangeFavoriate = false;
		JsonObjectWrapper model = jo.getSafeJSONObject("model");
		String status = model.optString("status", "ON");
		if(status.equals("ON")){
			showToast(R.string.collect_success);
			isChangeFavoriate = true;
		}else{
			showToast(R.string.decollect_success);
		}
		for(int j=0; j<items.size(); j++){
			if(items.get(j).getId().equals(articleId)){
				items.get(j).setCollected(isChangeFavoriate);
				if(isChangeFavoriate){
					items.get(j).setFavoriteNum(items.get(j).getFavoriteNum()+1);
				}else{
					if(items.get(j).getFavoriteNum() <= 0){
						items.get(j).setFavoriteNum(0);
					}else{
						items.get(j).setFavoriteNum(items.get(j).getFavoriteNum()-1);
					}
				}
				break;
			}
		}
		adapter.updateItems(items);
	}

	// 打开文章
	@Override
	public void onArticleClick(String articleId) {
		MobclickAgent.onEvent(context, "丽子圈_文章点击");
		openArticle(articleId);
	}
	
	public void openArticle(String articleId){
		Intent intent = new Intent(context,LiziArticleDetailActivity.class);
		intent.putExtra("articleId", articleId);
		startActivity(intent);
	}

	// 关注
	@Override
	public void onFocusClick(String focusUserId, int position) {
		MobclickAgent.onEvent(context, "丽子圈_关注点击");
		// position is not used; the author id goes to the field and is sent as drUserId with
		// request code 5.
		this.focusUserId = focusUserId;
		boolean loggedIn = (LiziApplication.getInstance().getSavedToken() != null);
		if(loggedIn){
			showLoading();
			RequestParams params = new RequestParams();
			params.put("drUserId", this.focusUserId);
			ApiClient.request("community/focus", params, true, 5, this);
		}else{
			openLogin();
		}
	}
	
	public void openLogin(){
		Intent intent = new Intent(context,LoginActivity.class);
		intent.putExtra("is_need_result", true);
		// Opens login for a result with request code 120, then prompts the user to sign in.
		startActivityForResult(intent,120);
		showToast(R.string.please_login);
	}

	@Override
	public void openArticleById(String articleId) {
		openArticle(articleId);
	}

	@Override
	public void onRequestResult(ApiResponse resp, int REQ_CODE) {
		// Returns before super when the activity is gone, so no reply touches its views.
		if(getActivity()==null || getActivity().isFinishing()){
			return;
		}
		super.onRequestResult(resp, REQ_CODE);
		switch(REQ_CODE){
			case 2:
				if(resp.isError()){
					handleListError(resp);
				}else{
					parseList(resp.getData());
				}
				// Cleared after the first list reply, success or error, so parseList's first-page
				// clear no longer applies.
				if (firstPage) firstPage = false;
				// The pull gestures end whether the reply succeeded or failed.
				if (loadingMore) {
					pullListView.onRefreshComplete();
					loadingMore = false;
				}
				if (refreshing) {
					pullListView.onLoadMoreComplete();
					refreshing = false;
				}
				break;
			case 3:
				if(resp.isError()){
					showMessage(resp.getMessage());
				}else{
					updateLikeState(resp.getData());
				}
				break;
			case 4:
				if(resp.isError()){
					showMessage(resp.getMessage());
				}else{
					updateFavoriteState(resp.getData());
				}
				break;
			case 5:
				if(resp.isError()){
					showMessage(resp.getMessage());
				}else{
					JsonObjectWrapper data = resp.getData();
					JsonObjectWrapper model = data.getSafeJSONObject("model");
					// A missing status counts as "ON" before it goes to the subclass.
					String status = model.optString("status", "ON");
					showFocusResult(status);
				}
				break;
		}
	}
}
