/*
 * Fills an expert's page on top of the parent's paged article list. The list's address and cache
 * key are built from the userId argument before the parent's views are set up. Once the activity
 * exists, the expert's profile is requested on its own and the list refresh is posted later.
 * Follow answers change the button and the local fans count without a reload.
 */
package com.lorvalin.app.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.util.ImageLoader;

/**
 * An expert's page (the "userId" argument): who they are, their articles and fans, a follow button for others, and
 * their articles ten a page.
 */
public class DrDetailFragment extends LiziDrMianFragment {

	private String userId;
	private ImageView avatarView, focusView;
	private TextView nameView, countView;
	private int articleCount, fansCount;

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_dr_detail, container, false);
		// The arguments bundle must be set before the view is built; an absent userId reads as an
		// empty string.
		userId = getArguments().getString("userId", "");
		// The id is URL-encoded into the query and also keys the cached list, so each expert's
		// articles are cached separately.
		setListParams("community/drArticleList?userId=" + Uri.encode(userId), "key_preference_dr_articles_" + userId);
		initViews(v);
		avatarView = (ImageView) v.findViewById(R.id.dr_detail_avatar);
		nameView = (TextView) v.findViewById(R.id.dr_detail_name);
		countView = (TextView) v.findViewById(R.id.dr_detail_count);
		focusView = (ImageView) v.findViewById(R.id.dr_detail_focus);
		focusView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onFollowClick(userId, 0);
			}
		});
		return v;
	}

	@Override
	public View getScrollView() {
		return listView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		// The profile answer goes to this one-off handler, and only the model object under data is
		// shown.
		ApiClient.request("community/drDetail", params, 6, new ResponseHandler() {
			@Override
			public void onUniqueSuccess(ApiJsonObject response, int httpStatusCode) {
				showDr(response.getObject("data").getObject("model"));
			}
		});
		// The article list refresh is posted 200 ms after the profile request is sent.
		refreshDelayed(200);
	}

	private void showDr(ApiJsonObject dr) {
		ImageLoader.displayImage(dr.optString("userPic"), avatarView, R.drawable.pic_user_defaule_icon_bg);
		nameView.setText(dr.optString("nickname"));
		// A missing count reads as 0.
		articleCount = dr.optInt("articleNum", 0);
		fansCount = dr.optInt("fansNum", 0);
		showCounts();
		// The self flag hides the follow button on the viewer's own page.
		focusView.setVisibility(dr.optBoolean("self", false) ? View.GONE : View.VISIBLE);
		focusView.setImageResource(dr.optBoolean("focus", false) ? R.drawable.iv_dr_focused : R.drawable.iv_dr_unfocus);
	}

	private void showCounts() {
		countView.setText(getString(R.string.dr_detail_count, articleCount, fansCount));
	}

	/** The answer to following the expert: the button and the fans' count follow it. */
	@Override
	public void showErrorMessage(String status) {
		boolean on = "ON".equals(status);
		showToast(on ? R.string.lz_str_dr_list_on : R.string.lz_str_dr_list_off);
		focusView.setImageResource(on ? R.drawable.iv_dr_focused : R.drawable.iv_dr_unfocus);
		// Clamped at 0 so an unfollow never shows a negative count: 0 fans with "OFF" stays at 0,
		// and 5 fans with "ON" becomes 6.
		fansCount = Math.max(0, fansCount + (on ? 1 : -1));
		showCounts();
	}

	@Override
	public void showContent() {
		tipView.setVisibility(View.GONE);
		refreshView.setVisibility(View.VISIBLE);
		adapter.setList(items);
	}

	@Override
	public void showEmpty() {
		showTip(getString(R.string.dr_detail_no_article), false, false);
		refreshView.setVisibility(View.GONE);
	}
}
