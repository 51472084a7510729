package com.lorvalin.app.activity;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.model.AreaItem;

/**
 * The address editor's location: a network fix whose province, city and district are in the region
 * table becomes the region (and the street when none is typed); the locate button comes back.
 */
class LocationResultListener implements BDLocationListener {

	private final EditReceivingActivity activity;

	LocationResultListener(EditReceivingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null && location.getLocType() != BDLocation.TypeNetWorkLocation) {
			// Only a network fix is used: a GPS fix waits for the next report, any other type fails.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				return;
			}
			location = null;
		}
		// The client stops and the button comes back on failure too, so locating can be retried.
		activity.locationClient.stop();
		activity.locateView.setClickable(true);
		activity.locateView.setTextColor(activity.getResources().getColor(R.color.app_style_color));
		if (location == null) {
			activity.showToast(R.string.lz_str_location_fail);
			return;
		}
		// Each level is looked up among the children of the one before; a name not in the table
		// fails the whole match.
		AreaItem province = find(activity.provinces, location.getProvince());
		AreaItem city = province == null ? null : find((AreaItem[]) activity.cityMap.get(province.getName()),
				location.getCity());
		AreaItem area = city == null ? null : find((AreaItem[]) activity.districtMap.get(city.getName()),
				location.getDistrict());
		if (area == null) {
			activity.showToast(R.string.lz_str_location_fail_setting);
			return;
		}
		activity.selectedAreas[0] = province;
		activity.selectedAreas[1] = city;
		activity.selectedAreas[2] = area;
		activity.areaText = province.getName() + " " + city.getName() + " " + area.getName();
		activity.addressText.setText(activity.areaText);
		// A typed street is kept; the located address fills only an empty one.
		if (!TextUtils.isEmpty(location.getAddrStr()) && TextUtils.isEmpty(activity.streetEdit.getText().toString().trim())) {
			activity.streetEdit.setText(location.getAddrStr());
		}
		// The three matched levels are also left in the data cache under these keys.
		LiziApplication.getInstance().getDataCache().put("curPName", province);
		LiziApplication.getInstance().getDataCache().put("curCNaem", city);
		LiziApplication.getInstance().getDataCache().put("curADatas", area);
		activity.showToast(R.string.lz_str_location_success);
	}

	/**
	 * Exact name match; a null array finds nothing.
	 */
	private static AreaItem find(AreaItem[] regions, String name) {
		for (int i = 0; regions != null && i < regions.length; i++) {
			if (regions[i].getName().equals(name)) {
				return regions[i];
			}
		}
		return null;
	}

	@Override
	public void onReceivePoi(BDLocation location) {
	}
}
