/*
 * Shows a home-page popup advert taken from the adverts stored under
 * "key_preference_advertisement". An advert is shown only if it has type "homePop" and its image
 * is already in the image loader's disk cache; otherwise the screen closes itself. Tapping the
 * image closes with RESULT_OK, while the close button and the mask close without setting a result.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.AdItem;
import com.lorvalin.app.net.ApiJsonArray;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.ImageLoader;

import java.io.File;

public class LizHomePopupAdvertisementActivity extends  BaseActivity {

	private ImageView popupImage ;
	private ImageView closeButton  ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage_popup_advertisement);
		popupImage = (ImageView) findViewById(R.id.iv_image) ;
		popupImage.setOnClickListener(this);
		
		closeButton = (ImageView) findViewById(R.id.btn_close) ;
		closeButton.setOnClickListener(this);
		findViewById(R.id.view_mask).setOnClickListener(this);
		
		String adString = SharedPrefs
				.getString("key_preference_advertisement", "");

		if (!TextUtils.isEmpty(adString)) {

			showPopup(adString);
		}
	}

	public void showPopup(String content) {

		// Stays true unless some advert is displayed, and any parse or loading exception also ends
		// in finish.
		boolean finishActivity = true;
		try {
			// The splash caches the adverts as a JSON array.
			ApiJsonArray array = new ApiJsonArray(content) ;
			for (int i = 0; i < array.length(); i++) {
				ApiJsonObject res = array.getObject(i);
				AdItem item = new AdItem(res) ;
				String adImg = item.getImage() ;
				if (!TextUtils.isEmpty(adImg)) {
					File file = ImageLoader.getInstance().getDiskCache()
							.get(adImg);
					// Several matching adverts all load into the same view, so each later match
					// replaces the earlier one.
					if(file.exists() && TextUtils.equals("homePop", item.getType())){
						ImageLoader.displayImage(adImg, popupImage, -1)  ;
						finishActivity = false ;
					}
					
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(finishActivity){
			//没有可显示的广告图片
			finish();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		
		case R.id.view_mask:
		case R.id.btn_close:
			finish();
			break;
		case R.id.iv_image:
			this.setResult(RESULT_OK);
			finish();
			break;

		default:
			break;
		}
		
	}
}
