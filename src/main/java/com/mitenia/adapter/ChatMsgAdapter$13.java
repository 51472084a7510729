/*
 * Click handler that hands a link-like fragment of the message text to an activity configured in
 * the static XNMethod.runXNInfoEntity. When the target package or class name is null or empty, the
 * tap does nothing. Any exception while cutting the text or starting the activity shows a failure
 * toast instead.
 */
package com.mitenia.adapter;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mitenia.bean.ChatMsgEntity;
import com.mitenia.menu.XNMethod;
import com.mitenia.xnlibrary.R;

class ChatMsgAdapter$13 implements android.view.View.OnClickListener {

	final ChatMsgAdapter adapter;
	private final ChatMsgEntity entity;

	ChatMsgAdapter$13( ChatMsgAdapter paramChatMsgAdapter, ChatMsgEntity chatMsgEntity ) {
		adapter = paramChatMsgAdapter;
		entity = chatMsgEntity;
	}


	public void onClick( View paramView )
	{
		if ( ( XNMethod.runXNInfoEntity.getPackageName() != null && !"".equals( XNMethod.runXNInfoEntity.getPackageName() ) ) && ( XNMethod.runXNInfoEntity.getTargetName() != null && !"".equals( XNMethod.runXNInfoEntity.getTargetName() ) ) )
		{
			ComponentName localComponentName1 = new ComponentName( XNMethod.runXNInfoEntity.getPackageName(), XNMethod.runXNInfoEntity.getTargetName() );
			try
			{
				Intent localIntent = new Intent();
				localIntent.setComponent( localComponentName1 );
				String str = entity.getText();
				int i = str.indexOf( XNMethod.runXNInfoEntity.getCustomerContent() );
				// If the customer content does not occur in the text, indexOf gives -1 and
				// substring throws, landing in the catch. Example: text "ab KEYxyz cd" with
				// content "KEY" gives i = 3 and "KEYxyz cd".
				str = str.substring( i );
				// Cuts at the first space, so the example becomes "KEYxyz". Without a space, the
				// text runs to its end.
				if ( str.contains( " " ) )
					str = str.substring( 0, str.indexOf( " " ) );
				localIntent.putExtra( "url", str );
				localIntent.putExtra( "customerid", entity.getCustomerid() );
				localIntent.putExtra( "customername", XNMethod.runXNInfoEntity.getCustomerName() );
				adapter.context.startActivity( localIntent );
			} catch ( Exception localException )
			{
				Toast.makeText( adapter.context, R.string.xn_tt_openspecifiedactivity_fail, Toast.LENGTH_SHORT ).show();
				return;
			}
		}
	}
}
