/*
 * Shows the refund list through an OrderTuiKuanFragment placed in the activity_content container.
 * A title-bar menu action opens OrderListActivity with an orderPage extra of 4.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.fragment.OrderTuiKuanFragment;

public class TuikuanListActivity extends BaseActivity {

	private TextView menuText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuikuan_list);
		initViews();
	}

	private Fragment fragment;
	
	void initViews() {
		initTitleBar();
		titleText.setText(R.string.tuikuan);
		menuText = (TextView) findViewById(R.id.text_menu);
		menuText.setVisibility(View.VISIBLE);
		menuText.setText(R.string.lz_str_dr_list_apply);
		menuText.setOnClickListener(this);
		
		fragment = getSupportFragmentManager().findFragmentById(R.id.activity_content);
		// A fragment that the fragment manager restored after recreation is reused, so a new one
		// is added only on first creation.
		if (fragment == null) {
			fragment = new OrderTuiKuanFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.activity_content, fragment).commit();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.text_menu: // 可申请退款商品列表
			Intent data = new Intent(this, OrderListActivity.class);
			data.putExtra("orderPage", 4);
			startActivity(data);
			break;
		}
	}
	
}
