package com.lorvalin.app.activity;

import android.os.Bundle;
import android.view.View;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.model.AreaItem;
import com.lorvalin.view.selectcity.OnItemDataSelectListener;
import com.lorvalin.view.selectcity.SelectItemPicker;

/**
 * Picks one of the choices the caller left in the cache under "data_array" (the current one under
 * "curName") on a {@link SelectItemPicker}; the pick goes back under "curName" with RESULT_OK.
 */
public class LiziSelectDataActivity extends BaseActivity implements OnItemDataSelectListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_data);
		((SelectItemPicker) findViewById(R.id.select_item_picker)).setOnSelectDataListener(this);
		// A tap outside closes without setResult, so the caller sees RESULT_CANCELED.
		findViewById(R.id.select_data_outside).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.select_data_outside) {
			finish();
		}
	}

	@Override
	public void onSelected(boolean selecting, String name, String code) {
		// Only a call with selecting false stores the pick and closes; calls with true are
		// ignored.
		if (!selecting) {
			// The pick replaces what the caller left under "curName".
			LiziApplication.getInstance().getDataCache().put("curName", new AreaItem(code, name));
			setResult(RESULT_OK);
			finish();
		}
	}
}
