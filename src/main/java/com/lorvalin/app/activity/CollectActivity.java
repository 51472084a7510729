/*
 * Hosts the collection fragment under a title bar whose header action, labelled delete, toggles
 * that fragment's edit mode. The action starts hidden and is shown only while setActionVisibility
 * receives a non-zero size. An analytics event is logged when the screen is created.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.fragment.LiziGoodsCollectFragment;
import com.umeng.analytics.MobclickAgent;

public class CollectActivity extends BaseActivity {

	private TextView headerAction;

	private LiziGoodsCollectFragment collectFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);

		initViews();
		MobclickAgent.onEvent(context, "我的丽子_我的收藏");
	}

	void initViews() {
		initTitleBar();

		headerAction = (TextView) findViewById(R.id.header_action);
		headerAction.setVisibility(View.GONE);
		headerAction.setText(R.string.delete);
		headerAction.setOnClickListener(this);

		titleText.setText(R.string.title_collect);

		// Reuses a fragment already attached to the container, for example after the activity is
		// recreated, so a second copy is not added.
		collectFragment = (LiziGoodsCollectFragment) getSupportFragmentManager().findFragmentById(R.id.collect_fragment);
		if (collectFragment == null) {
			collectFragment = new LiziGoodsCollectFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.collect_fragment, collectFragment).commit();
		}
	}

	public void setActionVisibility(int size) {
		// A size of 0 hides the action; a size of 3 shows it.
		headerAction.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.header_action:
			collectFragment.toggleEditMode();
			break;
		}
	}
}
