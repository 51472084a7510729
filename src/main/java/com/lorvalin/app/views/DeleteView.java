/*
 * Shows one block of an article editor: a cover image, a leading slot, an image or a text field,
 * chosen by setImageType. Under each block, an add icon reveals buttons for inserting text or a
 * photo, and those taps, like delete, go to an OnDeleteListener. setImage decodes a local preview
 * and uploads it through ApiClient, with the result going to a DeleteViewUploadCallback. showImage
 * and its two aliases display an existing image without uploading. getType and getContent turn the
 * block into a type tag and a content string: the text, or the server address for image blocks.
 */
package com.lorvalin.app.views;

import android.content.Context;
import android.content.res.Resources;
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
 * DeleteView
 */
public class DeleteView extends FrameLayout implements View.OnClickListener {
    private ImageType imageType;
    /**
     * file is the local image path; uploadPath is the API path every upload is posted to.
     */
    private String file, uploadPath = "community/uploadArticleImg";
    private EditText textEdit;
    private View contentView;
    private ImageView imageView, deleteButton, progressView, addIcon, addTextButton, addPhotoButton;
    private View failView, addLayout;
    /**
     * Server address of the image; for non-text blocks this is what getContent returns.
     */
    String uri;
    private OnDeleteListener deleteListener;
    private ImageStatus imageStatus;
    /**
     * Pixel sizes read once in initViews and applied as padding for IMAGE and TEXT blocks.
     */
    private int marginDefault, contentMargin;

    public DeleteView(Context context) {
        this(context, null);
    }

