/*
 * Shows a read-only preview of an article passed in as Intent extras: a title, a cover image URL,
 * a video flag and a JSON string of paragraphs. onCreate looks up the views, then populateArticle
 * fills them. The first parsed paragraph goes into the main content view, and each later one is
 * inflated by createParagraphView into the paragraph container. A missing title closes the screen
 * with an error toast, and the header's right button finishes with RESULT_OK.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.model.ArticleItem;
import com.lorvalin.app.net.ApiJsonArray;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 文章预览页
 */
public class LiziArticlePreViewActivity extends BaseActivity {

	private ImageView coverImage;
	private ImageView videoIcon;
	private TextView titleView;
	private TextView contentView;

	private LinearLayout paragraphContainer;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_article_preview);
		initViews();
	}

	/**
	 * 初始化视图布局
	 */
	private void initViews() {

		initHeader();
		headerTitle.setText(R.string.liziquan_preview_title);

		TextView btnRight = (TextView) findViewById(R.id.btn_head_right_text);
		btnRight.setText(R.string.liziquan_create_title);
		btnRight.setVisibility(View.VISIBLE);
		// Clicks on this button reach onClick below, which finishes the activity with RESULT_OK.
		btnRight.setOnClickListener(this);

		coverImage = (ImageView) findViewById(R.id.img_frontpic);
		videoIcon = (ImageView) findViewById(R.id.img_video);
		titleView = (TextView) findViewById(R.id.text_article_title);
		contentView = (TextView) findViewById(R.id.text_article_content);

		// 文章段落都添加至容器中
		paragraphContainer = (LinearLayout) findViewById(R.id.container_content);

		// Runs last because it writes to every view looked up above.
		populateArticle();

	}

	private void populateArticle() {
		// 获取传递过来的数据
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// The title is the only required extra: without it a toast is shown, the activity
		// finishes, and the return stops any view from being filled.
		if (TextUtils.isEmpty(title)) {
			showToast(R.string.common_operate_error);
			this.finish();
			return;
		}
		titleView.setText(title);

		ImageLoader.displayImage(intent.getStringExtra("imgUrl"),
				coverImage, -1);
		boolean isVideo = intent.getBooleanExtra("isVideo", false);
		if (isVideo) {
			videoIcon.setVisibility(View.VISIBLE);
		} else {
			videoIcon.setVisibility(View.GONE);
		}

		String articleJson = intent.getStringExtra("text");
		// With no paragraph JSON, only the title, cover and video marker are set; the content view
		// and the container keep their layout state.
		if (TextUtils.isEmpty(articleJson)) {
			return;
		}
		List<ArticleItem> listParagraph = new ArrayList<ArticleItem>();
		// The expected shape is {"text":[{...},{...}]}. If parsing throws part way, the trace is
		// printed and the items added before the error stay in the list and are still shown.
		try {
			ApiJsonObject articleObject = new ApiJsonObject(articleJson);
			ApiJsonArray articleArray = articleObject.getArray("text");
			for (int i = 0; i < articleArray.length(); i++) {
				ApiJsonObject itemObject = articleArray.getItem(i);
				ArticleItem item = new ArticleItem(itemObject);
				listParagraph.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Item 0 always goes to contentView as plain text, whatever its type; only items from
		// index 1 go through createParagraphView. For example, three items give one content text
		// and two added paragraph views.
		if (listParagraph.size() > 0) {
			ArticleItem item = listParagraph.get(0);
			contentView.setText(item.getText());
		}
		if (listParagraph.size() > 1) {
			paragraphContainer.setVisibility(View.VISIBLE);
			paragraphContainer.removeAllViews();
			for (int i = 1; i < listParagraph.size(); i++) {
				paragraphContainer.addView(createParagraphView(
						listParagraph.get(i), i));
			}
		} else {
			paragraphContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * 生成文章中段落内容
	 */
	private View createParagraphView(ArticleItem item, int i) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.list_item_communityedit_paragraph, null);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.img_paragraph_image);
		TextView textView = (TextView) view
				.findViewById(R.id.text_paragraph_content);
		// The type is compared ignoring case. TEXT shows the text, and IMG treats the text field
		// as the image URL. Any other type leaves both child views as the layout inflates them.
		if ("TEXT".equalsIgnoreCase(item.getType())) {
			textView.setText(item.getText());
			imageView.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
		} else if ("IMG".equalsIgnoreCase(item.getType())) {
			imageView.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
			// An IMG item with an empty URL keeps its image view visible but loads nothing into
			// it.
			if (!TextUtils.isEmpty(item.getText())) {
				ImageLoader.displayImage(item.getText(),
						imageView, R.drawable.default_poto_bg);
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_head_right_text: {
			this.setResult(RESULT_OK);
			this.finish();
		}
			break;
		default:
			break;
		}
	}
}
