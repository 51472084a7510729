/*
 * Drives an article editor screen that collects a cover image, a title, a main text, an optional
 * video and an ordered list of extra text and image blocks, then submits them. Picker, camera and
 * crop results return through onActivityResult, and the shared insertIndex set before each pick
 * decides whether a picture becomes the cover or an item at a given position. previewArticle
 * checks the input, builds request parameters and opens a preview; only an OK result from that
 * preview sends the save request, whose reply lands in onRequestResult. In new-article mode every
 * change is written as a JSON draft to preferences and can be restored on the next launch. In
 * update mode an existing article is loaded from an intent extra, drafts are never written, and
 * any linked video is looked up through a two-step external request.
 */
package com.lorvalin.app.activity;

import android.animation.LayoutTransition;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.model.ArticleData;
import com.lorvalin.app.model.ArticleItem;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.BitmapUtils;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.util.StorageUtils;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.views.DeleteView.ImageStatus;
import com.lorvalin.app.views.DeleteView.ImageType;
import com.lorvalin.app.views.ItemActionListener;
import com.lorvalin.app.views.DeleteView;
import com.lorvalin.app.dialog.ConfirmDialog;
import com.lorvalin.widgets.dialog.OptionClickListener;
import com.lorvalin.widgets.dialog.PickerDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiziArticleEditActivity extends BaseActivity implements
		ItemActionListener, OptionClickListener {

	/** request codes */
	private static final int	   RESULT_CAMERA					 = 410;
	private static final int	   RESULT_ALBUM						 = 411;
	private static final int	   RESULT_CROP						 = 412;
	private static final int	   RESULT_PICK_FILE					 = 413;
	private static final int	   RESULT_VIDEO_PICKED				 = 415;
	private static final int	   RESULT_PREVIEW					 = 416;

	/**
	 * Sentinel kept in insertIndex to mean "set the cover image" instead of inserting an item;
	 * being negative, it cannot clash with a real list position.
	 */
	private static final int	   ACTION_ADD_IMAGE					 = -3;

	/**
	 * Update mode edits an existing article, posts to the update endpoint and never touches
	 * drafts; edit mode is the default when the intent carries no mode.
	 */
	private static final int	   ACTION_MODE_UPDATE				 = 501;
	private static final int	   ACTION_MODE_EDIT					 = 502;

	private static final String	   KEY_ARTICLE_MODE					 = "article_mode";
	private static final String	   KEY_ARTICLE_DATA					 = "article_data";

	/**
	 * Action codes passed to ApiClient and switched on in onRequestResult to tell the three
	 * request kinds apart.
	 */
	private static final int	   HANDLER_SAVE_ARTICLE				 = 2;
	private static final int	   HANDLER_VIDEO_BASIC				 = 3;
	private static final int	   HANDLER_VIDEO_DETAIL				 = 4;

	/**
	 * Base URL for the external video metadata requests made by fetchVideoBasic and the detail
	 * lookup.
	 */
	private static final String	   YOUKU_API						 = "https://openapi.youku.com/v2/";
	private static final String	   YOUKU_APPKEY						 = "YOUR_YOUKU_CLIENT_ID";
	
	/**
	 * Holds the DeleteView items in the same order as the children of itemsContainer; positions
	 * taken from the container are used to insert into this list, so both must change together.
	 */
	private List itemViews;
	/**
	 * Set just before a picker or text insert and read later when the result arrives:
	 * ACTION_ADD_IMAGE for the cover, itemViews.size() to append, or the index after a given item
	 * to insert there.
	 */
	private int insertIndex;
	/**
	 * Built by previewArticle and sent only when the preview screen returns RESULT_OK.
	 */
	private RequestParams requestParams;
	
	/** 操作模式 */
	private int articleMode;
	/** 文章 id */
	private String articleId;
	
	private RelativeLayout videoLayout;
	private ImageView videoThumb;
	private TextView videoDuration;
	private TextView videoTitle;
	private TextView videoInfo;
	
	private DeleteView frontImage;
	private View frontImageLayout;
	private EditText titleInput;
	private EditText contentInput;
	
	private LinearLayout itemsContainer;
	private View itemsHint;
	private ImageView expandButton;
	private ImageView optionsPrimary;
	private ImageView optionsSecondary;
	private View bottomBar;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initViews looks up views, and initViews must run before
		// loadArticle or the draft prompt fill them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_edit_activity);

		itemViews = new ArrayList<DeleteView>();
		// A missing mode extra falls back to edit mode, so a plain launch starts a new article.
		articleMode = getIntent().getIntExtra(KEY_ARTICLE_MODE,
		        ACTION_MODE_EDIT);
		
		initViews();

		if (articleMode == ACTION_MODE_UPDATE) {
        	String json = getIntent().getStringExtra(KEY_ARTICLE_DATA);
        	// Update mode cannot work without article JSON, so the screen closes at once.
        	if (TextUtils.isEmpty(json)) {
        		showToast(R.string.tips_loading_failed);
        		finish();
        	} else {
        		try {
					loadArticle(json);
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.tips_loading_failure);
					finish();
				}
        	}
        } else {
        	// Only new articles offer to restore a saved draft.
        	promptRestoreDraft();
        }
	}

	void initViews() {
		initTitleBar();
		// The title bar text follows the mode chosen in onCreate, so articleMode must be set
		// before this call.
		titleText.setText(articleMode == ACTION_MODE_UPDATE ? R.string.lizi_article_update
		        : R.string.lizi_article_add);

		TextView saveButton = (TextView) findViewById(R.id.btnRight);
		saveButton.setText(R.string.article_preview);
		saveButton.setVisibility(View.VISIBLE);
		// The right title-bar button opens the preview, which is the only path to saving.
		saveButton.setOnClickListener(this);

		frontImage = (DeleteView) findViewById(R.id.frontImage);
		frontImage.setOnClickListener(this);
		frontImage.setImageType(ImageType.FRONT);
		frontImage.setDefaultImage(R.drawable.front_image_icon);

		frontImageLayout = findViewById(R.id.frontImageLayout);
		// Cover area and video panel start hidden; they appear only once a cover or video has been
		// set.
		frontImageLayout.setVisibility(View.GONE);
		findViewById(R.id.imageOpButton).setOnClickListener(this);
		findViewById(R.id.videoOpButton).setOnClickListener(this);

		videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
		videoLayout.setVisibility(View.GONE);
		videoThumb = (ImageView) findViewById(R.id.videoThumb);
		videoDuration = (TextView) findViewById(R.id.videoDuration);
		videoTitle = (TextView) findViewById(R.id.videoTitle);
		videoInfo = (TextView) findViewById(R.id.videoInfo);
		findViewById(R.id.videoDelete).setOnClickListener(this);

		titleInput = (EditText) findViewById(R.id.titleEdit);
		titleInput.setOnEditorActionListener(editorActionListener);
		
		contentInput = (EditText) findViewById(R.id.contentEdit);
		contentInput.setOnEditorActionListener(editorActionListener);

		itemsContainer = (LinearLayout) findViewById(R.id.itemsContainer);

		findViewById(R.id.imgAddImage).setOnClickListener(this);
		findViewById(R.id.imgAddText).setOnClickListener(this);

		itemsHint = findViewById(R.id.itemsHint);
		itemsHint.setVisibility(View.GONE);

		expandButton = (ImageView) findViewById(R.id.expandButton);
		expandButton.setOnClickListener(this);
		optionsPrimary = (ImageView) findViewById(R.id.optionsPrimary);
		optionsPrimary.setOnClickListener(this);
		optionsSecondary = (ImageView) findViewById(R.id.optionsSecondary);
		optionsSecondary.setOnClickListener(this);

		bottomBar = findViewById(R.id.bottomBar);
		
		// ICE_CREAM_SANDWICH is API 14, so adding and removing items is animated over 300 ms only
		// on API 15 and later.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			LayoutTransition transition = new LayoutTransition();
			transition.setDuration(300);
			itemsContainer.setLayoutTransition(transition);
		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.btnBack:
			NetworkUtils.hideSoftInput(this);
			// Update mode asks before leaving and keeps no draft; new-article mode saves the draft
			// and closes without asking.
			if (articleMode == ACTION_MODE_UPDATE) {
				confirmDiscard();
			} else {
				saveDraft();
				finish();
			}
		break;

		case R.id.btnRight:
			previewArticle();
		break;

		case R.id.frontImage:
			// Both cover controls mark the pick as a cover pick, so the returned picture is
			// cropped rather than added as an item.
			insertIndex = ACTION_ADD_IMAGE;
			PickerDialog.show(this, this, null);
		break;

		case R.id.imageOpButton:
			insertIndex = ACTION_ADD_IMAGE;
			PickerDialog.show(this, this, null);
		break;

		case R.id.videoOpButton:
			Intent intent = new Intent(this, LiziVideoPickActivity.class);
    		startActivityForResult(intent, RESULT_VIDEO_PICKED);
		break;

		case R.id.videoDelete:
			// Clearing the panel is enough to drop the video from later saves, because saveDraft
			// and previewArticle use videoJson only while videoLayout is visible.
			videoThumb.setImageBitmap(null);
			videoDuration.setText("");
			videoTitle.setText("");
			videoInfo.setText("");
			videoLayout.setVisibility(View.GONE);
			saveDraft();
		break;

		case R.id.expandButton:
			// Flips each option button on its own; while both start in the same state they stay in
			// step.
			optionsPrimary
			        .setVisibility(optionsPrimary.getVisibility() == View.VISIBLE ? View.INVISIBLE
			                : View.VISIBLE);
			optionsSecondary
			        .setVisibility(optionsSecondary.getVisibility() != View.VISIBLE ? View.VISIBLE
			                : View.INVISIBLE);
		break;

		case R.id.optionsPrimary:
			// Appending puts the new item after all current items: with three items, insertIndex
			// becomes 3.
			insertIndex = itemViews.size();
			addTextItem();
		break;

		case R.id.optionsSecondary:
			insertIndex = itemViews.size();
			PickerDialog.show(this, this, null);
		break;

		case R.id.imgAddText:
			insertIndex = itemViews.size();
			addTextItem();
		break;

		case R.id.imgAddImage:
			insertIndex = itemViews.size();
			PickerDialog.show(this, this, null);
		break;

		default:
			super.onClick(v);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Applies the same save-or-confirm step as the back button. In update mode the key is
		// consumed here; otherwise it is passed on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (articleMode == ACTION_MODE_UPDATE) {
				confirmDiscard();
				return true;
			} else {
				saveDraft();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onOptionClick(int which) {
		// Option 0 picks from the gallery and option 1 takes a photo; insertIndex was set before
		// the dialog opened and still applies.
		switch (which) {
		case 0:
			pickImage();
		break;

		case 1:
			capturePhoto();
		break;

		default:
		break;
		}
	}

	/** 选择本地图片 */
	private void pickImage() {
		// The gallery result comes back under RESULT_ALBUM, and its handling depends on
		// insertIndex.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		        "image/*");
		startActivityForResult(intent, RESULT_ALBUM);
	}

	/** 拍摄照片 */
	private void capturePhoto() {
		// Without external storage there is nowhere for the camera to write, so no camera is
		// launched.
		if (StorageUtils.isSdCardAvailable()) {
			File path = StorageUtils.getImageDir(this);
			File savedFile = new File(path, BitmapUtils.createFileName());

			File parent = savedFile.getParentFile();
			if (!parent.exists())
				parent.mkdirs();
			// Any old file with the same name is removed first, so an existing file after capture
			// belongs to this shot.
			if (savedFile.exists())
				savedFile.delete();

			// Kept in a field because the camera result intent does not carry the output path;
			// onActivityResult reads it back.
			cameraFile = savedFile;

			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
				        Uri.fromFile(savedFile));
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				startActivityForResult(intent, RESULT_CAMERA);
			} catch (Exception e) {
				showToast(R.string.tips_camera_app_unavailable);
			}
		} else {
			showToast(R.string.tips_sdcard_unavailable);
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Zero is RESULT_CANCELED, so a user cancel, including backing out of the preview, returns
		// silently; any other non-OK code shows a failure toast.
		if (resultCode == 0)
			return;
		if (resultCode != RESULT_OK) {
			showToast(R.string.tips_fetch_image_failed);
			return;
		}

		// 从相册获取图片
		if (requestCode == RESULT_ALBUM) {
			if (data == null)
				return;
			Uri dataUri = data.getData();
			if (dataUri == null)
				return;

			// A cover pick goes through the cropper; an item pick is decoded and copied into the
			// app's image folder so the item points at a local file.
			if (insertIndex == ACTION_ADD_IMAGE) {
				cropImage(dataUri);
			} else {
				try {
					Bitmap bm = MediaStore.Images.Media.getBitmap(
					        getContentResolver(), dataUri);
					File filePath = StorageUtils.getImageDir(this);
					String fileName = BitmapUtils.createFileName();
					File saveFile = new File(filePath, fileName);
					File parent = saveFile.getParentFile();
					if (!parent.exists())
						parent.mkdirs();
					BitmapUtils.saveBitmap(bm, saveFile);
					addImageItem(saveFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// 拍摄图片
		else if (requestCode == RESULT_CAMERA) {
			if (StorageUtils.isSdCardAvailable()) {
				handleCapturedFile(cameraFile);
			} else {
				showToast(R.string.tips_sdcard_unavailable);
			}
		}

		// 裁剪图片
		else if (requestCode == RESULT_CROP) {
			// The cropper writes to cropFile, so the cover is shown only if that file exists.
			if (StorageUtils.isSdCardAvailable() && cropFile.exists()) {
				showFrontImage(cropFile);
			} else {
				showToast(R.string.tips_sdcard_unavailable);
			}
		}

		// 选择文件
		else if (requestCode == RESULT_PICK_FILE) {
			if (data == null)
				return;
			handlePickedFiles(data);
		} 
		
		// 视频选择
		else if (requestCode == RESULT_VIDEO_PICKED) {
        	if (data == null) return;
			// The video picker returns the video JSON and a local snapshot path; both must be
			// present or the result is ignored.
			String videoData = data.getStringExtra("YK_json");
			String snapshot = data.getStringExtra("YK_file");
			if (TextUtils.isEmpty(snapshot) || TextUtils.isEmpty(videoData)) return;
			videoJson = videoData;
			videoFile = snapshot;
			showVideoInfo(videoData, snapshot);
		} 
		
		// 预览文章
		else if (requestCode == RESULT_PREVIEW) {
			// Reached only with RESULT_OK from the preview; the parameters stored by
			// previewArticle are sent to the endpoint matching the mode.
			showLoading();  
			ApiClient.send(articleMode == ACTION_MODE_UPDATE ? "community/updateArticle" : "community/saveArticle",
			        requestParams, HANDLER_SAVE_ARTICLE, this);
		}
	}
	
	/** 处理拍摄文件 */
	private void handleCapturedFile(File captureFile) {
		// Same split as the gallery path: cover shots are cropped and item shots are added
		// directly.
		if (insertIndex == ACTION_ADD_IMAGE) {
			cropImage(Uri.fromFile(captureFile));
		} else {
			addImageItem(captureFile);
		}
	}

	/** 处理选择的文件 */
	private void handlePickedFiles(Intent data) {
		ArrayList<String> fileNames = data.getStringArrayListExtra("fileNameArray");
		ArrayList<String> filePaths = data.getStringArrayListExtra("choicePathArray");
		// Returns early when either list from the file picker is missing or empty.
		if (fileNames == null || fileNames.isEmpty() || filePaths == null || filePaths.isEmpty()) return;
	}

	/** 启动系统程序进行裁剪 */
	private void cropImage(Uri source) {
		File path = StorageUtils.getImageDir(this);
		File savedFile = new File(path, BitmapUtils.createFileName());

		File parent = savedFile.getParentFile();
		if (!parent.exists())
			parent.mkdirs();
		if (savedFile.exists())
			savedFile.delete();

		// Stored so the RESULT_CROP branch can find the cropped output.
		cropFile = savedFile;

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		// The crop frame is fixed to a 115:64 aspect ratio.
		intent.putExtra("aspectX", 115);
		intent.putExtra("aspectY", 64);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(savedFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		try {
			startActivityForResult(intent, RESULT_CROP);
		} catch (ActivityNotFoundException e) {
			showToast(R.string.get_photo_failed);
		}
	}

	/** 显示封面图片 */
	private void showFrontImage(File file) {
		frontImage.setImage(file.getPath());
		frontImageLayout.setVisibility(View.VISIBLE);
	}

	/** 添加图文内容 */
	private void addImageItem(File image) {
		showItemsArea();

		DeleteView view = new DeleteView(context);
		view.setImageType(ImageType.IMAGE);
		view.setImage(image.getPath());
		view.setOnDeleteListener(this);
		view.setVisibility(View.VISIBLE);
		// The same index is used for the list and the container so their orders match; an append
		// uses size(), which is valid for both.
		itemViews.add(insertIndex, view);
		// Saved after each change so the draft follows the item list.
		itemsContainer.addView(view, insertIndex);
		saveDraft();
	}

	/** 添加文字内容 */
	private void addTextItem() {
		showItemsArea();

		DeleteView view = new DeleteView(context);
		view.setImageType(ImageType.TEXT);
		view.setImageStatus(ImageStatus.SUCCESS);
		view.setOnDeleteListener(this);
		view.setVisibility(View.VISIBLE);
		itemViews.add(insertIndex, view);
		itemsContainer.addView(view, insertIndex);
		// Focus moves to the new text block so typing can start at once.
		view.requestFocus();
		saveDraft();
	}

	/** 当第一次添加内容时显示内容框 */
	private void showItemsArea() {
		// Checked before the add, so the hint appears only when the first item is about to be
		// added.
		if (itemViews.size() <= 0)
			itemsHint.setVisibility(View.VISIBLE);
	}

	/** 显示视频内容 */
	private void showVideoInfo(String json, String file) {
		try {
			Bitmap bm = BitmapUtils.createThumbnail(file, 300);
			videoThumb.setImageBitmap(bm);
			
			JSONObject jsonObj = new JSONObject(json);
			// Duration is read in seconds and multiplied by 1000 for the formatter, so 95 becomes
			// 95000 ms.
			int length = jsonObj.getInt("duration");
			String title = jsonObj.getString("title");
			String date = jsonObj.getString("published");
			int view_count = jsonObj.getInt("view_count");
			
			videoDuration.setText(DateUtil.formatDuration(length * 1000));
			videoTitle.setText(title);
			
			date = DateUtil.formatDate(date);
			// Only the first 10 characters of the formatted date are kept when it is longer.
			if (!TextUtils.isEmpty(date) && date.length() > 10) {
				date = date.substring(0, 10);
			}
			videoInfo.setText(getString(R.string.video_item, view_count, date));
			videoLayout.setVisibility(View.VISIBLE);
			// In update mode this call returns without writing anything.
			saveDraft();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemDelete(DeleteView item) {
		// Removes the view from both the list and the container to keep their orders matched.
		itemViews.remove(item);
		itemsContainer.removeView(item);
		// After the last item goes, both holders are emptied and the hint hidden, so the next add
		// shows it again.
		if (itemViews.size() <= 0) {
			itemViews.clear();
			itemsContainer.removeAllViews();
			itemsHint.setVisibility(View.GONE);
		}
		saveDraft();
	}

	@Override
	public void onInsertTextAfter(DeleteView item) {
		// Inserting after an item at container index 0 gives insertIndex 1, so the new block lands
		// directly below it.
		insertIndex = itemsContainer.indexOfChild(item) + 1;
		addTextItem();
	}

	@Override
	public void onInsertImageAfter(DeleteView item) {
		insertIndex = itemsContainer.indexOfChild(item) + 1;
		// The picker result then adds the image at this position, because insertIndex is not the
		// cover sentinel.
		PickerDialog.show(this, this, null);
	}

	private void previewArticle() {
		// Without a token the login screen is opened and nothing else is done.
		if (TextUtils.isEmpty(LiziApplication.getInstance().getToken())) {
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
			showToast(R.string.tips_login_first);
			return;
		}
		if (!NetworkUtils.checkNetwork(true))
			return;

		// A cover image, a title and main text are required; the first missing one shows a hint
		// and stops the preview.
		if (frontImage.getVisibility() != View.VISIBLE
		        || TextUtils.isEmpty(frontImage.getContent())) {
			showToast(R.string.hint_no_front_image);
			return;
		}

		String title = titleInput.getText().toString();
		if (TextUtils.isEmpty(title)) {
			showToast(R.string.hint_no_input_title);
			return;
		}
		
		String text = contentInput.getText().toString();
		if(TextUtils.isEmpty(text)) {
			showToast(R.string.hint_no_input_content);
			return;
		}
		
		Intent intent = new Intent(this, LiziArticlePreViewActivity.class);
		RequestParams params = new RequestParams();  
		if (articleMode == ACTION_MODE_UPDATE) {
			// Only updates send the article id, so the server can tell which article to change.
			params.add("articleId", articleId);
		}
		params.add("title", title);
		intent.putExtra("title", title);
		params.add("imgUrl", frontImage.getContent());
		intent.putExtra("imgUrl", frontImage.getContent());

		// The video link is added only while the video panel is visible; bad stored JSON just
		// leaves the video out.
		if (videoLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(videoJson)) {
			try {
				params.add("videoUrl", new ApiJsonObject(videoJson).optString("link"));
				intent.putExtra("isVideo", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		JSONArray jsonArray = new JSONArray();
		// The main text is always element 0, with order 0 and the cover image's size.
		jsonArray.put(buildItemJson("text",text,frontImage.getImageWidth(),
				frontImage.getImageHeight(),0));

		if (itemsContainer.getVisibility() == View.VISIBLE && itemViews.size() > 0) {
			int index = 1;
			for (DeleteView view : (List<DeleteView>) itemViews) {
				// Items still loading or empty are skipped and do not use an order number: with
				// items [text, failed image, image] the orders sent are 1 and 2.
				if (view.getImageStatus() != ImageStatus.SUCCESS
				        || TextUtils.isEmpty(view.getContent()))
					continue;
				jsonArray.put(buildItemJson(view.getType(), view.getContent(),view.
						getImageWidth(),view.getImageHeight(), index));
				index++;
			}
		}

		ApiJsonObject object = new ApiJsonObject();
		object.put("text", jsonArray);
		params.add("text", object.toString());
		intent.putExtra("text", object.toString());
		
		// Kept until the preview returns; onActivityResult then sends these exact parameters.
		requestParams = params;
		startActivityForResult(intent, RESULT_PREVIEW);
	}
   
	public void onRequestResult(ApiResponse response, int action) {
		// Replies that arrive after the screen has started finishing are ignored.
		if(this == null || this.isFinishing()) return;	
		switch (action) {
		case HANDLER_VIDEO_BASIC:
			if (!response.isError()) {
				ApiJsonObject json = response.getJson();
				// The basic lookup only resolves the video id; a second request with that id asks
				// for details and thumbnails.
				if (json.has("id")) {
					String videoId = json.optString("id");
					RequestParams params = new RequestParams();
					params.add("client_id", YOUKU_APPKEY);
					params.add("video_id", videoId);
					params.add("ext", "thumbnails");
					ApiClient.sendExternal(YOUKU_API + "videos/show.json", params,
					        false, false, HANDLER_VIDEO_DETAIL, this, null);
				} else {
					// The spinner from loadArticle is hidden on either failure, since no detail
					// request will follow.
					hideLoading();
					showToast(R.string.tips_no_video_found);
				}
			} else {
				hideLoading();
				showToast(R.string.tips_no_video_found);
			}
		break;

		case HANDLER_VIDEO_DETAIL:
			hideLoading();
			if (!response.isError()) {
				ApiJsonObject json = response.getJson();
				if (json.has("id")) {
					json.optString("id");
					// The detail JSON replaces videoJson, so a later preview reads the link from
					// this reply.
					videoJson = json.toString();
					String url = json.optString("bigThumbnail");

					if (TextUtils.isEmpty(url)) {
						showToast(R.string.tips_no_video_found);
					} else {
						// The thumbnail is downloaded off the main thread; showVideoInfo runs when
						// the download ends.
						new GetVideoSnapshotTask().execute(url);
					}
				}
			}
		break;

		case HANDLER_SAVE_ARTICLE:
			hideLoading();
			if (!response.isError()) {
				JSONObject object = response.getJson();
				object = object.optJSONObject("model");
				// The save counts as successful only if the reply's model object carries a
				// non-empty id.
				if(object == null || TextUtils.isEmpty(object.optString("id"))) {
					showSaveError();
				} else {
					onSaveSuccess();
				}
			} else {
				// Server-side errors show the server's own message instead of the generic failure
				// toast.
				showMessage(response.getErrorMessage());
			}

		break;

		default:
		break;
		}
	}

	/** 保存文章失败 */
	private void showSaveError() {
		showToast(R.string.tips_save_failed);
	}

	/** 保存文章成功 */
	private void onSaveSuccess() {
		// Logs an analytics event for the new article before the screen closes.
		MobclickAgent.onEvent(context, "丽子圈_文章添加");
		showToast(R.string.tips_save_succeeded);
		File path = StorageUtils.getImageDir(this);
		// On success in edit mode the temporary image folder is deleted and the draft is cleared.
		// The flag marks the community list for reload.
		if (articleMode != ACTION_MODE_UPDATE) {
			StorageUtils.deleteDirectory(new File(path, "Lizi"));
		}
		SharedPrefs.putString("isloadcommunity", "true");
		if (articleMode != ACTION_MODE_UPDATE) {
			SharedPrefs.putString("community_edit_draft", "");
		}
		finish();
	}

	private void confirmDiscard() {
		// The dialog is shown before its text and listeners are set; the confirm button closes the
		// screen without saving anything.
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.show();
		dialog.setMessage(getString(R.string.tips_edit_exit))
		        .setPositiveText(getString(R.string.script_ok))
		        .setNegativeText(getString(R.string.script_cancel))
		        .setPositiveListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
				        dialog.dismiss();
				        finish();
			        }
		        }).setNegativeListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
				        dialog.dismiss();
			        }
		        });
	}
	
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			// Returning false leaves the default handling of keyboard actions unchanged.
			return false;
		}
	};

	/**
	 * Builds one block of the submitted text array; order is the block's position, with the main
	 * text at 0.
	 */
	private ApiJsonObject buildItemJson(String type, String value, int imageWidth , int imageHeight,int order) {
		ApiJsonObject json = new ApiJsonObject();
		json.put("type", type);
		json.put("value", value);
		json.put("height", imageHeight);
		json.put("width", imageWidth);
		json.put("order", order);
		return json;
	}
	
	private void saveDraft() {
		// Drafts exist only for new articles, so update mode never overwrites the stored draft.
		if (articleMode == ACTION_MODE_UPDATE) return;
		try {
			String title = titleInput.getText().toString();
			String body = contentInput.getText().toString();
			boolean empty = true;
			JSONObject draft = new JSONObject();
			if (!TextUtils.isEmpty(title)) {
				draft.put("title", title);
				empty = false;
			}
			if (!TextUtils.isEmpty(body)) {
				draft.put("content", body);
				empty = false;
			}
			
			if (frontImage.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(frontImage.getContent())) {
				draft.put("front_uri", frontImage.getContent());
				draft.put("front_file", frontImage.getFile());
				// The video is stored only when a cover is also stored, because this check is
				// nested inside the cover branch.
				if (videoLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(videoJson)) {
					draft.put("video_json", videoJson);
					draft.put("video_file", videoFile);
				}
				empty = false;
			}
			
			if (itemsContainer.getVisibility() == View.VISIBLE && itemViews.size() > 0) {
				JSONArray array = new JSONArray();
				for (DeleteView view : (List<DeleteView>) itemViews) {
					// Uses the same skip rule as previewArticle, so the draft holds the blocks
					// that would be submitted.
					if (view.getImageStatus() != ImageStatus.SUCCESS
					        || TextUtils.isEmpty(view.getContent()))
						continue;
					JSONObject object = new JSONObject();
					object.put("type", view.getType());
					object.put("value", view.getContent());
					// The local file path is saved next to the value so restored images can show
					// without fetching them again.
					object.put("image_file", view.getFile());
					array.put(object);
				}
				
				ApiJsonObject object = new ApiJsonObject();
				object.put("text", array);
				draft.put("text", object);
				empty = false;
			}
			
			// A draft with no content is not written, so clearing every field leaves the earlier
			// stored draft in place.
			if (!empty) {
				LiziApplication.getInstance().getPreferences().edit().putString("community_edit_draft", draft.toString()).commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void promptRestoreDraft() {
		// The dialog is offered only when a non-empty draft is stored.
		String draft = LiziApplication.getInstance().getPreferences().getString("community_edit_draft", "");
		if (TextUtils.isEmpty(draft)) return;
		
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.show();
		// Confirm restores the draft into the views; cancel only closes the dialog and keeps the
		// stored draft.
		dialog.setMessage(getString(R.string.new_article_discard_hint))
		        .setPositiveText(getString(2131099895))
		        .setNegativeText(getString(2131099897))
		        .setPositiveListener(new RestoreDraftClick(dialog, draft))
		        .setNegativeListener(new DiscardDraftClick(dialog));
	}
	
	/** Restore draft */
	private void restoreDraft(String content) throws JSONException {
		// Missing keys default to empty strings, so a partial draft restores only the parts it
		// holds.
		JSONObject draft = new JSONObject(content);
		
		String title = draft.optString("title", "");
		titleInput.setText(title);
		titleInput.setSelection(title.length());
		
		String body = draft.optString("content", "");
		contentInput.setText(body);
		
		String frontUri = draft.optString("front_uri", "");
		String frontFile = draft.optString("front_file", "");
		// Cover and video are restored only when both their URI or JSON and their local file were
		// saved.
		if (!TextUtils.isEmpty(frontUri) && !TextUtils.isEmpty(frontFile)) {
			frontImage.setImageSource(frontFile, frontUri);
			frontImage.setVisibility(View.VISIBLE);
			frontImageLayout.setVisibility(View.VISIBLE);
		}
		
		String videoJson = draft.optString("video_json", "");
		String videoFile = draft.optString("video_file", "");
		if (!TextUtils.isEmpty(videoJson) && !TextUtils.isEmpty(videoFile)) {
			this.videoJson = videoJson;
			this.videoFile = videoFile;
			// This redraws the panel and writes the draft again, because saveDraft runs inside
			// showVideoInfo.
			showVideoInfo(videoJson, videoFile);
			videoLayout.setVisibility(View.VISIBLE);
		}
		
		JSONObject jsonObject = draft.optJSONObject("text");
		// The item array sits under a nested "text" key and is read as a string, then parsed into
		// an array.
		String itemText = jsonObject == null ? "" : jsonObject.optString("text", "");
		if (!TextUtils.isEmpty(itemText)) {
			itemsContainer.setVisibility(View.VISIBLE);
			JSONArray array = new JSONArray(itemText);
			for (int i = 0; i < array.length(); i++) {
				jsonObject = array.getJSONObject(i);
				String type = jsonObject.optString("type");
				String jsonText = jsonObject.optString("value");
				String file = jsonObject.optString("image_file");
				showItemsArea();
				DeleteView view = new DeleteView(context);
				// Type names are compared without case; an entry matching neither TEXT nor IMG
				// with its values present is still added as an empty block.
				if ("TEXT".equalsIgnoreCase(type) && !TextUtils.isEmpty(jsonText)) {
					view.setImageType(ImageType.TEXT);
					view.setImageStatus(ImageStatus.SUCCESS);
					view.setText(jsonText);
				} else if ("IMG".equalsIgnoreCase(type) && !TextUtils.isEmpty(jsonText) && !TextUtils.isEmpty(file)) {
					view.setImageType(ImageType.IMAGE);
					view.setImageSource(file, jsonText);
				}
				
				view.setOnDeleteListener(this);
				view.setVisibility(View.VISIBLE);
				// Appended to the end of both holders, keeping the saved order.
				itemViews.add(view);
				itemsContainer.addView(view);
			}
		}
	}
	
	/** Bind article data to views */
	private void loadArticle(String json) throws JSONException {
		ApiJsonObject object = new ApiJsonObject(json);
		// The article sits under model.article in the passed JSON.
		object = object.getObject("model");
		object = object.getObject("article");
		
		ArticleData article = new ArticleData(object, false);
		articleId = article.getArticleId();
		// A null file means the cover is shown from its URL only.
		frontImage.setImageSource(null, article.getFrontImageUrl());
		frontImageLayout.setVisibility(View.VISIBLE);

		titleInput.setText(article.getTitle());
		titleInput.setSelection(article.getTitle().length());
		
		List items = article.getItems();
		// The first item is always the main text; an empty item list throws here and onCreate
		// closes the screen.
		contentInput.setText(((ArticleItem) items.get(0)).getValue());

		// The remaining items become blocks in their server order, starting from the second item.
		for (int i = 1; i < items.size(); i++) {
			ArticleItem item = (ArticleItem) items.get(i);
			String type = item.getType();
			String uriOrText = item.getValue();
			showItemsArea();
			DeleteView view = new DeleteView(context);
			if ("TEXT".equalsIgnoreCase(type) && !TextUtils.isEmpty(uriOrText)) {
				view.setImageType(ImageType.TEXT);
				view.setImageStatus(ImageStatus.SUCCESS);
				view.setText(uriOrText);
			} else if ("IMG".equalsIgnoreCase(type)
			        && !TextUtils.isEmpty(uriOrText)) {
				view.setImageType(ImageType.IMAGE);
				view.setImageSource(null, uriOrText);
			}
			view.setOnDeleteListener(this);
			view.setVisibility(View.VISIBLE);
			itemViews.add(view);
			itemsContainer.addView(view);
		}

		if (article.hasVideo()) {
			// The spinner is hidden by onRequestResult once the lookup ends or fails.
			showLoading();
			fetchVideoBasic(article.getVideoUrl());
		}
	}
	
	/** Fetch video basic info */
	private void fetchVideoBasic(String link) {
		RequestParams params = new RequestParams();
		params.add("client_id", YOUKU_APPKEY);
		params.add("video_url", link);
		// The reply comes back to onRequestResult under HANDLER_VIDEO_BASIC.
		ApiClient.sendExternal(YOUKU_API + "videos/show_basic.json", params, false,
		        false, HANDLER_VIDEO_BASIC, this, null);
	}
	
	/** Task to get video snapshot */
	private class GetVideoSnapshotTask extends
	        AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String uri = params[0];
			// Uses one fixed cache path, so each download replaces the previous snapshot.
			String name = "community/community_video_snapshot.jpg";
			File file = StorageUtils.downloadFile(uri, LiziApplication
			        .getInstance().getCacheDir() + "/image/loader/" + name);
			if (file == null || !file.exists()) {
				// An empty string reports failure to onPostExecute, which then shows a toast
				// instead of the video.
				return "";
			} else {
				return file.getAbsolutePath();
			}
		}

		@Override
		protected void onPostExecute(String file) {
			if (TextUtils.isEmpty(file)) {
				showToast(R.string.tips_no_video_found);
			} else {
				// Runs on the main thread and fills the panel from the videoJson stored by the
				// detail reply.
				showVideoInfo(videoJson, file);
			}
		}
	}

	/**
	 * Output paths chosen before launching the camera and the cropper, read back when their
	 * results return.
	 */
	private File cameraFile;
	private File cropFile;
	/**
	 * Raw video JSON and local snapshot path for the current video; both are written into drafts
	 * and the JSON supplies the link sent on save.
	 */
	String videoJson;
	private String videoFile;
	
	/**
	 * Cancel handler of the restore prompt: closes the dialog and leaves the stored draft
	 * untouched.
	 */
	private class DiscardDraftClick implements View.OnClickListener {
		ConfirmDialog dialog;
		
		DiscardDraftClick(ConfirmDialog dialog) {
			this.dialog = dialog;
		}
		
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Confirm handler of the restore prompt: holds the draft text read when the prompt opened and
	 * loads it into the views.
	 */
	private class RestoreDraftClick implements View.OnClickListener {
		ConfirmDialog dialog;
		String content;
		
		RestoreDraftClick(ConfirmDialog dialog, String content) {
			this.dialog = dialog;
			this.content = content;
		}
		
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			try {
				restoreDraft(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
