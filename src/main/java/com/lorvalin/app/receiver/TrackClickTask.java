/*
 * Runnable that CustomMessageHandler posts for each custom message. It reports a click for the
 * message to Umeng's tracker, then passes the message's custom payload to
 * NetworkUtils.handleCustomMessage.
 */
package com.lorvalin.app.receiver;

import android.content.Context;

import com.lorvalin.app.util.NetworkUtils;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

class TrackClickTask implements Runnable {

    final CustomMessageHandler handler;

    final Context context;

    final UMessage message;

    TrackClickTask(CustomMessageHandler handler, Context context, UMessage message) {
        this.handler = handler;
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        // The click is recorded before the payload is handled, so tracking still happens if
        // handling throws.
        UTrack.getInstance(context).trackMsgClick(message);
        NetworkUtils.handleCustomMessage(message.custom);
    }
}
