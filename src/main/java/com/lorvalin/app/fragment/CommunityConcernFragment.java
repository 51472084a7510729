/*
 * Shows the feed of followed authors from community/focusArticleList, cached under its own key,
 * reloading on every resume and asking signed-out users to log in.
 */
package com.lorvalin.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.prefs.SharedPrefs;

public class CommunityConcernFragment extends CommunityBaseFragment {

	public RelativeLayout contentLayout = null;
	
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_community_concern, null);
		// Set before setupViews so the base class's loads use this path and cache key.
		setApiPaths("community/focusArticleList", "key_preference_concern_data");
		setupViews(view);
		return view;
	}
	
	@Override
	public String getTabTitle() {
		return "关注";
	}
	
	@Override
	public View getScrollView() {
		return listView;
	}
	
	@Override
	public void setupViews(View view) {
		super.setupViews(view);		
		emptyLayout = (LinearLayout) view.findViewById(R.id.nodata_layout);
		// These are the views that the base class's login prompt and click handling expect.
		loginButton = (TextView) view.findViewById(R.id.btn_godrliat);
		loginButton.setOnClickListener(this);
		emptyLayout.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume checks the token, then reloads from the first page or shows the login
		// prompt.
		checkLoginThenLoad();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void showList() {
		emptyLayout.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);		
		adapter.updateItems(items);
		pullListView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		// Only the first page jumps back to the top.
		if (firstPage) listView.setSelection(0);
	}

	@Override
	public void showEmpty() {
		// Clearing the cache keeps the next load from showing an old list.
		SharedPrefs.putString(cacheKey, "");
		String hint = context.getResources().getString(R.string.lz_str_nosquaredata)+"\n快去关注达人吧！";
		showError(hint, true, false);
		// A signed-in user's empty page shows the hint over the button that leads to the expert list.
		errorView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		((TextView) emptyLayout.findViewById(R.id.nodata_hint)).setText(hint);
		// This text no longer matches the login literal, so the button opens DrListActivity.
		loginButton.setText(R.string.lz_str_dr_list_title);
	}
	
	@Override
	public void showFocusResult(String focusStatus) {
		if(focusStatus.equals("ON")){
			showToast(R.string.lz_str_dr_list_on);
		}else{
			showToast(R.string.lz_str_dr_list_off);
		}
		// Reloads from the first page, since the set of followed authors changed.
		reloadDelayed(200L);
	}

}
