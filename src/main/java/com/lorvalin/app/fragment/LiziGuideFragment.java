/*
 * Shows one guide image picked from PAGES by the "IndexPage" argument. Only the page at the last
 * index shows the start button and wires it to GuideStartClickListener.
 */
package com.lorvalin.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvalin.app.R;

/** One guide page, by its "IndexPage" argument; the last page carries the start button. */
public class LiziGuideFragment extends Fragment {

	/**
	 * There are five pages, so IndexPage must be 0 to 4 or the lookup below throws.
	 */
	private static final int[] PAGES = { R.drawable.img_guide_page1, R.drawable.img_guide_page2,
			R.drawable.img_guide_page3, R.drawable.img_guide_page4, R.drawable.img_guide_page5 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_lizi_guide, container, false);
		// A missing argument gives 0, the first page.
		int index = getArguments().getInt("IndexPage");
		((ImageView) rootView.findViewById(R.id.guide_image)).setImageResource(PAGES[index]);
		View start = rootView.findViewById(R.id.guide_start);
		// On every other page the start button keeps the visibility set in the layout.
		if (index == PAGES.length - 1) {
			start.setVisibility(View.VISIBLE);
			start.setOnClickListener(new GuideStartClickListener(this));
		}
		return rootView;
	}
}
