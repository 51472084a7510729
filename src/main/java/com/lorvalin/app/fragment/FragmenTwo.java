/*
 * Guide page that inflates item_guide_two and returns it as the fragment's view.
 */
package com.lorvalin.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvalin.app.R;

public class FragmenTwo extends Fragment {
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		// With a null parent, the root element's layout attributes have no parent to be applied
		// against.
		this.rootView = paramLayoutInflater.inflate(R.layout.item_guide_two,
				null);
		return this.rootView;
	}
}
