/*
 * Each row is inflated from the question item layout, and only its title text is set from the
 * question. The screen passed to the constructor is not stored.
 */
package com.lorvalin.app.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.ItemAdapter;
import com.lorvalin.app.bean.ShoppingQuestion;

/** The shopping questions, one title a row. */
class ShoppingQuestionListAdapter extends ItemAdapter<ShoppingQuestion> {

	ShoppingQuestionListAdapter(Context context, BaseActivity screen) {
		super(context);
	}

	@Override
	protected View createView(LayoutInflater inflater, ShoppingQuestion item, int position) {
		// The row is inflated with a null parent, so the layout params on the row's root in the
		// XML are not applied.
		return inflater.inflate(R.layout.item_shopping_question, null);
	}

	@Override
	protected void bindView(View view, ShoppingQuestion item, int position) {
		((TextView) view.findViewById(R.id.shopping_question_title)).setText(item.getTitle());
	}
}
