/*
 * Shows a cached full-screen advertisement with a three-second countdown and closes itself when no
 * such ad is ready. onCreate reads the cached ad JSON from preferences and passes it to
 * loadAdvertisement. countdownTask then ticks once a second and, at zero, clicks the ad image,
 * which sets RESULT_OK just as a tap does. The close button finishes without setting a result, and
 * onDestroy removes any pending tick.
 */
package com.lorvalin.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.AdItem;
import com.lorvalin.app.net.ApiJsonArray;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.ImageLoader;

public class LiziFullAdvertisementActivity extends BaseActivity {

	private ImageView adImage;
	private ImageView closeButton;
	TextView countdownText;
	long countdownMillis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_ad);

		adImage = (ImageView) findViewById(R.id.ad_image);
		adImage.setOnClickListener(this);
		closeButton = (ImageView) findViewById(R.id.close_btn);
		closeButton.setOnClickListener(this);
		countdownText = (TextView) findViewById(R.id.title_full_ad_tv);

		String advertisement = SharedPrefs.getString("key_preference_advertisement", "");
		if (!TextUtils.isEmpty(advertisement)) {
			loadAdvertisement(advertisement);
		}

		countdownMillis = 3000;
		countdownText.setText("3");

		handler.postDelayed(countdownTask, 1000);
	}
	
	public void loadAdvertisement(String source){
		boolean flag = true;
		try {
			// The splash caches the adverts as a JSON array.
			ApiJsonArray arra = new ApiJsonArray(source);
			// Only entries of type wholeScreen whose image is already in the disk cache are shown.
			// Each match loads into the same view, so the last one wins. A parse error is printed
			// and counts as no match.
			for (int i = 0; i < arra.length(); i++) {
				AdItem item = new AdItem(arra.getObject(i));
				
				if (!TextUtils.isEmpty(item.getImageUrl())){
					if (ImageLoader.getInstance().getDiskCache().get(item.getImageUrl()).exists()){
						if (TextUtils.equals("wholeScreen", item.getType())){								
							ImageLoader.display(item.getImageUrl(), adImage, -1);
							flag = false;
						}
					}
				}				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// With no usable ad, the screen closes right away.
		if (flag){
			 this.finish();
		}		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.ad_image:
				setResult(Activity.RESULT_OK);
				finish();
				break;
				
			case R.id.close_btn:
				finish();
				break;
		}
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(countdownTask);
    }

	Runnable countdownTask = new Runnable() {
        
        @Override
        public void run() {
            // Starting from 3000 ms, the first tick shows 2 and the second shows 1. The third tick
            // reaches 0 and clicks the ad.
            countdownMillis -= 1000;
            if(countdownMillis > 0) {
                countdownText.setText(String.valueOf(countdownMillis/1000));
                handler.postDelayed(this, 1000);
            }else{
            	adImage.performClick();
            }
        }
    };
}
