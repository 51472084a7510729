/*
 * Shows a share sheet that sends one item to WeChat chat or Moments, QQ, Qzone, Weibo, SMS, mail
 * or the clipboard. initViews copies the item's fields from the launching intent's extras.
 * shareType then decides, through getShareTitle, buildShareText and getShareUrl, which of those
 * fields form the title, body and link. The sending itself is done by the inherited share methods.
 * Most buttons call finish right after sharing, but the two WeChat buttons do not; onShareFinished
 * closes the sheet when it is called.
 */
package com.lorvalin.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.umeng.analytics.MobclickAgent;

public class ShareActivity extends BaseShareActivity implements View.OnClickListener, IWeiboHandler.Response {

    /**
     * Expected values are 110 to 114; any other value takes each switch's default: the 110-style
     * text, an empty title and the app download URL.
     */
    private int shareType = 0;
    private int winSum = 0;
    private String goodPrice = "";
    private String goodName = "";
    private String goodShortName = "";
    private String goodId;
    /**
     * Key under which a Bitmap for this item is kept in the application's data provider.
     */
    private long robTime;
    private String imgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_friends:
                MobclickAgent.onEvent(context, "分享_微信点击");

                // The bitmap is read and then removed, so only the first WeChat share from this
                // sheet finds it; a second WeChat tap finds no entry.
                Bitmap image2 = (Bitmap) LiziApplication.getInstance().getDataProvider().get(Long.valueOf(robTime));
                LiziApplication.getInstance().getDataProvider().remove(robTime);

                shareToWechat(false, getShareTitle(), buildShareText(false), image2, getShareUrl());
                break;
            case R.id.share_qqkj:
                MobclickAgent.onEvent(context, "分享_QQ空间点击");
                platform = 6;
                shareToQzone(getShareTitle(), buildShareText(false), getShareUrl(), imgUrl);
                finish();
                break;
            case R.id.share_weibo:
                MobclickAgent.onEvent(context, "分享_微博点击");
                // Weibo receives one string: the title, a fixed promotional suffix, then the share
                // link; robTime is passed along as well.
                shareToWeibo(getShareTitle() + "，分享来自#示例商城APP# 链接戳[最右][瞧瞧][推荐]" + getShareUrl(), robTime);
                finish();
                break;
            case R.id.share_message:
                MobclickAgent.onEvent(context, "分享_短信点击");
                sendSms(buildShareText(false));
                finish();
                break;
            case R.id.share_mail:
                MobclickAgent.onEvent(context, "分享_邮箱点击");

                shareByMail(getShareTitle(), buildShareText(false));
                finish();
                break;
            case R.id.share_moments:
                MobclickAgent.onEvent(context, "分享_朋友圈点击");

                Bitmap image3 = (Bitmap) LiziApplication.getInstance().getDataProvider().get(Long.valueOf(robTime));
                LiziApplication.getInstance().getDataProvider().remove(robTime);
                shareToWechat(true, getShareTitle(), buildShareText(false), image3, getShareUrl());
                break;
            case R.id.share_qq:
                MobclickAgent.onEvent(context, "分享_QQ好友点击");
                // Qzone and QQ receive the image as imgUrl instead of the stored bitmap.
                shareToQq(getShareTitle(), buildShareText(false), getShareUrl(), imgUrl);
                finish();
                break;
            case R.id.share_copyurl:
                // Uses the older android.text.ClipboardManager, whose setText replaces the
                // clipboard contents with the link.
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(getShareUrl());
                showToast(R.string.lz_str_copy_url_success);
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to shareHelper after the base class has seen it.
        shareHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onShareFinished() {
        super.onShareFinished();
        finish();
    }

