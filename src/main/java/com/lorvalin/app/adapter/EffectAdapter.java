/*
 * Lists effect tags by name; tapping a row opens SearchListActivity with the tag's name as the
 * search content, its id as the effect code and the filter flag set to true.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.activity.SearchListActivity;
import com.lorvalin.app.bean.Tag;

import java.util.List;

/** The effects of the category page, one a row; tapping one opens the goods of that effect. */
public class EffectAdapter extends BaseListAdapter<Tag> {

	public EffectAdapter(Context context, List<Tag> effects) {
		super(context);
		setData(effects);
	}

	@Override
	protected View createView(LayoutInflater inflater, Tag item, int position) {
		return inflater.inflate(R.layout.item_effect, null);
	}

	@Override
	protected void bindView(View view, final Tag item, int position) {
		((TextView) view.findViewById(R.id.effect_name)).setText(item.getName());
		// The listener is replaced on each bind, so a tap opens the tag that was bound to the row
		// last.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SearchListActivity.class);
				intent.putExtra("content", item.getName());
				intent.putExtra("mfuncid_code", item.getId());
				intent.putExtra("isFliter", true);
				context.startActivity(intent);
			}
		});
	}
}
