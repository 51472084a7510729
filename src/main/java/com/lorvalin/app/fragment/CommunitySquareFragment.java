/*
 * Provides the "square" tab page. It points the community base fragment at the square article
 * endpoint and shows the list or an empty state. Loading is triggered when the page becomes
 * visible with no data on the first page, and after a 200 ms delay on resume while still empty.
 * Follow results update every listed item by the followed user.
 */
package com.lorvalin.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvalin.app.R;

public class CommunitySquareFragment extends CommunityBaseFragment {
	
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_community_square, null);
		// Configures the base fragment with this page's list endpoint and preference key.
		setApiPaths("community/squareArticleList", "key_preference_square_data");
		setupViews(v);
		return v;
	}

	@Override
	public View getListView(){
		return listView;
	}
	
	@Override
	public void setupViews(View v) {
		super.setupViews(v);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Loads only while nothing is loaded and paging is still on the first page, so
			// switching tabs back and forth does not refetch.
			if (!hasData && firstPage) {
				loadIfNeeded();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (!hasData) {
			reloadDelayed(200);
		}
	}
	
	@Override
	public void showList(){
		errorView.setVisibility(View.GONE);
		adapter.setEnabled(true);
		adapter.setData(items);
		this.pullListView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		// Scrolls to the top only for the first page, so appending later pages keeps the user's
		// position.
		if (firstPage) {
			listView.setSelection(0);
		}	
	}

	@Override
	public void showEmpty(){
		showError(getResources().getString(R.string.lz_str_nosquaredata), false, false);
		pullListView.setVisibility(View.GONE);
	}
	
	@Override
	public void showFocusResult(String result){
		boolean isSelected=false;
		// Only the exact string "ON" means followed; any other value is treated as unfollowed.
		if(result.equals("ON")){
			showToast(R.string.lz_str_dr_list_on);
			isSelected=true;
		}else{
			showToast(R.string.lz_str_dr_list_off);
			isSelected=false;
		}
		// Updates every item whose author is focusUserId, since one author can appear in several
		// rows.
		for(int i=0;i<items.size();i++){
			if(items.get(i).getUserId().equals(focusUserId)){
				items.get(i).setFollowed(isSelected);
			}
		}
		adapter.setData(items);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			// A RESULT_OK return for request code 120 reloads the list after the same 200 ms delay
			// used on resume.
			if(requestCode==120){
				reloadDelayed(200);
			}
		}
	}

	@Override
	public String getTitle() {
		return "广场";
	}

}
