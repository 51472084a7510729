/*
 * Click handler for a voice-message row that stops, switches or starts playback. The static
 * playState tells whether a clip is running; if so, it is stopped first. The adapter's
 * lastposition shows whether this row was the one playing, in which case the tap only stops it.
 * Status other than 1 plays the local file; status 1 plays the voiceMap entry for the URL or
 * downloads it with LoadVoice.
 */
package com.mitenia.adapter;

import android.view.View;
import android.widget.ImageView;

import com.mitenia.bean.ChatMsgEntity;
import com.mitenia.utils.LoadVoice;
import com.mitenia.xnlibrary.R;

class ChatMsgAdapter$22
		implements android.view.View.OnClickListener
{

	final ChatMsgAdapter adapter;
	private final ChatMsgEntity   entity;
	private final String       url;
	private final String       urlPlay;
	private final int position;

	ChatMsgAdapter$22( ChatMsgAdapter paramChatMsgAdapter,
			int paramInt,
			ChatMsgEntity chatMsgEntity,
			String url,
			String safePlayUrl )
	{
		adapter = paramChatMsgAdapter;
		position = paramInt;
		entity = chatMsgEntity;
		this.url = url;
		urlPlay = safePlayUrl;
	}

	@Override
	public void onClick( View paramView )
	{
		ImageView iv = ( ImageView )paramView.findViewById( R.id.iv_chatting_r );
		if ( ChatMsgAdapter.playState )
		{
			ChatMsgAdapter.stopVoice();
			// A tap on the row that was playing ends here, after the stop.
			if ( adapter.lastposition != position )
			{
				// parseInt fails with NumberFormatException on a null or non-numeric send status;
				// this method does not catch it.
				if ( Integer.parseInt( entity.getSendstatus() ) != 1 )
				{
					adapter.playVoice( entity.getLocalfile(), iv );

				}
				else
				{
					if ( adapter.voiceMap.containsKey( url ) )
					{ // 已下载
						String path = ( String )adapter.voiceMap.get( url );
						adapter.playVoice( path, iv );

					}
					else
					{
						new LoadVoice( new ChatMsgAdapter$22$1( this, url, urlPlay, iv ) ).execute( url );
					}
				}
			}
		}
		else
		{
			if ( Integer.parseInt( entity.getSendstatus() ) != 1 )
			{
				adapter.playVoice( entity.getLocalfile(), iv );
			}
			else
			{
				if ( adapter.voiceMap.containsKey( url ) )
				{ // 已下载
					String path = ( String )adapter.voiceMap.get( url );
					adapter.playVoice( path, iv );
				}
				else
				{
					new LoadVoice( new ChatMsgAdapter$22$2( this, url, urlPlay, iv ) ).execute( url );
				}
			}

		}
		// Updated on each tap, even when it only stopped playback, so a second tap on this row
		// plays again.
		adapter.lastposition = position;
	}
}
