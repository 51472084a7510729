/*
 * Hosts a plain list whose loading is left to PostageFreeAdapter: initView calls load() once when
 * the view is built, and onResume calls refresh() each time the fragment resumes. Since
 * onCreateView runs before onResume, the first display calls both.
 */
package com.lorvalin.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.PostageFreeAdapter;

public class PostageFreeFragment extends BaseFragment {

	protected ListView listView;
	protected PostageFreeAdapter adapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_postage_free, null);
		initView(rootView);
		return rootView;
	}

	public void initView(View rootView) {
		listView = (ListView) rootView.findViewById(R.id.postage_free_listview);
		listView.setDivider(null);
		listView.setVerticalScrollBarEnabled(false);
		listView.setBackgroundColor(getResources().getColor(R.color.transparent));
		listView.setSelector(R.color.transparent);
		// The adapter receives the list view itself as well as the activity.
		adapter = new PostageFreeAdapter(getActivity(), listView);
		listView.setAdapter(adapter);
		adapter.load();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();
		adapter.refresh();
	}
}
