/*
 * Manages up to five comment photo slots. Tapping a slot or its delete icon either removes that
 * slot's photo or opens PhotoSelectDialog, and the dialog's choice is sent as a message to
 * UploadPhotoHandler. A camera capture is written to a time-named file in the photo directory and
 * comes back under request code 200. It is then compressed and posted to comment/uploadTradePic,
 * and on success its local path and server file name are appended to localPaths and
 * uploadedFileNames, which refreshPhotoViews redraws. Gallery results under request code 100
 * append to both lists at once, and deletions post comment/deleteTradePic.
 */
package com.lorvalin.app.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.dialog.PhotoSelectDialog;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.BitmapUtils;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.StorageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class BaseUploadPhotoActivity extends BaseActivity {

    /**
     * Five slot images and their matching delete icons, indexed 0 to 4; initPhotoViews fills them
     * and must run before refreshPhotoViews or any slot click.
     */
    protected ImageView[] photoViews = null;
    protected ImageView[] deleteViews = null;
    /**
     * Server file names of the photos in slot order; its size is the number of filled slots and
     * decides whether a slot tap deletes or adds.
     */
    protected ArrayList<String> uploadedFileNames = new ArrayList<String>(
            5);
    /**
     * Local file paths kept parallel to uploadedFileNames by index; refreshPhotoViews reads one
     * entry per uploaded name, so this list must be at least as long.
     */
    protected ArrayList<String> localPaths = new ArrayList<String>(
            5);
    /**
     * Receives the what codes from sendHandlerMessage: 0 and 2 from the dialog choice, 1 with a
     * file name after a slot removal.
     */
    private Handler handler = new UploadPhotoHandler(this);
    /**
     * Name of the latest camera file, set in takePhoto and read again by uploadPhoto and
     * onUploadSuccess to find the same file in the photo directory.
     */
    protected String photoFileName;
    protected int selectedIndex;

    /**
     * Binds the five slot views and five delete views to one shared listener; ids comment_pic_N
     * and comment_delete_N both map to index N.
     */
    void initPhotoViews() {
        PhotoClickListener listener = new PhotoClickListener();
        photoViews = new ImageView[5];

        photoViews[0] = (ImageView) findViewById(R.id.comment_pic_0);
        photoViews[0].setOnClickListener(listener);

        photoViews[1] = (ImageView) findViewById(R.id.comment_pic_1);
        photoViews[1].setOnClickListener(listener);

        photoViews[2] = (ImageView) findViewById(R.id.comment_pic_2);
        photoViews[2].setOnClickListener(listener);

        photoViews[3] = (ImageView) findViewById(R.id.comment_pic_3);
        photoViews[3].setOnClickListener(listener);

        photoViews[4] = (ImageView) findViewById(R.id.comment_pic_4);
        photoViews[4].setOnClickListener(listener);

        deleteViews = new ImageView[5];

        deleteViews[0] = (ImageView) findViewById(R.id.comment_delete_0);
        deleteViews[0].setOnClickListener(listener);

        deleteViews[1] = (ImageView) findViewById(R.id.comment_delete_1);
        deleteViews[1].setOnClickListener(listener);

        deleteViews[2] = (ImageView) findViewById(R.id.comment_delete_2);
        deleteViews[2].setOnClickListener(listener);

        deleteViews[3] = (ImageView) findViewById(R.id.comment_delete_3);
        deleteViews[3].setOnClickListener(listener);

        deleteViews[4] = (ImageView) findViewById(R.id.comment_delete_4);
        deleteViews[4].setOnClickListener(listener);

    }

    /**
     * One object serves as click listener, dialog cancel listener and dialog choice listener, and
     * is passed to onPhotoSlotClick as both dialog callbacks.
     */
    private class PhotoClickListener implements
            DialogInterface.OnCancelListener,
            View.OnClickListener,
            PhotoSelectDialog.OnPhotoSelectListener {
        @Override
        public void onClick(View v) {
            // A slot and its delete icon act the same; onPhotoSlotClick decides by index whether
            // to delete or open the picker.
            switch (v.getId()) {
                case R.id.comment_pic_0:
                case R.id.comment_delete_0:
                    onPhotoSlotClick(0, this, this);
                    break;
                case R.id.comment_pic_1:
                case R.id.comment_delete_1:
                    onPhotoSlotClick(1, this, this);
                    break;
                case R.id.comment_pic_2:
                case R.id.comment_delete_2:
                    onPhotoSlotClick(2, this, this);
                    break;
                case R.id.comment_pic_3:
                case R.id.comment_delete_3:
                    onPhotoSlotClick(3, this, this);
                    break;
                case R.id.comment_pic_4:
                case R.id.comment_delete_4:
                    onPhotoSlotClick(4, this, this);
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // do nothing
        }

        @Override
        public void onPhotoSelected(int which) {
            // Dialog choice 0 becomes handler message 0 and choice 1 becomes message 2; any other
            // value is ignored.
            switch (which) {
                case 0:
                    sendHandlerMessage(0, null);
                    break;
                case 1:
                    sendHandlerMessage(2, null);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Slots fill from the front, so an index below the uploaded count holds a photo. Tapping it
     * removes that entry from both lists and sends message 1 with the removed server name. With
     * two photos, tapping slot 1 deletes the second photo, while tapping slot 2 opens the picker.
     */
    private void onPhotoSlotClick(int position, PhotoSelectDialog.OnPhotoSelectListener listener,
                                  DialogInterface.OnCancelListener cancelListener) {
        if (uploadedFileNames.size() > position) {
            try {
                // A missing local path at this index is ignored, so the server name is still
                // removed.
                localPaths.remove(position);
            } catch (Exception e) {
            }
            if (uploadedFileNames.size() > position) {
                String fileName = uploadedFileNames.remove(position);
                sendHandlerMessage(1, fileName);
            }
        } else {
            PhotoSelectDialog.showPhotoDialog(this, listener, cancelListener);
        }
    }

    /**
     * Messages go through the handler queue, so the chosen action runs on a later loop pass rather
     * than inside the click.
     */
    private void sendHandlerMessage(int what, Object object) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = object;
        handler.sendMessage(msg);
    }

    /** The camera slot's step for UploadPhotoHandler; a screen's own takePhoto does not replace it. */
    final void takeSlotPhoto() {
        takePhoto();
    }

    /** The delete step of a photo slot for UploadPhotoHandler. */
    final void deleteSlotPhoto(String fileName) {
        deleteTradePhoto(fileName);
    }

    /**
     * Needs external storage. The file name is the current time in milliseconds plus .jpg, and any
     * earlier file with that name is deleted so the camera writes a fresh one. Request code 200
     * routes the result back to onActivityResult, and a failure to start the camera shows
     * no_camera.
     */
    private void takePhoto() {
        if (StorageUtils.isSdCardAvailable()) {
            File dir = StorageUtils.getPhotoDir(getApplicationContext());
            photoFileName = System.currentTimeMillis() + ".jpg";
            File file = new File(dir, photoFileName);

            if (file.exists()) {
                file.delete();
            }
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024);
                startActivityForResult(intent, 200);
            } catch (Exception e) {
                showToast(R.string.no_camera);
            }
        } else {
            showToast(R.string.no_storage);
        }
    }

    /**
     * Draws each filled slot from its local path when there is one, otherwise from its server
     * name, and resets the rest to the add icon; expects at most five entries to fit the view
     * arrays.
     */
    public void refreshPhotoViews() {
        int size = uploadedFileNames.size();
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10)).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        for (int i = 0; i < size; i++) {
            String localPath = localPaths.get(i);
            if (TextUtils.isEmpty(localPath)) {
                String fileName = uploadedFileNames.get(i);
                if (TextUtils.isEmpty(fileName)) {
                    deleteViews[i].setVisibility(View.GONE);
                    photoViews[i].setImageResource(R.drawable.comment_add);
                } else {

                    deleteViews[i].setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(fileName, photoViews[i],
                            options, null);
                }
            } else {
                deleteViews[i].setVisibility(View.VISIBLE);
                ImageLoader.displayImage("file://" + localPath,
                        photoViews[i], options, null);
            }
        }

        // Slots past the filled count are reset so a removed photo's image does not stay on
        // screen.
        for (int i = size; i < 5; i++) {
            deleteViews[i].setVisibility(View.GONE);
            photoViews[i].setImageResource(R.drawable.comment_add);
        }

    }

    private void deleteTradePhoto(String fileName) {
        // Redraws first so the removed slot disappears even when the name is empty or there is no
        // network, both of which skip the server call; onRequestResult does nothing for id 2.
        refreshPhotoViews();

        if (TextUtils.isEmpty(fileName) || !NetworkUtils.checkNetwork(true)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("filename", fileName);
        ApiClient.post("comment/deleteTradePic", params,
                2, this);
    }

    // 图片上传
    private void uploadPhoto() {
        if (!NetworkUtils.checkNetwork(true)) {
            return;
        }
        // Rebuilds the camera file's path from photoFileName; if the file is missing, for example
        // because the camera saved nothing, get_photo_failed is shown and no request is sent.
        File dir = StorageUtils.getPhotoDir(getApplicationContext());
        File file = new File(dir, photoFileName);
        if (file.exists()) {
            showLoading();
            try {
                RequestParams params = new RequestParams();
                // The compressed copy is sent as commentPicture, with the original name as
                // X-File-Name; the reply comes back under id 3.
                File compressFile = BitmapUtils.compressImage(getApplicationContext(), file.getAbsolutePath(), photoFileName);
                params.put("commentPicture", compressFile);
                params.put("X-File-Name", photoFileName);
                ApiClient.post("comment/uploadTradePic", params,
                        3, this);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                showToast(R.string.get_photo_failed);
            }
        } else {
            showToast(R.string.get_photo_failed);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 needs result code 100 with both the name list and the path list non-empty;
        // both are appended together so their indexes stay aligned.
        if (requestCode == 100) {
            if (resultCode == 100 && data != null) {
                ArrayList<String> fileNameArray = data
                        .getStringArrayListExtra("fileNameArray");
                ArrayList<String> choicePathArray = data
                        .getStringArrayListExtra("choicePathArray");
                if (fileNameArray != null && !fileNameArray.isEmpty()) {
                    if (choicePathArray != null && !choicePathArray.isEmpty()) {
                        localPaths.addAll(choicePathArray);
                        uploadedFileNames.addAll(fileNameArray);
                        refreshPhotoViews();
                    }
                }
            }
        } else if (requestCode == 200) {
            // A cancelled capture is silent; any other result that is not OK shows
            // get_photo_failed.
            if (resultCode == Activity.RESULT_OK) {
                if (StorageUtils.isSdCardAvailable()) {
                    uploadPhoto();
                } else {
                    showToast(R.string.no_storage);
                }
            } else if (resultCode != Activity.RESULT_CANCELED) {
                showToast(R.string.get_photo_failed);
            }
        }
    }

    @Override
    public void onRequestResult(ApiResponse response, int id) {
        if (null == this || isFinishing()) {
            return;
        }
        super.onRequestResult(response, id);
        switch (id) {
            // Temporary compressed files are cleared whether the upload succeeded or failed.
            case 3: {
                // 清除临时文件
                BitmapUtils.clearTempFiles(getApplicationContext());
                if (response.hasError()) {
                    // Error code 0 gets a generic failure toast; any other error code shows the
                    // server's message.
                    if (response.getCode() == 0) {
                        showToast(R.string.com_photo_upload_failed);
                    } else {
                        showMessage(response.getMessage());
                    }
                } else {
                    onUploadSuccess(response.getData());
                }
            }
            break;
            default:
                break;
        }

    }

    /**
     * Appends the original camera file's path, not the compressed copy, together with the returned
     * fileName, so the new photo fills the next free slot.
     */
    private void onUploadSuccess(JsonObjectWrapper wrapper) {
        String fileName = wrapper.optString("fileName");
        File file = new File(StorageUtils.getPhotoDir(getApplicationContext()), photoFileName);
        localPaths.add(file.getAbsolutePath());
        uploadedFileNames.add(fileName);
        refreshPhotoViews();
    }

}
