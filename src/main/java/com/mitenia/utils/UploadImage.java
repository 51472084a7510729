/*
 * Uploads a local image first and then sends it as a chat message. For a new send, uploadImage
 * adds a pending entity to the chat list through notifyBeforeSendPicture, which also starts an
 * UploadImageTask, and then posts the file as userfile to the file server's imageupload.php. The
 * Handler expects what 10 carrying the JSON reply, or what 20. A reply of type 2 copies url,
 * sourceurl, oldfile, extension and size onto the new or resent entity and hands it to
 * ChatActivity's SendNet. The entity field is shared by both methods and replaced on every upload.
 */
package com.mitenia.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ParseException;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mitenia.activity.ChatActivity;
import com.mitenia.bean.ChatMsgEntity;
import com.mitenia.menu.XNMethod;
import com.mitenia.xnbase.ListAllServers;
import com.mitenia.xnbase.LoginT2D;
import com.mitenia.xnbase.LoginTChat;
import com.mitenia.xnbase.XNHttpClient;
import com.mitenia.xnbase.XNRunnable;
import com.mitenia.xnlibrary.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送图片之前先上传获得服务器的路径然后在发送
 */
public class UploadImage {

	/**
	 * The message for a new send; each uploadImage call replaces it, notifyBeforeSendPicture fills
	 * it, and the handler later completes it.
	 */
	ChatMsgEntity entity = null;

