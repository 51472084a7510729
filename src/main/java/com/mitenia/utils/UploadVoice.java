/*
 * Uploads a recorded voice file and turns the server's reply into a chat message. uploadVoice
 * checks that the file is non-empty. On a first send it then calls notifyBeforeSendVoice to fill
 * the shared entity field, add it to the chat list and start an UploadVoiceThread, and then posts
 * the file as a multipart task. The handler built here reads the reply: on what 10 it copies the
 * returned url, mp3, size, extension and length into the entity and passes it to
 * ChatActivity.SendNet, and on what 20 it marks the message failed. A resend skips the list step
 * and updates the caller's entity1 instead.
 */
package com.mitenia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @describe: 上传mp3
 */
public class UploadVoice {
	/**
	 * Shared by uploadVoice, its handler and notifyBeforeSendVoice; it is replaced at the start of
	 * every uploadVoice call, and the handler reads the field when a reply arrives, not when the
	 * upload began.
	 */
	ChatMsgEntity entity = null;
	public void uploadVoice(final Boolean isResend, final String src, final ChatMsgEntity entity1, 
			final Context context) throws IOException {
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 10:// 服务器连接成功
					try {
						// The reply body is the message object's string form; a malformed body or
						// a non-numeric type falls into the catch blocks below and nothing is
						// sent.
						JSONObject res = new JSONObject(msg.obj.toString());
						Log.e("语音", msg.obj.toString());
						int type = Integer.parseInt(res.get("type") + "");

						if (type == 3) {// 语音3
							// The results for "msg" and "oldfile" are not kept, but getString
							// throws JSONException when a key is absent, so a reply missing either
							// key skips the update.
							res.getString("msg");
							String url = res.getString("url");
							String sourceUrl = res.getString("mp3");
							res.getString("oldfile");
							String size = res.getString("size");
							String extension = res.getString("extension");
							String length = res.getString("length");
							// A first send fills the entity that notifyBeforeSendVoice put in the
							// list and passes true to SendNet; a resend fills the caller's entity1
							// and passes false.
							if (!isResend) {
								entity.setUrl(url);
								entity.setSourceurl(sourceUrl);
								entity.setFormat(extension);
								entity.setSize(size);
								entity.setLength(length);
								entity.setSendstatus(String.valueOf(0));
								ChatActivity.getInstance().SendNet(context, "", entity, true);
							}else{
								entity1.setUrl(url);
								entity1.setSourceurl(sourceUrl);
								entity1.setFormat(extension);
								entity1.setSize(size);
								entity1.setLength(length);
								entity1.setSendstatus(String.valueOf(0));
								ChatActivity.getInstance().SendNet(context, "", entity1, false);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					break;
				case 20:// 服务器连接失败
					// Marks the message with send status 2, using entity1 on a resend.
					XNMethod.ndb.updateC((isResend ? entity1 : entity).getMsgid(), String.valueOf(2), XNMethod.runXNInfoEntity.getCustomerId());
					XNMethod.ShowChatContent(XNMethod.showMsgNumCount, true);
					Toast.makeText(context, R.string.xn_toast_sendfail,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};

		// Each call gets a fresh entity, which notifyBeforeSendVoice fills in when this is not a
		// resend.
		entity = new ChatMsgEntity();
		try {
			Map<String, File> file = new HashMap<String, File>();
			File download = new File(src);

			// File.length returns 0 for both an empty file and a missing one, so either case shows
			// the authority toast and uploads nothing.
			if (download.length() != 0) {
				// 构造表单文件数据
				
				if(!isResend){
					// Size is in whole kilobytes by integer division, so 5,000 bytes gives "4";
					// length is ChatActivity.recodeTime cast to int.
					notifyBeforeSendVoice(context, String.valueOf(6), String.valueOf(5), 
							src, "mp3voice", src, "amr", String.valueOf(download.length()/1024), String.valueOf((int)ChatActivity.recodeTime));
				}
				file.put("userfile", download);
				Map<String, String> StringParams = new HashMap<String, String>();
				String siteId = XNMethod.runXNInfoEntity.getSiteId();
				StringParams.put("siteid", siteId);

				// The handler goes into both the XNRunnable and addTaskimage so that the upload's
				// outcome reaches the switch above; the field name "userfile" and the siteid form
				// value are sent with the file.
				XNHttpClient.getInstance().addTaskimage(new XNRunnable(
						handler), XNUtils.mFileserver
						+ "/imageupload.php?action=uploadaudio&siteid="
						+ siteId + "&type=json", handler,
						StringParams, file);
			} else {
				Toast.makeText(context, R.string.xn_toast_authority,
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(context, R.string.xn_toast_authority,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	public void notifyBeforeSendVoice(Context context, final String msgType, final String isComMeg, final String url, 
			final String souurl, final String locFile, final String format, final String size, final String length) {
		// Server addresses are fetched once if missing; if they are still absent afterwards, the
		// message is never added to the list and the entity stays blank.
		if (XNUtils.mTchatgourl == null) {
			ListAllServers.getInstance().getServers(context, XNMethod.runXNInfoEntity.getCustomerId(), XNMethod.userInfo);

			if (XNUtils.mTchatgourl == null) {
				Toast.makeText(context, R.string.xn_toast_getservicefail, Toast.LENGTH_SHORT).show();
				return;
			}
		}

	        if(url.length()>0){
			try {

				// When the clocks differ, the stored offset servertimecorrect is added so that
				// message dates follow server time.
				if (XNMethod.timeneedcorrect) {
					Long now = System.currentTimeMillis() + XNMethod.servertimecorrect;
					entity.setDate(now);
				} else {
					Long now = System.currentTimeMillis();
					entity.setDate(now);
				}
				// The message id is the current milliseconds plus "j", so 123456 gives "123456j".
				String joinStr = System.currentTimeMillis()+"j";
				entity.setMsgid(joinStr);
				
				entity.setSellerid(XNMethod.runXNInfoEntity.getSellerId());
				entity.setCustomerid(XNMethod.runXNInfoEntity.getCustomerId());
				entity.setSettingid(XNMethod.runXNInfoEntity.getSettingId());
				entity.setIsComMeg(isComMeg);
				entity.setMsgtype(msgType);
				entity.setPcid(XNMethod.runXNInfoEntity.getDiviceID());
				entity.setSiteid(XNMethod.runXNInfoEntity.getSiteId());

				entity.setUrl(url);
				entity.setSourceurl(souurl);
				entity.setFormat(format);
				entity.setSize(size);
				entity.setLength(length);
				entity.setLocalfile(locFile);
				entity.setSendstatus(String.valueOf(0));
				entity.setCsid(LoginT2D.userid);
				entity.setSessionid(LoginTChat.sessionid);
				// The entity is added to the shared list, the adapter is refreshed and the list is
				// scrolled to its last row, all before UploadVoiceThread starts with this
				// instance.
				XNMethod.mDataList.add(entity);
				XNMethod.mAdapter.notifyDataSetChanged();
				ChatActivity.mListView.setSelection(ChatActivity.mListView.getCount()-1);
				new UploadVoiceThread(this).start();
			} catch (Exception e) {
			}

	        }
	}
}
