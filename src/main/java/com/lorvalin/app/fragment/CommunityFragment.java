/*
 * Hosts the community screen: a sticky-header view pager with two scrolling pages and a tab strip,
 * plus two header icons. On every resume it sends request code 2 to "community/checkDr".
 * onRequestResult hands the reply to applyDrInfo, which shows either the menu icon or the favorite
 * icon, never both. Clicking either icon first checks for a saved token and sends the user to
 * login when there is none. With a token, the menu icon opens a popup whose buttons use this
 * fragment and the popup instance.
 */
package com.lorvalin.app.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.LiziFavoriteArticleListActivity;
import com.lorvalin.app.activity.LoginActivity;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.viewpager.sticky.ScrollFragment;
import com.lorvalin.app.viewpager.sticky.StickHeaderViewPager;
import com.lorvalin.app.viewpager.sticky.StickyHeaderBuilder;
import com.lorvalin.app.views.PagerSlidingTabStrip;

import org.json.JSONObject;

public class CommunityFragment extends BaseFragment {
	private ImageView iconMenu;
	private ImageView iconFavorite;
	private StickHeaderViewPager stickyViewPager;
	private PagerSlidingTabStrip tabStrip;
	/**
	 * Built once in initViews and handed to removePagesWhenDetached in onDestroyView, so both
	 * calls work on the same page instances.
	 */
	private ScrollFragment[] pages;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_community, null);
		initViews(v);
		return v;
	}

	public void initViews(View v){
		iconMenu=(ImageView)v.findViewById(R.id.icon_menu);
		iconMenu.setOnClickListener(this);
		iconFavorite=(ImageView)v.findViewById(R.id.icon_favorite);
		iconFavorite.setOnClickListener(this);
		tabStrip=(PagerSlidingTabStrip)v.findViewById(R.id.indicator);
		stickyViewPager=(StickHeaderViewPager)v.findViewById(R.id.sticky_header_viewpager);
		// Array order sets tab order: index 0 is the square page, index 1 the concern page.
		pages = new ScrollFragment[] { new CommunitySquareFragment(), new CommunityConcernFragment() };
		StickyHeaderBuilder.with(stickyViewPager)
				.setFragmentManager(getActivity().getSupportFragmentManager())
				.addFragments(pages).build();
		
		// The strip attaches to the ViewPager nested inside the sticky container, not to the
		// container itself.
		tabStrip.setViewPager(stickyViewPager.getViewPager());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		removePagesWhenDetached(pages);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so each return to this screen queries the role
		// again and resets the icons.
		requestDrCheck();
	}

	

	public void requestDrCheck(){
		// Request code 2 is the case in onRequestResult that routes to applyDrInfo; no parameters
		// are sent.
		ApiClient.request("community/checkDr", null, 2, this);
	}
	
	/**
	 * Read by applyDrInfo for icon visibility and by createMenuPopup to decide whether the DR
	 * button shows.
	 */
	private boolean isDr=false;
	String userId="";
	/**
	 * A reply without a "model" object gives isDr false and an empty userId, so the favorite icon
	 * shows and the menu icon hides.
	 */
	private void applyDrInfo(JsonObjectWrapper json){
		JSONObject jo=json.optJSONObject("model");
		isDr=jo!=null && jo.optBoolean("isDr",false);
		userId=jo==null ? "" : jo.optString("userId", "");
		
		iconMenu.setVisibility(isDr?View.VISIBLE:View.GONE);
		iconFavorite.setVisibility(!isDr?View.VISIBLE:View.GONE);
	}
	
	@Override
	public void refreshContent() {
		super.refreshContent();
	}
	
	public void onAccountChanged() {
	}
	 
	int totalRecord=0;
	/**
	 * Filled from request code 3 replies; a missing "totalRecord" key yields 0.
	 */
	private void applyTotalRecord(JsonObjectWrapper json){
		totalRecord=json.optInt("totalRecord",0);
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_collection:
			startActivity(new Intent(context,LiziFavoriteArticleListActivity.class));
			break;
		case R.id.icon_menu:
			// A null or empty saved token counts as logged out: the login screen opens with a
			// toast instead of the popup.
			if (TextUtils.isEmpty(LiziApplication.getInstance().getSavedToken())) {
				startActivity(new Intent(context, LoginActivity.class));
				showToast(R.string.please_login);
			} else {
				PopupWindow pw=createMenuPopup();
				// A non-null background together with setFocusable(true) lets the popup close on
				// outside touches and the back key.
				pw.setBackgroundDrawable(new BitmapDrawable());  
				pw.setFocusable(true);
				pw.showAsDropDown(iconMenu, getResources().getDimensionPixelSize(R.dimen.popupWindow_margin_left), getResources().getDimensionPixelSize(R.dimen.popupWindow_margin_top));
			}
			break;
		case R.id.icon_favorite:
			if (TextUtils.isEmpty(LiziApplication.getInstance().getSavedToken())) {
				startActivity(new Intent(context, LoginActivity.class));
				showToast(R.string.please_login);
			} else {
				startActivity(new Intent(context,LiziFavoriteArticleListActivity.class));
			}
			break;
		default:
			break;
		}
	}

	
	

	/**
	 * Builds a new popup on each call, so the DR button reflects isDr at the moment of the click.
	 */
	public PopupWindow createMenuPopup(){
		View contentView = LayoutInflater.from(context)
				.inflate(R.layout.layout_community_menu, null);
		PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		TextView btnMsg=(TextView)contentView.findViewById(R.id.btn_mymsg);
		TextView btnFavor=(TextView)contentView.findViewById(R.id.btn_mycollection);
		TextView btnDr=(TextView)contentView.findViewById(R.id.btn_isdr);
		btnDr.setVisibility(isDr?View.VISIBLE:View.GONE);
		btnDr.setOnClickListener(new DrDetailPopupClickListener(this, popupWindow));
		btnMsg.setOnClickListener(new MessageCountPopupClickListener(this,popupWindow));
		btnFavor.setOnClickListener(new FavoritePopupClickListener(this,popupWindow));
		return popupWindow;
	}
	
	
	@Override
	public void onRequestResult(ApiResponse result, int requestCode) {
		// Replies that arrive after the activity is gone or finishing are dropped before any view
		// or the base handler is touched.
		if (this.getActivity() == null || this.getActivity().isFinishing()) {
			return;
		}
		super.onRequestResult(result, requestCode);
		switch (requestCode) {
		case 2:
			// DR check; on failure only the favorite icon is shown
			if(!result.hasError()){
				applyDrInfo(result.getJsonObject());
			}else{
				this.iconFavorite.setVisibility(View.VISIBLE);
				this.iconMenu.setVisibility(View.GONE);
			}
			break;
		case 3:
			if(!result.hasError()){
				applyTotalRecord(result.getJsonObject());
			}
			break;
		
		default:
			break;
		}
		
	}

	
}
