/*
 * Handles the recording timer's messages on the UI thread for one ChatActivity. Message 0 ends a
 * recording that hit the time limit and uploads it if it is long enough. Message 1 refreshes the
 * volume icon, and message 2 advances the dialog animation.
 */
package com.mitenia.activity;

import android.os.Handler;
import android.os.Message;

import com.mitenia.utils.UploadVoice;
import com.mitenia.xnlibrary.R;

import java.io.IOException;

class VoiceImgHandler extends Handler {
	final ChatActivity owner;
	int count = 0;

	VoiceImgHandler(ChatActivity owner) {
		this.owner = owner;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {     
		case 0:  
			// Acts only if the touch handler has not already ended this recording.
			if (ChatActivity.recordState == ChatActivity.RECORD_ING) {
				// 录音结束
				ChatActivity.recordState = 2;
				if (owner.voiceDialog.isShowing()) {
					owner.voiceDialog.dismiss();
				}
				try {
					owner.mRecorder.stop();
					owner.voiceValue = 0.0;
				} catch (Exception e) {
				}

				if (ChatActivity.recodeTime < 0.6) {
					ChatActivity.recordState = 0;
				} else if (ChatActivity.recodeTime < 1 && ChatActivity.recodeTime >= 0.6) {
					owner.showWarnToast();
					ChatActivity.recordState = 0;

				} else if (ChatActivity.recodeTime >= 1) {

					owner.btnRecord.setText("按住说话");
					owner.btnRecord
							.setBackgroundResource(R.drawable.record1);

					owner.btnRecord.setBackgroundResource(R.drawable.record1); 

					owner.voicePath = owner.getAmrPath(owner.voiceName);
					UploadVoice voice = new UploadVoice();
					try {
						voice.uploadVoice(false, owner.voicePath, null,
								owner);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			break;

		case 1:   

			owner.setDialogImage();    

			break;

		case 2:   

			count++;

			// Shows the next frame every fifth tick, about once a second. After ten frames it
			// stops until showVoiceDialog resets the index.
			if (count % 5 == 0 && owner.voiceFrameIndex < 10) {
				owner.dialog_img
						.setImageResource(owner.voiceFrameIcons[owner.voiceFrameIndex++ % 10]);
			}
			break;
		default:
			break;
		}
	}
}
