/*
 * Builds and fills the rows of the community message list. createView inflates a row and keeps its
 * child views in a ViewHolder stored as the view's tag, and bindView reads that tag back to write
 * one MessageItem into the cached views. A view must therefore come from createView before
 * bindView gets it, or the cast of the tag fails. Text for the action label comes from the
 * fragment, and the time is formatted through DateUtil.
 */
package com.lorvalin.app.fragment;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.ItemAdapter;
import com.lorvalin.app.bean.MessageItem;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.util.ImageLoader;

class CommunityMessageAdapter extends ItemAdapter<MessageItem> {
    final CommunityMessageListFragment fragment;

    CommunityMessageAdapter(CommunityMessageListFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected View createView(LayoutInflater layoutinflater, MessageItem messageitem, int i) {
        View view1 = layoutinflater.inflate(R.layout.item_community_message_list, null);
        // ViewHolder is an inner class of the list fragment, so it has to be created through that
        // fragment instance.
        CommunityMessageListFragment.ViewHolder viewholder = fragment.new ViewHolder();
        viewholder.icon = (ImageView) view1.findViewById(R.id.community_message_list_item_photo);
        viewholder.title = (TextView) view1.findViewById(R.id.community_message_list_item_name);
        viewholder.time = (TextView) view1.findViewById(R.id.community_message_list_item_type);
        viewholder.summary = (TextView) view1.findViewById(R.id.community_message_list_item_message);
        viewholder.action = (TextView) view1.findViewById(R.id.community_message_list_item_date);
        view1.setTag(viewholder);
        return view1;
    }

    @Override
    protected void bindView(View view, MessageItem messageitem, int i) {
        CommunityMessageListFragment.ViewHolder viewholder = (CommunityMessageListFragment.ViewHolder) view.getTag();
        ImageLoader.displayImage(messageitem.getAvatarUrl(), viewholder.icon, R.drawable.img_concern_gz);
        viewholder.title.setText(messageitem.getName());
        // The second line is the fragment's action label for the message type in gray, then one of
        // two fixed suffixes: the one without a colon when the summary is empty or the type is
        // FOCUS in any letter case, and the one with a trailing colon when a summary follows.
        viewholder.time.setText(Html.fromHtml((new StringBuilder("<font color=#999999>")).append(fragment.getActionLabel(messageitem.getType())).append("</font>").append(TextUtils.isEmpty(messageitem.getSummary()) || "FOCUS".equalsIgnoreCase(messageitem.getType()) ? "\u4F60" : "\u4F60\uFF1A").toString()));
        // FOCUS messages never show a summary, matching the suffix choice above.
        viewholder.summary.setText("FOCUS".equalsIgnoreCase(messageitem.getType()) ? "" : messageitem.getSummary());
        viewholder.action.setText(DateUtil.formatTime(messageitem.getTime()));
    }
}
