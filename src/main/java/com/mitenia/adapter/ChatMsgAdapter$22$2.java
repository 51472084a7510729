/*
 * LoadVoice callback for a tap while idle. It records url to playable path in voiceMap so repeat
 * taps skip the download, then starts playback.
 */
package com.mitenia.adapter;

import android.widget.ImageView;

import com.mitenia.utils.LoadVoice;

class ChatMsgAdapter$22$2 implements LoadVoice.OnPostLoad {
	final ChatMsgAdapter$22 outer;
	private final String url;
	private final String urlPlay;
	private final ImageView ivs;

	ChatMsgAdapter$22$2(ChatMsgAdapter$22 chatMsgAdapter$22, String url2,
	                    String urlPlay2, ImageView ivs2) {
		outer = chatMsgAdapter$22;
		url = url2;
		urlPlay = urlPlay2;
		ivs = ivs2;
	}

	@Override
	public void onPost() {
		outer.adapter.voiceMap.put(url, urlPlay);
		outer.adapter.playVoice(urlPlay, ivs);
	}
}
