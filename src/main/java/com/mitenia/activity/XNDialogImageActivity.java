/*
 * Shows one image full screen from intent extras: a GIF in a WebView, anything else in an
 * ImageView that gets pinch/zoom through PhotoViewAttacher once a bitmap is set. onCreate reads
 * "url", "extension" and "locationurl", picks the view and wires up the bottom bar. That bar's
 * save button takes the visible view's drawing cache and writes it to external storage with
 * saveGIFFile or saveJPGFile. The menu key shows the bar, and a tap hides it if it is shown or
 * else closes the activity. The public static picHandler attaches the zoom helper when it gets
 * message 100.
 */
package com.mitenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.menu.XNMethod;
import com.mitenia.photoview.PhotoViewAttacher;
import com.mitenia.photoview.PhotoViewAttacher.OnPhotoTapListener;
import com.mitenia.utils.ImageUtils;
import com.mitenia.utils.XNLog;
import com.mitenia.xnlibrary.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class XNDialogImageActivity extends Activity {

	ImageView iv_bigpicture;

	WebView wv_biggif;

	private RelativeLayout rl_bigpicture;

	LinearLayout ll_Bottom;

	private TextView tv_Pic_back;

	private TextView tv_Stolocal;

	/**
	 * Deciding value for the view choice: only "gif" selects the WebView path.
	 */
	String extension;
	
	String url;
	
	PhotoViewAttacher pva;

	/**
	 * 按下事件的时间
	 */
	long start = 0;
	/**
	 * 松开事件的时间
	 */
	long end = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_activity_myimage_dialog);
		rl_bigpicture = (RelativeLayout) findViewById(R.id.rl_bigpicture);
		ll_Bottom = (LinearLayout) findViewById(R.id.ll_pic_bottom);
		wv_biggif = (WebView) findViewById(R.id.wv_biggif);
		iv_bigpicture = (ImageView) findViewById(R.id.show_image_item);
		// Needed so getDrawingCache in the save handler returns the image as drawn.
		iv_bigpicture.setDrawingCacheEnabled(true);
		tv_Pic_back = (TextView) findViewById(R.id.tv_pic_back);
		tv_Stolocal = (TextView) findViewById(R.id.tv_stolocal);

		Intent mIntent = getIntent();
		url = mIntent.getStringExtra("url");
		extension = mIntent.getStringExtra("extension");
		if (url.endsWith("gif")) {
			extension = "gif";
		}
		String locationurl = mIntent.getStringExtra("locationurl");
		tv_Pic_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_Stolocal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Bitmap mBitmap;
				try {
					// For a GIF only the WebView's current drawing cache is saved, so the file
					// holds one still frame. A null cache returns with no toast.
					if (extension.equals("gif")) {
						XNLog.i("动图网址", "url:" + url);
						mBitmap = wv_biggif.getDrawingCache();
						if (mBitmap == null) {
							return;
						}
						saveGIFFile(mBitmap);
					} else {
						mBitmap = iv_bigpicture.getDrawingCache();
						saveJPGFile(mBitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				
				Toast.makeText(getApplicationContext(), R.string.xn_tt_savepicture_success, Toast.LENGTH_SHORT).show();
				XNLog.i("savesucceed", "savesucceed");
			}
		});

		if (extension.equals("gif")) {
			iv_bigpicture.setVisibility(View.GONE);
			wv_biggif.setVisibility(View.VISIBLE);
			webViewPicture(url);
		} else {
			wv_biggif.setVisibility(View.GONE);
			iv_bigpicture.setVisibility(View.VISIBLE);
			// Message 100 must arrive after the ImageView has its bitmap, because the attacher is
			// built around whatever the view shows at that moment.
			picHandler = new Handler(){
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					case 100:
						pva = new PhotoViewAttacher(iv_bigpicture);
						pva.setOnPhotoTapListener(new OnPhotoTapListener() {

							@Override
							public void onPhotoTap(View arg0, float arg1,
									float arg2) {
								XNLog.i("tap", "onPhotoTap");
								// The first tap while the bar is visible only hides it. A tap with
								// the bar hidden closes the viewer.
								if (ll_Bottom.getVisibility()==View.VISIBLE) {
									ll_Bottom.setVisibility(View.GONE);
									ll_Bottom.setAnimation(AnimationUtils.loadAnimation(XNDialogImageActivity.this, android.R.anim.slide_out_right));
								}else{
									finish();
								}
							}
						});
						break;

					default:
						break;
					}
				};
			};
			iv_bigpicture.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			if (!TextUtils.isEmpty(locationurl)) {
				// The value "22" sends the image to the URL loader, the same as an empty
				// locationurl. Any other value is treated as a local file path.
				if ("22".equals(locationurl)) {

					XNMethod.mImageloader(XNDialogImageActivity.this, url, iv_bigpicture);
				} else {
					try {
						// The bitmap is set synchronously here, so message 100 can be posted at
						// once to enable zooming.
						Bitmap bitmap = ImageUtils.getBitmapByPath(locationurl,
								ImageUtils.getOptions(locationurl), 1280, 720);
						iv_bigpicture.setImageBitmap(bitmap);
						if (picHandler!=null) {
							picHandler.sendEmptyMessage(100);
						}
					} catch (FileNotFoundException e) {
					}

				}
			} else {
				XNMethod.mImageloader(XNDialogImageActivity.this, url, iv_bigpicture);
			}

		}

	};
	
	/**
	 * Static, so it outlives the activity instance. In the GIF branch it is not reassigned and
	 * keeps the value an earlier instance stored.
	 */
	public static Handler picHandler;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		// Back is consumed and finishes directly, without the superclass handling.
		case KeyEvent.KEYCODE_BACK:
			flag = true;
			finish();
			break;
		// With no break, this case falls through to default, so the superclass also sees the menu
		// key and its result is returned.
		case KeyEvent.KEYCODE_MENU:
			ll_Bottom.setVisibility(View.VISIBLE);
			ll_Bottom.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	@SuppressWarnings({ "deprecation", "unused" })
	private void webViewPicture(final String url) {

		WebSettings wSet = wv_biggif.getSettings();
		// A cached copy of the image is used when one exists, and the network only otherwise.
		wSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		wv_biggif.setDrawingCacheEnabled(true);
		wv_biggif.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			// Returning true keeps the WebView on the generated page whenever it tries to navigate
			// away.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}

		});
		String path;
		if (url.startsWith("/")) {
			path = "file://" + url;
		} else {
			path = url;
		}
		String data = "<HTML><body bgcolor='#FFFFFF'><div align=center><IMG style='width:100%;'"
				+ "src='" + TextUtils.htmlEncode(path) + "'/>" + "</div></body></html>";

		wv_biggif.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);

		// Consuming the long click suppresses the WebView's default long-press behaviour.
		wv_biggif.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				return true;
			}
		});
		wv_biggif.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					start = System.currentTimeMillis();
					// 按下事件的时间，毫秒
					break;
				case MotionEvent.ACTION_UP:
					// A press under 500 ms counts as a tap, e.g. down at 1000 and up at 1300 gives
					// 300. Returning false below still lets the WebView handle the event.
					end = System.currentTimeMillis();
					// 松开事件的时间，毫秒
					if (end - start < 500) {//单击事件

						if (ll_Bottom.getVisibility()==View.VISIBLE) {
							ll_Bottom.setVisibility(View.GONE);
							ll_Bottom.setAnimation(AnimationUtils.loadAnimation(XNDialogImageActivity.this, android.R.anim.slide_out_right));
						}else{
							finish();
						}
						
					}
					break;
				}
				return false;
			}
		});

	}

	/**
	 * Saves under xnuserstorage with a millisecond-timestamp name ending in "user.gif", but the
	 * bytes are JPEG at quality 100. A null bitmap writes nothing. mkdir creates only the final
	 * directory level.
	 */
	final void saveGIFFile(Bitmap bmp) throws IOException {

		if (bmp != null) {

			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/xnuserstorage/";
			String imageName = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/xnuserstorage/"
					+ System.currentTimeMillis()
					+ "user.gif";
			File f = new File(path);
			if (!f.exists()) {
				f.mkdir();
			}
			f = new File(imageName);
			if (!f.exists()) {
				f.createNewFile();
			}

			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(f));

			try {
				if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
					bos.flush();
					bos.close();
				}
			} catch (Exception ex) {
				XNLog.i("time001", "---"+ex.toString());
				ex.printStackTrace();
			}

		}

	}

	/**
	 * Same naming and JPEG encoding as saveGIFFile but with a ".jpg" suffix. IOExceptions from
	 * creating the file propagate to the save button's catch.
	 */
	final void saveJPGFile(Bitmap bmp) throws IOException {

		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/xnuserstorage/";
		String imageName = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/xnuserstorage/"
				+ System.currentTimeMillis()
				+ "user.jpg";
		File f = new File(path);
		if (!f.exists()) {
			f.mkdir();
		}
		f = new File(imageName);
		if (!f.exists()) {
			f.createNewFile();
		}

		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(f));

		try {
			if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
				bos.flush();
				bos.close();
			}
		} catch (Exception ex) {
			XNLog.i("time001", "---"+ex.toString());
			ex.printStackTrace();
		}

	}

}