    public DeleteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeleteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_delete_view, null);
        contentView = view.findViewById(R.id.view_content);
        imageView = (ImageView) view.findViewById(R.id.image);
        deleteButton = (ImageView) view.findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);
        progressView = (ImageView) view.findViewById(R.id.progress);
        AnimationDrawable drawable = (AnimationDrawable) progressView.getBackground();
        // The spinner animation runs from construction onward; setImageStatus only shows or hides
        // it.
        drawable.start();
        failView = view.findViewById(R.id.fail);
        failView.getBackground().setAlpha(0x96);
        failView.setOnClickListener(this);
        textEdit = (EditText) view.findViewById(R.id.text);
        addLayout = view.findViewById(R.id.add);
        addIcon = (ImageView) view.findViewById(R.id.add_icon);
        addIcon.setOnClickListener(this);
        addTextButton = (ImageView) view.findViewById(R.id.add_text);
        addTextButton.setOnClickListener(this);
        addPhotoButton = (ImageView) view.findViewById(R.id.add_photo);
        addPhotoButton.setOnClickListener(this);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // getDimensionPixelSize rounds the dimension resources to whole pixels for use as padding.
        Resources res = getResources();
        marginDefault = res.getDimensionPixelSize(R.dimen.margin_default);
        contentMargin = res.getDimensionPixelSize(R.dimen.article_item_content_margin);
    }

    /**
     * 设置图片类型
     *
     * @param type
     */
    public void setImageType(ImageType type) {
        imageType = type;
        // FIRST hides everything except the add row. FRONT shows the image but hides delete and
        // the add row, so the cover cannot be removed or have blocks inserted from here. Only
        // IMAGE and TEXT reset the padding; the other two keep the layout's padding. A null type
        // throws.
        switch (type) {
            case IMAGE:
                imageView.setVisibility(VISIBLE);
                deleteButton.setVisibility(VISIBLE);
                textEdit.setVisibility(GONE);
                addLayout.setVisibility(VISIBLE);
                contentView.setPadding(marginDefault, contentMargin, marginDefault, 0);
                break;
            case FIRST:
                imageView.setVisibility(GONE);
                deleteButton.setVisibility(GONE);
                textEdit.setVisibility(GONE);
                failView.setVisibility(GONE);
                progressView.setVisibility(GONE);
                break;
            case FRONT:
                imageView.setVisibility(VISIBLE);
                deleteButton.setVisibility(GONE);
                textEdit.setVisibility(GONE);
                addLayout.setVisibility(GONE);
                break;
            case TEXT:
                imageView.setVisibility(GONE);
                deleteButton.setVisibility(VISIBLE);
                textEdit.setVisibility(VISIBLE);
                addLayout.setVisibility(VISIBLE);
                contentView.setPadding(marginDefault, contentMargin, marginDefault, 0);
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
     * Tag for the block's kind: IMAGE gives "IMG" and TEXT gives "TEXT", while FRONT and FIRST
     * give an empty string. imageType must be set first.
     */
    public String getType() {
        String type = "";
        switch (imageType) {
            case IMAGE:
                type = "IMG";
                break;
            case TEXT:
                type = "TEXT";
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * 设置图片状态
     *
     * @param status
     */
    public void setImageStatus(ImageStatus status) {
        imageStatus = status;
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
        // Clears any earlier server address so it cannot be reported for the new file; an empty
        // path clears the preview but still calls upload().
        file = path;
        uri = null;
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            bitmap = BitmapUtils.decodeBitmap(path, 300);
        }
        imageView.setImageBitmap(bitmap);
        upload();
    }

    /**
     * 显示图片，有path则显示此路径下的图片，否则按uri加载并使用默认图占位
     *
     * @param path
     * @param uri
     */
    public void showImage(String path, String uri) {
        // Chooses a source in order: a local path if given, otherwise the server address with a
        // placeholder (the cover placeholder for FRONT), otherwise no image. In every case the
        // block is marked SUCCESS without uploading.
        file = path;
        this.uri = uri;
        if (TextUtils.isEmpty(path)) {
            if (!TextUtils.isEmpty(uri)) {
                ImageLoader.displayImage(uri, imageView, imageType == ImageType.FRONT ? R.drawable.img_article_front_default : R.drawable.imagedefault);
            } else {
                imageView.setImageBitmap(null);
            }
        } else {
            imageView.setImageBitmap(BitmapUtils.decodeBitmap(path, 300));
        }
        setImageStatus(ImageStatus.SUCCESS);
    }

    /**
     * Same behaviour as showImage.
     */
    public void setImageSource(String path, String uri) {
        showImage(path, uri);
    }

    /**
     * Same behaviour as showImage.
     */
    public void setFileAndContent(String path, String uri) {
        showImage(path, uri);
    }

    /**
     * 设置图片默认图，此方法不设置uri地址、和路径，只显示图片
     *
     * @param defaultId
     */
    public void setDefaultImage(int defaultId) {
        // file and uri keep their earlier values, so getContent and the size getters are
        // unaffected.
        imageView.setImageResource(defaultId);
        setImageStatus(ImageStatus.SUCCESS);
    }

    /**
     * 设置文字
     *
     * @param text
     */
    public void setText(String text) {
        textEdit.setText(text);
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
     * 获取文章内容
     *
     * @return
     */
    public String getContent() {
        // TEXT blocks return the typed text; every other type returns uri, which is null until an
        // address has been set.
        String content;
        switch (imageType) {
            case TEXT:
                content = textEdit.getText().toString();
                break;
            default:
                content = uri;
                break;
        }
        return content;
    }

    /**
     * 获取图片宽度
     *
     * @return 未设置文件时为 0
     */
    public int getImageWidth() {
        // Reads only the image header. Without a file the result is 0, and BitmapFactory reports
        // -1 for a file it cannot decode.
        int width = 0;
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
     * @return 未设置文件时为 0
     */
    public int getImageHeight() {
        // Same header-only read as getImageWidth; 0 when no file is set.
        int height = 0;
        if (!TextUtils.isEmpty(file)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, options);
            height = options.outHeight;
        }
        return height;
    }

    /**
     * 获取imageView
     *
     * @return
     */
    public ImageView getImage() {
        return imageView;
    }

    /**
     * 设置删除按钮监听器
     *
     * @param listener
     */
    public void setOnDeleteListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Nothing reacts without a listener, not even the add-icon toggle or the retry.
        if (deleteListener != null) {
            if (v == deleteButton) {
                deleteListener.onDelete(this);
            } else if (v == addIcon) {
                // Each button's visibility is flipped on its own, so two hidden buttons both
                // appear, and a second tap hides both again.
                addTextButton.setVisibility(addTextButton.getVisibility() == VISIBLE ? GONE : VISIBLE);
                addPhotoButton.setVisibility(addPhotoButton.getVisibility() == VISIBLE ? GONE : VISIBLE);
            } else if (v == addTextButton) {
                deleteListener.onAddText(this);
            } else if (v == addPhotoButton) {
                deleteListener.onAddPhoto(this);
            } else if (v == failView) {
                upload();
            }
        }
    }

    /**
     * 上传图片
     */
    private void upload() {
        // The status is set to LOADING first, so an earlier fail overlay disappears before the
        // checks.
        setImageStatus(ImageStatus.LOADING);
        if (!NetworkUtils.isNetworkAvailable(true)) {
            setImageStatus(ImageStatus.FAIL);
        } else {
            RequestParams params = new RequestParams();
            // A null file becomes an empty path that does not exist, which leads to the removal
            // branch below instead of a post.
            File pic = new File(file == null ? "" : file);
            if (pic.exists()) {
                try {
                    // put declares FileNotFoundException; it is only printed, and the post still
                    // goes ahead.
                    params.put("image", pic);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                params.put("fileName", pic.getName());
                ApiClient.post(uploadPath, params, 0, uploadCallback);
            }else{
                // A missing file asks the listener to remove this block and shows a toast; without
                // a listener nothing happens and the status stays LOADING.
                if(deleteListener != null){
                    deleteListener.onDelete(this);
                    NetworkUtils.showToast("该图片不存在");
                }
            }
        }
    }

    /**
     * Created as a field initializer before initViews runs, and reused for every upload and retry
     * from this view.
     */
    private ResponseListener uploadCallback = new DeleteViewUploadCallback(this);

    /**
     * Implementers supply the three abstract methods. The view itself calls only the default
     * methods, and each default forwards to one abstract method, so overriding a default bypasses
     * its abstract counterpart.
     */
    public interface OnDeleteListener {
        void onViewDeleted(DeleteView image);

        void onAddTextBelow(DeleteView image);

        void onAddImageBelow(DeleteView image);

        default void onDelete(DeleteView image) {
            onViewDeleted(image);
        }

        default void onAddText(DeleteView image) {
            onAddTextBelow(image);
        }

        default void onAddPhoto(DeleteView image) {
            onAddImageBelow(image);
        }
    }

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
        FRONT,      //封面图
        FIRST,      //第一个
        IMAGE,      // 普通图片
        TEXT          //文字
    }
}
