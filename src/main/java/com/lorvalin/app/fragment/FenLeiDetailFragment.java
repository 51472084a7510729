/*
 * Reuses the parent category page for the second level. It swaps the request for the
 * sub-categories under cateId, shows a back header that returns to the parent list, and opens a
 * filtered search for a tapped row.
 */
package com.lorvalin.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.SearchListActivity;
import com.lorvalin.app.net.api.ApiClient;

/** The sub-categories of one category; the header goes back to the list, a row opens its goods. */
public class FenLeiDetailFragment extends FenLeiFragment {

	private String cateId;

	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	@Override
	protected void requestCategories() {
		// cateId must be set before the parent asks for categories, because it is sent as
		// parentId.
		ApiClient.request("common/getTowLevelCategory", new RequestParams("parentId", cateId), 0, this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View back = view.findViewById(R.id.fenlei_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The parent's click handling runs first for every view.
		super.onClick(v);
		if (v.getId() == R.id.fenlei_back) {
			fenLeiListener.showList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, SearchListActivity.class);
		// names and ids share positions, so the tapped row's name and id go together.
		intent.putExtra("content", names.get(position));
		intent.putExtra("cateId", ids.get(position));
		intent.putExtra("isFliter", true);
		startActivity(intent);
	}
}
