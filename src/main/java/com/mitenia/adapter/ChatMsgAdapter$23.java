/*
 * Completion listener for voice playback that clears the shared playState flag, stops the static
 * animation and resets the static ivPlaying icon to R.drawable.qw.
 */
package com.mitenia.adapter;

import android.media.MediaPlayer;

import com.mitenia.xnlibrary.R;

class ChatMsgAdapter$23
		implements MediaPlayer.OnCompletionListener
{
	final ChatMsgAdapter adapter;

	ChatMsgAdapter$23( ChatMsgAdapter paramChatMsgAdapter )
	{
		adapter = paramChatMsgAdapter;
	}

	public void onCompletion( MediaPlayer paramMediaPlayer )
	{
		if ( ChatMsgAdapter.playState )
		{
			ChatMsgAdapter.playState = false;
		}
		// anim and ivPlaying are static and must already be set by the playback start, or these
		// calls fail.
		ChatMsgAdapter.anim.stop();
		ChatMsgAdapter.ivPlaying.setImageResource( R.drawable.qw );
	}
}
