/*
 * Shows the result screen after a successful timed purchase, built from the launching intent's
 * extras, and offers checkout, continue and share actions. initViews finishes at once when there
 * is no intent or no "activity_come_from" extra. Only the "activity_from_home" origin fills in the
 * title, saving and share button. The intent field is read again on each share click, so
 * onNewIntent swaps in new extras without rebuilding the views. Sharing renders the loaded product
 * image through shareBitmap, and some paths store that bitmap in the application's share cache
 * under a millisecond key.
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

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.util.BitmapUtils;
import com.lorvalin.app.util.ImageLoader;

public class SixBuyingSuccessActivity extends BaseShareActivity {
    private ImageView imageView;
    private TextView personTextView;
    private TextView moneyTextView;
    private Button continueButton;
    private Button checkoutButton;//去结算按钮
    private String comeFrom;
    /**
     * Replaced by onNewIntent; the share button reads extras from whichever intent is current.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_six_buying_success);
        intent = getIntent();
        initViews();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.intent = intent;
    }

    void initViews() {
        initTitleBar();
        if (intent == null) {
            finish();
            return;
        }
        // The origin is kept in the comeFrom field so that shareText can format it into the text.
        comeFrom = intent.getStringExtra("activity_come_from");
        if(TextUtils.isEmpty(comeFrom)){
            finish();
            return;
        }
        checkoutButton = (Button)findViewById(R.id.jiesuan_button);
        checkoutButton.setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.show_imageView);
        ImageLoader.loadImage(intent.getStringExtra("url"), imageView, R.drawable.imagedefault_small);
        TextView titleView = (TextView) findViewById(R.id.show_title_tv);
        if (comeFrom.equals("activity_from_home")) {
            titleTextView.setText(R.string.qiangouchenggong);
            titleView.setText(R.string.qiangouchenggong);
            findViewById(R.id.success_bottom_type_1).setVisibility(View.VISIBLE);
            findViewById(R.id.share_type_title).setVisibility(View.GONE);
            findViewById(R.id.share_type_layout).setVisibility(View.GONE);
            continueButton = (Button) findViewById(R.id.continue_button);
            continueButton.setOnClickListener(this);
            findViewById(R.id.share_button).setOnClickListener(this);

            moneyTextView = (TextView) findViewById(R.id.jieyue_textView);
            moneyTextView.setVisibility(View.VISIBLE);
            // Math.abs shows the saving as positive, so a money extra of -93.0 displays as 93.0; a
            // missing extra shows 0.
            moneyTextView.setText(String.format(
                    getString(R.string.benciqianggou),
                    Math.abs(intent.getDoubleExtra("money", 0.0))));
            personTextView = (TextView) findViewById(R.id.person_textView);
            // The extra row appears only for a positive "persion" count.
            if (intent.getIntExtra("persion", 0) > 0) {

                findViewById(R.id.zhansheng_layout).setVisibility(View.VISIBLE);
                personTextView.setText(intent.getIntExtra("persion", 0) + "");
            }

        }
        // Runs for every accepted origin, not only "activity_from_home".
        LiziApplication.getInstance().refreshCartCount();

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.share_type_0:
                shareByType(0);
                break;
            case R.id.share_type_1:
                shareByType(1);
                break;
            case R.id.share_type_2:
                shareByType(2);
                break;
            case R.id.jiesuan_button:
                // Finishes this screen first, then opens MainActivity with the isToShopCart flag
                // set.
                finish();
                Intent it = new Intent(getApplicationContext(), MainActivity.class);
                it.putExtra("isToShopCart", true);
                startActivity(it);
                break;
            case R.id.share_button:
                Drawable drawable = imageView.getDrawable();
                Bundle b = intent.getExtras();
                // Sharing needs both a loaded image and intent extras; otherwise a toast is shown
                // and nothing opens.
                if (drawable == null || b == null) {
                    showToast(R.string.app_share_no_data);
                    return;
                }
                String goodName = b.getString("intent_key_rob_good_name");
                String intent_price = b.getString("intent_key_rob_good_price");
                int flag = b.getInt("intent_key_rob_type");
                // The same millisecond value is the cache key for the bitmap and is sent as
                // "intent_key_rob_good_time", so the receiver gets the key the bitmap was stored
                // under.
                long now = System.currentTimeMillis();
                LiziApplication.getInstance().getShareBitmapCache().put(now, shareBitmap());
                Intent it_2 = new Intent(this, ShareActivity.class);
                it_2.putExtra("intent_key_rob_type", flag);
                it_2.putExtra("intent_key_rob_good_name", goodName);
                it_2.putExtra("intent_key_rob_good_id",
                        intent.getStringExtra("intent_key_rob_good_id"));
                it_2.putExtra("intent_key_rob_good_price", intent_price);
                it_2.putExtra("intent_key_rob_good_time", now);
                it_2.putExtra("key_rob_img_url",
                        intent.getStringExtra("url"));
                startActivity(it_2);
                break;
            case R.id.continue_button:
                finish();
                break;
        }
    }

    /**
     * Type 0 calls shareToWeChat with isSession true and type 1 with false. Type 2 caches the
     * bitmap under the current time and passes that id with the text to shareToClipboard. Any
     * other value does nothing.
     */
    private void shareByType(int type) {
        if (type == 0) {
            shareByPlatform(true);
        } else if (type == 1) {
            shareByPlatform(false);
        } else if (type == 2) {
            long shareId = System.currentTimeMillis();
            LiziApplication.getInstance().getShareBitmapCache().put(shareId, shareBitmap());
            shareToClipboard(shareText(), shareId);
        }
    }

    private void shareByPlatform(boolean isSession) {
        shareToWeChat(isSession, getString(R.string.share_privilege_title), shareText(),
                shareBitmap(), getString(R.string.app_download_url));
    }

    /**
     * The share text is the format string filled with comeFrom, followed by the app download URL
     * string.
     */
    private String shareText() {
        return String.format(
                context.getString(R.string.share_privilege_format), comeFrom)
                + context.getString(R.string.app_download_url);
    }

    /**
     * Renders imageView into a bitmap, passing imagedefault_small as the fallback drawable.
     */
    private Bitmap shareBitmap() {
        return BitmapUtils.getViewBitmap(getApplicationContext(), imageView, R.drawable.imagedefault_small);
    }

}
