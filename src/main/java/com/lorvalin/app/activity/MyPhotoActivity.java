/*
 * Lets the user pick photos from a grid and uploads each picked image as its own POST request,
 * then returns the server's file names to the caller. onCreate reads the required count from the
 * "size" extra and starts a PhotoUploadTask on a new thread. uploadPictures sends one request per
 * selected path and uses the loop index as the request type. onRequestResult counts every reply
 * against totalCount. uploadedCount, totalCount, fileNames and choicePaths are reset at the start
 * of each upload and read by every reply, so the upload button is made unclickable while a batch
 * is running. Results go back with result code 100 and the two lists as extras.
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
import com.lorvalin.app.adapter.PhotoGridAdapter;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.BitmapUtils;
import com.lorvalin.app.util.NetworkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * @Description: 我的相册
 */
public class MyPhotoActivity extends BaseActivity {
	
	GridView gridView;
	PhotoGridAdapter adapter; // 自定义的适配器
	ArrayList imageList;
	Button uploadButton;
	/**
	 * Set from the adapter on each preview or upload tap. onRequestResult indexes it by reqType,
	 * so it must stay as it was when the requests were sent until every reply has arrived.
	 */
	private String[] selectedPaths; // 选中的原图路径集合
	/**
	 * Holds one server file name per successful reply, in the order the replies arrive, which may
	 * differ from the order of selection.
	 */
	private ArrayList fileNames = new ArrayList(5); // 上传成功的文件名集合
	/**
	 * Runs parallel to fileNames: entry k is the selected path whose upload produced entry k of
	 * fileNames.
	 */
	private ArrayList choicePaths = new ArrayList(5); // 用户选择的未经过处理的路径集合
	
	/**
	 * Read from the "size" extra. A value of 0 closes the screen in initViews.
	 */
	int imageCount = 0; // 需要选择的图片张数
	Handler handler = new PhotoHandler(this);
	
