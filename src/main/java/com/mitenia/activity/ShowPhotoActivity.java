/*
 * Lets the user pick an image from the gallery, shrinks large ones, adds a pending picture message
 * to the shared chat list and uploads the file. onCreate opens the picker at once.
 * onActivityResult turns the chosen image into a file path, and CompressImageFile may swap that
 * path for a downscaled copy. Upload then calls notifyBeforeSendPicture to show the message before
 * it queues the upload. The entity field is the message object shared with UploadHandler, which
 * fills in the server reply and closes this activity.
 */
package com.mitenia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.mitenia.bean.ChatMsgEntity;
import com.mitenia.menu.XNMethod;
import com.mitenia.utils.BitmapUtil;
import com.mitenia.utils.XNUtils;
import com.mitenia.xnbase.ListAllServers;
import com.mitenia.xnbase.LoginT2D;
import com.mitenia.xnbase.LoginTChat;
import com.mitenia.xnbase.XNHttpClient;
import com.mitenia.xnbase.XNRunnable;
import com.mitenia.xndb.ContrastedDbHelper;
import com.mitenia.xnlibrary.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 从系统相册选择图片
 */
public class ShowPhotoActivity extends Activity
{
	Context context;
	/**
	 * Upload creates a new message here and notifyBeforeSendPicture adds it to XNMethod.mDataList,
	 * so UploadHandler's later setter calls change the item already shown in the chat.
	 */
	ChatMsgEntity entity = null ;
	String locationpath;
	static ContrastedDbHelper contrastedDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_activity_showphoto);
		context = ShowPhotoActivity.this;
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case 1000:
				if (data != null)
				{
					try
					{
						Uri selectedImage = data.getData();
						Cursor cursor =
								getContentResolver().query(selectedImage,
										new String[] { MediaStore.Images.Media.DATA }, null, null, null);
						// The DATA column of the first row is read as the file path, looked up
						// by name.
						cursor.moveToFirst();
						String picturePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
						cursor.close();
						// A 50 KB photo keeps its own path, while a 2 MB JPEG comes back as the
						// path of a newly saved, smaller copy.
						String locationpath = CompressImageFile(picturePath);
						locationpath = locationpath.replace(" ", "");
						if (locationpath != null && locationpath.length() > 0)
						{
							Map<String, String> params = new HashMap<String, String>();
							params.put("siteid",
									XNMethod.runXNInfoEntity.getSiteId());
							File f = new File(locationpath);
							
							if (f.exists())
							{
								Map<String, File> files = new HashMap<String, File>();
								files.put("userfile", f);
								// The gallery path picturePath, not the uploaded file, is passed
								// on as the local path that the chat entry and handler keep.
								Upload(XNUtils.mFileserver+"/imageupload.php?action=uploadimage&type=json",
										params, files, picturePath);
							}
							else
							{
								Toast.makeText(context, R.string.xn_toast_sendfail,Toast.LENGTH_SHORT).show();
							}
							finish();
						}
					} catch (Exception e)
					{
						// Any failure here, such as a null cursor or a missing DATA column, shows
						// the send-failed toast and closes the screen.
						Toast.makeText(context, R.string.xn_toast_sendfail,Toast.LENGTH_SHORT).show();
						finish();
					}
					break;
				}
				finish();
				break;
			default:
				break;
		}

	}

	/**
	 * 对照片进行压缩
	 */
	private String CompressImageFile(String picturePath)
	{
		File src = null;
		Bitmap outBit = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		try
		{
			// GIF paths and files of 100 KB (102400 bytes) or less are returned unchanged.
			if (!picturePath.endsWith("gif"))
			{
				src = new File(picturePath);
				if (src.length() > 100 * 1024)// >100K的文件压缩使用
				
				{
					try
					{
						outBit = BitmapFactory.decodeFile(src.getAbsolutePath(),
								options);
					} catch (OutOfMemoryError oom)
					{
						// If decoding runs out of memory, the original file is uploaded as it is.
						return picturePath;
					}
					options.inSampleSize = BitmapUtil.calculateInSampleSize(
							options, 800, 600);
					// Factors of 0 or below, and of 40 or more, are reset to 1, so a computed 40
					// decodes at full size.
					if (options.inSampleSize <= 0 || options.inSampleSize >= 40) {
						options.inSampleSize = 1;
					}

					options.inJustDecodeBounds = false;
					try
					{
						outBit = BitmapFactory.decodeFile(
								src.getAbsolutePath(), options);
					} catch (OutOfMemoryError oom)
					{
						return picturePath;
					}
					// saveImg writes the sampled bitmap under the current millis plus c, and its
					// return value becomes the path to upload.
					picturePath = BitmapUtil.saveImg(outBit,
							System.currentTimeMillis() + "c");
				}
			}
		} catch (Exception e)
		{

		} finally
		{
			// The bitmap is needed only until saveImg has written it, so it is recycled on every
			// exit path.
			if (null != outBit && !outBit.isRecycled())
			{
				outBit.recycle();
			}
		}
		return picturePath;
	}

	/**
	 * 图片上传到服务器
	 */
	public void Upload(final String url, final Map<String, String> params,final Map<String, File> files,final String locationpath)
	{
		// The handler keeps the gallery path and receives the upload outcome from the XNHttpClient
		// task.
		final UploadHandler handler = new UploadHandler(this, locationpath);
		entity = new ChatMsgEntity();
		try
		{
			// The extension is the text after the last dot, e.g. jpg for /sdcard/a.jpg; a path
			// with no dot yields the whole path, since lastIndexOf gives -1.
			notifyBeforeSendPicture(ShowPhotoActivity.this,
							String.valueOf(2), String.valueOf(3),locationpath, locationpath,locationpath,
							locationpath.substring(locationpath.lastIndexOf(".") + 1),entity.getSize());//文件上传之前刷新ui
			XNHttpClient.getInstance().addTaskimage(new XNRunnable(handler),url, handler, params, files);
		}
		catch (JSONException e1)
		{
			
		}
		
	}



	/**
	 * 图片发送之前刷新ui
	 */
	public void notifyBeforeSendPicture(Context context, String msgType,
			String isComMsg, String teshu, String url, String localfile,
			String extension, String size)
	{
		// Without a chat server url the servers are fetched once; if the url is still missing, a
		// toast is shown and no message is added.
		if (XNUtils.mTchatgourl == null)
		{
			ListAllServers.getInstance().getServers(context,
					XNMethod.runXNInfoEntity.getCustomerId(),
					XNMethod.userInfo);
			if (XNUtils.mTchatgourl == null)
			{
				Toast.makeText(context, R.string.xn_toast_getservicefail,Toast.LENGTH_SHORT).show();
				return;
			}
		}

		if (teshu.length() > 0)
		{
			try
			{

				if (XNMethod.timeneedcorrect)
				{
					entity.setDate(System.currentTimeMillis()
							+ XNMethod.servertimecorrect);
				}
				else
				{
					entity.setDate(System.currentTimeMillis());
				}
				entity.setIsComMeg(isComMsg);
				// The id is the current millis with a j suffix; UploadHandler later uses it to
				// update the database row.
				entity.setMsgid(System.currentTimeMillis() + "j");
				entity.setSellerid(XNMethod.runXNInfoEntity.getSellerId());
				entity.setCustomerid(XNMethod.runXNInfoEntity
						.getCustomerId());
				entity.setSettingid(XNMethod.runXNInfoEntity
						.getSettingId());
				entity.setMsgtype(msgType);
				entity.setPcid(XNMethod.runXNInfoEntity.getDiviceID());
				entity.setSiteid(XNMethod.runXNInfoEntity.getSiteId());
				entity.setUrl(teshu);
				entity.setSourceurl(url);
				entity.setLocalfile(localfile);
				entity.setExtension(extension);
				entity.setSize(size);
				entity.setSendstatus(String.valueOf(0));
				entity.setCsid(LoginT2D.userid);
				entity.setSessionid(LoginTChat.sessionid);
				// Appending to the shared list and notifying the adapter shows the message, then
				// the list scrolls to its last row.
				XNMethod.mDataList.add(entity);
				XNMethod.mAdapter.notifyDataSetChanged();
				ChatActivity.mListView.setSelection(ChatActivity.mListView.getCount() - 1);//让ListView显示最后一条
				new SendPhotoThread(this).start();

			}
			catch (Exception e)
			{
			}
		}
	}
	

	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (locationpath == null)
		{
			finish();
		}
	}
	//图片处理
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		Bitmap rotateBitmap = null;
		matrix.postRotate(angle);
		try {
			// Filtering is on for the rotated copy; if memory runs out, null is returned instead.
			rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError oom) {
			return rotateBitmap;
		}
		return rotateBitmap;
	}

	/**
	 * Maps the EXIF orientation of the file to 90, 180 or 270 degrees; any other orientation or a
	 * read error gives 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
}