    /**
     * Body text by shareType: 110 and unknown types format winSum and goodName and then append the
     * app download name and URL. For example, 110 with winSum 3 gives the formatted sentence
     * followed by those two strings. 111 and 112 give goodName alone, and 113 and 114 give
     * goodShortName alone, because hasAdd turns false.
     */
    private String buildShareText(boolean isForWeixin) {
        boolean hasAdd = true;
        StringBuilder sb = new StringBuilder();
        switch (shareType) {
            case 110:
                sb.append(String.format(getString(R.string.share_0y_format), winSum, goodName));
                break;
            case 111:
                sb.append(goodName);
                hasAdd = false;
                break;
            case 112:
                sb.append(goodName);
                hasAdd = false;
                break;
            case 113:
                sb.append(goodShortName);
                hasAdd = false;
                break;
            case 114:
                sb.append(goodShortName);
                hasAdd = false;
                break;
            default:
                sb.append(String.format(getString(R.string.share_0y_format), winSum, goodName));
                break;
        }

        if (isForWeixin) sb.append(getString(R.string.share_at_lizi));

        if (hasAdd) {
            sb.append(getString(R.string.app_download_name));
            sb.append(getString(R.string.app_download_url));
        }
        return sb.toString();
    }

    /**
     * Title by shareType: fixed strings for 110 and 111, short name plus price for 112, goodName
     * for 113 and 114, and "" for any other type.
     */
    public String getShareTitle() {
        String title = "";

        switch (shareType) {
            case 110:
                title = getString(R.string.share_0y_title);
                break;
            case 111:
                title = getString(R.string.share_60s_title);
                break;
            case 112:
                title = String.format(getString(R.string.share_goods_format), goodShortName, goodPrice);
                break;
            case 113:
                title = goodName;
                break;
            case 114:
                title = goodName;
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Starts from the app download URL and replaces it only in the cases below. 111 and 112 use
     * the goods URL format when goodId is non-empty, and 113 gives the article URL plus "?id=", so
     * id "42" yields that URL followed by "?id=42". 114 uses goodId itself as the link, so a
     * missing id gives null.
     */
    private String getShareUrl() {
        String url = getString(R.string.app_download_url);
        switch (shareType) {
            case 110:
                break;
            case 111:
                if (!TextUtils.isEmpty(goodId)) {
                    url = String.format(getString(R.string.web_app_goods_url), goodId);
                }
                break;
            case 112:
                if (!TextUtils.isEmpty(goodId)) {
                    url = String.format(getString(R.string.web_app_goods_url), goodId);
                }
                break;
            case 113:
                if (!TextUtils.isEmpty(goodId)) {
                    url = getString(R.string.web_app_article_url) + "?id=" + goodId;
                }
                break;
            case 114:
                url = goodId;
                break;
            default:
                break;
        }
        return url;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity closes it, so tapping outside the panel dismisses
        // the sheet.
        finish();
        return true;
    }

    void initViews() {
        findViewById(R.id.share_moments).setOnClickListener(this);
        findViewById(R.id.share_friends).setOnClickListener(this);
        findViewById(R.id.share_weibo).setOnClickListener(this);
        findViewById(R.id.share_message).setOnClickListener(this);
        findViewById(R.id.share_mail).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_qqkj).setOnClickListener(this);
        findViewById(R.id.share_copyurl).setOnClickListener(this);
        // setOnClickListener, even with null, makes the panel clickable, so touches on the panel
        // itself are consumed there and do not reach onTouchEvent.
        findViewById(R.id.share_pop_layout).setOnClickListener(null);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // getInt and getLong return 0 for missing keys, which sends shareType to the
                // defaults. getString returns null for missing keys, replacing the "" initial
                // values.
                shareType = bundle.getInt("intent_key_rob_type");
                winSum = bundle.getInt("intent_key_rob_win_sum");
                goodPrice = bundle.getString("intent_key_rob_good_price");
                goodName = bundle.getString("intent_key_rob_good_name");
                goodShortName = bundle.getString("intent_key_rob_good_short_name");
                robTime = bundle.getLong("intent_key_rob_good_time");
                goodId = bundle.getString("intent_key_rob_good_id");
                imgUrl = bundle.getString("key_rob_img_url");
            }
        }
    }
}
