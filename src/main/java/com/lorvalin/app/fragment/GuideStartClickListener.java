/*
 * Handles the tap on the guide's start button: it records that the guide was shown, opens the main
 * screen, then finishes the guide's activity.
 */
package com.lorvalin.app.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lorvalin.app.activity.GuideActivity;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.prefs.SharedPrefs;

/** Ends the guide: it is not shown again, and the main screen opens. */
class GuideStartClickListener implements View.OnClickListener {

	final Fragment fragment;

	GuideStartClickListener(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		// The fragment must still be attached when tapped; otherwise getActivity is null.
		FragmentActivity activity = fragment.getActivity();
		SharedPrefs.putBoolean(GuideActivity.KEY_GUIDE_SHOWN, true);
		activity.startActivity(new Intent(activity, MainActivity.class));
		// Finishing takes the guide off the back stack, so Back from the main screen won't show
		// it.
		activity.finish();
	}
}
