/*
 * Shows a paged, pull-to-refresh list of community messages fetched from "community/messageList".
 * The base list fragment drives loading. This subclass supplies the list view, request path,
 * paging parameters, JSON parsing, empty text and adapter. Tapping a comment message opens the
 * matching article.
 */
package com.lorvalin.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.LiziArticleDetailActivity;
import com.lorvalin.app.adapter.ItemAdapter;
import com.lorvalin.app.bean.MessageItem;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CommunityMessageListFragment extends BasePullToRefreshListFragment<MessageItem> {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_community_message_list, null, false);
		initViews(v);
		return v;
	}

	public void initViews(View v){
		pullListView = (PullToRefreshListView) v
				.findViewById(R.id.community_message_list);
		pullListView.getRefreshableView().setDivider(null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	protected PullToRefreshListView getListView() {
		return pullListView;
	}
	
	@Override
	protected String getRequestPath() {
		return "community/messageList";
	}

	@Override
	protected void addRequestParams(RequestParams rp, int currentPage) {
		rp.put("max", "10");
		// Page size is fixed at 10, so offset is currentPage times 10: page 0 asks for 0, page 2
		// for 20. Change both values together.
		rp.put("offset", String.valueOf(currentPage * 10));
	}
	
	@Override
	protected List<MessageItem> parseMessages(SafeJsonArray jsonArray) {
		List<MessageItem> result = new ArrayList<MessageItem>();
		// Makes one MessageItem per array element, in order; an empty array yields an empty list
		// rather than null.
		for (int i = 0; i < jsonArray.length(); i++) {
			JsonObjectWrapper jo = jsonArray.getSafeJSONObject(i);
			MessageItem mi = new MessageItem(jo);
			result.add(mi);
		}
		return result;
	}

	@Override
	protected String getEmptyMessage() {
		return getString(R.string.lz_str_community_message_list_no_data);
	}


	/**
	 * Matches action codes case-insensitively. A null or unrecognized action keeps the default
	 * label, because equalsIgnoreCase(null) is false.
	 */
	String getActionLabel(String action) {
		String result = "未知";
		if ("FOCUS".equalsIgnoreCase(action)) {
			result = "关注";
		} else if ("GOOD".equalsIgnoreCase(action)) {
			result = "点赞";
		} else if ("FAVORITE".equalsIgnoreCase(action)) {
			result = "收藏";
		} else if ("COMMENT".equalsIgnoreCase(action)) {
			result = "评论";
		}
		return result;
	}

	@Override
	public void onItemClick(MessageItem item, int position) {
		String action=item.getAction();
		// Only comment messages navigate; every other action, including a null one, is ignored.
		if("COMMENT".equalsIgnoreCase(action)){
			Intent intent = new Intent(context,LiziArticleDetailActivity.class);
			intent.putExtra("articleId", item.getArticleId());
			startActivity(intent);
		}
	}
	
	class ViewHolder{
		ImageView icon;
		TextView title;
		TextView time;
		TextView summary;
		TextView action;
	}

	@Override
	protected ItemAdapter<MessageItem> createAdapter() {
		return new CommunityMessageAdapter(CommunityMessageListFragment.this, getActivity());
	}
}