	/**
	 * 上传本地图片，成功后发送图片消息
	 * @param context 当前界面
	 * @param bmfile 本地图片文件路径
	 * @param isResend 是否为重发
	 * @param reEntity 重发的消息
	 */
	public void uploadImage(final Context context, String bmfile, final Boolean isResend, final ChatMsgEntity reEntity) {
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 图片上传返回的json处理
				case 10:
					try {
						
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						// Only type 2 counts as success; any other type, or any error while
						// parsing or sending, shows the send-failure toast and finishes the
						// activity passed as context.
						int type = Integer.parseInt(jsonObject.getString("type"));
						if (type == 2) {
							String url = jsonObject.getString("url");
							// 缩略图地址(未使用)
							String thumbUrl = url + "&sw=300&sh=300";
							final String oldfile = jsonObject.getString("oldfile");
							String  size = jsonObject.getString("size");
							String  extension = jsonObject.getString("extension");
							 String sourceurl = jsonObject.getString("sourceurl");
							
							//非重发图片
							if(!isResend){	
								 // A new send completes the entity already shown in the list,
								 // calls SendNet with true and finishes the activity; a resend
								 // fills reEntity, calls SendNet with false and leaves the
								 // activity open.
								 entity.setUrl(url);
								 entity.setSourceurl(sourceurl);
									entity.setOldfile(oldfile);
									entity.setExtension(extension);
								 entity.setSize(size);
								 ChatActivity.getInstance().SendNet(context, "", entity, true);
								 
								 ((Activity) context).finish();
							}else{
								//重发图片
								reEntity.setUrl(url);
								 reEntity.setSourceurl(sourceurl);
									reEntity.setOldfile(oldfile);
									reEntity.setExtension(extension);
								 reEntity.setSize(size);
								 ChatActivity.getInstance().SendNet(context, "", reEntity, false);
							}
						}else {
							Toast.makeText(context, R.string.xn_toast_sendfail, 0).show();
							((Activity)context).finish();
						}
					} catch (Exception e) {
						Toast.makeText(context, R.string.xn_toast_sendfail, 0).show();
						((Activity) context).finish();
					}
					break;
				// 如果访问网站不通则提示错误
				case 20:
					// Stores status 2 for the message's msgid and the customer id, using reEntity
					// for a resend, then redraws the chat content before the toast.
					XNMethod.ndb.updateC((isResend ? reEntity : entity).getMsgid(),String.valueOf(2), XNMethod.runXNInfoEntity.getCustomerId());
					XNMethod.ShowChatContent(XNMethod.showMsgNumCount, true);
					Toast.makeText(context,R.string.xn_toast_sendfail, 0).show();
					((Activity) context).finish();
					break;
				}
			}

		};
		// A fresh entity is created even for a resend, where the handler reads reEntity instead.
		entity = new ChatMsgEntity();
		Map<String, Object> imgParams = new HashMap<String, Object>();
		Map<String, String> params = new HashMap<String, String>();
		try {
			File file = new File(bmfile);
			// 图片文件在本地一定要存在
			if (file.length() != 0) {
				if(!isResend){
					// A new send stores msgtype "2" and isComMeg "3", uses the local path as url,
					// sourceurl and localfile, and takes the text after the last dot as the
					// extension, e.g. "/sdcard/a.jpg" gives "jpg"; size is read from the freshly
					// created entity.
					notifyBeforeSendPicture(context, String.valueOf(2), String.valueOf(3), bmfile, bmfile,bmfile, bmfile.substring(bmfile.lastIndexOf(".")+1),entity.getSize());
			}
				imgParams.put("userfile", file);
				String siteid = XNMethod.runXNInfoEntity.getSiteId();
				// mFileserver:文件上传所需服务器地址
				XNHttpClient.getInstance().addTaskimage(new XNRunnable(handler), XNUtils.mFileserver
						+ "/imageupload.php?action=uploadimage&siteid=" + siteid + "&type=json",
						handler, params, imgParams);
			} else {
				Toast.makeText(context, R.string.xn_toast_authority, 0).show();
			}
		} catch (JSONException e) {

		}
	}

	
	/**
	 *  把待发送的图片消息加入聊天窗口
	 * @param columnWidth
	 * @param isComMeg
	 * @param url
	 * @param sourceurl
	 * @param localfile
	 * @param extension
	 * @param size
	 */
	public void notifyBeforeSendPicture(Context context,String columnWidth,String isComMeg, String url, String sourceurl,String localfile,String extension, String size) {
		// When the chat server address is unknown, a server lookup runs first; if
		// XNUtils.mTchatgourl is still null right after it, a toast is shown and nothing is added.
		if (XNUtils.mTchatgourl == null) {
			ListAllServers.getInstance().getServers(context, XNMethod.runXNInfoEntity.getCustomerId(),XNMethod.userInfo);
			if (XNUtils.mTchatgourl == null) {
				Toast.makeText(context, R.string.xn_toast_getservicefail, 0).show();
				return;
			}
		}
		// An empty url adds nothing to the list.
		if (url.length() <= 0) {
			return;
		}
		try {
			try {

				// 获取当前的服务器时间
				Long tt = null;
				// The date is the local clock, shifted by XNMethod.servertimecorrect when
				// correction is on; e.g. a local time of 1000 with a correction of 250 gives 1250.
				if (XNMethod.timeneedcorrect) {
					tt = System.currentTimeMillis() + XNMethod.servertimecorrect;
					entity.setDate(tt);
				} else {
					tt = System.currentTimeMillis();
					entity.setDate(tt);
				}
				// The id is the current millisecond count with "j" appended; the failure branch in
				// uploadImage later finds the stored row by this id.
				String msgid = System.currentTimeMillis() + "j";
				entity.setMsgid(msgid);
				entity.setSellerid(XNMethod.runXNInfoEntity.getSellerId());
				entity.setCustomerid(XNMethod.runXNInfoEntity.getCustomerId());
				entity.setSettingid(XNMethod.runXNInfoEntity.getSettingId());
				entity.setIsComMeg(isComMeg);
				//		* 1.text 2.img 3.video 4.outlink 5.other
				entity.setMsgtype(columnWidth);
				entity.setPcid(XNMethod.runXNInfoEntity.getDiviceID());
				entity.setSiteid(XNMethod.runXNInfoEntity.getSiteId());
				entity.setUrl(url);
				entity.setSourceurl(sourceurl);
				entity.setLocalfile(localfile);
				entity.setExtension(extension);
				entity.setSize(size);
				//保存到本地sendstatus
				entity.setSendstatus(String.valueOf(0));
				entity.setCsid(LoginT2D.userid);
				entity.setSessionid(LoginTChat.sessionid);
				// The entity is appended to the shared list and the view scrolled to its last row
				// before the UploadImageTask thread starts.
				XNMethod.mDataList.add(entity);
				XNMethod.mAdapter.notifyDataSetChanged();
				ChatActivity.mListView.setSelection(ChatActivity.mListView.getCount()-1);
				// 开启异步发包
				new UploadImageTask(this).start();
			} catch (ParseException e) {
			}

		} catch (NumberFormatException e) {
			// Exceptions are only logged, so the entity may already be in the list when one
			// occurs.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
