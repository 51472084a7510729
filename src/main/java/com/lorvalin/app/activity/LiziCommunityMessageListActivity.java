/*
 * Hosts CommunityMessageListFragment in the layout_context container, below a header titled for
 * the message list.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lorvalin.app.R;
import com.lorvalin.app.fragment.CommunityMessageListFragment;

// 消息中心
public class LiziCommunityMessageListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_mylizi_communitymessagelist);
		// 消息列表界面
		initFragment();
	}

	void initFragment() {
		initHeader();
		// 设置标题
		headerTitle.setText(R.string.title_mylizi_community_message_list);

		CommunityMessageListFragment fragment = new CommunityMessageListFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		// When the activity is recreated, FragmentManager restores the earlier fragment into this
		// container. In that case the new instance is dropped instead of being added a second
		// time.
		if (fragmentManager.findFragmentById(R.id.layout_context) != null) {
			return;
		}
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// The fragment is added into the layout_context container when none is there yet.
		ft.add(R.id.layout_context, fragment);
		ft.commit();
	}
}
