/*
 * Composes a community article and posts it to community/saveArticle. The user types a title, a
 * first paragraph and tags, picks a cover through the gallery or camera plus cropping, may attach
 * a video to it, and adds image paragraphs. Dialog choices arrive in onChoice, and screen results
 * arrive in onActivityResult by request codes 410 to 415. The pickingCover flag, set before each
 * dialog, decides whether an image becomes the cover or a paragraph. The form is saved as a JSON
 * draft in preferences on back press and on preview click, and offered for restore on the next
 * open.
 */
package com.lorvalin.app.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.BitmapUtils;
import com.lorvalin.app.util.StorageUtils;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.views.DeleteImageView.ImageStatus;
import com.lorvalin.app.views.DeleteImageView.ImageType;
import com.lorvalin.app.views.DeleteImageView;
import com.lorvalin.app.views.LiziImageActionListener;
import com.lorvalin.widgets.dialog.ChoiceDialogListener;
import com.lorvalin.app.dialog.ConfirmDialog;
import com.lorvalin.widgets.dialog.DialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章添加和编辑页面
 */
public class LiziCommunityEditActivity extends BaseActivity implements
		LiziImageActionListener, ChoiceDialogListener {
	// 标题
	private EditText titleEdit;
	// 添加封面的布局
	private LinearLayout coverPlaceholder;
	// 封面图片
	private DeleteImageView coverImage;
	// 封面视频
	private DeleteImageView videoImage;
	// 段落一的内容
	private EditText contentEdit;
	TextView countLabel;
	// 除了段落一外的其他段落
	private LinearLayout imagesContainer;
	// 标签
	private EditText tagsEdit;
	// 上传图片按钮
	private TextView addImageButton;

	// 当前选择图片是否为封面图片
	private boolean pickingCover;
	// 裁剪后图片保存的文件
	private File cropFile;
	// 照相保存的文件
	private File cameraFile;
	// 除封面外的其他图片控件
	private List imageViews;

	private TextView.OnEditorActionListener editorActionListener = new EditorActionHandler(
			this);
	private TextWatcher textWatcher = new CountTextWatcher(this);


	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_create_community);

		// Created before initViews and restoreDraft, because fillDraft adds restored paragraph
		// views to it.
		imageViews = new ArrayList();
		// 初始化界面
		initViews();
		// 恢复已经编辑过的数据
		restoreDraft();
	}

	/**
	 * 初始化界面布局
	 */
	void initViews() {
		initHeader();
		headerTitle.setText(R.string.liziquan_base_title_create);

		TextView btnRight = (TextView) findViewById(R.id.btn_head_right_text);
		btnRight.setText(R.string.liziquan_create_title);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);

		titleEdit = (EditText) findViewById(R.id.edit_title);
		titleEdit.setOnEditorActionListener(editorActionListener);

		coverPlaceholder = (LinearLayout) findViewById(R.id.layout_frontpic_placeholder);
		coverPlaceholder.setOnClickListener(this);

		// 封面图片
		coverImage = (DeleteImageView) findViewById(R.id.img_cropped);
		coverImage.setImageType(ImageType.TITLE);
		coverImage.setOnDeleteListener(this);

		// 封面视频
		videoImage = (DeleteImageView) findViewById(R.id.img_cover_video);
		videoImage.setImageType(ImageType.VIDEO);
		videoImage.setOnDeleteListener(this);

		contentEdit = (EditText) findViewById(R.id.edit_content);
		contentEdit.setOnEditorActionListener(editorActionListener);
		contentEdit.addTextChangedListener(textWatcher);

		countLabel = (TextView) findViewById(R.id.label_count);

		// 段落容器
		imagesContainer = (LinearLayout) findViewById(R.id.layout_inner);

		// 标签
		tagsEdit = (EditText) findViewById(R.id.edit_tag);
		tagsEdit.setOnEditorActionListener(editorActionListener);

		// 点击添加段落内容
		addImageButton = (TextView) findViewById(R.id.btn_add_image);
		addImageButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 保存草稿
		if (v.getId() == R.id.text_article_preview) {
			// The preview click saves the form as a draft before the base click handling; a JSON
			// error is only printed and the click goes on.
			try {
				saveDraft();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_frontpic_placeholder:
			// 点击设置封面图片
			pickingCover = true;
			DialogUtils.showImageSourceDialog(this, this, null);
			break;
		case R.id.btn_add_image:
			// 点击添加图片
			pickingCover = false;
			DialogUtils.showImageSourceDialog(this, this, null);
			break;
		case R.id.btn_head_right_text:
			// 点击发表文章
			publishArticle();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back saves the draft and still returns super's result, so normal back handling
			// follows.
			try {
				saveDraft();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onChoice(int index) {
		// Index 0 of the image-source dialog opens the gallery and index 1 the camera; any other
		// index does nothing.
		switch (index) {
		case 0:
			openGallery();
			break;
		case 1:
			openCamera();
			break;
		default:
			break;
		}
	}

	/**
	 * 打开相册
	 */
	private void openGallery() {
		/* 开启Pictures画面Type设定为image */
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		// Code 411 is handled in onActivityResult as a gallery pick.
		startActivityForResult(intent, 411);
	}

	/**
	 * 打开照相
	 */
	private void openCamera() {
		if (StorageUtils.isSdCardAvailable()) {
			File file = StorageUtils.getImageDir(this);
			File pictureFile = new File(file, BitmapUtils.createFileName());
			if (!pictureFile.getParentFile().exists()) {
				pictureFile.mkdirs();
			}
			if (pictureFile.exists()) {
				pictureFile.delete();
			}
			// The camera writes to this file through EXTRA_OUTPUT. The code-410 handler reads
			// cameraFile and never the result intent's data, and any existing file of the same
			// name was deleted just above.
			cameraFile = pictureFile;
			try {
				Intent intent = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(pictureFile));
				intent.putExtra("android.intent.extra.videoQuality", 1);
				startActivityForResult(intent, 410);
			} catch (Exception e) {
				// Any exception while starting the capture screen, such as no app for the action,
				// only shows a toast.
				showToast(R.string.liziquan_open_camera_failure);
			}
		} else {
			showToast(R.string.liziquan_image_create_failure);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancel returns silently, other non-OK codes show a failure toast, and only RESULT_OK
		// reaches the request-code checks below.
		if (resultCode == RESULT_CANCELED) {
			return;
		} else if (resultCode != RESULT_OK) {
			showToast(R.string.note_update_failure);
			return;
		} else if (requestCode == 411) {
			// 从相册选择
			if (data == null) {
				return;
			}
			Uri uri = data.getData();
			if (uri == null) {
				return;
			}
			// 选择封面图片，则处理封面图片，否则处理普通的图片
			if (pickingCover) {
				cropImage(uri);
			} else {
				// 将相册获取拿到的uri转换为file

				try {
					// 转换为bitmap
					Bitmap bmp = MediaStore.Images.Media.getBitmap(
							getContentResolver(), uri);
					// 获取缓存相册图片缓存地址
					File file = StorageUtils.getImageDir(this);
					String filename = BitmapUtils.createFileName();
					File jpegFile = new File(file, filename);
					if (!jpegFile.getParentFile().exists()) {
						jpegFile.getParentFile().mkdirs();
					}
					BitmapUtils.saveBitmap(bmp, jpegFile);
					addImageView(jpegFile);
				} catch (FileNotFoundException e) {

					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 如果是照相返回的
		} else if (requestCode == 410) {
			if (StorageUtils.isSdCardAvailable()) {
				// Code 410 is the camera; the photo is read from cameraFile, which openCamera set.
				handleCapturedFile(cameraFile);
			} else {
				showToast(R.string.liziquan_image_create_failure);
			}
		} else if (requestCode == 412) {
			// Code 412 is the crop. cropImage deleted any old file of that name, so exists() here
			// means the crop screen wrote it.
			if (StorageUtils.isSdCardAvailable() && cropFile.exists()) {
				showCoverImage(cropFile);
			} else {
				showToast(R.string.liziquan_image_create_failure);
			}
		} else if (requestCode == 413) {
			// 多选回来
			if (data != null) {
				handleMultiSelect(data);
			}
		} else if (requestCode == 415) {// 返回视频
			if (data != null) {
				// YK_file is passed as the file and YK_link as the uri. saveDraft and
				// publishArticle read getUri, so the YK_link value is what gets sent as videoUrl.
				String url = data.getStringExtra("YK_link");
				String videoUrl = data.getStringExtra("YK_file");
				videoImage.setVisibility(View.VISIBLE);
				videoImage.setFileAndUri(videoUrl, url);
			}
		}
	}

	/**
	 * 处理图片显示
	 * 
	 * @param file
	 */
	private void handleCapturedFile(File file) {
		// 点击的是哪个创建按钮，则上传到那个区域
		if (pickingCover) {
			// Cover photos go through cropping just like gallery covers; other photos become
			// paragraphs directly.
			cropImage(Uri.fromFile(file));
		} else {
			addImageView(file);
		}
	}

	/**
	 * 多选图库返回
	 * 
	 * @param data
	 */
	private void handleMultiSelect(Intent data) {
		// 文件名称
		List<String> filenames = data.getStringArrayListExtra("fileNameArray");
		// 文件路径
		List<String> filepaths = data.getStringArrayListExtra("choicePathArray");
		if (filenames != null && !filenames.isEmpty() && filepaths != null
				&& !filepaths.isEmpty()) {
		}
	}

	/**
	 * 裁剪图片
	 * 
	 * @param data
	 */
	private void cropImage(Uri data) {
		// 跳转至裁剪页面
		File file = StorageUtils.getImageDir(this);
		// 缓存图片
		File cropFile = new File(file, BitmapUtils.createFileName());
		if (!cropFile.getParentFile().exists()) {
			cropFile.mkdirs();
		}
		if (cropFile.exists()) {
			cropFile.delete();
		}
		// The local variable shadows the field until here; storing it lets the code-412 handler
		// check for and show the cropped file.
		this.cropFile = cropFile;
		Intent intent2 = new Intent("com.android.camera.action.CROP");
		intent2.setDataAndType(data, "image/*");
		intent2.putExtra("crop", "true");
		// The aspect extras fix the crop ratio at 115 by 64, and the crop is written as JPEG to
		// cropFile rather than returned in the intent.
		intent2.putExtra("aspectX", 115);
		intent2.putExtra("aspectY", 64);
		intent2.putExtra("scale", true);
		intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		intent2.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// 不启用人脸识别
		intent2.putExtra("noFaceDetection", true);
		try {
			startActivityForResult(intent2, 412);
		} catch (ActivityNotFoundException e) {
			showToast(R.string.get_photo_failed);
		}
	}

	/**
	 * 显示封面图片
	 * 
	 * @param file
	 *            文件
	 */
	private void showCoverImage(File file) {
		coverPlaceholder.setVisibility(View.GONE);
		coverImage.setImage(file.getPath());
		coverImage.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示段落内容
	 * 
	 * @param file
	 *            文件
	 */
	private void addImageView(File file) {
		DeleteImageView imageView = new DeleteImageView(context);
		imageView.setImageType(ImageType.IMAGE);
		imageView.setImage(file.getPath());
		imageView.setOnDeleteListener(this);
		imageView.setVisibility(View.VISIBLE);
		// Each paragraph view goes into imageViews, which publishArticle and saveDraft iterate,
		// and into the container for display. onDelete removes it from both so they stay matched.
		imageViews.add(imageView);
		imagesContainer.addView(imageView);
	}

	@Override
	public void onDelete(DeleteImageView view) {
		// 如果是封面图片，则重新显示添加封面布局
		if (view == coverImage) {
			// The video belongs to the cover: it is picked from the cover view, and saveDraft
			// stores it only inside the cover branch, so it is hidden along with the cover.
			coverImage.setVisibility(View.GONE);
			coverPlaceholder.setVisibility(View.VISIBLE);
			// 封面视频也要随着封面图片的删除而删除
			videoImage.setVisibility(View.GONE);
		} else if (view == videoImage) {
			videoImage.setVisibility(View.GONE);
		} else {
			// 如果是段落图片
			imageViews.remove(view);
			imagesContainer.removeView(view);
		}
	}

	@Override
	public void onPickVideo(DeleteImageView view) {
		// Only the cover view opens the video picker, and onPickCover makes the same view check.
		if (view == coverImage) {
			Intent intent = new Intent(this, LiziVideoPickActivity.class);
			startActivityForResult(intent, 415);
		}
	}

	@Override
	public void onPickCover(DeleteImageView view) {
		if (view == coverImage) {
			pickingCover = true;
			DialogUtils.showImageSourceDialog(this, this, null);
		}
	}

	/**
	 * 发表文章
	 */
	private void publishArticle() {
		// Checks run in order: login (opens LoginActivity), network, title, cover, first
		// paragraph, then tags. The first failure shows a message and returns, and loading is
		// shown only when all of them pass.
		if (TextUtils.isEmpty(LiziApplication.getInstance().getUsername())) {
			startActivity(new Intent(context, LoginActivity.class));
			this.showToast(R.string.common_need_login);
			return;
		}
		// 进行网络校验
		if (!NetworkUtils.checkNetwork(true)) {
			return;
		}
		// 获取标题，必须有
		String title = titleEdit.getText().toString();
		if (TextUtils.isEmpty(title)) {
			showToast(R.string.liziquan_title_empty);
			return;
		}
		// 封面图片必须有
		if (coverImage.getVisibility() != View.VISIBLE
				|| TextUtils.isEmpty(coverImage.getUri())) {
			showToast(R.string.liziquan_cover_empty);
			return;
		}
		String content = contentEdit.getText().toString();
		if (TextUtils.isEmpty(content)) {
			showToast(R.string.liziquan_content_empty);
			return;
		}
		String tags = tagsEdit.getText().toString();
		// 以逗号隔开的每个标签字数不能超过5，标签最多保存3个
		StringBuffer tag = new StringBuffer();

		// On failure validateTags has already shown its toast; on success tag holds the cleaned
		// list, which is empty when no tags were typed.
		if (!validateTags(tags, tag)) {
			return;
		}

		showLoading();

		RequestParams params = new RequestParams();
		// 标题
		params.add("title", title);
		// 封面图片
		params.add("imgUrl", coverImage.getUri());
		params.add("tags", tag.toString());
		// 封面视频
		if (videoImage.getVisibility() == View.VISIBLE
				&& !TextUtils.isEmpty(videoImage.getUri())) {
			params.add("videoUrl", videoImage.getUri());
		}

		// 内容
		JSONArray array = new JSONArray();
		// text是个数组，表示每个段落，段落结构为个json对象
		// 第一段内容
		array.put(buildImageJson("",
				coverImage.getImageWidth(), coverImage.getImageHeight(), content));
		// 其他段落
		if (imagesContainer.getVisibility() == View.VISIBLE
				&& imageViews.size() > 0) {
			for (Iterator iterator = imageViews.iterator(); iterator.hasNext();) {
				DeleteImageView imageView = (DeleteImageView) iterator
						.next();
				// Only images with SUCCESS status and a non-empty uri are sent, in list order. For
				// example, three paragraph images where the second is not SUCCESS give the entries
				// first paragraph, image 1, image 3.
				if (imageView.getImageStatus() == ImageStatus.SUCCESS
						&& !TextUtils.isEmpty(imageView.getUri())) {
					array.put(buildImageJson(imageView.getUri(),
							imageView.getImageWidth(), imageView.getImageHeight(),
							imageView.getComment()));
				}
			}
		}
		ApiJsonObject text = new ApiJsonObject();
		// The body is {"text":[...]} sent as a string, the same shape the preview screen reads
		// from its text extra.
		text.put("text", array);
		// 内容
		params.add("text", text.toString());

		// Request code 0; the reply arrives in onRequestResult below.
		ApiClient.request("community/saveArticle", params,
				0, this);
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestCode) {
		if (this != null && !this.isFinishing()) {
			super.onRequestResult(response, requestCode);
			if (response.hasError()) {
				showMessage(response.getMessage());
			} else {
				JSONObject model = response.getData().optJSONObject("model");
				// 提交失败
				if (model == null || TextUtils.isEmpty(model.optString("id"))) {
					showSubmitFailed();
				} else {
					onPublishSuccess();
				}

			}
		}
	}

	private void showSubmitFailed() {
		showToast(R.string.liziquan_create_failure);
	}

	private void onPublishSuccess() {
		// 友盟统计添加文章点击量
		MobclickAgent.onEvent(context, "丽子圈_文章添加");
		// 创建成功
		showToast(R.string.liziquan_create_success);
		// 删除缓存目录
		File file = StorageUtils.getImageDir(this);
		// Removes the Lizi folder inside the image directory.
		File dest = new File(file, "Lizi");
		StorageUtils.deleteDirectory(dest);
		// 创建成功后标记需要刷新列表
		SharedPrefs.putString("isloadcommunity", "true");
		// 发表成功后清空草稿箱
		LiziApplication.getInstance().getPreferences().edit()
				.putString("community_edit_draft", "").commit();
		this.finish();
	}

	/**
	 * 标签：3个以内，每个标签不超过5个字，多个标签用逗号分割
	 * 
	 * @param tags
	 * @return
	 */
	private boolean validateTags(String tags, StringBuffer result) {
		// No tags at all is valid and leaves result empty.
		if (TextUtils.isEmpty(tags)) {
			return true;
		}
		// 以逗号隔开，最多可输入3个标签
		tags = tags.replace("，", ",");
		String[] array = tags.split(",");
		int count = 0;
		boolean validLength = true;
		for (String tag : array) {
			if (TextUtils.isEmpty(tag)) {
				continue;
			}
			// The first tag over 5 characters stops the loop. A fourth non-empty tag is still
			// appended, and count 4 then fails the check below. result may hold a partial list on
			// failure, but the caller returns without using it.
			if (tag.length() > 5) {
				validLength = false;
				break;
			}

			if (count != 0) {
				result.append(",");
			}
			result.append(tag);
			count++;
		}

		if (!validLength || count > 3) {
			showToast(R.string.liziquan_tags_invalid);
			return false;
		}

		return true;
	}

	/**
	 * name is the image uri, empty for the first paragraph; text is either the paragraph content
	 * or the image comment.
	 */
	private ApiJsonObject buildImageJson(String name, int width, int height,
			String text) {
		ApiJsonObject object = new ApiJsonObject();
		// 图片地址
		object.put("imgUrl", name);
		// 图片高度
		object.put("imgHeight", height);
		// 图片宽度
		object.put("imgWidth", width);
		// Text
		object.put("text", text);
		return object;
	}


	/**
	 * 保存草稿
	 */
	private void saveDraft() throws JSONException {
		String title = titleEdit.getText().toString();
		String content = contentEdit.getText().toString();
		String tags = tagsEdit.getText().toString();

		// empty stays true only when nothing at all was entered. In that case nothing is written,
		// so an earlier saved draft is kept.
		boolean empty = true;

		JSONObject draft = new JSONObject();
		if (!TextUtils.isEmpty(title)) {
			draft.put("title", title);
			empty = false;
		}
		if (!TextUtils.isEmpty(content)) {
			draft.put("content", content);
			empty = false;
		}
		if (!TextUtils.isEmpty(tags)) {
			draft.put("tags", tags);
			empty = false;
		}
		if (coverImage.getVisibility() == View.VISIBLE
				&& !TextUtils.isEmpty(coverImage.getUri())) {
			draft.put("front_uri", coverImage.getUri());
			draft.put("front_file", coverImage.getFile());
			empty = false;
			// The video is saved only when a cover is saved too.
			if (videoImage.getVisibility() == View.VISIBLE
					&& !TextUtils.isEmpty(videoImage.getUri())) {
				draft.put("video_uri", videoImage.getUri());
				draft.put("video_file", videoImage.getFile());
				empty = false;
			}
		}
		// Images use the same SUCCESS and uri filter as publishArticle; the text key is written
		// and empty is cleared even if the filter leaves the array empty.
		if (imagesContainer.getVisibility() == View.VISIBLE
				&& imageViews.size() > 0) {
			JSONArray data = new JSONArray();
			for (Iterator iterator = imageViews.iterator(); iterator.hasNext();) {
				DeleteImageView imageView = (DeleteImageView) iterator
						.next();
				if (imageView.getImageStatus() == ImageStatus.SUCCESS
						&& !TextUtils.isEmpty(imageView.getUri())) {
					JSONObject image = new JSONObject();
					image.put("image_uri", imageView.getUri());
					image.put("image_file", imageView.getFile());
					image.put("image_comment", imageView.getComment());
					data.put(image);
				}
			}
			draft.put("text", data);
			empty = false;
		}
		// 如果有输入或是图片
		if (!empty) {
			// commit() writes synchronously, so the draft is stored before the back press or click
			// continues.
			LiziApplication.getInstance().getPreferences().edit()
					.putString("community_edit_draft", draft.toString())
					.commit();
		}
	}

	private void restoreDraft() {
		// 先从配置文件中获取，如果有则显示弹出框询问是否恢复
		final String draftData = LiziApplication.getInstance().getPreferences().getString(
				"community_edit_draft", "");
		// An empty string, written after publishing or on a declined restore, means there is no
		// draft.
		if (!TextUtils.isEmpty(draftData)) {
			final ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.show();
			dialog.setTitleText(this.getString(R.string.note_reuse_draft_title))
					.setSubtitleText(this.getString(R.string.note_reuse_draft_subtitle))
					.setExplainText(this.getString(R.string.note_reuse_draft_explain))
					.setConfirmListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// A parse error is printed and the dialog still closes, leaving the form
						// filled only as far as parsing got.
						fillDraft(draftData);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			}).setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// 如果点击取消则清空草稿箱
					LiziApplication.getInstance().getPreferences().edit()
							.putString("community_edit_draft", "").commit();
				}
			});
		}
	}

	/**
	 * 使用保存的草稿，填充数据
	 * 
	 * @param draftData
	 */
	private void fillDraft(String draftData) throws JSONException {
		JSONObject draft = new JSONObject(draftData);
		titleEdit.setText(draft.optString("title", ""));
		contentEdit.setText(draft.optString("content", ""));
		tagsEdit.setText(draft.optString("tags", ""));

		String frontUri = draft.optString("front_uri", "");
		String frontFile = draft.optString("front_file", "");
		// The cover is restored only when both its uri and file were saved; otherwise the
		// placeholder stays.
		if (!TextUtils.isEmpty(frontUri) && !TextUtils.isEmpty(frontFile)) {
			coverImage.setFileAndUri(frontFile, frontUri);
			coverImage.setVisibility(View.VISIBLE);
			coverPlaceholder.setVisibility(View.GONE);
		}

		String videoUri = draft.optString("video_uri", "");
		String videoFile = draft.optString("video_file", "");
		if (!TextUtils.isEmpty(videoUri) && !TextUtils.isEmpty(videoFile)) {
			videoImage.setFileAndUri(videoFile, videoUri);
			videoImage.setVisibility(View.VISIBLE);
		}

		// The draft stores text as a JSON array; optString returns its JSON text, which is parsed
		// again here.
		String text = draft.optString("text", "");
		if (!TextUtils.isEmpty(text)) {
			imagesContainer.setVisibility(View.VISIBLE);
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				String upload = obj.optString("image_uri", "");
				String local = obj.optString("image_file", "");
				String comment = obj.optString("image_comment", "");

				// Entries lacking a uri or a file are skipped; a missing comment just leaves the
				// view without one.
				if (!TextUtils.isEmpty(upload) && !TextUtils.isEmpty(local)) {
					DeleteImageView imageView = new DeleteImageView(context);
					imageView.setImageType(ImageType.IMAGE);
					imageView.setFileAndUri(local, upload);
					if (!TextUtils.isEmpty(comment)) {
						imageView.setComment(comment);
					}
					imageView.setOnDeleteListener(this);
					imageView.setVisibility(View.VISIBLE);

					imageViews.add(imageView);
					imagesContainer.addView(imageView);
				}
			}
		}
	}

}
