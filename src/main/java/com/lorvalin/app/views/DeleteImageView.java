/*
 * Shows one block of an article being edited: an image, video, title or text field, chosen by
 * setImageType. Delete, edit and video taps are passed to a DeleteImageListener. setImage decodes
 * a preview from a local file and immediately uploads it through ApiClient, driving a progress or
 * fail overlay via setImageStatus; the upload result goes to a DeleteImageUploadCallback that
 * holds this view. setFileAndUri instead shows an image that needs no upload. Tapping the fail
 * overlay retries the upload, and tapping the comment text swaps it for an editable field.
 */
package com.lorvalin.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.ResponseListener;
import com.lorvalin.app.util.BitmapUtils;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.NetworkUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * DeleteImageView
 */
public class DeleteImageView extends FrameLayout implements View.OnClickListener {
    /**
     * Null until setImageType is first called.
     */
    private ImageType imageType;
    private ImageView imageView, deleteButton, videoButton, editButton, videoIcon, progressView;
    private EditText commentEdit,textEdit;
    private TextView commentShow;
    private View failView;
    private ImageStatus imageStatus;
    private DeleteImageListener deleteListener;
    /**
     * file is the local image path; uploadPath is the API path every upload is posted to.
     */
    private String file, uploadPath = "community/uploadArticleImg";
    /**
     * Server-side address of the image; cleared by setImage and filled by setFileAndUri or setUri.
     */
    String uri;


    /**
     * Constructor for DeleteImageView
     *
     * @param context
     */
    public DeleteImageView(Context context) {
        this(context, null);
    }

