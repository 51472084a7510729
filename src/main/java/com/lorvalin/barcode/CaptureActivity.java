/*
 * Runs a portrait, title-less barcode scan screen that keeps the display on and opens the camera
 * only once its preview surface exists, after which CaptureHandler drives decoding until
 * handleDecode receives a result. The hasSurface flag ties the surface callbacks to the lifecycle:
 * onResume either opens the camera at once or waits for surfaceCreated. onPause stops the handler
 * and closes the camera driver, so the next resume starts over. handleDecode turns the parsed
 * result into a goods or web page, an info dialog, or a clipboard copy.
 */
package com.lorvalin.barcode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.google.zxing.Result;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.GoodsDetailActivity;
import com.lorvalin.app.activity.WebViewActivity;
import com.lorvalin.barcode.camera.CameraManager;
import com.lorvalin.barcode.decoding.CaptureHandler;
import com.lorvalin.barcode.decoding.InactivityTimer;
import com.lorvalin.barcode.view.ViewfinderView;
import com.lorvalin.app.dialog.ConfirmDialog;

import java.util.Vector;

/**
 * 二维码扫描
 */
public class CaptureActivity extends Activity implements Callback {
    /**
     * Created in initCamera and cleared in onPause, so it is null whenever the activity is paused.
     */
    private CaptureHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed, it decides whether onResume can open
     * the camera directly.
     */
    private boolean hasSurface;
    private Vector decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private ProgressDialog progressDialog;
    private CameraManager cameraManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features are requested before setContentView, because Android requires
        // requestWindowFeature to be called before content is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        cameraManager = CameraManager.getInstance(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);

        findViewById(R.id.qrc_arrow_iv).setOnClickListener(new ScanButtonListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface still exists, surfaceCreated will not fire again, so the camera is opened
        // here; otherwise this activity registers as the surface callback and waits.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {

            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // These are reset on each resume, so initCamera always passes null format and charset
        // values to a new CaptureHandler.
        decodeFormats = null;
        characterSet = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is stopped and dropped before the driver closes, so initCamera builds a
        // fresh one on the next resume.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        cameraManager.closeDriver();
        // The callback is only added in onResume when no surface exists, so only then is it
        // removed, which prevents a second registration on the next resume.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        inactivityTimer = null;

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Any failure while opening the driver or building the handler shows a dialog instead of
        // crashing. The null check means the handler is created only once per open.
        try {
            cameraManager.openDriver(surfaceHolder);
            if (captureHandler == null) {
                captureHandler = new CaptureHandler(this, decodeFormats, characterSet);
            }
        } catch (Exception e) {
            ConfirmDialog dialog = new ConfirmDialog(this, true);
            dialog.show();
            dialog.setMessage(getString(R.string.msg_camera_framework_bug));
            dialog.setConfirmListener(new CameraErrorListener(this, dialog));
        }
    }

    public final void handleDecode(Result obj) {
        if (inactivityTimer != null) {
            inactivityTimer.onActivity();
        }

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(100);
        String result = obj.getText();

        String qrCodeScanLog = "quickly response code : " + obj;

        // The progress dialog is dismissed right after ResultParser returns, so it only shows
        // while parsing runs on this thread.
        progressDialog = ProgressDialog.show(this, null, "已扫描，正在处理···", true, true);

        ResultParser resultParser = new ResultParser(result);
        progressDialog.dismiss();
        // Types 0 and 1 leave the scan screen and finish, sending the parsed content as itemId, or
        // as url together with a name. Types -1 and 3 only show a message, and any other type
        // copies the raw text to the clipboard. For example, type 0 with content "42" opens
        // GoodsDetailActivity with itemId "42".
        switch (resultParser.getType()) {
            case 0:
                Intent intent = new Intent(getApplicationContext(), GoodsDetailActivity.class);
                intent.putExtra("itemId", resultParser.getContent());
                startActivity(intent);
                finish();
                break;
            case 1:
                Intent intent2 = new Intent(getApplicationContext(), WebViewActivity.class);
                intent2.putExtra("name", resultParser.getName());
                intent2.putExtra("url", resultParser.getContent());
                startActivity(intent2);
                finish();
                break;
            case -1:
                ConfirmDialog confirmDialog = new ConfirmDialog(this, true);
                confirmDialog.show();
                confirmDialog.setMessage("该版本无法识别此二维码，请下载最新版本");
                confirmDialog.setConfirmListener(new ScanPositiveListener(this, confirmDialog));
                break;
            case 3:
                ConfirmDialog confirmDialog2 = new ConfirmDialog(this, true);
                confirmDialog2.show();
                confirmDialog2.setMessage("已下载本应用，您可以在设置中检测新版本!");
                confirmDialog2.setConfirmListener(new ScanNegativeListener(this, confirmDialog2));
                break;
            default:
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setText(result);
                ConfirmDialog dialog = new ConfirmDialog(this, true);
                dialog.show();
                dialog.setMessage("非丽子活动二维码，已帮您复制到剪切板中");
                dialog.setConfirmListener(new ClipboardDialogListener(this, dialog));
                break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated surfaceCreated from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume register for surface callbacks again.
        hasSurface = false;
    }

    public final void restartPreview() {
        if (captureHandler != null) {
            // Posts the restart_preview message 11 ms later, and does nothing while paused, since
            // the handler is null then.
            captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, 11);
        }
    }

    public final ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null between onPause and the next camera open.
     */
    public final Handler getHandler() {
        return captureHandler;
    }

    public final void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }
}
