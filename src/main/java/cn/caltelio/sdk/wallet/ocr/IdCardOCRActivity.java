/*
 * An Android screen that captures or picks a photo of an identity card, uploads it to a URL passed
 * in the launching intent, and hands a JSON string back to the caller under "result_info". The
 * inherited camera preview and picture taking feed the flow. The front side (scanType 1) is
 * uploaded first. A verified "000" reply stores the name and idNo in resultInfo and switches the
 * screen to the back side (scanType 2). Uploading the back side then finishes with that stored
 * result. actionStatus switches the bottom bar between capture buttons and submit/retake buttons.
 * Network failures, bad signatures and the back button end the screen at once with an error code.
 */
package cn.caltelio.sdk.wallet.ocr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.caltelio.sdk.wallet.R;
import cn.caltelio.sdk.wallet.common.dialog.LoadingDialog;
import cn.caltelio.sdk.wallet.common.net.RequestManager;
import cn.caltelio.sdk.wallet.common.net.RequestParams;
import cn.caltelio.sdk.wallet.common.net.ResponseCallback;
import cn.caltelio.sdk.wallet.common.net.ResponseError;
import cn.caltelio.sdk.wallet.common.net.SignVerifier;
import cn.caltelio.sdk.wallet.common.log.Logger;
import cn.caltelio.sdk.wallet.common.util.DialogUtil;
import cn.caltelio.sdk.wallet.common.util.FileBytesUtil;
import cn.caltelio.sdk.wallet.common.util.FileUtil;
import cn.caltelio.sdk.wallet.common.util.StatusBarUtil;
import cn.caltelio.sdk.wallet.common.util.StringUtil;
import cn.caltelio.sdk.wallet.ocr.util.ScreenUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class IdCardOCRActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private ImageButton toolbarLightButton;
    private ImageView cardImage;
    protected TextView scanTakeText;
    protected TextView galleryText;
    protected LinearLayout actionLayout;
    protected TextView submitText;
    protected TextView takeRepeatText;
    /**
     * The sign key, user id, token and URL come from the launching intent in initData. The token
     * and user id are sent as request headers, and the sign key is used to verify each response.
     */
    private String signKey;
    private String thdUserId;
    private String accessToken;
    private String uploadUrl;

    private LoadingDialog loadingDialog;
    // 1: front side of the card, 2: back side
    private int scanType;
    /**
     * Starts empty for the front side; for the back side it is taken from the intent's
     * "key_scan_bean" extra.
     */
    private OcrBean ocrBean;
    /**
     * JSON string built from the latest verified response and returned as-is by
     * finishWithResultJson.
     */
    private String resultInfo;
    /**
     * 0 shows the capture and gallery buttons; 1 means a picture is waiting to be submitted or
     * retaken.
     */
    private int actionStatus = 0;

    /**
     * Moves from the front side to the back side by swapping the overlay and title, restoring the
     * capture buttons and restarting the preview. It does nothing once the activity is finishing.
     */
    private void switchToNegative() {
        if (!isFinishing()) {
            scanType = 2;
            if (cardImage != null)
                cardImage.setImageResource(R.drawable.wallet_card_capture_negative);
            if (titleText != null)
                titleText.setText(R.string.id_card_negative_title);
            setActionStatus(0);
            restartPreview();
        }
    }

    /**
     * Each view is null-checked, so this can run before initViews has looked the views up.
     */
    private void setActionStatus(int status) {
        actionStatus = status;
        if (actionStatus == 1) {
            if (scanTakeText != null)
                scanTakeText.setVisibility(View.GONE);
            if (galleryText != null)
                galleryText.setVisibility(View.GONE);
            if (actionLayout != null)
                actionLayout.setVisibility(View.VISIBLE);
            if (submitText != null)
                submitText.setText(R.string.action_submit);
            if (takeRepeatText != null)
                takeRepeatText.setText(R.string.card_scan_action_repeat);
        } else {
            if (scanTakeText != null)
                scanTakeText.setVisibility(View.VISIBLE);
            if (galleryText != null)
                galleryText.setVisibility(View.VISIBLE);
            if (actionLayout != null)
                actionLayout.setVisibility(View.GONE);
        }
        Logger.info("IdCardOCRActivity, setActionStatus action status is " + actionStatus + ".");
    }

    /**
     * Retake only applies while a captured picture is pending.
     */
    private void onTakeRepeatClick() {
        if (actionStatus == 1) {
            setActionStatus(0);
            restartPreview();
        }
    }

    /**
     * The camera route uploads by file path, so the byte array is null.
     */
    private void onSubmitClick() {
        if (actionStatus == 1) {
            uploadImage(imagePath, null);
        }
    }

    /**
     * A non-"000" reply forces scanType to 2. So an error on the front side also lands in the
     * finish branch, returning the error JSON instead of moving to the back side.
     */
    private void onVerifyResult() {
        if (scanType == 1) {
            switchToNegative();
        } else {
            finishWithResultJson(resultInfo);
        }
    }

    /**
     * Deletes the temporary capture first. RESULT_OK is used even for errors, so callers must read
     * "code". With org.json, putting a null content removes the "content" key rather than storing
     * null.
     */
    private void finishWithResult(String code, JSONObject content, String desc) {
        deleteOcrFile();
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("code", code);
            resultJson.put("desc", desc);
            resultJson.put("content", content);
        } catch (JSONException e) {
            Logger.error("IdCardOCRActivity， result json error.");
        }
        Intent data = new Intent();
        data.putExtra("result_info", resultJson.toString());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void finishWithResultJson(String result) {
        deleteOcrFile();
        Intent data = new Intent();
        data.putExtra("result_info", result);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Thin pass-through; exactly one of path or bytes is expected to be set.
     */
    private void uploadImage(String localPath, byte[] uploadByte) {
        verifyIdentityCard(localPath, uploadByte);
    }

    /**
     * Runs after initViews in onCreate. The token and sign key are masked in the log lines below.
     */
    private void initData() {
        thdUserId = getIntent().getStringExtra("extra_thdUserId");
        accessToken = getIntent().getStringExtra("extra_accessToken");
        uploadUrl = getIntent().getStringExtra("extra_uploadUrl");
        signKey = getIntent().getStringExtra("extra_sign_key");

        Logger.info("IdCardOCRActivity, init data mThdUserId is " + thdUserId + ".");
        Logger.info("IdCardOCRActivity, init data mAccessToken is ***.");
        Logger.info("IdCardOCRActivity, init data mUploadUrl is " + uploadUrl + ".");
        Logger.info("IdCardOCRActivity, init data mSignKey is ***.");
    }

    private void initViews() {
        toolbarLightButton = (ImageButton) findViewById(R.id.toolbar_light_imgbtn);
        titleText = (TextView) findViewById(R.id.capture_title);

        // The overlay keeps a card proportion of 1.6 : 1. On a 1000 px wide screen, the height is
        // 640 and the width is 1024.
        int screenWidth = (int) (ScreenUtil.getScreenWidth(this) * 0.64f);
        int cardWidth = (int) (screenWidth * 1.6f);
        int cardHeight = screenWidth;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        cardImage = new ImageView(this);
        // Defaults to 1 when the extra is missing. Any value other than 1 or 2 leaves the overlay
        // without an image and ocrBean null.
        scanType = getIntent().getIntExtra("key_scan_type", 1);
        if (scanType == 1) {
            cardImage.setImageResource(R.drawable.wallet_card_capture_positive);
        } else if (scanType == 2) {
            cardImage.setImageResource(R.drawable.wallet_card_capture_negative);
        }

        cardImage.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout captureLayout = (RelativeLayout) findViewById(R.id.capture_crop_layout);
        captureLayout.addView(cardImage, layoutParams);

        scanTakeText = (TextView) findViewById(R.id.scan_take_txt);
        galleryText = (TextView) findViewById(R.id.gallery_txt);
        actionLayout = (LinearLayout) findViewById(R.id.scan_action_layout);
        submitText = (TextView) findViewById(R.id.scan_submit_txt);
        takeRepeatText = (TextView) findViewById(R.id.scan_take_repeat_txt);

        ImageButton backButton = (ImageButton) findViewById(R.id.toolbar_back_imgbtn);

        backButton.setOnClickListener(this);
        scanTakeText.setOnClickListener(this);
        galleryText.setOnClickListener(this);
        submitText.setOnClickListener(this);
        takeRepeatText.setOnClickListener(this);
        toolbarLightButton.setOnClickListener(this);

        setPreviewView((SurfaceView) findViewById(R.id.capture_preview));
        setCaptureContainer((RelativeLayout) findViewById(R.id.capture_container));
        setToolbarLayout((RelativeLayout) findViewById(R.id.toolbar_layout));
        setCropLayout(captureLayout);

        // Not cancelable, so the user cannot dismiss the spinner while an upload is in flight.
        loadingDialog = DialogUtil.createLoadingDialog(this, false);
        loadingDialog.setCancelable(false);

        if (scanType == 1) {
            titleText.setText(R.string.id_card_positive_title);
            ocrBean = new OcrBean();
        } else if (scanType == 2) {
            titleText.setText(R.string.id_card_negative_title);
            ocrBean = (OcrBean) getIntent().getSerializableExtra("key_scan_bean");
        }

        TextView bottomTipText = (TextView) findViewById(R.id.scan_bottom_tip);
        bottomTipText.setText(R.string.id_card_bottom_tip);
    }

    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void verifyIdentityCard(String localPath, byte[] uploadByte) {
        showLoading();

        // Headers are set on the shared RequestManager instance immediately before each send.
        RequestManager.getInstance().addHeader("mmTicket", accessToken);
        RequestManager.getInstance().addHeader("thdUserId", thdUserId);

        RequestParams param = new RequestParams();
        // 120 seconds, in milliseconds.
        param.setTimeout(1000 * 120);
        param.setUrl(uploadUrl);
        param.setRequestType(2);
        // Tells the server which side is being sent: "1" for the front, "2" for the back.
        param.addParam("type", String.valueOf(scanType));
        // A non-empty path wins. The gallery route passes a null path and sends the bytes instead.
        if (!StringUtil.isEmpty(localPath)) {
            param.addFilePath("uploadFile", localPath);
        } else {
            param.addFileBytes("uploadFile", uploadByte);
        }
        param.setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onCancel(ResponseError error) {
                // Cancellation and failure are reported the same way, as code 10012 with the
                // network-disconnect text.
                finishWithResult("10012", null, getString(R.string.network_disconnect));
                Logger.warn("IdCardOCRActivity, verifyIdentityCard network cancel.");
                hideLoading();
            }

            @Override
            public void onFailure(Throwable throwable, ResponseError error) {
                finishWithResult("10012", null, getString(R.string.network_disconnect));
                Logger.warn("IdCardOCRActivity, verifyIdentityCard network error.");
                hideLoading();
            }

            @Override
            public void onSuccess(JSONObject result, ResponseError error) {
                Logger.info("IdCardOCRActivity, verifyIdentityCard response code is " + result.optString("code") + ".");
                // The signature is checked before the code is read. A mismatch is reported like a
                // network error (10012).
                if (SignVerifier.verify(result, signKey)) {
                    String code = result.optString("code");
                    if (code.equals("000")) {
                        // For the back side, a "000" reply leaves resultInfo untouched, so the
                        // front side's name and idNo are what the caller finally receives.
                        if (scanType == 1) {
                            final String contentStr = result.optString("content");
                            JSONObject content = null;
                            if (!StringUtil.isEmpty(contentStr)) {
                                try {
                                    content = new JSONObject(contentStr);
                                } catch (JSONException e) {
                                    Logger.error("IdCardOCRActivity， response content to json error.");
                                }

                            }

                            // Content that is missing, empty or not valid JSON is treated as a
                            // network error and ends the screen.
                            if (content == null) {
                                finishWithResult("10012", null, getString(R.string.network_disconnect));
                                Logger.warn("IdCardOCRActivity， response content is null.");
                                return;
                            }

                            // Only name and idNo are copied into the result; other content fields
                            // are dropped.
                            String name = content.optString("name");
                            String idNo = content.optString("idNo");

                            final JSONObject resultJson = new JSONObject();
                            JSONObject contentJson = new JSONObject();
                            try {
                                contentJson.put("name", name);
                                contentJson.put("idNo", idNo);
                                resultJson.put("code", code);
                                resultJson.put("desc", result.optString("desc"));
                                resultJson.put("content", contentJson);
                            } catch (JSONException e) {
                                Logger.error("IdCardOCRActivity， result json error.");
                            }
                            resultInfo = resultJson.toString();
                        }
                    } else {
                        // Error replies keep the server's code and desc with an empty content
                        // object.
                        final JSONObject resultJson = new JSONObject();
                        JSONObject contentJson = new JSONObject();
                        try {
                            resultJson.put("code", code);
                            resultJson.put("desc", result.optString("desc"));
                            resultJson.put("content", contentJson);
                        } catch (JSONException e) {
                            Logger.error("IdCardOCRActivity， result json error.");
                        }
                        resultInfo = resultJson.toString();
                        // Forcing the back side makes onVerifyResult finish with this error
                        // instead of asking for the second side.
                        scanType = 2;
                    }
                    // Hidden before onVerifyResult, which either finishes the activity or restarts
                    // the preview.
                    hideLoading();

                    onVerifyResult();
                } else {
                    finishWithResult("10012", null, getString(R.string.network_disconnect));
                    Logger.warn("IdCardOCRActivity, verifyIdentityCard response sign error.");
                    hideLoading();
                }
            }
        });
        RequestManager.getInstance().send(param);
    }

    /**
     * Removes the stored capture file, logging a warning when the path is empty or the file is
     * already gone.
     */
    private void deleteOcrFile() {
        if (!StringUtil.isEmpty(imagePath)) {
            File file = new File(imagePath);
            if (file.exists()) {
                file.delete();
            } else {
                Logger.warn("IdCardOCRActivity, ocr file not exists.");
            }
        } else {
            Logger.warn("IdCardOCRActivity, ocr file path error.");
        }
    }

    @Override
    public void onPictureTaken(String result) {
        super.onPictureTaken(result);
        // Swaps to the submit/retake buttons so the user can confirm the shot before it is
        // uploaded.
        setActionStatus(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 288 matches the gallery request started in onClick. Cancelled picks (any result other
        // than RESULT_OK) are ignored.
        if (requestCode == 288 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            try {
                Bitmap cardBmp = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                // The picked image is re-encoded as JPEG at quality 100 into a file named by the
                // current time. It is read back as bytes, uploaded with no submit step, and the
                // file is then deleted.
                String targetPath = FileUtil.getStorageDir(this).getPath() + "/" + System.currentTimeMillis();
                FileOutputStream out = new FileOutputStream(new File(targetPath));
                cardBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                uploadImage(null, FileBytesUtil.readBytes(targetPath));
                new File(targetPath).delete();
                Logger.warn("IdCardOCRActivity, select photo to upload.");
            } catch (IOException e) {
                Logger.error("IdCardOCRActivity, copy photo save bitmap to local file error occurred ,will not update, " + "Exception : " + e.getMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen always reports code 10010 to the caller.
        finishWithResult("10010", null, getString(R.string.response_code_10010));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scan_take_txt) {
            takePicture();
        } else if (v.getId() == R.id.gallery_txt) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 288);
        } else if (v.getId() == R.id.scan_submit_txt) {
            onSubmitClick();
        } else if (v.getId() == R.id.scan_take_repeat_txt) {
            onTakeRepeatClick();
        } else if (v.getId() == R.id.toolbar_back_imgbtn) {
            onBackPressed();
        } else if (v.getId() == R.id.toolbar_light_imgbtn) {
            // The icon is chosen from lightOff before toggleLight runs. While the light is off,
            // the "open" icon is shown because the light is about to turn on.
            toolbarLightButton.setImageResource(lightOff ? R.drawable.arrow_light_open : R.drawable.arrow_light_close);
            toggleLight();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, since Android only accepts
        // window features before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_id_card_scan);

        StatusBarUtil.setStatusBarColor(this, R.color.default_status_bar);
        // Views and scanType are set up before the intent credentials are read. Uploads only start
        // on later user actions, so this order is enough.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the light as off so that onResume shows the closed-light icon.
        lightOff = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        toolbarLightButton.setImageResource(!lightOff ? R.drawable.arrow_light_open : R.drawable.arrow_light_close);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
