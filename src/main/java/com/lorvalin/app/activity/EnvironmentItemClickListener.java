package com.lorvalin.app.activity;

import android.view.View;
import android.widget.AdapterView;

import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.prefs.SharedPrefs;

/**
 * Switches to the chosen environment: the session of the current server is closed first, then its
 * base URL is stored for every later request; the login screen follows the logout or its timeout.
 */
class EnvironmentItemClickListener implements AdapterView.OnItemClickListener {

	static final long TIMEOUT = 5000;

	final HuanJingActivity activity;

	EnvironmentItemClickListener(HuanJingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the tapped environment stays marked.
		for (int i = 0; i < activity.environments.size(); i++) {
			activity.environments.get(i).setSelected(i == position);
		}
		activity.adapter.notifyDataSetChanged();
		// The session is reset before the new URL is stored, so the logout goes to the old server.
		activity.resetSession();
		SharedPrefs.putString(ApiClient.KEY_BASE_URL, activity.environments.get(position).getUrl());
		// If no answer comes within 5 s, the timeout task opens the login screen.
		activity.handler.postDelayed(activity.timeoutTask, TIMEOUT);
	}
}
