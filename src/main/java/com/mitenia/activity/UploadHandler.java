/*
 * Receives the outcome of the upload queued by ShowPhotoActivity.Upload and finishes that activity
 * for each handled case. A what of 10 carries the server's JSON reply. A what of 20 marks the
 * local message in the database, refreshes the chat and shows a send-failed toast. Other values
 * are ignored.
 */
package com.mitenia.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mitenia.menu.XNMethod;
import com.mitenia.xnlibrary.R;

import org.json.JSONObject;

/**
 * 文件上传的handler
 */
class UploadHandler extends Handler
{
	final ShowPhotoActivity activity;
	private final String locationPath;
	UploadHandler(ShowPhotoActivity activity, String locationPath)
	{
		this.activity=activity;
		this.locationPath=locationPath;
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
			case 10:
				try
				{
					JSONObject json = new JSONObject(msg.obj.toString());
					// Only a reply of type 2 copies url, sourceurl, oldfile, extension and size
					// into the shared entity and passes it to SendNet; bad or missing JSON shows
					// the failure toast.
					if (Integer.parseInt(json.getString("type")) == 2)
					{
						String url = json.getString("url");
						String teshu=url+"&sw=300&sh=300";
						String oldfile = json.getString("oldfile");
						String size = json.getString("size");
						String extension = json.getString("extension");
						String sourceurl = json.getString("sourceurl");
						activity.entity.setUrl(url);
						activity.entity.setSourceurl(sourceurl);
						activity.entity.setLocalfile(locationPath);
						activity.entity.setOldfile(oldfile);
						activity.entity.setExtension(extension);
						activity.entity.setSize(size);
						ChatActivity.getInstance().SendNet(activity.context, "", activity.entity, true);
						activity.finish();
					}
					else
					{
						Toast.makeText(activity.context, R.string.xn_toast_sendfail,Toast.LENGTH_SHORT).show();
						activity.finish();
					}
				}
				catch (Exception e)
				{
					Toast.makeText(activity.context, R.string.xn_toast_sendfail,Toast.LENGTH_SHORT).show();
					activity.finish();
				}
				break;
			case 20:
				// The message row found by its msgid is given status 2 before the chat content is
				// reloaded.
				XNMethod.ndb.updateC(
						activity.entity.getMsgid(), String.valueOf(2),
						XNMethod.runXNInfoEntity.getCustomerId());//更新本地数据库
				XNMethod.ShowChatContent(XNMethod.showMsgNumCount, true);//更新消息记录
				Toast.makeText(activity.context, R.string.xn_toast_sendfail,Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
		}
	}
}