    /**
     * Constructor for DeleteImageView
     *
     * @param context
     * @param attrs
     */
    public DeleteImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor for DeleteImageView
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public DeleteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Inflated without a root and then added with MATCH_PARENT width, so the block always
        // spans its parent's width.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_delete_image, null);
        imageView = (ImageView) view.findViewById(R.id.image);
        deleteButton = (ImageView) view.findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);
        editButton = (ImageView) view.findViewById(R.id.edit);
        editButton.setOnClickListener(this);
        videoButton = (ImageView) view.findViewById(R.id.video);
        videoButton.setOnClickListener(this);
        videoIcon = (ImageView) view.findViewById(R.id.icon_video);
        progressView = (ImageView) view.findViewById(R.id.progress);
        // The spinner animation starts once here and keeps running; setImageStatus only shows or
        // hides it. The layout must give this view an animation-list background for the cast to
        // succeed.
        AnimationDrawable drawable = (AnimationDrawable) progressView.getBackground();
        drawable.start();
        failView = view.findViewById(R.id.fail);
        // Alpha 0x96 (150 of 255) makes the fail overlay partly see-through over the image.
        failView.getBackground().setAlpha(0x96);
        failView.setOnClickListener(this);
        commentEdit = (EditText) view.findViewById(R.id.comment);
        commentShow = (TextView)view.findViewById(R.id.comment_show);
        commentShow.setOnClickListener(this);
        textEdit = (EditText)view.findViewById(R.id.text);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 设置图片类型
     *
     * @param type
     */
    public void setImageType(ImageType type) {
        imageType = type;
        // Each type shows its own set of controls. IMAGE does not touch textEdit, so the text
        // field keeps whatever visibility it had. The type must not be null, as a switch on a null
        // enum throws.
        switch (type) {
            case IMAGE:
                editButton.setVisibility(GONE);
                videoButton.setVisibility(GONE);
                videoIcon.setVisibility(GONE);
                commentEdit.setVisibility(GONE);
                commentShow.setVisibility(VISIBLE);
                break;
            case VIDEO:
                editButton.setVisibility(GONE);
                videoButton.setVisibility(GONE);
                videoIcon.setVisibility(VISIBLE);
                commentEdit.setVisibility(GONE);
                commentShow.setVisibility(GONE);
                textEdit.setVisibility(GONE);
                break;
            case TITLE:
                editButton.setVisibility(VISIBLE);
                videoButton.setVisibility(VISIBLE);
                videoIcon.setVisibility(GONE);
                commentEdit.setVisibility(GONE);
                commentShow.setVisibility(GONE);
                textEdit.setVisibility(GONE);
                break;
            case TEXT:
                editButton.setVisibility(GONE);
                videoButton.setVisibility(GONE);
                videoIcon.setVisibility(GONE);
                commentEdit.setVisibility(GONE);
                commentShow.setVisibility(GONE);
                textEdit.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * 获取图片类型
     *
     * @return
     */
    public ImageType getImageType() {
        return imageType;
    }

    /**
     * 设置图片状态
     *
     * @param status
     */
    public void setImageStatus(ImageStatus status) {
        imageStatus = status;
        // Only the two overlays change; the displayed image is left as it is.
        switch (status) {
            case LOADING:
                progressView.setVisibility(VISIBLE);
                failView.setVisibility(GONE);
                break;
            case SUCCESS:
                progressView.setVisibility(GONE);
                failView.setVisibility(GONE);
                break;
            case FAIL:
                progressView.setVisibility(GONE);
                failView.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * 获取图片状态
     *
     * @return
     */
    public ImageStatus getImageStatus() {
        return imageStatus;
    }

    /**
     * 设置图片文件路径
     * 设置后会自动上传并进行显示
     *
     * @param path
     */
    public void setImage(String path) {
        file = path;
        // Drops any earlier server address, so the new local file is not paired with a stale one.
        uri = null;
        Bitmap bitmap = null;
        // A null path clears the preview; upload() then sends nothing because there is no file.
        if (path != null) {
            bitmap = BitmapUtils.decodeBitmap(path, 300);
        }
        imageView.setImageBitmap(bitmap);
        upload();
    }

    /**
     * Shows an image already on the server: the local file when there is one, else the server's address; no upload.
     */
    public void setFileAndUri(String path, String uri) {
        // Marks the block SUCCESS straight away, so neither the spinner nor the fail overlay
        // appears.
        file = path;
        this.uri = uri;
        if (!TextUtils.isEmpty(path)) {
            imageView.setImageBitmap(BitmapUtils.decodeBitmap(path, 300));
        } else {
            ImageLoader.displayImage(uri, imageView, R.drawable.imagedefault);
        }
        setImageStatus(ImageStatus.SUCCESS);
    }

    /**
     * 获取图片文件路径
     *
     * @return 文件路径
     */
    public String getFile() {
        return file;
    }

    /**
     * 设置图片指定路径
     *
     * @param uri
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * 获取图片指定路径
     *
     * @return 服务器上的图片路径
     */
    public String getUri() {
        return uri;
    }

    /**
     * 获取图片宽度
     *
     * @return 未设置文件时为 -1
     */
    public int getImageWidth() {
        // inJustDecodeBounds reads only the image header, so no pixel memory is allocated. Without
        // a file the result is -1, and BitmapFactory also reports -1 when the file cannot be
        // decoded.
        int width = -1;
        if (!TextUtils.isEmpty(file)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, options);
            width = options.outWidth;
        }
        return width;
    }

    /**
     * 获取图片高度
     *
     * @return 未设置文件时为 -1
     */
    public int getImageHeight() {
        int height = -1;
        if (!TextUtils.isEmpty(file)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, options);
            height = options.outHeight;
        }
        return height;
    }

    /**
     * 设置图片注释
     *
     * @param comment
     */
    public void setComment(String comment){
        // Switches to the editable field so the given comment can be changed.
        commentEdit.setVisibility(VISIBLE);
        commentShow.setVisibility(GONE);
        commentEdit.setText(comment);
    }

    /**
     * 获取图片注释
     *
     * @return
     */
    public String getComment(){
        // Returns an empty string unless the editable field is showing, so a block whose comment
        // was never opened yields "".
        return commentEdit.getVisibility() == VISIBLE ? commentEdit.getText().toString() : "";
    }

    /**
     * 设置删除按钮监听器
     *
     * @param listener
     */
    public void setOnDeleteListener(DeleteImageListener listener) {
        deleteListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Every action here, including retry and opening the comment editor, requires a listener;
        // with none set, taps do nothing.
        if (deleteListener != null) {
            if (v == deleteButton) {
                deleteListener.onDelete(this);
            } else if (v == videoButton) {
                deleteListener.onVideoClick(this);
            } else if (v == editButton) {
                deleteListener.onEditClick(this);
            } else if (v == failView) {
                upload();
            } else if(v == commentShow){
                commentEdit.setVisibility(VISIBLE);
                commentShow.setVisibility(GONE);
            }
        }
    }

    /**
     * 上传图片
     */
    private void upload() {
        // The status is set to LOADING before the network check, so the fail overlay from an
        // earlier attempt disappears at once.
        setImageStatus(ImageStatus.LOADING);
        if (!NetworkUtils.isNetworkAvailable(true)) {
            setImageStatus(ImageStatus.FAIL);
        } else if (file != null) {
            RequestParams params = new RequestParams();
            File pic = new File(file);
            if (pic.exists()) {
                try {
                    // put declares FileNotFoundException; it is only printed, and the post below
                    // still goes ahead.
                    params.put("image", pic);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                params.put("fileName",pic.getName());
                ApiClient.post(uploadPath, params, 0, uploadCallback);
            }
        }
    }

    /**
     * Created as a field initializer, which runs before initViews in the constructor, and shared
     * by every upload from this view including retries.
     */
    private ResponseListener uploadCallback = new DeleteImageUploadCallback(this);

    /**
     * 图片状态
     */
    public enum ImageStatus {
        LOADING,
        SUCCESS,
        FAIL
    }

    /**
     * 图片类型
     */
    public enum ImageType {
        IMAGE,      // 普通图片
        VIDEO,      // 视频
        TITLE,       //文章标题
        TEXT          //文字
    }

    /**
     * Receives taps on the delete, video and edit buttons, each with the block that was tapped.
     */
    public interface DeleteImageListener {
        void onDelete(DeleteImageView view);
        void onVideoClick(DeleteImageView image);
        void onEditClick(DeleteImageView image);
    }
}
