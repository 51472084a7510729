/*
 * Shows the result screen after a timed purchase, with the product image, and offers sharing to
 * the timeline, to a friend, by SMS or through ShareActivity. Everything depends on sourceIntent.
 * initView requires the "activity_come_from" extra and fills the success layout only when that
 * extra names SixtySecondFragment. Each share path captures the product image as a bitmap. The SMS
 * and ShareActivity paths store that bitmap in the application data cache under the current time
 * in milliseconds and pass the same time on as the key.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.fragment.SixtySecondFragment;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.BitmapUtils;

/** 秒杀或抢购后显示的页面 */
public class SixtySuccessActivity extends BaseShareActivity {
	
	private ImageView productImage;
	private Button doneButton;
	private Button homeButton;
	/**
	 * Set from getIntent in onCreate and replaced in onNewIntent. The share handler reads its
	 * extras at tap time.
	 */
	private Intent sourceIntent;
	private TextView moneyText;
	private TextView personText;
	/**
	 * Read in initView and read again from the extras when the share button is tapped.
	 */
	private String goodName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sixty_success);
		sourceIntent = getIntent();
		initView();
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the field is replaced. initView does not run again, so the views keep the values
        // from the earlier intent.
        sourceIntent = intent; // 保存新的Intent
    }

	void initView() {
		initToolbar();
		if (sourceIntent == null) {
			finish();
			return;
		}

		String activity_come_from = sourceIntent.getStringExtra("activity_come_from");
		// Without a source tag there is nothing to show, so the screen closes.
		if (TextUtils.isEmpty(activity_come_from)) {
			finish();
			return;
		}

		goodName = sourceIntent.getStringExtra("intent_key_rob_good_name");
		homeButton = (Button) findViewById(R.id.btn_home);
		homeButton.setOnClickListener(this);
		
		productImage = (ImageView) findViewById(R.id.image_product);
		// The product image loads from the "url" extra, with little_star as the default drawable.
		ImageLoader.display(sourceIntent.getStringExtra("url"), productImage, R.drawable.little_star);
		TextView statusText = (TextView) findViewById(R.id.status_text);
		// Any other source leaves the layout's default visibility unchanged.
		if (activity_come_from.equals(SixtySecondFragment.class.getSimpleName())) {
			// 秒杀后的界面
			titleView.setText(R.string.status_success);
			statusText.setText(R.string.status_success);
			findViewById(R.id.layout_tip).setVisibility(View.VISIBLE);
			findViewById(R.id.success_layout).setVisibility(View.GONE);
			findViewById(R.id.fail_layout).setVisibility(View.GONE);

			doneButton = (Button) findViewById(R.id.btn_done);
			doneButton.setOnClickListener(this);
			
			findViewById(R.id.btn_share).setOnClickListener(this);

			moneyText = (TextView) findViewById(R.id.text_money);
			moneyText.setVisibility(View.VISIBLE);
			// Math.abs shows a negative amount as positive, for example -12.5 becomes 12.5. A
			// missing extra gives 0.
			moneyText.setText(String.format(getString(R.string.sixty_money), Math.abs(sourceIntent.getDoubleExtra("money", 0))));

			personText = (TextView) findViewById(R.id.text_persion);
			// The person row appears only for a positive count. The count is read from the same
			// extra twice.
			if (sourceIntent.getIntExtra("persion", 0) > 0) {
				findViewById(R.id.text_bs).setVisibility(View.VISIBLE);
				personText.setText(sourceIntent.getIntExtra("persion", 0) + "");
			}
		}
		// Runs for every source that passes the two checks above.
		LiziApplication.getInstance().clearShareCache();// 清除缓存的分享信息
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btn_home:
			finish();
			// finish only schedules the close, so MainActivity still opens afterwards with
			// isToShopCart set.
			Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
			mainIntent.putExtra("isToShopCart", true);
			startActivity(mainIntent);
			break;
		case R.id.btn_done:
			finish();
			break;
		case R.id.ofshar_friendcircle: // 分享朋友圈
			onShareOption(0);
			break;
		case R.id.ofshar_sharefriend: // 分享好友
			onShareOption(1);
			break;
		case R.id.ofshar_setmessage: // 短信
			onShareOption(2);
			break;
		case R.id.btn_share: { // 秒杀分享
			Drawable productDrawable = productImage.getDrawable();
			Bundle extras = sourceIntent.getExtras();
			// Sharing needs a loaded drawable and non-null extras; otherwise a failure toast is
			// shown.
			if (productDrawable == null || extras == null) {
				showToast(R.string.sixty_share_fail);
				return;
			}
			goodName = extras.getString("intent_key_rob_good_name");
			String price = extras.getString("intent_key_rob_good_price");
			int type = extras.getInt("intent_key_rob_type");

			long shareTime = System.currentTimeMillis();
			// The bitmap is cached under the current millisecond time, and the same number is sent
			// as intent_key_rob_good_time.
			LiziApplication.getInstance().getDataCache().put(Long.valueOf(shareTime), captureShareImage());

			Intent shareIntent = new Intent(this, ShareActivity.class);
			shareIntent.putExtra("intent_key_rob_type", type);
			shareIntent.putExtra("intent_key_rob_good_name", goodName);
			shareIntent.putExtra("intent_key_rob_good_id", sourceIntent.getStringExtra("intent_key_rob_good_id"));
			shareIntent.putExtra("intent_key_rob_good_price", price);
			shareIntent.putExtra("intent_key_rob_good_time", shareTime);
			shareIntent.putExtra("key_rob_img_url", sourceIntent.getStringExtra("url"));
			startActivity(shareIntent);
			break;
		}
		}
	}
	
	/**
	 * Options 0 and 1 share to the timeline and to a friend. Option 2 caches the bitmap under a
	 * time key and passes the text and the key to shareText. Any other value does nothing.
	 */
	private void onShareOption(int option) {
		if (option == 0) { // 分享朋友圈
            shareToChannel(true);
        } else if (option == 1) { // 分享好友
            shareToChannel(false);
        } else if (option == 2) { // 短信
			long time = System.currentTimeMillis();
			LiziApplication.getInstance().getDataCache().put(Long.valueOf(time), captureShareImage());
			shareText(buildShareText(), time);
		}
	}
	
	private void shareToChannel(boolean isTimeline) {
		share(isTimeline, getString(R.string.sixty_share_title), buildShareText(), 
				captureShareImage(), getString(R.string.share_hash_url));
	}
	
	/**
	 * goodName is read from the intent extras in initView (and again by the share handler) and
	 * used in the formatted text.
	 */
	private String buildShareText() {
		// goodName fills the share_test_content format, and the hash url is appended.
		return String.format(context.getString(R.string.share_test_content), goodName) + context.getString(R.string.share_hash_url);
	}
	
	private Bitmap captureShareImage() {
		// The product ImageView is passed to BitmapUtils, with little_star as the default
		// drawable.
		return BitmapUtils.getBitmap(getApplicationContext(), productImage, R.drawable.little_star);
	}
}
