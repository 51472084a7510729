/*
 * Grid adapter for one page of emoji. Each cell is an ImageView, either new or the one the grid
 * hands back for reuse, and shows the emoji's drawable resource.
 */
package com.mitenia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mitenia.bean.ChatEmoji;

import java.util.List;

/** 一页表情格子；空表情不显示图片 */
public class EmojiAdapter extends BaseAdapter {
	private final Context context;
	private final List<ChatEmoji> data;

	public EmojiAdapter(Context context, List<ChatEmoji> data) {
		this.context = context;
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = convertView == null ? new ImageView(context) : (ImageView) convertView;
		// Each cell spans its column and is 60 pixels high.
		image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 60));
		int id = data.get(position).getId();
		if (id != 0) {
			image.setImageResource(id);
		} else {
			// Id 0 marks an empty slot. Clearing the drawable stops a reused cell from still
			// showing the emoji it held before.
			image.setImageDrawable(null);
		}
		return image;
	}
}
