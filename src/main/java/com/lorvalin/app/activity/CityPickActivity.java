/*
 * Shows a full-screen city picker whose selection events go to a CitySelectListener and whose
 * content taps go to a ContentClickListener, both built with this activity.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;

import com.lorvalin.app.R;
import com.lorvalin.view.selectcity.CityPicker;

public class CityPickActivity extends BaseActivity {
	private CityPicker cityPicker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_city_pick);
		
		initViews();
	}
	
	void initViews(){
		cityPicker=(CityPicker) findViewById(R.id.citypicker);
		cityPicker.setOnSelectingListener(new CitySelectListener(this));
		findViewById(R.id.sku_content_layout).setOnClickListener(new ContentClickListener(this));
	}
}
