/*
 * Lists the user's favourites through the base list fragment. Action 1 loads them into the adapter
 * and reports the count. Action 2 deletes one or more ids, and success starts a fresh action 1
 * load, so the list and count always come from the server. Single-row deletes and clearCollections
 * both go through remove. Subclasses change whether the delete buttons show and which host hears
 * the count.
 */
package com.lorvalin.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.CollectListActivity;
import com.lorvalin.app.activity.GoodDetailActivity;
import com.lorvalin.app.adapter.BaseListAdapter;
import com.lorvalin.app.bean.GoodsItem;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourite goods (favorite/list): a tap opens one, its delete button removes it, and
 * clearCollections removes them all (favorite/delete). The host is told how many there are.
 */
public class GoodCollectFragment extends BaseListFragment<GoodsItem> {

	/**
	 * getListView hands this view to the base class.
	 */
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_collect, container, false);
		listView = (ListView) view.findViewById(R.id.collect_list);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load starts here, once onCreateView has set the list view.
		loadData();
	}

	@Override
	protected ListView getListView() {
		return listView;
	}

	@Override
	protected void loadData() {
		showProgressDialog();
		ApiClient.request("favorite/list", null, 1, this);
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestAction) {
		// An answer can arrive after the screen has gone or is finishing, so it is dropped.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// A failed load or failed delete both show the error view with the server's message.
		if (response.hasError()) {
			showErrorView(response.getMessage());
		} else if (requestAction == 1) {
			SafeJsonArray array = response.getData().getSafeJSONArray("list");
			List<GoodsItem> items = new ArrayList<GoodsItem>();
			for (int i = 0; i < array.length(); i++) {
				items.add(new GoodsItem(array.getSafeJSONObject(i)));
			}
			setData(items);
			// The count is reported after every load, including the reload that follows each
			// delete.
			onCountChanged(items.size());
		} else {
			loadData();
		}
	}

	/** Removes all the favourites. */
	public void clearCollections() {
		// All ids in the adapter go into one comma-joined request: items "11" and "42" become
		// "11,42". An empty adapter sends "".
		List<String> ids = new ArrayList<String>();
		for (GoodsItem item : adapter.getItems()) {
			ids.add(item.getItemId());
		}
		remove(TextUtils.join(",", ids));
	}

	void remove(String itemIds) {
		showProgressDialog();
		RequestParams params = createRequestParams();
		params.put("itemId", itemIds);
		ApiClient.request("favorite/delete", params, 2, this);
	}

	/** Tells the host how many favourites there are. */
	void onCountChanged(int count) {
		// With any other host, or none, the count is ignored.
		if (getActivity() instanceof CollectListActivity) {
			((CollectListActivity) getActivity()).setMenuVisible(count);
		}
	}

	/** Whether the rows show their delete button. */
	boolean isDeleteShown() {
		// The rows here always show their delete button; subclasses may override this.
		return true;
	}

	@Override
	public void onItemClick(GoodsItem item, int position) {
		startActivity(new Intent(getActivity(), GoodDetailActivity.class).putExtra("itemId", item.getItemId()));
	}

	@Override
	protected String getEmptyText() {
		return getString(R.string.collect_empty);
	}

	@Override
	protected BaseListAdapter<GoodsItem> createAdapter() {
		return new BaseListAdapter<GoodsItem>(getActivity()) {
			@Override
			protected View createItemView(LayoutInflater inflater, GoodsItem item, int position) {
				return inflater.inflate(R.layout.item_collect, null);
			}

			@Override
			protected void bindItemView(View view, final GoodsItem item, int position) {
				((TextView) view.findViewById(R.id.collect_title)).setText(item.getTitle());
				((TextView) view.findViewById(R.id.collect_price)).setText("¥ " + item.getPrice());
				// The loading drawable shows until the picture arrives.
				ImageLoader.display(item.getPicUrl(), (ImageView) view.findViewById(R.id.collect_pic),
						R.drawable.pic_goods_loading_tag2);
				View delete = view.findViewById(R.id.collect_delete);
				// Visibility is recomputed on each bind, so changing isDeleteShown needs the
				// adapter to rebind.
				delete.setVisibility(isDeleteShown() ? View.VISIBLE : View.GONE);
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The item captured when the row was bound is the only one deleted.
						remove(item.getItemId());
					}
				});
			}
		};
	}
}
