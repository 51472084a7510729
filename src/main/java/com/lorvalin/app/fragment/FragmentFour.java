/*
 * Guide page built on BaseFragment: inflates item_guide_four and attaches GuideStartClickListener,
 * given this fragment, to the start image.
 */
package com.lorvalin.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvalin.app.R;

public class FragmentFour extends BaseFragment {

	private View rootView;
	private ImageView startImage;

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		this.rootView = paramLayoutInflater.inflate(R.layout.item_guide_four,
				null);
		this.startImage = ((ImageView) this.rootView
				.findViewById(R.id.guide_startthree));
		// A new listener holding this fragment is attached each time the view is created.
		this.startImage.setOnClickListener(new GuideStartClickListener(this));
		return this.rootView;
	}
}
