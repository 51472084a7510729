package com.lorvalin.app.activity;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.model.AreaItem;
import com.lorvalin.view.selectcity.OnCitySelectingListener;

/**
 * The confirmed region of the city picker goes back to the address editor under the cache keys it
 * reads ("curPName", "curCNaem", "curADatas") with RESULT_OK.
 */
class CitySelectListener implements OnCitySelectingListener {

	private final CityPickActivity activity;

	CitySelectListener(CityPickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSelected(boolean selecting, String provinceName, String provinceCode, String cityName,
			String cityCode, String areaName, String areaCode) {
		// This is also called while the wheels still turn. Only the final choice is stored.
		if (selecting) {
			return;
		}
		// These keys, spelling included, must match the ones the address editor reads. Each item
		// pairs a code with its name.
		LiziApplication.getInstance().getDataCache().put("curPName", new AreaItem(provinceCode, provinceName));
		LiziApplication.getInstance().getDataCache().put("curCNaem", new AreaItem(cityCode, cityName));
		LiziApplication.getInstance().getDataCache().put("curADatas", new AreaItem(areaCode, areaName));
		activity.setResult(CityPickActivity.RESULT_OK);
		activity.finish();
	}
}
