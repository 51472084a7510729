/*
 * Runs a capture screen on the legacy Camera API. onResume reads the back camera's mounting angle
 * and opens the camera, and onPause releases it. startPreview runs only when a camera and a
 * surface are both ready and no preview is running, so onResume and surfaceCreated may reach it in
 * either order. A capture arrives in onPictureTaken(byte[], Camera), which rotates, crops and
 * saves a JPEG, then passes its path to onPictureTaken(String). Subclasses call setPreviewView and
 * the three layout setters before any picture is cropped.
 */
package cn.caltelio.sdk.wallet.ocr;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.caltelio.sdk.wallet.common.log.Logger;
import cn.caltelio.sdk.wallet.common.util.FileUtil;

/**
 * Capture screen base: the back camera previews on the SurfaceView while resumed, the torch
 * follows lightOff, and a picture is turned upright, cut to the crop layout and saved as a file
 * whose path reaches onPictureTaken. The preview sits under the toolbar and fills the rest of
 * the capture container.
 */
public class BaseActivity extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {
    /**
     * Path of the last saved picture, or null; restartPreview deletes that file.
     */
    protected String imagePath;
    /**
     * True while the torch is off. toggleLight flips it only after the camera accepts the new
     * flash mode.
     */
    protected boolean lightOff = true;
    private Camera camera;
    /**
     * Mounting angle of the back camera in degrees, used for both the preview display and the
     * saved picture's rotation.
     */
    private int orientation;
    private boolean surfaceReady;
    /**
     * Set when startPreview succeeds and cleared by takePicture and onPause, so a second tap
     * before the picture arrives takes nothing.
     */
    private boolean previewing;
    private SurfaceView previewView;
    private RelativeLayout captureContainer;
    private RelativeLayout toolbarLayout;
    private RelativeLayout cropLayout;

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    protected void setPreviewView(SurfaceView previewView) {
        this.previewView = previewView;
        // Must be called before the surface is created, or surfaceCreated is never delivered here
        // and surfaceReady stays false.
        previewView.getHolder().addCallback(this);
    }

    protected void setCaptureContainer(RelativeLayout captureContainer) {
        this.captureContainer = captureContainer;
    }

    protected void setToolbarLayout(RelativeLayout toolbarLayout) {
        this.toolbarLayout = toolbarLayout;
    }

    protected void setCropLayout(RelativeLayout cropLayout) {
        this.cropLayout = cropLayout;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                orientation = info.orientation;
            }
        }
        try {
            // With no id, Camera.open opens the first back-facing camera, or returns null if there
            // is none; a busy camera throws and leaves camera null.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Logger.error("BaseActivity, open camera error: " + e.getMessage());
        }
        // Starts at once only if the surface already exists, as after a pause; otherwise
        // surfaceCreated starts it.
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Released on every pause and opened again in onResume.
            camera.release();
            camera = null;
        }
        // Releasing the camera ended the preview, so the flag is cleared to let startPreview run
        // on resume.
        previewing = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so startPreview waits for the next surfaceCreated.
        surfaceReady = false;
    }

    private void startPreview() {
        // Each missing condition makes this a no-op, so both callers may call it freely.
        if (camera == null || !surfaceReady || previewing) {
            return;
        }
        try {
            camera.setDisplayOrientation(orientation);
            camera.setPreviewDisplay(previewView.getHolder());
            camera.startPreview();
            previewing = true;
        } catch (IOException | RuntimeException e) {
            Logger.error("BaseActivity, start preview error: " + e.getMessage());
        }
    }

    /**
     * Drops the last picture and previews again.
     */
    protected void restartPreview() {
        if (imagePath != null) {
            new File(imagePath).delete();
            imagePath = null;
        }
        startPreview();
    }

    protected void takePicture() {
        // The flag is cleared before capturing so a second call starts nothing; takePicture stops
        // the preview until restartPreview or a resume.
        if (previewing) {
            previewing = false;
            camera.takePicture(null, null, this);
        }
    }

    protected void toggleLight() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // When lightOff is true this asks for the torch, otherwise off. If setParameters
            // throws, lightOff keeps its old value.
            parameters.setFlashMode(lightOff ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            lightOff = !lightOff;
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // One new file per picture, named by the millisecond clock, in the app's ocr folder.
        File file = new File(FileUtil.getStorageDir(this), System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Bytes that do not decode as a bitmap are saved as they are, without rotation or
            // crop.
            if (picture == null) {
                out.write(data);
            } else {
                crop(picture).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (IOException e) {
            Logger.error("BaseActivity, save picture error: " + e.getMessage());
            // After a write error no path is handed on and the preview starts again.
            startPreview();
            return;
        }
        onPictureTaken(file.getPath());
    }

    /**
     * An override that skips super leaves imagePath unset, so restartPreview then deletes nothing.
     */
    public void onPictureTaken(String result) {
        imagePath = result;
    }

    private Bitmap crop(Bitmap picture) {
        Matrix rotate = new Matrix();
        rotate.postRotate(orientation);
        // Filtering smooths the rotated pixels; at 90 degrees a 4000x3000 picture becomes
        // 3000x4000.
        Bitmap upright = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), rotate, true);
        int top = toolbarLayout.getHeight();
        // The preview area is the container less the toolbar above it, and the crop frame is
        // mapped from that area onto the picture.
        int previewHeight = captureContainer.getHeight() - top;
        // Before layout the views measure 0, so the whole upright picture is kept.
        if (captureContainer.getWidth() == 0 || previewHeight <= 0) {
            return upright;
        }
        // Scale from view pixels to picture pixels; a 3000-wide picture in a 1080-wide container
        // gives sx of about 2.78.
        float sx = (float) upright.getWidth() / captureContainer.getWidth();
        float sy = (float) upright.getHeight() / previewHeight;
        int x = Math.max(0, (int) (cropLayout.getLeft() * sx));
        // The frame's top is measured in the container, so the toolbar height comes off first. For
        // example, top 400, toolbar 150 and sy 2.5 give y 625.
        int y = Math.max(0, (int) ((cropLayout.getTop() - top) * sy));
        // Clamped so the cut stays inside the picture; a frame wholly outside gives w or h of 0 or
        // less and keeps the uncut picture.
        int w = Math.min(upright.getWidth() - x, (int) (cropLayout.getWidth() * sx));
        int h = Math.min(upright.getHeight() - y, (int) (cropLayout.getHeight() * sy));
        return w > 0 && h > 0 ? Bitmap.createBitmap(upright, x, y, w, h) : upright;
    }
}