	/**
	 * uploadedCount counts every reply, whether it succeeded or failed. totalCount is the number
	 * of requests sent. When the two are equal, the batch is finished.
	 */
	private int uploadedCount = 0;
	private int totalCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Drops the window background so that only the layout paints the screen.
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.activity_my_photo); // 注：该布局至少拥有一个GridView的组件
		initViews();
		initData();
	}

	private void initData() { // 初始化数据
		showLoading();
		// Touches outside the dialog do not dismiss it, so it stays up while the task runs off the
		// main thread.
		progressDialog.setCanceledOnTouchOutside(false);
		(new Thread(new PhotoUploadTask(this))).start();
	}
	
	void initViews() {
		initToolbar();
		titleView.setText(R.string.my_photo_title);
		gridView = (GridView) this.findViewById(R.id.gridview);
		findViewById(R.id.btn_first).setOnClickListener(this);
		findViewById(R.id.btn_show_img).setOnClickListener(this);
		uploadButton = (Button) this.findViewById(R.id.btn_upload);
		
		Intent intent = getIntent();
		imageCount = intent.getIntExtra("size", 0);
		// A missing extra also gives 0. The toast still shows because finish only schedules the
		// close.
		if (imageCount == 0) { // 不能为0
			finish();
			showToast(R.string.selected_count);
		} else {
			// The label is formatted with 0 selected out of imageCount, for example 0 and 5.
			uploadButton.setText(String.format(getString(R.string.my_photo_btn_text), 0, imageCount));
			uploadButton.setOnClickListener(null);
		}
	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btn_show_img:
			selectedPaths = adapter.getSelectedPaths();
			if (selectedPaths != null && selectedPaths.length > 0) {
				Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
				intent.putExtra("images", selectedPaths);
				intent.putExtra("isFormMyPhoto", true);
				// Request code 100 is used; onActivityResult passes the pager's result straight
				// back to this screen's caller.
				startActivityForResult(intent, 100);
			} else {
				showToast(R.string.select_upload_tip);
			}
			break;
		case R.id.btn_upload: // 上传图片
			uploadPictures();
			break;
		}
	}
	
	private void uploadPictures() {
		if (!NetworkUtils.isNetworkAvailable(true)) {
			return ;
		}
		
		selectedPaths = adapter.getSelectedPaths();
		// totalCount is fixed before any request is sent, because each reply compares
		// uploadedCount against it.
		totalCount = selectedPaths == null ? 0 : selectedPaths.length;
		if (selectedPaths == null || totalCount <= 0) {
			showToast(R.string.select_upload_tip);
			return ;
		}
		
		showLoading();
		uploadedCount = 0;
		fileNames.clear();
		choicePaths.clear();
		// Blocks a second tap, so the shared counters and lists are not reset in the middle of a
		// batch.
		uploadButton.setClickable(false);
		
		String path = null;
		String fileName = null;
		File file;
		RequestParams params;
		int i = 0;
		try {
			for (; i < totalCount; i++) {
				path = selectedPaths[i];
				fileName = BitmapUtils.getFileName(path);
				if (fileName == null) {
					// If no name can be taken from the path, the current milliseconds followed by
					// ".jpg" is used instead.
					fileName = System.currentTimeMillis() + ".jpg";
				}
				
				file = BitmapUtils.createUploadFile(getApplicationContext(), path, fileName);
				
				params = new RequestParams();
				params.put("commentPicture", file);
				params.put("X-File-Name", fileName);
				// The loop index i is passed as the request type, so each reply's reqType is the
				// index of its file in selectedPaths.
				ApiClient.post("comment/uploadTradePic", params, i, this);
			}
		} catch (FileNotFoundException e) {
			// Requests 0 to i-1 were already sent, so totalCount drops to i and the batch ends
			// after those i replies. For example, a failure at i = 2 of 4 waits for 2 replies.
			// With i = 0 nothing is pending, so the dialog and the button are restored here.
			totalCount = i;
			if (i == 0) {
				hideLoading();
				uploadButton.setClickable(true);
			}
			showToast(R.string.image_not_found);
		}
	}
	
	@Override
	public void onRequestResult(ApiResponse response, int reqType) {
		if (this == null || isFinishing()) {
            return;
        }
		// Every reply counts toward the batch, and the dialog is hidden on the last one.
		uploadedCount++;
		if (uploadedCount == totalCount) {
			hideLoading();
		}
		
		if (response.hasError()) {
	    	if (uploadedCount == totalCount) {
	    		// Only the last reply's error code picks the message. Earlier errors are just
	    		// counted.
	    		switch (response.getCode()) {
	    		case 0:
	    			showToast(R.string.com_photo_upload_failed);
	    			uploadButton.setClickable(true);
	    			break;
	    		case -72:
	    			showToast(R.string.upload_badimage_error);
	    			break;
	    		case -71:
	    			showToast(R.string.select_vaild_pic);
	    			break;
	    		case -4:
	    			showToast(R.string.server_are_not_available);
	    			break;
	    		default:
	    			showToast(R.string.com_photo_upload_failed);
	    			break;
	    		}
	    		
	    		if (response.getCode() == 0) {
	    			BitmapUtils.clearCache(getApplicationContext());
	    		}
	    		uploadButton.setClickable(true);
	    		// If any earlier upload succeeded, those results are still returned even though
	    		// the last reply failed.
	    		if (!fileNames.isEmpty()) {
	    			Intent intent = new Intent();
	    			intent.putStringArrayListExtra("fileNameArray", fileNames);
	    			intent.putStringArrayListExtra("choicePathArray", choicePaths);
	    			setResult(100, intent);
	    			finish();
	    		}
	    	}
        } else {
        	ApiJsonObject jsonObject = response.getData();
            String fileName = jsonObject.optString("fileName");
            fileNames.add(fileName);
            // The path is the one of the request that this reply answers (its reqType).
            choicePaths.add(selectedPaths[reqType]);
            
            if (uploadedCount == totalCount) {
            	// fileNames holds only the successes. For example, 3 successes out of 4 gives a
            	// failCount of 1 in the toast.
            	int successCount = fileNames.size();
            	if (successCount == totalCount) {
            		showToast(R.string.upload_success_toast);
            	} else {
            		int failCount = totalCount - successCount;
            		showToast(String.format(getString(R.string.upload_part_success_toast), failCount));
            	}
            	
            	Intent intent = new Intent();
            	intent.putStringArrayListExtra("fileNameArray", fileNames);
            	intent.putStringArrayListExtra("choicePathArray", choicePaths);
            	setResult(100, intent);
            	finish();
            }
        }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code and the result code must both be 100. The pager's data is then
		// forwarded unchanged as this screen's result.
		if (requestCode == 100 && resultCode == 100 && data != null) {
			setResult(100, data);
			overridePendingTransition(0, 0); // 无过渡效果
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BitmapUtils.clearCache(getApplicationContext());
		// The adapter is released and then dropped; the grid is detached from it before the
		// references are cleared.
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
		
		gridView.setAdapter(null);
		
		gridView = null;
		imageList = null;
        fileNames = null;
        choicePaths = null;
		uploadButton = null;
	}

}
