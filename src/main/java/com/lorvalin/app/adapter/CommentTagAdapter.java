/*
 * Binds each goods comment row from a Comment: name, date, star rating, spec, text, an optional
 * shop reply and a strip of picture thumbnails that is rebuilt on every bind. Tapping a thumbnail
 * gathers the large URL of every picture of that comment and opens ImagePagerActivity at the
 * tapped index. Tapping anywhere else on the row reports the row position to the
 * OnTagSelectListener, if one is set.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.activity.ImagePagerActivity;
import com.lorvalin.app.bean.Comment;
import com.lorvalin.app.fragment.CommentDetailFragment;
import com.lorvalin.app.util.ImageLoader;

import java.util.List;

/**
 * The comments of a goods: name, date, stars, spec, text, pictures and the shop's reply. A tap on a
 * comment goes to the tag listener; a tap on a picture shows the comment's pictures large.
 */
public class CommentTagAdapter extends BaseListAdapter<Comment> {

	/**
	 * This listener is optional; while it is null, row taps do nothing.
	 */
	private CommentDetailFragment.OnTagSelectListener tagSelectListener;

	public CommentTagAdapter(Context context) {
		super(context);
	}

	public void setOnTagSelectListener(CommentDetailFragment.OnTagSelectListener listener) {
		this.tagSelectListener = listener;
	}

	@Override
	protected View createItemView(LayoutInflater inflater, Comment item, int position) {
		return inflater.inflate(R.layout.item_comment_detail, null);
	}

	@Override
	protected void bindItemView(View view, final Comment item, final int position) {
		((TextView) view.findViewById(R.id.comment_name)).setText(item.getName());
		((TextView) view.findViewById(R.id.comment_date)).setText(item.getDate());
		((RatingBar) view.findViewById(R.id.comment_rating)).setRating((float) item.getScore());
		((TextView) view.findViewById(R.id.comment_spec)).setText(item.getSpec());
		((TextView) view.findViewById(R.id.comment_content)).setText(item.getContent());
		TextView reply = (TextView) view.findViewById(R.id.comment_reply);
		// An empty reply hides the reply view, so no blank line is left under the comment.
		reply.setVisibility(item.getReply().length() == 0 ? View.GONE : View.VISIBLE);
		reply.setText(item.getReply());
		LinearLayout pictures = (LinearLayout) view.findViewById(R.id.comment_pics);
		// A row can be bound more than once, so the old thumbnails are removed before the current
		// comment's ones are added; without this they would pile up.
		pictures.removeAllViews();
		final List<?> pics = item.getPictures();
		for (int i = 0; i < pics.size(); i++) {
			// The thumbnail is inflated against the strip so its layout params apply. attachToRoot
			// is false, so the addView call below is what attaches it, and it does so once.
			ImageView picture = (ImageView) layoutInflater.inflate(R.layout.item_comment_pic, pictures, false);
			ImageLoader.display(item.getPictures().get(i).getMediumPic(), picture, R.drawable.pic_goods_loading_tag2);
			// The click listener needs a final copy of the loop index.
			final int index = i;
			picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The URLs are built when the thumbnail is tapped, in picture order, and index
					// points the pager at the tapped one. For example, tapping the second of three
					// thumbnails opens the pager with three URLs at position 1.
					String[] urls = new String[pics.size()];
					for (int j = 0; j < urls.length; j++) {
						urls[j] = item.getPictures().get(j).getBigPic();
					}
					context.startActivity(new Intent(context, ImagePagerActivity.class).putExtra("images", urls)
							.putExtra("position", index));
				}
			});
			pictures.addView(picture);
		}
		// The strip is hidden when the comment has no pictures.
		pictures.setVisibility(pics.isEmpty() ? View.GONE : View.VISIBLE);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tagSelectListener != null) {
					// This reports the row index that was passed to bindItemView, not an index
					// into the pictures.
					tagSelectListener.onTagSelected(position);
				}
			}
		});
	}
}
