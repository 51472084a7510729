/*
 * Lists "Dr" users in a two-column grid by filling in the hooks of BasePullToRefreshGridFragment.
 * The hooks supply the URL, the paging parameters, JSON-to-DrItem parsing and item view creation
 * and binding. Each cell shows the avatar, the name, post and fan counts, and a focus toggle.
 * Tapping the toggle needs a saved login token. It then posts to community/focus, updates the item
 * from the returned status and redraws the adapter. openSuperMan starts the detail page for an
 * item's user.
 */
package com.lorvalin.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.LiziSuperManPageActivity;
import com.lorvalin.app.activity.LoginActivity;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.bean.DrItem;
import com.lorvalin.app.net.ApiJsonArray;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LiziDrListFragment extends BasePullToRefreshGridFragment<DrItem> {
	
	/**
	 * Assigned in initViews and handed to the base class through getRefreshListView, so the view
	 * must be created before the base class asks for it.
	 */
	private PullToRefreshListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.lizi_dr_list_fragment, null, false);
		
		initViews(v);
		
		return v;
	}
	
	
	public void initViews(View v) {
		listView = (PullToRefreshListView) v.findViewById(R.id.drList);
		listView.getRefreshableView().setDivider(null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected PullToRefreshListView getRefreshListView() {
		return listView;
	}

	@Override
	protected String getUrl() {
		return "community/drList";
	}

	@Override
	protected void addParams(RequestParams params, int currentPage) {
		params.add("max", "10");
		// The page size of 10 matches "max". For example, currentPage 2 gives offset 20, which
		// asks the server for items 20 to 29.
		params.add("offset", String.valueOf((currentPage * 10)));
	}

	@Override
	protected List<DrItem> parseList(ApiJsonArray jsonArray) {
		List<DrItem> result = new ArrayList<DrItem>();
		// One DrItem is built per array element, and the server's order is kept.
		for (int i = 0; i < jsonArray.length(); i++) {
			ApiJsonObject o = jsonArray.getObject(i);
			result.add(new DrItem(o));
		}
		return result;
	}

	@Override
	protected String getEmptyTip() {
		return getString(R.string.lizi_dr_empty);
	}

	@Override
	protected View createItemView(LayoutInflater inflater, DrItem item,
			int position) {
		// A new view is inflated on each call. Its holder is stored as the tag so that
		// bindItemView can reach the child views without looking them up again.
		View convertView = inflater.inflate(R.layout.side_dr_grid_item, null);
		
		DrViewHolder vh = new DrViewHolder(this);
		vh.avatarView = (ImageView) convertView.findViewById(R.id.ivAvatar);
		vh.nameView = (TextView) convertView.findViewById(R.id.tvName);
		vh.focusView = (ImageView) convertView.findViewById(R.id.ivFocus);
		vh.postCountView = (TextView) convertView.findViewById(R.id.tvPost);
		vh.fansCountView = (TextView) convertView.findViewById(R.id.tvFans);
		convertView.setTag(vh);
		
		return convertView;
	}

	@Override
	protected void bindItemView(View convertView, final DrItem item,
			int position) {
		// A null item leaves the cell as it was.
		if (item == null)
			return;
		
		DrViewHolder vh = (DrViewHolder) convertView.getTag();
		
		vh.nameView.setText(item.getName());
		// The number is drawn in red and followed by the label from the string resources.
		vh.postCountView.setText(Html.fromHtml("<font color=red>" + item.getPostCount() + "</font>"
				+ context.getString(R.string.lizi_dr_post)));
		vh.fansCountView.setText(Html.fromHtml("<font color=red>" + item.getFansCount() + 
				"</font>" + context.getString(R.string.lizi_dr_fans)));
		vh.focusView.setImageResource(item.isFocused() ? R.drawable.iv_dr_focused : R.drawable.iv_dr_unfocus);
		// The listener is set again on every bind so that it captures the item shown now, not one
		// from an earlier binding.
		vh.focusView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFocus(item);
			}
		});
		
		ImageLoader.displayImage(item.getAvatarUrl(), vh.avatarView, R.drawable.pic_user_defaule_icon_bg);
	}
	
	
	public void toggleFocus(final DrItem item) {
		// With no saved token, the user is sent to login and no request is made.
		if (TextUtils.isEmpty(LiziApplication.getInstance().getSavedToken())) {
			startActivity(new Intent(context,
					LoginActivity.class));
			showToast(R.string.prompt_login);
			return;
		}
		
		if (NetworkUtils.isNetworkAvailable(true)) {
			showProgressDialog();
			RequestParams params = new RequestParams();
			// The anonymous handler only overrides onUniqueSuccess, so this method routes only
			// successful answers to onFocusResult.
			params.add("drUserId", item.getUserId());
			ApiClient.request("community/focus", params, 3,
					new BaseFragment.ResponseHandler() {
						@Override
						public void onUniqueSuccess(ApiJsonObject response, int httpStatusCode) {
							onFocusResult(response, item);
						}
					});
		}
	}

	//根据返回的关注状态更新达人的关注数
	private void onFocusResult(ApiJsonObject response, DrItem item) {
		// The status is compared without regard to case. "ON" sets focused and adds one fan, so 5
		// becomes 6. "OFF" clears it and removes one. Any other value only shows an error toast
		// and leaves the item as it was.
		String status = response.getObject("model").optString("status");
		if ("ON".equalsIgnoreCase(status)) {
			MobclickAgent.onEvent(context, "丽子圈_达人关注");
			showToast(R.string.lizi_focused);
			item.setFocused(true);
			item.setFansCount(item.getFansCount() + 1);
		} else if ("OFF".equalsIgnoreCase(status)) {
			showToast(R.string.lizi_unfocused);
			item.setFocused(false);
			// The count never goes below zero: 0 stays 0, while 5 becomes 4.
			item.setFansCount(item.getFansCount() != 0 ? item.getFansCount() - 1 : 0);
		} else {
			showToast(R.string.lizi_focused_error);
		}
		// The grid is redrawn in every branch, including the error branch.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void openSuperMan(DrItem item) {
		Intent intent = new Intent(context, LiziSuperManPageActivity.class);
		intent.putExtra("userId", item.getUserId());
		startActivity(intent);
	}

	@Override
	protected int getItemSpacing() {
		return 0;
	}

	@Override
	protected int getHeaderHeight() {
		// The header height comes from a dimension resource, in pixels.
		return getResources().getDimensionPixelSize(R.dimen.account_view_pager_height);
	}


	@Override
	protected int getColumnCount() {
		return 2;
	}
	
}
