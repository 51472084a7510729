/*
 * Lets the user pick photos from a grid, preview them and upload them, then returns the server
 * file names and matching local paths to the caller with result code 100. Photos are loaded on a
 * background thread by PhotoLoader, and the "size" extra sets the maximum and must be non-zero.
 * Uploading sends one request per selected path and counts replies in onRequestResult until
 * totalCount is reached; uploadedFileNames and choicePaths grow in step, one entry per successful
 * reply. A preview screen that returns result 100 with data has its result forwarded unchanged.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.PhotoAdapter;
import com.lorvalin.app.bean.SelectableItem;
import com.lorvalin.app.util.BitmapUtils;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class PhotoPickActivity extends BaseActivity {

    GridView photoGrid;
    PhotoAdapter photoAdapter;
    Button sendButton;
    ArrayList<SelectableItem> photoItems;
    /**
     * Paths read from the adapter at the last preview or upload; the tags of upload replies index
     * into this array.
     */
    private String[] selectedPaths;
    private ArrayList<String> uploadedFileNames = new ArrayList<String>(5);
    private ArrayList<String> choicePaths = new ArrayList<String>(5);
    int maxSize = 0;
    Handler handler = new UploadResultHandler(this);
    /**
     * Replies received in the current batch, compared with totalCount to detect the last one.
     */
    private int uploadedCount = 0;
    private int totalCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除Activity默认背景
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_photo_pick);
        initViews();
        loadPhotos();
    }

    private void loadPhotos() {
        new Thread(new PhotoLoader(PhotoPickActivity.this)).start();
    }

    void initViews() {
        initTitleBar();
        titleTextView.setText(R.string.my_photo);
        photoGrid = (GridView) findViewById(R.id.my_photo_gv);
        findViewById(R.id.my_photo_preview_bt).setOnClickListener(this);
        findViewById(R.id.my_photo_bottom_layout).setOnClickListener(this);
        sendButton = (Button) findViewById(R.id.my_photo_send_bt);
        // A missing or zero "size" extra closes the screen with a toast; otherwise the button
        // shows 0 of maxSize selected.
        maxSize = getIntent().getIntExtra("size", 0);
        if (maxSize == 0) {
            finish();
            showToast(R.string.com_photo_no_size);
        } else {
            sendButton.setText(String.format(getString(R.string.com_photo_send), 0, maxSize));
            sendButton.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.my_photo_preview_bt:
                selectedPaths = photoAdapter.getSelectedPaths();
                if (selectedPaths != null && selectedPaths.length > 0) {
                    Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
                    intent.putExtra("images", selectedPaths);
                    intent.putExtra("isFormMyPhoto", true);
                    startActivityForResult(intent, 100);
                } else {
                    showToast(R.string.com_photo_no_choice);
                }
                break;
            case R.id.my_photo_send_bt:
                uploadPhotos();
                break;
        }
    }

    private void uploadPhotos() {
        // Nothing is sent without a network connection.
        if (!NetworkUtils.checkNetwork(true)) return;
        selectedPaths = photoAdapter.getSelectedPaths();
        totalCount = selectedPaths.length;
        if (selectedPaths != null && totalCount > 0) {
            showLoading();
            uploadedCount = 0;
            uploadedFileNames.clear();
            choicePaths.clear();
            // The send button stays unclickable until the batch ends.
            sendButton.setClickable(false);
            int i = 0;
            try {
                String filePath;
                String fileName;
                File file;
                RequestParams params;
                // One request is sent per photo, tagged with its index; the replies are counted in
                // onResponse to tell when the batch is complete.
                for (; i < totalCount; i++) {
                    filePath = selectedPaths[i];
                    fileName = BitmapUtils.getFileName(filePath);
                    // A path with no file name gets one built from the current time in
                    // milliseconds with a ".jpg" suffix.
                    if (fileName == null) {
                        fileName = System.currentTimeMillis() + ".jpg";
                    }
                    // The compressed copy, not the original file, is uploaded, with the name sent
                    // in "X-File-Name".
                    file = BitmapUtils.compressImage(getApplicationContext(), filePath, fileName);
                    params = new RequestParams();
                    params.put("commentPicture", file);
                    params.put("X-File-Name", fileName);
                    ApiClient.request("comment/uploadTradePic", params, i, this);
                }
            } catch (FileNotFoundException e) {
                // Only the requests already sent will answer, so the batch ends with their replies.
                totalCount = i;
                // When the first photo fails no request is pending, so the loading view and the
                // button are restored here.
                if (i == 0) {
                    hideLoading();
                    sendButton.setClickable(true);
                }
                showToast(R.string.com_photo_not_found);
            }
        } else {
            showToast(R.string.com_photo_no_choice);
        }
    }

    @Override
    public void onRequestResult(ApiResponse response, int tag) {
        if (this == null || isFinishing()) {
            return;
        }
        // Every reply counts, success or error, so the batch ends after exactly totalCount
        // replies.
        uploadedCount++;
        if (uploadedCount == totalCount) {
            hideLoading();
        }
        if (response.hasError()) {
            // Error toasts are shown only if the error is the last reply. Only code 0 clears the
            // bitmap cache; any last error makes the button clickable again.
            if (uploadedCount== totalCount) {
                switch (response.getCode()) {
                    case -72:
                        showToast(R.string.status_f72);
                        break;
                    case -71:
                        showToast(R.string.status_f71);
                        break;
                    case -4:
                        showToast(R.string.status_f4);
                        break;
                    case 0:
                        showToast(R.string.com_photo_upload_failed);
                        sendButton.setClickable(true);
                        BitmapUtils.clearCache(getApplicationContext());
                        break;
                    default:
                        showToast(R.string.com_photo_upload_failed);
                        break;
                }
                sendButton.setClickable(true);
                // If some uploads succeeded before this last error, their results are still
                // returned to the caller; otherwise the screen stays open for another try.
                if (!uploadedFileNames.isEmpty()) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("fileNameArray", uploadedFileNames);
                    intent.putStringArrayListExtra("choicePathArray", choicePaths);
                    setResult(100, intent);
                    finish();
                }
            }
        } else {
            String fileName = response.getData().optString("fileName");
            uploadedFileNames.add(fileName);
            // The path is the one of the request that this reply answers (its tag).
            choicePaths.add(selectedPaths[tag]);
            // The screen finishes here when the last reply succeeds; when the last reply is an
            // error, the results collected before it are returned in the error branch.
            if (uploadedCount== totalCount) {
                int success = uploadedFileNames.size();
                // Example: totalCount 3 with 2 names collected gives a failure count of 1 in the
                // toast.
                if (success == totalCount) {
                    showToast(R.string.com_photo_upload_success);
                } else {
                    int failure = totalCount - success;
                    showToastMessage(String.format(getString(R.string.com_photo_upload_failed_count), failure));
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("fileNameArray", uploadedFileNames);
                intent.putStringArrayListExtra("choicePathArray", choicePaths);
                setResult(100, intent);
                finish();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a preview that returned result 100 with data is passed on; the screen then closes
        // without a transition animation.
        if (requestCode == 100 && resultCode == 100) {
            if (data != null) {
                setResult(100, data);
                overridePendingTransition(0, 0);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap cache is cleared and the adapter released when the screen goes away, and the
        // held references are dropped afterwards.
        BitmapUtils.clearCache(getApplicationContext());
        if (photoAdapter != null) {
            photoAdapter.release();
            photoAdapter = null;
        }
        photoGrid.setAdapter(null);
        photoGrid = null;
        photoItems = null;
        uploadedFileNames = null;
        choicePaths = null;
        sendButton = null;
    }
}
