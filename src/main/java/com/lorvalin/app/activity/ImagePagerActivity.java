/*
 * The activity receives "images", "position" and "isFormMyPhoto" as intent extras; a saved
 * "position" replaces the one from the intent. When the images come from the user's photos, every
 * image starts selected. A checkbox toggles the image at position, and the send button shows how
 * many are selected. uploadImages sends one "comment/uploadTradePic" request per selected image
 * that can be found. onRequestResult counts the responses, recordUploadedFile keeps the file name
 * the server returns for each accepted upload, and finishIfDone ends the screen with the names and
 * paths once every response is in and at least one upload succeeded. The state shared across these
 * steps is selected, selectedCount, uploadedCount, sentPaths, fileNames and choicePaths.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.MyViewPagerAdapter;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.BitmapUtils;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 点击图片后放大显示，支持左右滑动切换图片，支持选择并上传图片
 */
public class ImagePagerActivity extends BaseActivity {
	// Views
	private ViewPager viewPager;
	private MyViewPagerAdapter pagerAdapter;
	private ImageView selectIcon;
	private Button sendButton;
	/**
	 * Kept equal to the number of true entries in selected. It starts at imageUrls.length; with 4
	 * images, unticking one gives 3, and the button reads 3.
	 */
	private int selectedCount;
	int position;
	String[] imageUrls;
	boolean fromMyPhoto = false;
	private LinearLayout sendLayout = null;
	/**
	 * Allocated only when fromMyPhoto is true. The checkbox gets its click listener only in that
	 * case too, so the icon_menu branch never runs while this is null.
	 */
	boolean[] selected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagepager);
		Bundle data = getIntent().getExtras();
		if (data != null) {
			imageUrls = data.getStringArray("images");
			position = data.getInt("position", 0);
			fromMyPhoto = data.getBoolean("isFormMyPhoto", false);
			// The saved position is read only inside the extras check, so it is restored only when
			// the intent carried extras.
			if (savedInstanceState != null) {
				position = savedInstanceState.getInt("position");
			}
		}
		initViews();
	}

	void initViews() {
		initTitleBar();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		sendLayout = (LinearLayout) findViewById(R.id.pager_send_layout);
		selectIcon = (ImageView) findViewById(R.id.icon_menu);
		if (fromMyPhoto) {
			// This branch needs the "images" extra, because it reads imageUrls.length before the
			// null check further down.
			selectedCount = imageUrls.length;
			sendLayout.setVisibility(View.VISIBLE);
			sendButton = (Button) findViewById(R.id.pager_send_bt);
			sendButton.setOnClickListener(this);
			sendButton.setText(String.format(getString(R.string.com_photo_send_count), selectedCount));
			selected = new boolean[selectedCount];
			for (int i = 0; i < selectedCount; i++) {
				selected[i] = true;
			}
			selectIcon.setImageResource(R.drawable.checkbox_selected);
			selectIcon.setVisibility(View.VISIBLE);
			selectIcon.setOnClickListener(this);
		} else {
			sendLayout.setVisibility(View.GONE);
		}
		if (imageUrls != null) {
			// The title counts from 1: position 2 of 5 images shows "3/5".
			titleText.setText((position + 1) + "/" + imageUrls.length);
			pagerAdapter = new MyViewPagerAdapter(getLayoutInflater(), imageUrls, fromMyPhoto);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setCurrentItem(position);
			viewPager.setOnPageChangeListener(new ImagePagerPageChangeListener(this));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pager_send_bt:
			uploadImages();
			break;
		case R.id.icon_menu:
			// Toggles the image at position and updates the count. With 2 selected, unticking one
			// gives 1; unticking the last gives 0 and hides the send bar until an image is ticked
			// again.
			boolean old = selected[position];
			if (old) {
				selectedCount--;
			} else {
				selectedCount++;
			}
			old = !old;
			selected[position] = old;
			if (selectedCount == 0) {
				sendLayout.setVisibility(View.GONE);
			} else {
				sendLayout.setVisibility(View.VISIBLE);
				sendButton.setText(String.format(getString(R.string.com_photo_send_count), selectedCount));
			}
			updateSelectIcon(old);
		}
	}

	private void updateSelectIcon(boolean old) {
		if (old) {
			selectIcon.setImageResource(R.drawable.checkbox_selected);
		} else {
			selectIcon.setImageResource(R.drawable.checkbox_normal);
		}
	}

	/**
	 * Counts the responses received for the current send and is reset at the start of each send.
	 */
	private int uploadedCount;

	private void uploadImages() {
		if (!NetworkUtils.checkNetwork(true)) {
			return;
		}
		if (selectedCount <= 0) {
			showToast(R.string.com_photo_no_choice);
			return;
		}
		uploadedCount = 0;
		uploadedCount = 0;
		// All three lists are cleared, so a second send after a partly failed one starts from
		// empty lists.
		fileNames.clear();
		choicePaths.clear();
		sentPaths.clear();
		showProgress();
		String path;
		String fileName;
		File file;
		RequestParams params;
		// One request is sent for every selected image. The responses are counted against the
		// number of requests sent.
		for (int i = 0; i < imageUrls.length; i++) {
			if (!selected[i]) {
				continue;
			}
			try {
				path = imageUrls[i];
				// When no name can be taken from the path, the current time in milliseconds plus
				// ".jpg" is used instead.
				fileName = StorageUtils.getFileName(path);
				if (fileName == null) {
					fileName = System.currentTimeMillis() + ".jpg";
				}
				// A path is added to sentPaths only after its request has been issued. An image
				// whose file cannot be found is never counted, so the response total still matches
				// sentPaths.size().
				file = BitmapUtils.getCacheFile(getApplicationContext(), path, fileName);
				params = new RequestParams();
				params.put("commentPicture", file);
				params.put("X-File-Name", fileName);
				ApiClient.request("comment/uploadTradePic", params, 0, this);
				sentPaths.add(path);
			} catch (FileNotFoundException e) {
				// A missing file is skipped; the remaining images are still sent.
				e.printStackTrace();
				showToast(R.string.com_photo_not_found);
			}
		}
		// When nothing was sent, no response will ever close the progress dialog, so it is closed
		// here.
		if (sentPaths.isEmpty()) {
			dismissProgress();
		}
	}

	/**
	 * Holds the paths in the order their requests were sent; its size is the number of responses
	 * expected.
	 */
	private ArrayList<String> sentPaths = new ArrayList<String>(5);
	private ArrayList<String> fileNames = new ArrayList<String>(5);
	private ArrayList<String> choicePaths = new ArrayList<String>(5);

	@Override
	public void onRequestResult(ApiResponse result, int requestAction) {
		if (this == null || this.isFinishing()) {
			return;
		}
		// Responses are counted in arrival order. The progress dialog closes when the count
		// reaches the number of requests sent.
		if (++uploadedCount == sentPaths.size()) {
			dismissProgress();
		}

		if (result.hasError()) {
			// A refused upload shows its error; only an accepted one records a file.
			switch (result.getCode()) {
			case -71:
				showToast(R.string.status_f71);
				break;
			case -72:
				showToast(R.string.status_f72);
				break;
			case -4:
				showToast(R.string.status_f4);
				break;
			default:
				showToast(R.string.com_photo_upload_failed);
				break;
			}
		} else {
			JsonObjectWrapper jsonObject = result.getJsonObject();
			recordUploadedFile(jsonObject);
		}
		finishIfDone();
	}

	private void recordUploadedFile(JsonObjectWrapper jsonObject) {
		String fileName = jsonObject.optString("filename");
		fileNames.add(fileName);
		// uploadedCount - 1 is this response's arrival index, so the path recorded is the one sent
		// at that index. It pairs each file name with its image only when the responses arrive in
		// send order.
		choicePaths.add(sentPaths.get(uploadedCount - 1));
	}

	private void finishIfDone() {
		// With no upload accepted the screen stays, so the user can send again.
		if (uploadedCount == sentPaths.size() && !fileNames.isEmpty()) {
			int uploadCount = fileNames.size();
			// Accepted uploads are compared with selectedCount, not with the number sent. With 3
			// selected and 2 accepted, the toast reports 1 failed.
			if (uploadCount == selectedCount) {
				showToast(R.string.com_photo_upload_success);
			} else {
				int failedCount = selectedCount - uploadCount;
				showToast(String.format(getString(R.string.com_photo_upload_failed_count), failedCount));
			}
			Intent data = new Intent();
			data.putStringArrayListExtra("fileNameArray", fileNames);
			data.putStringArrayListExtra("choicePathArray", choicePaths);
			// The caller receives result code 100, with the file names under "fileNameArray" and
			// the matching local paths under "choicePathArray".
			setResult(100, data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the bitmap cache and the pager adapter, and drops the lists and image URLs when
		// the screen goes away.
		BitmapUtils.releaseCache(getApplicationContext());
		if (viewPager != null) {
			viewPager.setAdapter(null);
			viewPager = null;
		}
		if (pagerAdapter != null) {
			pagerAdapter.release();
			pagerAdapter = null;
		}
		if (fileNames != null) {
			fileNames.clear();
			fileNames = null;
		}
		if (choicePaths != null) {
			choicePaths.clear();
			choicePaths = null;
		}
		imageUrls = null;
	}
}
