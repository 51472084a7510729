package com.lorvalin.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvalin.app.R;
import com.lorvalin.app.activity.GoodDetailActivity;

/**
 * The lower page of the goods detail: the text-and-picture detail and the comments, one shown at a
 * time by its tab; both load when the page is first shown. "Back" asks the switch listener for the
 * upper page.
 */
public class DetailVerticalFragment2 extends BaseFragment {

	/**
	 * Both children are made once with this fragment and added in onActivityCreated.
	 */
	private final DetailTuwenWebFragment tuwenFragment = new DetailTuwenWebFragment();
	private final CommentDetailFragment commentFragment = new CommentDetailFragment();
	private GoodDetailActivity.ItemSwitchListener switchListener;
	private View root;
	private boolean shown;

	/** The detail page's address, and the goods whose comments are listed. */
	public void loadDescription(String url, String itemId) {
		tuwenFragment.setUrl(url);
		commentFragment.setItemId(itemId);
	}

	/**
	 * Another name for loadDescription.
	 */
	public void setUrl(String url, String itemId) {
		loadDescription(url, itemId);
	}

	public void setItemSwitchListener(GoodDetailActivity.ItemSwitchListener listener) {
		this.switchListener = listener;
	}

	public void setLayoutSwitchIntf(GoodDetailActivity.ItemSwitchListener listener) {
		setItemSwitchListener(listener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_detail_vertical2, container, false);
		root.findViewById(R.id.detail_tab_tuwen).setOnClickListener(this);
		root.findViewById(R.id.detail_tab_comment).setOnClickListener(this);
		root.findViewById(R.id.detail_back).setOnClickListener(this);
		// The detail tab is selected first.
		showTab(true);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Committing with state loss allowed does not throw if the state has already been saved.
		getFragmentManager().beginTransaction().add(R.id.detail_tuwen_container, tuwenFragment)
				.add(R.id.detail_comment_container, commentFragment).commitAllowingStateLoss();
	}

	/** The page is shown: the detail and the comments load, the first time only. */
	public void loadOnce() {
		// Both children need their views; a call before they exist does nothing and can be made
		// again.
		if (!shown && tuwenFragment.getView() != null && commentFragment.getView() != null) {
			shown = true;
			tuwenFragment.loadUrlOnce();
			commentFragment.loadOnce();
		}
	}

	private void showTab(boolean tuwen) {
		root.findViewById(R.id.detail_tab_tuwen).setSelected(tuwen);
		root.findViewById(R.id.detail_tab_comment).setSelected(!tuwen);
		root.findViewById(R.id.detail_tuwen_container).setVisibility(tuwen ? View.VISIBLE : View.GONE);
		root.findViewById(R.id.detail_comment_container).setVisibility(tuwen ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.detail_back) {
			if (switchListener != null) {
				switchListener.onSwitchFirst(0);
			}
		} else {
			// Any click other than back is a tab: the detail tab, or else the comments.
			showTab(v.getId() == R.id.detail_tab_tuwen);
		}
	}
}
