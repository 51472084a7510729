/*
 * Lets the user compose a new community article or edit an existing one, built from a cover image,
 * an optional video, a title, a summary and an ordered list of text and image blocks. Results from
 * the gallery, camera, cropper and video picker come back through onActivityResult, where
 * pendingIndex decides whether a result becomes the cover or a block inserted at that position.
 * articleViews mirrors the children of contentLayout in the same order, and every insert or delete
 * updates both. New articles are stored as a JSON draft string after block or video changes and on
 * leaving, and the draft is offered for restoring on the next open; edits load the article from
 * the intent and skip drafts. Publishing goes through a preview screen, and the request built for
 * it is sent only once the preview returns OK.
 */
package com.lorvalin.app.activity;

import android.animation.LayoutTransition;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.model.ArticleData;
import com.lorvalin.app.model.ArticleItem;
import com.lorvalin.app.dialog.ConfirmDialog;
import com.lorvalin.app.dialog.PhotoSelectDialog;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.BitmapUtils;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.StorageUtils;
import com.lorvalin.app.util.TimeFormatter;
import com.lorvalin.app.views.DeleteView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleEditActivity extends com.lorvalin.app.activity.BaseActivity implements PhotoSelectDialog.OnPhotoSelectListener, DeleteView.OnDeleteListener {
    /**
     * 501 makes the screen edit the article passed in "article_data"; any other value, 502 by
     * default, composes a new article with draft saving and restoring.
     */
    private int articleMode;
    private EditText titleEdit;
    private EditText  summaryEdit;
    private DeleteView frontImage;
    private View frontIcon;
    private RelativeLayout videoLayout;
    private ImageView videoImage;
    private TextView videoDuration;
    private TextView videoTitle;
    private TextView videoMessage;
    private LinearLayout contentLayout;
    private View topAdd;
    private ImageView topAddIcon;
    private ImageView topAddPhoto;
    private ImageView topAddText;
    private View contentLine;

    /**
     * File the camera is told to write to; read back when request 410 returns.
     */
    private File cameraFile;
    /**
     * Output file of the cover crop, read when request 412 returns; also kept across recreation.
     */
    private File cropFile;

    /**
     * Server id of the article being edited; set only by loadArticle and sent with the preview
     * params only in mode 501.
     */
    private String articleId;
    /**
     * Raw JSON for the attached video; showVideo reads duration, title, published and view_count
     * from it, and preview reads its "link".
     */
    private String videoJson;
    /**
     * Path passed to showVideo for the thumbnail, stored in the draft next to videoJson.
     */
    private String videoFile;
    /**
     * Content blocks in on-screen order. Indexes here must match child indexes in contentLayout,
     * because insert positions come from indexOfChild and are applied to both.
     */
    private List<DeleteView> articleViews;
    // insert position for the next content item; -3 targets the front image
    private int pendingIndex;

    /**
     * Built by preview and held until the preview screen returns OK for request 416, when these
     * params are posted.
     */
    private RequestParams postParams;

    /**
     * Returning false leaves the IME action to the default handling, so the title and summary keys
     * behave as they would without a listener.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent event) {
            return false;
        }
    };


    /**
     * Restores the camera and crop file paths before anything else, so a result delivered after
     * recreation still has its target file. Mode 501 loads the article from the intent and
     * finishes with a toast when the data is missing or any exception is thrown while loading;
     * other modes offer the stored draft.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_edit);

        if (savedInstanceState != null) {
            String cameraPath = savedInstanceState.getString("camera_file");
            if (cameraPath != null) {
                cameraFile = new File(cameraPath);
            }
            String cropPath = savedInstanceState.getString("crop_file");
            if (cropPath != null) {
                cropFile = new File(cropPath);
            }
        }

        // Created before initViews and loading, since both loadArticle and restoreDraftJson append
        // to it.
        articleViews = new ArrayList<DeleteView>();
        articleMode = getIntent().getIntExtra("article_mode", 502);

        initViews();

        if (articleMode == 501) {
            String data = getIntent().getStringExtra("article_data");
            if (TextUtils.isEmpty(data)) {
                showToast(R.string.lz_str_article_data_empty);
                finish();
            } else {
                try {
                    loadArticle(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.lz_str_dataerror);
                    finish();
                }
            }
        } else {
            restoreDraft();
        }
    }

    /**
     * Only non-null paths are written, and onCreate treats an absent key as no file.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("camera_file", cameraFile.getPath());
        }
        if (cropFile != null) {
            outState.putString("crop_file", cropFile.getPath());
        }
    }

    /**
     * The header text depends on articleMode, so articleMode must be read before this runs. Every
     * tappable control is routed to this activity's onClick.
     */
    void initViews() {
        initTitleBar();
        titleText.setText(articleMode == 501 ? R.string.lz_str_article_edit_title
                : R.string.lz_str_article_release_title);
        TextView tm = (TextView) findViewById(R.id.text_menu);
        tm.setText(R.string.lz_str_preview);
        tm.setVisibility(View.VISIBLE);
        tm.setOnClickListener(this);


        frontImage = (DeleteView)findViewById(R.id.article_front_image);
        frontImage.setOnClickListener(this);
        frontImage.setImageType(DeleteView.ImageType.FRONT);
        frontImage.setDefaultImage(R.drawable.img_article_front_default);
        frontIcon = findViewById(R.id.article_front_icon);
        // The cover edit and video icons stay hidden until a cover exists; showFrontImage,
        // restoreDraftJson and loadArticle show them.
        frontIcon.setVisibility(View.GONE);
        findViewById(R.id.article_front_icon_edit).setOnClickListener(this);
        findViewById(R.id.article_front_icon_video).setOnClickListener(this);

        videoLayout = (RelativeLayout)findViewById(R.id.article_video);
        // The video card stays hidden until showVideo fills it.
        videoLayout.setVisibility(View.GONE);
        videoImage = (ImageView)findViewById(R.id.article_video_image);
        videoDuration = (TextView)findViewById(R.id.article_video_duration);
        videoTitle = (TextView)findViewById(R.id.article_video_title);
        videoMessage = (TextView)findViewById(R.id.article_video_message);
        View deleteVideo = findViewById(R.id.article_video_delete);
        deleteVideo.setOnClickListener(this);

        titleEdit = (EditText)findViewById(R.id.article_title_edit);
        titleEdit.setOnEditorActionListener(editorActionListener);

        summaryEdit = (EditText)findViewById(R.id.article_summary_edit);
        summaryEdit.setOnEditorActionListener(editorActionListener);

        contentLayout = (LinearLayout)findViewById(R.id.article_content);
        findViewById(R.id.article_add_photo).setOnClickListener(this);
        findViewById(R.id.article_add_text).setOnClickListener(this);


        topAdd = findViewById(R.id.top_add);
        // The floating add bar appears only once at least one block exists; see showTopAddIfEmpty
        // and onViewDeleted.
        topAdd.setVisibility(View.GONE);
        topAddIcon = (ImageView)findViewById(R.id.top_add_icon);
        topAddIcon.setOnClickListener(this);
        topAddText = (ImageView)findViewById(R.id.top_add_text);
        topAddText.setOnClickListener(this);
        topAddPhoto = (ImageView)findViewById(R.id.top_add_photo);
        topAddPhoto.setOnClickListener(this);

        contentLine = findViewById(R.id.content_line);

        // Animates block insertions and removals over 300 ms on API levels above 14.
        if (android.os.Build.VERSION.SDK_INT > 14) {
            LayoutTransition transition = new LayoutTransition();
            transition.setDuration(300);
            contentLayout.setLayoutTransition(transition);
        }

    }

    /**
     * Both add-text and add-photo buttons append at the end by setting pendingIndex to the current
     * block count, e.g. with 3 blocks the new one lands at index 3. Cover clicks set -3 so the
     * picked image goes to the cropper instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_add_icon:
                // Toggles the two buttons between VISIBLE and INVISIBLE, so they keep their space
                // in the bar while hidden.
                topAddText.setVisibility(topAddText.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                topAddPhoto.setVisibility(topAddPhoto.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                break;
            case R.id.top_add_text:
            case R.id.article_add_text:
                pendingIndex = articleViews.size();
                addTextView();
                break;
            case R.id.top_add_photo:
            case R.id.article_add_photo:
                pendingIndex = articleViews.size();
                PhotoSelectDialog.showPhotoDialog(this, this, null);
                break;
            case R.id.article_front_image:
                pendingIndex = -3;
                PhotoSelectDialog.showPhotoDialog(this, this, null);
                break;
            case R.id.article_front_icon_edit:
                pendingIndex = -3;
                PhotoSelectDialog.showPhotoDialog(this, this, null);
                break;
            // The chosen video comes back as request 415 with "YK_json" and "YK_file" extras.
            case R.id.article_front_icon_video:
                Intent intent = new Intent(this, VideoPickActivity.class);
                startActivityForResult(intent, 415);
                break;
            case R.id.article_video_delete:
                // Clears the card but leaves videoJson and videoFile set; preview and saveDraft
                // skip them because they check the card's visibility.
                videoImage.setImageBitmap(null);
                videoDuration.setText("");
                videoTitle.setText("");
                videoMessage.setText("");
                videoLayout.setVisibility(View.GONE);
                saveDraft();
                break;
            case R.id.text_menu:
                preview();
                break;

            // Mirrors the back key: edit mode asks before leaving, while new mode saves the draft
            // and closes.
            case R.id.arrow_layout:
                NetworkUtils.hideKeyboard(this);
                if (articleMode == 501) {
                    confirmQuit();
                } else {
                    saveDraft();
                    finish();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode the event is consumed, so the activity stays open until the confirm
        // dialog is answered.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (articleMode == 501) {
                confirmQuit();
                return true;
            } else {
                // The draft is stored first, then the key falls through to the base handling.
                saveDraft();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Code 0 opens the gallery and 1 the camera; any other code does nothing.
     */
    @Override
    public void onPhotoSelected(int resultCode) {
        switch (resultCode) {
            case 0: pickImage();
                break;
            case 1: takePhoto();
                break;
        }
    }


    /**
     * The gallery result comes back as request 411 with the image's content URI in the result
     * data.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 411);
    }

    /**
     * Each shot gets a fresh file name from BitmapUtils.createFileName. Without available storage
     * no camera is started and a toast is shown.
     */
    private void takePhoto() {
        if (StorageUtils.isStorageAvailable()) {
            File imageDir = StorageUtils.getStorageDir(this);
            File f = new File(imageDir, BitmapUtils.createFileName());
            if (!f.getParentFile().exists()) {
                f.mkdirs();
            }

            if (f.exists()) {
                f.delete();
            }

            // Stored before launch, since the camera's result intent is not read for the path.
            cameraFile = f;

            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                intent.putExtra("android.intent.extra.videoQuality", 1);
                // Any exception from launching, such as having no camera app, is reported as no
                // camera.
                startActivityForResult(intent, 410);
            } catch (Exception e) {
                showToast(R.string.no_camera);
            }

        } else {
            showToast(R.string.no_storage);
        }
    }


    /**
     * Cancelled results are ignored quietly and other non-OK results toast a failure; OK results
     * are dispatched on the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_CANCELED) {
            if (resultCode != RESULT_OK) {
                showToast(R.string.get_photo_failed);
            } else {
                if (requestCode == 411) {
                    if (data != null) {
                        Uri imageUri = data.getData();
                        if (imageUri != null) {
                            // A cover pick goes straight to the cropper. A block image is decoded
                            // and written as a new file in the storage dir, so the block holds its
                            // own copy.
                            if (pendingIndex == -3) {
                                cropImage(imageUri);
                            } else {
                                try {
                                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                                    File imageDir = StorageUtils.getStorageDir(this);
                                    String fileName = BitmapUtils.createFileName();
                                    File f = new File(imageDir, fileName);
                                    if (!f.getParentFile().exists()) {
                                        f.getParentFile().mkdirs();
                                    }
                                    BitmapUtils.saveBitmap(bitmap, f);
                                    // Decode or write failures are only logged, and no block is
                                    // added.
                                    addImageView(f);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                } else if (requestCode == 410) {
                    // cameraFile was set in takePhoto before the camera launched. If the activity
                    // is recreated in between, it is restored from the saved instance state.
                    if (StorageUtils.isStorageAvailable()) {
                        onImageFileReady(cameraFile);
                    } else {
                        showToast(R.string.no_storage);
                    }
                } else if (requestCode == 412) {
                    // The crop app writes to cropFile; if it produced nothing, the same no-storage
                    // toast is shown.
                    if (StorageUtils.isStorageAvailable() && cropFile.exists()) {
                        showFrontImage(cropFile);
                    } else {
                        showToast(R.string.no_storage);
                    }
                } else if (requestCode == 413) {
                    if (data != null) {
                        handleMultiPick(data);
                    }
                } else if (requestCode == 415) {
                    if (data != null) {
                        String json = data.getStringExtra("YK_json");
                        String file = data.getStringExtra("YK_file");
                        // Both extras must be present; otherwise the current video stays as it
                        // was.
                        if (!TextUtils.isEmpty(file) && !TextUtils.isEmpty(json)) {
                            videoJson = json;
                            videoFile = file;
                            showVideo(json, file);
                        }
                    }
                } else if (requestCode == 416) {
                    // Reached when the preview screen confirms. The URL depends on the mode, and
                    // the response arrives in onRequestResult as request 2.
                    showLoading();
                    String url = articleMode == 501 ? "community/updateArticle" : "community/saveArticle";
                    ApiClient.request(url, postParams, 2, this);
                }
            }
        }
    }

    /**
     * Used for camera results: cover shots are cropped first, while block shots are inserted at
     * pendingIndex directly.
     */
    private void onImageFileReady(File file) {
        if (pendingIndex == -3) {
            cropImage(Uri.fromFile(file));
        } else {
            addImageView(file);
        }
    }

    private void handleMultiPick(Intent data) {
        ArrayList<String> choiceArray = data.getStringArrayListExtra("fileNameArray");
        ArrayList<String> fileArray = data.getStringArrayListExtra("choicePathArray");

        if (choiceArray != null && !choiceArray.isEmpty() && fileArray != null && !fileArray.isEmpty()) {

        }
    }

    /**
     * Crops to a 115:64 aspect ratio and asks for JPEG output in a fresh file in the storage dir;
     * the result arrives as request 412. Without a crop app a failure toast is shown and the cover
     * is unchanged.
     */
    private void cropImage(Uri uri) {
        File imageDir = StorageUtils.getStorageDir(this);
        File f = new File(imageDir, BitmapUtils.createFileName());
        if (!f.getParentFile().exists()) {
            f.mkdirs();
        }

        if (f.exists()) {
            f.delete();
        }


        // Set before launch so onActivityResult can read the crop output.
        cropFile = f;

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 115);
        intent.putExtra("aspectY", 64);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        try {
            startActivityForResult(intent, 412);
        } catch (ActivityNotFoundException e) {
            showToast(R.string.get_photo_failed);
        }

    }

    /**
     * Showing the icon row lets the user replace the cover or attach a video.
     */
    private void showFrontImage(File file) {
        frontImage.setImage(file.getPath());
        frontIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Inserts at pendingIndex in both articleViews and contentLayout to keep them aligned, so
     * pendingIndex must lie between 0 and the block count. The add-bar check runs before the
     * insert because it tests for an empty list.
     */
    private void addImageView(File file) {
        showTopAddIfEmpty();
        DeleteView imageView = new com.lorvalin.app.views.DeleteView(context);
        imageView.setImageType(DeleteView.ImageType.IMAGE);
        imageView.setImage(file.getPath());
        imageView.setOnDeleteListener(this);
        imageView.setVisibility(View.VISIBLE);
        articleViews.add(pendingIndex, imageView);
        contentLayout.addView(imageView, pendingIndex);

        saveDraft();
    }

    /**
     * Follows the same insertion rules as addImageView. The block is marked SUCCESS at once so it
     * counts when the draft or preview is built, and it takes focus for typing.
     */
    private void addTextView() {
        showTopAddIfEmpty();
        DeleteView textView = new DeleteView(context);
        textView.setImageType(DeleteView.ImageType.TEXT);
        textView.setImageStatus(DeleteView.ImageStatus.SUCCESS);
        textView.setOnDeleteListener(this);
        textView.setVisibility(View.VISIBLE);
        articleViews.add(pendingIndex, textView);
        contentLayout.addView(textView, pendingIndex);
        textView.requestFocus();

        saveDraft();
    }

    /**
     * Only the first block shows the bar; later calls see a non-empty list and do nothing.
     */
    private void showTopAddIfEmpty() {
        int childCount = articleViews.size();
        if (childCount <= 0) {
            topAdd.setVisibility(View.VISIBLE);
        }
    }



    /**
     * The thumbnail is set first, then the JSON is parsed. A missing key throws JSONException,
     * which is logged, leaves the card's visibility unchanged and skips the draft save.
     */
    private void showVideo(String json, String file) {
        try {
            videoImage.setImageBitmap(BitmapUtils.loadThumbnail(file, 300));
            JSONObject jsonObject = new JSONObject(json);
            int duration = jsonObject.getInt("duration");
            String title = jsonObject.getString("title");
            String published = jsonObject.getString("published");
            int viewCount = jsonObject.getInt("view_count");

            videoDuration.setText(TimeFormatter.formatDuration(duration));
            videoTitle.setText(title);
            String dateString = DateUtil.formatDate(published);
            // Keeps only the first ten characters, the length of the "0000-00-00" pattern, so a
            // longer formatted date and time shows just the date part.
            if (!TextUtils.isEmpty(dateString) && dateString.length() > "0000-00-00".length()) {
                dateString = dateString.substring(0, "0000-00-00".length());
            }
            videoMessage.setText(getString(R.string.lz_str_community_edit_video_message, viewCount, dateString));
            videoLayout.setVisibility(View.VISIBLE);
            saveDraft();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing the last block also clears the layout and hides the add bar, returning the screen
     * to its empty state.
     */
    @Override
    public void onViewDeleted(DeleteView view) {
        articleViews.remove(view);
        contentLayout.removeView(view);
        int childCount = articleViews.size();

        if (childCount <= 0) {
            articleViews.clear();
            contentLayout.removeAllViews();
            topAdd.setVisibility(View.GONE);
        }

        saveDraft();
    }

    /**
     * Inserts right after the tapped block, e.g. a block at index 2 makes the new text block index
     * 3.
     */
    @Override
    public void onAddTextBelow(DeleteView view) {
        int index = contentLayout.indexOfChild(view);
        pendingIndex = index + 1;
        addTextView();
    }

    /**
     * Uses the same position rule as onAddTextBelow; the image itself is inserted when the pick or
     * photo result arrives.
     */
    @Override
    public void onAddImageBelow(DeleteView view) {
        int index = contentLayout.indexOfChild(view);
        pendingIndex = index + 1;
        PhotoSelectDialog.showPhotoDialog(this, this, null);
    }

    /**
     * Checks login, network, cover, title and summary in that order, and toasts at the first
     * failure. On success it fills both the request params and the preview intent, then starts the
     * preview as request 416.
     */
    private void preview() {
        String token = LiziApplication.getInstance().getSavedToken();
        // A missing token opens the login screen and nothing else is done.
        if (TextUtils.isEmpty(token)) {
            startActivity(new Intent(context, LoginActivity.class));
            showToast(R.string.please_login);
            return;
        }
        if (!NetworkUtils.checkNetwork(true)) {
            return;
        }

        if (frontImage.getVisibility() != View.VISIBLE || TextUtils.isEmpty(frontImage.getContent())) {
            showToast(R.string.lz_str_community_edit_front_empty);
        } else {
            String title = titleEdit.getText().toString();
            if (TextUtils.isEmpty(title)) {
                showToast(R.string.lz_str_community_edit_title_empty);
            } else {
                String firstContent = summaryEdit.getText().toString();
                if (!TextUtils.isEmpty(firstContent)) {
                    Intent intent = new Intent(this, LiziArticlePreViewActivity.class);
                    RequestParams params = new RequestParams();
                    if (articleMode == 501) {
                        params.put("articleId", articleId);
                    }
                    params.put("title", title);
                    intent.putExtra("title", title);
                    params.put("imgUrl", frontImage.getContent());
                    intent.putExtra("imgUrl", frontImage.getContent());
                    // The video link is sent only while the card is visible; an unparseable
                    // videoJson is logged and the article goes without a video.
                    if (videoLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(videoJson)) {
                        try {
                            JsonObjectWrapper object = new JsonObjectWrapper(videoJson);
                            String videoUrl = object.optString("link");
                            params.put("videoUrl", videoUrl);
                            intent.putExtra("isVideo" , true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    JSONArray textArray = new JSONArray();
                    // The summary is always the first item with order 0 and takes the cover's
                    // size; blocks follow from order 1.
                    textArray.put(buildTextItem("text", firstContent, frontImage.getImageWidth(), frontImage.getImageHeight(), 0));
                    if (contentLayout.getVisibility() == View.VISIBLE && articleViews.size() > 0) {
                        int order = 1;
                        for (DeleteView imageView: articleViews) {

                            // Failed or empty blocks are skipped without using an order number,
                            // e.g. blocks A, failed B and C get orders 1 and 2.
                            if (imageView.getImageStatus() == DeleteView.ImageStatus.SUCCESS && !TextUtils.isEmpty(imageView.getContent())) {
                                JsonObjectWrapper item = buildTextItem(imageView.getType(), imageView.getContent(), imageView.getImageWidth(), imageView.getImageHeight(), order);
                                textArray.put(item);
                                order += 1;
                            }
                        }
                    }

                    // The server and the preview both receive the items wrapped as {"text": [...]}
                    // in string form.
                    JsonObjectWrapper textObject = new JsonObjectWrapper();
                    textObject.put("text", textArray);
                    params.put("text", textObject.toString());
                    intent.putExtra("text", textObject.toString());

                    postParams = params;

                    startActivityForResult(intent, 416);

                } else {
                    showToast(R.string.lz_str_community_edit_content_empty);
                }
            }
        }
    }

    /**
     * Request 2 is the publish result. Requests 3 and 4 form the video lookup chain started by
     * loadArticle: 3 resolves the video URL to an id, and 4 fetches its details with thumbnails.
     */
    @Override
    public void onRequestResult(ApiResponse response, int requestId) {
        if (this != null && !isFinishing()) {
            switch (requestId) {
                case 2:
                    dismissLoading();
                    if (response.isError()) {
                        showToast(response.getErrorMessage());
                    } else {
                        // A missing "model" object or a model with an empty id counts as a
                        // failed edit.
                        JSONObject object = response.getJson().optJSONObject("model");
                        String id = object == null ? null : object.optString("id");
                        if (TextUtils.isEmpty(id)) {
                            showEditFail();
                        } else {
                            onPublishSuccess();
                        }
                    }


                    break;
                case 3:
                    // When an id is present, the loading dialog stays up for the follow-up request
                    // 4; any failure hides it and toasts.
                    if (!response.isError()) {
                        JsonObjectWrapper data = response.getJson();
                        if (data.has("id")) {
                            String id = data.optString("id");
                            RequestParams params = new RequestParams();
                            params.put("client_id", "YOUR_YOUKU_CLIENT_ID");
                            params.put("video_id", id);
                            params.put("ext", "thumbnails");
                            ApiClient.requestWithOptions("https://openapi.youku.com/v2/videos/show.json", params, false, false, 4, this, null);
                        } else {
                            dismissLoading();
                            showToast(R.string.lz_str_get_video_fail);
                        }
                    } else {
                        dismissLoading();
                        showToast(R.string.lz_str_get_video_fail);
                    }
                    break;
                case 4:
                    dismissLoading();
                    if (!response.isError()) {
                        // An error response or one without "id" only hides the loading dialog. The
                        // details JSON replaces videoJson, and the card is shown only after the
                        // thumbnail download finishes.
                        JsonObjectWrapper vetObject = response.getJson();
                        if (vetObject.has("id")) {
                            vetObject.optString("id");
                            videoJson = vetObject.toString();
                            String thumb = vetObject.optString("bigThumbnail");
                            if (TextUtils.isEmpty(thumb)) {
                                showToast(R.string.lz_str_get_video_fail);
                            } else {
                                new DownloadThumbnailTask().execute(thumb);
                            }
                        }
                    }
                    break;
            }
        }
    }

    private void showEditFail() {
        showToast(R.string.lz_str_community_edit_fail_title);
    }

    /**
     * Sends an analytics event, toasts success and finishes; the "isloadcommunity" flag is set to
     * "true" in every mode.
     */
    private void onPublishSuccess() {
        MobclickAgent.onEvent(context, "\u4e3d\u5b50\u5708_\u6587\u7ae0\u6dfb\u52a0");
        showToast(R.string.lz_str_community_edit_success_title);

        // Removes the "Lizi" folder under the storage dir after a new article is published; an
        // edit leaves it, as the new-article draft's pictures are kept there.
        if (articleMode != 501) {
            File imageDir = StorageUtils.getStorageDir(this);
            File dir = new File(imageDir, "Lizi");
            StorageUtils.deleteDirectory(dir);
        }

        final String SHARED_COMMUNITY = "isloadcommunity";
        SharedPrefs.putString(SHARED_COMMUNITY, "true");

        // A new article clears the draft key with an empty string. restoreDraft treats an empty
        // string as no draft, so no restore prompt appears next time.
        if (articleMode != 501) {
            SharedPrefs.putString("community_edit_draft", "");
        }

        finish();
    }

    /**
     * Leaving through the right button finishes without saving anything, and edit mode never keeps
     * a draft.
     */
    private void confirmQuit() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();

        dialog.setMessageText(getString(R.string.community_edit_quit_message))
                .setLeftButtonText(getString(R.string.cancel))
                .setRightButtonText(getString(R.string.dr_edit_quit))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismissWithAnimation();
                    }
                }).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissWithAnimation();
                finish();
            }
        });

    }


    /**
     * Builds one item of the preview payload; value is the block's content string, and w and h
     * give its size.
     */
    private JsonObjectWrapper buildTextItem(String type, String value, int w, int h, int order) {
        JsonObjectWrapper object = new JsonObjectWrapper();
        object.put("type", type);
        object.put("value", value);
        object.put("height", h);
        object.put("width", w);
        object.put("order", order);

        return object;
    }

    /**
     * Runs only for new articles. Each section is written only when present, and when every
     * section is empty nothing is written, leaving any earlier stored draft as it was.
     */
    private void saveDraft() {
        if (articleMode != 501) {
            try {
                String title = titleEdit.getText().toString();
                String content = summaryEdit.getText().toString();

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

                if (frontImage.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(frontImage.getContent())) {
                    draft.put("front_uri", frontImage.getContent());
                    draft.put("front_file", frontImage.getFile());

                    // Video data is saved only together with a cover, so a draft without a cover
                    // loses the video.
                    if (videoLayout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(videoJson)) {
                        draft.put("video_json", videoJson);
                        draft.put("video_file", videoFile);
                    }
                    empty = false;
                }

                if (contentLayout.getVisibility() == View.VISIBLE && articleViews.size() > 0) {
                    JSONArray array = new JSONArray();
                    // Keeps only SUCCESS blocks with content, in display order, along with each
                    // block's local file.
                    for (DeleteView imageView: articleViews) {

                        if (imageView.getImageStatus() == DeleteView.ImageStatus.SUCCESS && !TextUtils.isEmpty(imageView.getContent())) {
                            JSONObject object = new JSONObject();
                            object.put("type", imageView.getType());
                            object.put("value", imageView.getContent());
                            object.put("image_file", imageView.getFile());

                            array.put(object);
                        }
                    }

                    JsonObjectWrapper textObject = new JsonObjectWrapper();
                    textObject.put("text", array);


                    draft.put("text", textObject);
                    empty = false;
                }

                if (empty == false) {
                    SharedPrefs.putString("community_edit_draft", draft.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the prompt only when a non-empty draft is stored. Continuing rebuilds the editor from
     * it; choosing new just closes the dialog and leaves the stored draft in place until the next
     * save or publish.
     */
    private void restoreDraft() {
        final String data = LiziApplication.getInstance().getPreferences().getString("community_edit_draft", "");
        if (!TextUtils.isEmpty(data)) {
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.show();

            dialog.setMessageText(getString(R.string.lz_str_community_edit_draft_message))
                    .setLeftButtonText(getString(R.string.lz_str_community_edit_draft_continue))
                    .setRightButtonText(getString(R.string.lz_str_community_edit_draft_new))
                    .setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismissWithAnimation();
                            try {
                                restoreDraftJson(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismissWithAnimation();
                }
            });
        }
    }

    /**
     * Reads fields in the shape saveDraft writes them. The cover needs both uri and file, and the
     * video needs both json and file.
     */
    private void restoreDraftJson(String data) throws JSONException {
        JSONObject draft = new JSONObject(data);
        String title = draft.optString("title", "");
        titleEdit.setText(title);
        titleEdit.setSelection(title.length());
        String content = draft.optString("content", "");
        summaryEdit.setText(content);

        String frontUri = draft.optString("front_uri", "");
        String frontFile = draft.optString("front_file", "");
        if (!TextUtils.isEmpty(frontUri) && !TextUtils.isEmpty(frontFile)) {
            frontImage.setFileAndContent(frontFile, frontUri);
            frontImage.setVisibility(View.VISIBLE);
            frontIcon.setVisibility(View.VISIBLE);
        }

        String vjson = draft.optString("video_json", "");
        String vfile = draft.optString("video_file", "");
        if (!TextUtils.isEmpty(vjson) && !TextUtils.isEmpty(vfile)) {
            videoJson = vjson;
            videoFile = vfile;
            showVideo(vjson, vfile);
            videoLayout.setVisibility(View.VISIBLE);
        }

        JSONObject tob = draft.optJSONObject("text");
        // The blocks come from the "text" entry inside the draft's "text" object, whose string
        // form must parse as a JSON array. A malformed array throws out to restoreDraft, which
        // logs it.
        String text = tob == null ? "" : tob.optString("text", "");
        if (!TextUtils.isEmpty(text)) {
            contentLayout.setVisibility(View.VISIBLE);
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);

                String type = item.optString("type");
                String value = item.optString("value");
                String imageFile = item.optString("image_file");


                showTopAddIfEmpty();
                DeleteView view = new DeleteView(context);
                // Types are matched against TEXT and IMG without regard to case, and an image
                // block also needs its local file.
                if ("TEXT".equalsIgnoreCase(type) && !TextUtils.isEmpty(value)) {
                    view.setImageType(DeleteView.ImageType.TEXT);
                    view.setImageStatus(DeleteView.ImageStatus.SUCCESS);
                    view.setText(value);
                } else if ("IMG".equalsIgnoreCase(type) && !TextUtils.isEmpty(value) && !TextUtils.isEmpty(imageFile)) {
                    view.setImageType(DeleteView.ImageType.IMAGE);
                    view.setFileAndContent(imageFile, value);
                }
                view.setOnDeleteListener(this);
                view.setVisibility(View.VISIBLE);
                // Appended in stored order, which keeps articleViews and contentLayout aligned.
                articleViews.add(view);
                contentLayout.addView(view);

            }

        }
    }

    /**
     * Reads model.article from the intent JSON. The first content item fills the summary and the
     * rest become blocks in order. An empty contents list throws here, and onCreate then shows the
     * data error and finishes.
     */
    private void loadArticle(String data) throws JSONException {
        JsonObjectWrapper json = new JsonObjectWrapper(data);
        JsonObjectWrapper art = json.getObject("model").getObject("article");
        ArticleData article = new ArticleData(art, false);

        articleId = article.getId();
        // The cover is a remote URL, so no local file is given.
        frontImage.setFileAndContent(null, article.getImageUrl());
        frontIcon.setVisibility(View.VISIBLE);
        titleEdit.setText(article.getTitle());
        titleEdit.setSelection(article.getTitle().length());

        List<ArticleItem> contents = article.getContents();
        summaryEdit.setText(contents.get(0).getValue());
        for (int i = 1; i < contents.size(); i++) {
            ArticleItem ac = contents.get(i);
            String type = ac.getType();
            String value = ac.getValue();

            showTopAddIfEmpty();
            DeleteView view = new DeleteView(context);
            if ("TEXT".equalsIgnoreCase(type) && !TextUtils.isEmpty(value)) {
                view.setImageType(DeleteView.ImageType.TEXT);
                view.setImageStatus(DeleteView.ImageStatus.SUCCESS);
                view.setText(value);
            } else if ("IMG".equalsIgnoreCase(type) && !TextUtils.isEmpty(value)) {
                view.setImageType(DeleteView.ImageType.IMAGE);
                view.setFileAndContent(null, value);
            }
            view.setOnDeleteListener(this);
            view.setVisibility(View.VISIBLE);
            articleViews.add(view);
            contentLayout.addView(view);

        }


        // The loading dialog stays up across requests 3 and 4 and the thumbnail download.
        if (article.hasVideo()) {
            showLoading();

            String videoUrl = article.getVideoUrl();
            requestVideoBasic(videoUrl);

        }
    }

    /**
     * The response arrives in onRequestResult as request 3.
     */
    private void requestVideoBasic(String videoUrl) {
        RequestParams params = new RequestParams();
        params.put("client_id", "YOUR_YOUKU_CLIENT_ID");
        params.put("video_url", videoUrl);

        ApiClient.requestWithOptions("https://openapi.youku.com/v2/videos/show_basic.json", params, false, false, 3, this, null);
    }

    /**
     * Downloads the video's large thumbnail into the app's internal files directory, then shows
     * the video card from it. The loading dialog from the lookup chain is hidden when the download
     * finishes.
     */
    class DownloadThumbnailTask extends AsyncTask<String, Integer, Boolean> {

        private File thumbnailFile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The target file is chosen on the UI thread before the background download starts.
            thumbnailFile = new File(context.getFilesDir(), BitmapUtils.createFileName());

        }

        @Override
        protected Boolean doInBackground(String... params) {
            return download(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onDownloadFinished(result);
        }

        /**
         * Only the first URL is downloaded.
         */
        protected Boolean download(String... params) {
            return BitmapUtils.download(params[0], thumbnailFile);
        }

        protected void onDownloadFinished(Boolean result) {
            super.onPostExecute(result);

            dismissLoading();
            // On a failed download the card is not updated and no message is shown.
            if (result == true) {
                showVideo(videoJson, thumbnailFile.getPath());
            }

        }
    }

}
