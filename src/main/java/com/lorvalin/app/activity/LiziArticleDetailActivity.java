/*
 * Shows one community article with like, favorite, follow and share actions, followed by a comment
 * thread that loads five comments per page and can have nested replies. The article id comes from
 * the launching intent, and the article is reloaded on every resume. Each network call through
 * ApiClient carries an integer state, and onRequestResult uses it to route the response: 0 follow,
 * 1 like, 2 favorite, 3 posted comment, 4 sub-comments, 5 model check, 6 article, 7 comment page,
 * 8 edit-button check. One reusable popup collects comment text, and replyMode, mainCommentId,
 * replyToUserId and replyToName record what the next posted comment answers.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.CommentAdapter;
import com.lorvalin.app.adapter.CommentClickListener;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.model.ArticleData;
import com.lorvalin.app.model.ArticleItem;
import com.lorvalin.app.model.Comment;
import com.lorvalin.app.model.Reply;
import com.lorvalin.app.net.ApiJsonArray;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.pullrefresh.PullToRefreshBase;
import com.lorvalin.app.views.RoundedImageView;
import com.lorvalin.app.util.BitmapUtils;
import com.lorvalin.app.util.DateUtil;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.ValidationUtils;
import com.lorvalin.app.util.ScreenUtils;
import com.lorvalin.app.views.LiziScrollViewWithListView;
import com.lorvalin.app.views.MyScrollView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the comment adapter's listener, so reply taps and "load more replies" taps inside
 * the list come back to this activity.
 */
public class LiziArticleDetailActivity extends BaseActivity implements CommentClickListener{
	
	/**
	 * Progress row at the foot of the header. It is shown with its animated spinner while more
	 * comment pages remain and hidden otherwise.
	 */
	LinearLayout loadMoreLayout;

	RelativeLayout rootLayout = null;
	protected PullToRefreshBase pullRefreshView;
	
	private LinearLayout errorLayout = null;
	private LinearLayout loadingLayout = null;
	private TextView statusText = null;
	
	private MyScrollView scrollView = null;
	private ImageView loadMoreSpinner = null;
	private RoundedImageView popupAvatar = null;

	EditText commentInput = null;
	private Button sendButton = null;

	private LinearLayout authorLayout = null;
	private ImageView backButton = null;
	private ImageView shareButton = null;
	private ImageView chatButton = null;

	private ImageView coverImage = null;
	private ImageView videoIcon = null;
	private TextView titleText = null;
	private TextView authorName = null;
	private TextView publishTime = null;
	private TextView tagsText = null;
	private RoundedImageView avatarImage = null;
	private ImageView followButton = null;
	private TextView descText = null;
	private LinearLayout reviewLayout = null;
	private LinearLayout replyContainer = null;
	private RelativeLayout emptyCommentLayout = null;
	private TextView emptyCommentText = null;
	private TextView commentCountText = null;
	private Button commentButton = null;

	private LiziScrollViewWithListView commentList = null;
	
	String articleId = "";
	/**
	 * Raw response text from the last successful article load (state 6). The edit screen receives
	 * it unchanged.
	 */
	private String articleRaw;
	ArticleData articleData = null;
	/**
	 * Offset for the next comment page. It grows by 5 each time a loaded page leaves more to
	 * fetch. At zero it marks the first page, which makes showComments scroll back to the top.
	 */
	protected int commentOffset = 0;
	/**
	 * One-based index of the comment page last loaded. It is compared with totalPages to decide
	 * whether another page exists.
	 */
	protected int pageIndex = 1;
	/**
	 * Number of five-comment pages, rounded up from the server's totalRecord.
	 */
	protected int totalPages;
	boolean hasMore = false;
	/**
	 * Comment list shared with commentAdapter. Loaded pages and locally posted comments are
	 * appended to it in place.
	 */
	private List comments = null;
	private CommentAdapter commentAdapter = null;

	/**
	 * Created on first use by showCommentPopup and reused afterwards. Only the hint and the reply
	 * fields change between uses.
	 */
	protected PopupWindow commentPopup;

	int replyMode = 0;// 0 reply article 1 reply to main comment 2 reply to
						// sub comment
	String mainCommentId = "";
	/**
	 * Holds the id of the top-level comment that a reply belongs to. onCommentPosted uses it to
	 * find the comment whose reply list gets the new reply.
	 */
	private String replyToUserId = "";
	String targetId = "";
	String replyToName = "";

	private TextView likeText = null;
	private TextView favoriteText = null;
	int pendingOffset;
	LinearLayout followLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lizi_article_detail_activity);
		// Without an articleId extra there is nothing to load, so a toast is shown and the
		// activity is finished.
		if (getIntent().hasExtra("articleId")) {
			articleId = getIntent().getStringExtra("articleId");
		} else {
			showToast(R.string.error_unknown_error);
			finish();
		}

		MobclickAgent.onEvent(context, "丽子圈_文章详情");
		
		showLoading();
		initViews();

		// The adapter can only be set up here, because commentList exists only after initViews has
		// inflated the header.
		comments = new ArrayList();
		commentAdapter = new CommentAdapter(comments, context);
		commentList.setAdapter(commentAdapter);
		commentAdapter.setListener(this);
		bindClickListeners();
	}

	/*
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one straight after onCreate, so the article is
		// fetched again each time the screen comes back to the front.
		loadArticle();
	}

	public void loadArticle() {
		if (!NetworkUtils.isNetworkAvailable()) {
			hideLoading();
			setStatusText(getString(R.string.no_internet_available), true, false);
		} else {
			// Removing any queued copy before posting keeps at most one pending load in the
			// handler.
			handler.removeCallbacks(loadArticleTask);
			handler.post(loadArticleTask);
		}
	}

	Runnable loadArticleTask = new ArticleLoadTask(this);
	Runnable showArticleTask = new ArticleShowTask(this);
	
	void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.articleLayout);
		pullRefreshView = (PullToRefreshBase) findViewById(R.id.articlePullRefresh);
		// All three pull modes are turned off. Loading further comment pages is triggered by the
		// border listener set at the end of initViews.
		pullRefreshView.setPullRefreshEnabled(false);
		pullRefreshView.setScrollLoadEnabled(false);
		pullRefreshView.setPullLoadEnabled(false);
		scrollView = (MyScrollView) pullRefreshView.getRefreshableView();
		scrollView.setId(R.id.scrollview);
		scrollView.setVerticalScrollBarEnabled(false);
		errorLayout = (LinearLayout) findViewById(R.id.articleErrorLayout);
		loadingLayout = (LinearLayout) findViewById(R.id.articleLoadingLayout);
		statusText = (TextView) findViewById(R.id.artircleErrorTextView);
		backButton = (ImageView) findViewById(R.id.backButton);
		shareButton = (ImageView) findViewById(R.id.topShareButton);
		chatButton = (ImageView) findViewById(R.id.topChatButton);
		likeText = (TextView) findViewById(R.id.likeTextView);
		favoriteText = (TextView) findViewById(R.id.favoriteTextView);
		// The article, the reviews and the comment list all live in one header view placed inside
		// the scroll view, so they scroll together.
		scrollView.addView(createHeaderView());
		scrollView.setOnBorderListener(new ArticleScrollBorderListener(this));
		
	}
	
	/**
	 * Header has 3 parts: 1.article content, 2.reviews, 3.comments
	 */
	private View createHeaderView() {
		// Inflated without a parent because initViews adds the returned view to the scroll view
		// itself.
		View headerView = LayoutInflater.from(context).inflate(R.layout.lizi_article_detail_header, null);
		loadMoreLayout = (LinearLayout) headerView.findViewById(R.id.lizi_art_detail_load_progress);
		loadMoreSpinner = (ImageView) headerView.findViewById(R.id.lizi_art_detail_loading_img);
		authorLayout = (LinearLayout) headerView.findViewById(R.id.authorLayout);
		coverImage = (ImageView) headerView.findViewById(R.id.coverImage);
		videoIcon = (ImageView) headerView.findViewById(R.id.videoIcon);
		titleText = (TextView) headerView.findViewById(R.id.titleText);
		authorName = (TextView) headerView.findViewById(R.id.authorName);
		publishTime = (TextView) headerView.findViewById(R.id.publishTime);
		tagsText = (TextView) headerView.findViewById(R.id.tagsText);
		followButton = (ImageView) headerView.findViewById(R.id.followButton);
		followLayout = (LinearLayout) headerView.findViewById(R.id.followLayout);
		avatarImage = (RoundedImageView) headerView.findViewById(R.id.avatarImage);
		avatarImage.setBorderColor(Color.WHITE);
		avatarImage.setBorderWidth((float) 4.0);
		avatarImage.setOval(true);
		descText = (TextView) headerView.findViewById(R.id.descText);
		reviewLayout = (LinearLayout) headerView.findViewById(R.id.reviewLayout);
		replyContainer = (LinearLayout) headerView.findViewById(R.id.replyContainer);
		emptyCommentLayout = (RelativeLayout) headerView.findViewById(R.id.emptyCommentLayout);
		emptyCommentText = (TextView) headerView.findViewById(R.id.emptyCommentText);
		commentCountText = (TextView) headerView.findViewById(R.id.commentCountText);
		commentButton = (Button) headerView.findViewById(R.id.commentButton);
		commentList = (LiziScrollViewWithListView) headerView.findViewById(R.id.commentList);
		return headerView;
	}

	public void bindClickListeners() {
		backButton.setOnClickListener(this);
		favoriteText.setOnClickListener(this);
		coverImage.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		chatButton.setOnClickListener(this);
		followButton.setOnClickListener(this);
		likeText.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		findViewById(R.id.userInfoLayout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		boolean isLogin = false;
		// The user counts as logged in when the application holds a non-empty token.
		if (!TextUtils.isEmpty(LiziApplication.getInstance().getUserToken())) {
			isLogin = true;
		}
		switch (v.getId()) {
		case R.id.backButton:
			NetworkUtils.hideSoftInput(this);
			finish();
			break;
		// The status text reaches this case only after setStatusText has registered this activity
		// as its click listener (reLoad true). Tapping it then retries the article load.
		case R.id.artircleErrorTextView:
			showLoading();
			loadArticle();
			break;
		case R.id.topShareButton:
			if (articleData != null) {
				MobclickAgent.onEvent(context, "丽子圈_文章分享");
				Intent shareIntent = new Intent(this, ShareActivity.class);
				// The cover image is turned into a bitmap, with a default drawable as fallback. It
				// is stored in the application bitmap cache under the current time in
				// milliseconds, and the same key is passed as an extra.
				Bitmap shareImage = BitmapUtils.getImageBitmap(getApplicationContext(), coverImage,
						R.drawable.ic_share_art_default_image);
				long key = System.currentTimeMillis();
				LiziApplication.getInstance().getBitmapCache().put(key, shareImage);
				shareIntent.putExtra("intent_key_rob_type", 113);
				shareIntent.putExtra("intent_key_rob_good_name", articleData.getTitle());
				List items = articleData.getItems();
				String articleDesc = "";
				// The description comes from the first article item. Text over 51 characters is
				// cut to its first 50; for example, 60 characters become 50. With no items the
				// description stays empty.
				if (items.size() > 0) {
					articleDesc = ((ArticleItem) items.get(0)).getContent();
					if (!TextUtils.isEmpty(articleDesc)) {
						if (articleDesc.length() > 51) {
							articleDesc = articleDesc.substring(0, 50);
						}
					} else {
						articleDesc = "让商品可信赖，让美丽更简单";
					}
				}
				shareIntent.putExtra("intent_key_rob_good_short_name", articleDesc);
				shareIntent.putExtra("intent_key_rob_good_id", articleData.getId());
				shareIntent.putExtra("intent_key_rob_good_time", key);
				shareIntent.putExtra("key_rob_img_url", articleData.getImageUrl());
				startActivity(shareIntent);
			}
			break;
		case R.id.topChatButton:
			Intent editIntent = new Intent(this, LiziArticleEditActivity.class);
			// Mode 501 and the raw article JSON are passed to the edit screen.
			editIntent.putExtra("article_mode", 501);
			editIntent.putExtra("article_data", articleRaw);
			startActivity(editIntent);
			break;
		case R.id.followButton:
			if (isLogin) {
				showLoading();
				RequestParams fParams = new RequestParams();
				// The follow request uses state 0, so onRequestResult hands its reply to
				// onFollowResult.
				fParams.put("drUserId", articleData.getUserId());
				ApiClient.request("community/focus", fParams, true,
							0, this);
			} else {
				startLogin();
				showToast(R.string.error_login_needed);
			}
			break;
		case R.id.likeTextView:
			toggleLike(isLogin);
			break;
		case R.id.favoriteTextView:
			toggleFavorite(isLogin);
			break;
		case R.id.coverImage:
			// Only video articles react to a cover tap, by opening the web view page with the
			// article's video URL.
			if (articleData.isVideo()) {
				MobclickAgent.onEvent(context, "丽子圈_文章视频详情");
				String targetUrlStr = articleData.getVideoUrl();
				Intent mIntent = new Intent(this, WebViewActivity.class);
				mIntent.putExtra("name", "视频");
				mIntent.putExtra("load_type", 3);
				mIntent.putExtra("url", targetUrlStr);
				startActivity(mIntent);
			}
			break;
		case R.id.userInfoLayout:
			Intent superManIntent = new Intent(this, LiziSuperManPageActivity.class);
			superManIntent.putExtra("userId", articleData.getUserId());
			startActivity(superManIntent);
			break;
		case R.id.commentButton:
			if (commentPopup != null) {
				commentPopup.dismiss();
			}
			// replyMode 0 with an empty main comment id makes the next posted comment a top-level
			// comment on the article.
			replyMode = 0;
			commentPopup = showCommentPopup(getString(R.string.article_comment), "",
					articleData.getUserName(), true);
			commentPopup.showAtLocation(rootLayout,
					Gravity.BOTTOM, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Like and favorite follow the same pattern. Both buttons are disabled before the request, and
	 * onRequestResult re-enables them on success or error, so a second tap cannot send a duplicate
	 * request.
	 */
	public void toggleFavorite(boolean isLogin) {
		if (articleData != null) {
			if (isLogin) {
				setActionsEnabled(false);
				showLoading();
				RequestParams fParams = new RequestParams();
				fParams.put("articleId", articleData.getId());
				ApiClient.request("community/favorite",
						fParams, true, 2, this);
			} else {
				startLogin();
				showToast(R.string.error_login_needed);
			}
		}
	}

	public void toggleLike(boolean isLogin) {
		if (articleData == null) {
			return;
		}
		if (isLogin) {
			setActionsEnabled(false);
			showLoading();
			RequestParams lParams = new RequestParams();
			lParams.put("articleId", articleData.getId());
			ApiClient.request("community/good", lParams, true,
					1, this);
		} else {
			startLogin();
			showToast(R.string.error_login_needed);
		}

	}

	/**
	 * A status of "ON" means the article is now favorited, and a missing status counts as "ON".
	 * The count is changed locally instead of being fetched again and never drops below zero: 3
	 * becomes 4 on "ON", 3 becomes 2 otherwise, and 0 stays 0.
	 */
	private void onFavoriteResult(ApiJsonObject json) {
		Drawable d;
		int color;
		ApiJsonObject model = json.getObject("model");
		String status = model.optString("status", "ON");
		if (status.equals("ON")) {
			MobclickAgent.onEvent(context, "丽子圈_文章收藏");
			showToast(R.string.success_article_favorite);
			articleData.setFavorite(true);
			articleData.setFavoriteCount(articleData.getFavoriteCount() + 1);
			d = LiziArticleDetailActivity.this.context.getResources().getDrawable(R.drawable.button_favorited);
			color = R.color.btn_red;
		} else {
			showToast(R.string.success_article_unfavorite);
			articleData.setFavorite(false);
			if (articleData.getFavoriteCount() <= 0) {
				articleData.setFavoriteCount(0);
			} else {
				articleData.setFavoriteCount(articleData.getFavoriteCount() - 1);
			}
			d = LiziArticleDetailActivity.this.context.getResources().getDrawable(R.drawable.button_favorite);
			color = R.color.txt_gray;
		}
		setActionsEnabled(true);
		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// to the drawable's own minimum size first.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		favoriteText.setCompoundDrawables(d, null, null, null);
		favoriteText.setTextColor(getResources().getColor(color));
		favoriteText.setText(String.valueOf(articleData.getFavoriteCount()));
	}

	/**
	 * Only the flag and the icon change; the follow request never disabled any button, so nothing
	 * is re-enabled here.
	 */
	private void onFollowResult(ApiJsonObject json) {
		ApiJsonObject model = json.getObject("model");
		String status = model.optString("status", "ON");
		if (status.equals("ON")) {
			MobclickAgent.onEvent(context, "丽子圈_达人关注");
			showToast(R.string.success_user_follow);
			articleData.setFollowed(true);
			followButton.setImageResource(R.drawable.ic_following);
		} else {
			showToast(R.string.success_user_unfollow);
			articleData.setFollowed(false);
			followButton.setImageResource(R.drawable.ic_unfollow);
		}
	}

	/**
	 * Same rules as onFavoriteResult, applied to the like count and icon. For example, 5 becomes 6
	 * on "ON", and 0 stays 0 on any other status.
	 */
	private void onLikeResult(ApiJsonObject json) {
		Drawable d;
		int color;
		ApiJsonObject model = json.getObject("model");
		String status = model.optString("status", "ON");
		if (status.equals("ON")) {
			MobclickAgent.onEvent(context, "丽子圈_文章点赞");
			showToast(R.string.success_article_like);
			articleData.setLikeCount(articleData.getLikeCount() + 1);
			articleData.setLiked(true);
			d = LiziArticleDetailActivity.this.context.getResources().getDrawable(R.drawable.button_thumb_up);
			color = R.color.btn_red;
		} else {
			showToast(R.string.success_article_unlike);
			articleData.setLiked(false);
			if (articleData.getLikeCount() <= 0) {
				articleData.setLikeCount(0);
			} else {
				articleData.setLikeCount(articleData.getLikeCount() - 1);
			}
			d = LiziArticleDetailActivity.this.context.getResources().getDrawable(R.drawable.button_thumb_up_off);
			color = R.color.txt_gray;
		}
		setActionsEnabled(true);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		likeText.setCompoundDrawables(d, null, null, null);
		likeText.setText(String.valueOf(articleData.getLikeCount()));
		likeText.setTextColor(getResources().getColor(color));
	}

	private void onArticleLoaded(ApiJsonObject aJson) {
		ApiJsonObject modelJson = aJson.getObject("model");
		// The article object is combined with four flags from the same model: following, liked,
		// favorited and own article. Each flag defaults to false when absent.
		articleData = new ArticleData(modelJson.getObject("article"), modelJson.optBoolean(
				"followDr", false), modelJson.optBoolean("good", false), modelJson
				.optBoolean("favorite", false), modelJson.optBoolean("self", false));
		bindArticle(articleData);
		// Binding happens first; showArticleTask is then queued once, replacing any pending copy.
		handler.removeCallbacks(showArticleTask);
		handler.post(showArticleTask);
		
	}
	
	/**
	 * A null article shows the "no data" status instead. Otherwise every header widget is filled
	 * from the article and the status text is hidden.
	 */
	public void bindArticle(ArticleData aData) {
		if (aData != null) {
			setStatusText("", false, false);
			ImageLoader.displayImage(aData.getImageUrl(), coverImage, -1);
			if (aData.isVideo()) {
				videoIcon.setVisibility(View.VISIBLE);
			} else {
				videoIcon.setVisibility(View.GONE);
			}
			titleText.setText(aData.getTitle());
			List articleItems = aData.getItems();
			if (articleItems.size() > 0) {
				// The content of the first article item goes into the authorName view. Items from
				// the second one onward are rendered below as reply rows.
				authorName.setText(((ArticleItem) articleItems.get(0)).getContent());
			}
			publishTime.setText("发表于" + "\t\t" + aData.getPublishTime());
			// Tags are split on commas and each one is prefixed with two tabs, so "a,b" becomes
			// "\t\ta\t\tb".
			String[] tags = aData.getTags().split(",");
			String tagsText = "";
			for (int i = 0; i < tags.length; i++) {
				tagsText = tagsText + "\t\t" + tags[i];
			}
			Drawable d;
			int color;
			if (aData.isLiked()) {
				d = LiziArticleDetailActivity.this.context.getResources().getDrawable(R.drawable.button_thumb_up);
				color = R.color.btn_red;
			} else {
				d = LiziArticleDetailActivity.this.context.getResources().getDrawable(R.drawable.button_thumb_up_off);
				color = R.color.txt_gray;
			}
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			likeText.setCompoundDrawables(d, null, null, null);
			likeText.setTextColor(getResources().getColor(color));
			likeText.setText(String.valueOf(articleData.getLikeCount()));

			if (aData.isFavorite()) {
				d = LiziArticleDetailActivity.this.context.getResources().getDrawable(R.drawable.button_favorited);
				color = R.color.btn_red;
			} else {
				d = LiziArticleDetailActivity.this.context.getResources().getDrawable(R.drawable.button_favorite);
				color = R.color.txt_gray;
			}
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			favoriteText.setCompoundDrawables(d, null, null, null);
			favoriteText.setTextColor(getResources().getColor(color));
			favoriteText.setText(String.valueOf(aData.getFavoriteCount()));
			// "this." is needed because the local string tagsText hides the TextView field of the
			// same name.
			this.tagsText.setText(tagsText);
			ImageLoader.displayImage(aData.getAvatarUrl(), avatarImage, -1);
			// The follow button is hidden on the user's own article. Otherwise its icon reflects
			// the current follow state.
			if (aData.isSelf()) {
				followButton.setVisibility(View.GONE);
			} else {
				followButton.setVisibility(View.VISIBLE);
				if (aData.isFollowed()) {
					followButton.setImageResource(R.drawable.ic_following);
				} else {
					followButton.setImageResource(R.drawable.ic_unfollow);
				}
			}
			ImageLoader.displayImage(aData.getAvatarUrl(), avatarImage, -1);
			descText.setText(aData.getUserName());
			if (articleItems.size() > 1) {
				replyContainer.setVisibility(View.VISIBLE);
				// The container is cleared before rows are added because bindArticle runs again on
				// each resume; without this the rows would repeat.
				replyContainer.removeAllViews();
				for (int i = 1; i < articleItems.size(); i++) {
					View replyLayout = createReplyView(
							((ArticleItem) articleItems.get(i)), i);
					replyContainer.addView(replyLayout);
				}
			} else {
				replyContainer.setVisibility(View.GONE);
			}
			authorLayout.setVisibility(View.VISIBLE);
		} else {
			setStatusText(getString(R.string.load_no_data), true, false);
		}
	}

	/**
	 * An item of type "TEXT" shows its content as text. Any other type treats the content as an
	 * image URL, and empty content leaves the image view visible but unloaded.
	 */
	private View createReplyView(ArticleItem item, int pager) {
		View mView = LayoutInflater.from(this).inflate(R.layout.lizi_article_reply,
				null);
		ImageView replyImage = (ImageView) mView.findViewById(R.id.replyImage);
		TextView replyText = (TextView) mView.findViewById(R.id.replyText);
		if (item.getType().equals("TEXT")) {
			replyText.setText(item.getContent());
			replyImage.setVisibility(View.GONE);
			replyText.setVisibility(View.VISIBLE);
		} else {
			replyImage.setVisibility(View.VISIBLE);
			replyText.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(item.getContent())) {
				ImageLoader.displayImage(item.getContent(),
						replyImage, R.drawable.ic_article_default);
			}
		}
		return mView;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every handler runnable this activity posts is removed, so none of them runs after the
		// activity is gone.
		handler.removeCallbacks(refreshTask);
		handler.removeCallbacks(retryTask);
		handler.removeCallbacks(loadArticleTask);
		handler.removeCallbacks(showArticleTask);
	}

	private void onModelChecked(ApiJsonObject respJson) {
		int length = respJson.getArray("model").length();
		if (length > 0) {

		}
	}

	/**
	 * Without network, the pull view's load state is finished and the spinner is hidden, so a
	 * later scroll can try again. With network, the comment refresh task is queued.
	 */
	public void loadMore() {
		if (!NetworkUtils.checkNetwork(true)) {
			if (pullRefreshView != null) {
				completeLoadMore(pullRefreshView);
			}
			if (isLoadingMore) {
				loadMoreLayout.setVisibility(View.GONE);
				isLoadingMore = false;
			}
		} else {
			startLoadingMore();
			handler.post(refreshTask);
		}
	}

	Runnable refreshTask = new ArticleRefreshTask(this);

	/**
	 * Each returned comment is appended. Total pages are rounded up from totalRecord, and when
	 * pages remain, commentOffset grows by 5 and pageIndex by 1.
	 */
	private void onCommentsLoaded(ApiJsonObject json) {
		ApiJsonArray commentsJsonArr = json.getArray("model");
		if (commentsJsonArr.length() > 0) {
			for (int i = 0; i < commentsJsonArr.length(); i++) {
				ApiJsonObject itemJson = commentsJsonArr.getItem(i);
				Comment cItem = new Comment(itemJson);
				comments.add(cItem);
			}
			setCommentState(true, "", false);
			int total = json.optInt("totalRecord", 0);
			showComments(comments, total);
			// Worked case: totalRecord 12 gives 12 % 5 = 2, so totalPages = 2 + 1 = 3. On page 1
			// that means more exist, so the offset becomes 5 and the page becomes 2. totalRecord
			// 10 gives exactly 2 pages.
			if (total % 5 == 0) {
				totalPages = total / 5;
			} else {
				totalPages = (total / 5) + 1;
			}
			if (totalPages > pageIndex) {
				hasMore = true;
				commentOffset += 5;
				pageIndex++;
			} else {
				hasMore = false;
			}
			isLoadingMore = false;
			if (hasMore) {
				loadMoreLayout.setVisibility(View.VISIBLE);
				((AnimationDrawable) loadMoreSpinner.getBackground())
						.start();
			} else {
				loadMoreLayout.setVisibility(View.GONE);
			}

		} else {
			loadMoreLayout.setVisibility(View.GONE);
			// An empty first page shows the "no comment" text and opens the comment popup at once.
			// Passing false keeps the soft keyboard from being raised.
			if (pageIndex == 1) {
				setCommentState(false, getString(R.string.no_comment), false);
				if (commentPopup != null) {
					commentPopup.dismiss();
				}
				replyMode = 0;
				commentPopup = showCommentPopup(getString(R.string.article_comment), "",
						articleData.getUserName(), false);
				commentPopup.showAtLocation(rootLayout,
						Gravity.BOTTOM, 0, 0);
			}
		}

	}

	/**
	 * With data, the list is shown and made unfocusable. Without data, the message is shown in its
	 * place and a tap on it is handled by a reload listener that receives the reLoad flag.
	 */
	public void setCommentState(boolean hasData, String errorString,
			boolean reLoad) {
		if (hasData) {
			emptyCommentLayout.setVisibility(View.GONE);
			commentList.setVisibility(View.VISIBLE);
			commentList.setFocusable(false);
		} else {
			emptyCommentText.setText(errorString);
			emptyCommentLayout.setVisibility(View.VISIBLE);
			commentList.setVisibility(View.GONE);
			emptyCommentText.setOnClickListener(new CommentReloadClickListener(this, reLoad));
		}
	}

	public void showComments(List comments2, int total) {
		commentCountText.setText("(" + total + ")");
		commentAdapter.setComments(comments2);
		// Scrolling to the top happens only while the offset is still zero, that is, for the first
		// page.
		if (commentOffset == 0) {
			scrollView.smoothScrollTo(0, 0);
		}
	}

	@Override
	public void onReplyToComment(Comment comment) {
		// Mode 1 answers a top-level comment. The comment's own id is kept so onCommentPosted can
		// find it and attach the reply.
		replyToUserId = comment.getId();
		replyMode = 1;
		String hintString = "@" + comment.getUserName();
		if (commentPopup != null) {
			commentPopup.dismiss();
		}
		commentPopup = showCommentPopup(hintString, comment.getId(),
				comment.getUserName(), true);
		commentPopup.showAtLocation(
				rootLayout, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The last flag only decides whether the soft keyboard is raised. On the first call the popup
	 * is built full screen width, with wrap-content height.
	 */
	public PopupWindow showCommentPopup(String hint, String mid, String toName,
			boolean isLogin) {
		if (isLogin) {
			NetworkUtils.showSoftInput(LiziArticleDetailActivity.this);
		}
		mainCommentId = mid;
		replyToName = toName;
		// Once the popup exists it is returned again, with only its hint updated.
		if (commentPopup != null) {
			if (commentInput == null) {
				View popupView = LayoutInflater.from(context).inflate(R.layout.lizi_report_dialog, null);
				commentInput = (EditText) popupView.findViewById(R.id.reportEditText);
				commentInput.setFocusableInTouchMode(true);
				commentInput.requestFocus();
				sendButton = (Button) popupView.findViewById(R.id.sendButton);
			}
			commentInput.setHint(hint);
			return commentPopup;
		}
		View popupView = LayoutInflater.from(context).inflate(R.layout.lizi_report_dialog, null);
		commentPopup = new PopupWindow(popupView, ScreenUtils.getScreenWidth(context),
				LayoutParams.WRAP_CONTENT);
		popupAvatar = (RoundedImageView) popupView.findViewById(R.id.popupAvatar);
		popupAvatar.setBorderColor(Color.WHITE);
		popupAvatar.setBorderWidth((float) 4.0);
		popupAvatar.setOval(true);
		// If the user's avatar cannot be loaded, any exception is ignored so the popup is still
		// built.
		try {
			ImageLoader.displayImage(LiziApplication.getInstance().getUserAccount().getHeadPic(), popupAvatar, R.drawable.ic_default_avatar);
		} catch (Exception ex) {
		}

		commentInput = (EditText) popupView.findViewById(R.id.reportEditText);
		commentInput.setHint(hint);
		commentInput.setFocusableInTouchMode(true);
		commentInput.requestFocus();
		commentInput.setOnEditorActionListener(new CommentEditorActionListener(this));
		sendButton = (Button) popupView.findViewById(R.id.sendButton);
		sendButton.setOnClickListener(new CommentSendClickListener(this));
		// Focusable lets the EditText inside receive typing. A background together with outside
		// touch lets a tap outside close the popup. Adjust-resize keeps the input above the
		// keyboard.
		commentPopup.setFocusable(true);
		commentPopup
				.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.shadow_round_background_screen));
		commentPopup.setOutsideTouchable(true);
		commentPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		commentPopup.setAnimationStyle(R.style.comment_popup_anim_style);
		return commentPopup;
	}

	/**
	 * Sent with ApiClient.submit and state 3, so the reply is handled by onCommentPosted. The
	 * article must already be loaded, since its id is read here.
	 */
	public void postComment(String mid, String comment, String toName) {
		MobclickAgent.onEvent(context, "丽子圈_文章评论");
		showLoading();
		RequestParams params = new RequestParams();
		params.put("articleId", articleData.getId());
		params.put("mainCommentId", mid);
		params.put("comment", comment);
		params.put("to", toName);
		ApiClient.submit("community/saveComment", params, 3, this);
	}

	/**
	 * Adds the new comment to the local list instead of reloading it. The display name is read
	 * from preferences and masked first when it is a phone number or an email.
	 */
	private void onCommentPosted(ApiJsonObject json) {
		showToast(R.string.success_user_comment_posted);
		ApiJsonObject modelJson = json.getObject("model");
		String newCommentId = modelJson.optString("id", "");
		String myUserId = SharedPrefs.getString("preference_user_showname",
				"");
		if (!TextUtils.isEmpty(myUserId)) {
			// A phone-number name keeps its first three and its characters 7 to 10, with four
			// asterisks between, so "12345678901" becomes "123****8901".
			if (ValidationUtils.isPhoneNumber(myUserId)) {
				myUserId = myUserId.substring(0, 3) + "****"
						+ myUserId.substring(7, 11);
			}
			if (ValidationUtils.isEmail(myUserId)) {
				int atIndex = myUserId.indexOf("@");
				// An email with more than four characters before "@" keeps its first three, four
				// asterisks, then the "@" and everything after it.
				if (atIndex > 4) {
					myUserId = myUserId.substring(0, 3) + "****"
							+ myUserId.substring(atIndex, myUserId.length());
				}
			}
		}
		if (replyMode == 0) {
			// When the list holds a non-zero multiple of 5, for example 10 comments, the new
			// comment is not added; the list is instead marked as having more. With 7 comments it
			// is appended as the 8th.
			if (comments.size() % 5 == 0 && comments.size() != 0) {
				hasMore = true;
				isLoadingMore = false;
			} else {
				Comment cmt = new Comment(newCommentId, myUserId,
						SharedPrefs.getString("preference_user_img", ""),
						myUserId, replyToName, targetId, "MAIN",
						"OK", DateUtil.formatTime(DateUtil.getCurrentTime()),
						0, 1, 0, false, new ArrayList());

				comments.add(cmt);
			}
		} else if (replyMode == 1 || replyMode == 2) {
			// For replies, the new second-level reply is added to every loaded comment whose id
			// matches replyToUserId.
			for (int i = 0; i < comments.size(); i++) {
				if (((Comment) comments.get(i)).getId()
						.equals(replyToUserId)) {
					((Comment) comments.get(i)).getReplies().add(
							new Reply(newCommentId, myUserId,
									replyToUserId, myUserId, replyToName,
									targetId, "SECOND", "OK",
									DateUtil.formatTime(DateUtil.getCurrentTime())));
				}
			}
		}
		if (comments.size() > 0) {
			setCommentState(true, "", false);
		}
		// The count shown is the local list size, not the server's total.
		commentCountText.setText("(" + comments.size() + ")");
		commentAdapter.setComments(comments);
		if (commentPopup != null) {
			commentPopup.dismiss();
		}
		if (commentInput != null) {
			commentInput.setText("");
			// The hint is set to the last reply target so the next open of the reused popup shows
			// it.
			commentInput.setHint("@" + replyToName);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 400 with RESULT_OK triggers a post. It uses the reply fields that were
		// stored before that screen was opened.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 400:
				postComment(mainCommentId, targetId, replyToName);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onReplyToReply(Reply reply, String mainCommentId2) {
		// Mode 2 answers a reply. The parent comment's id is kept for attaching the new reply,
		// while showCommentPopup stores the reply's own id as mainCommentId.
		replyToUserId = mainCommentId2;
		replyMode = 2;
		String hintString = "@" + reply.getUserName();
		if (commentPopup != null) {
			commentPopup.dismiss();
		}
		commentPopup = showCommentPopup(hintString, reply.getId(), reply.getUserName(),
				true);
		commentPopup.showAtLocation(rootLayout,
				Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void loadSecondComments(Comment comment) {
		mainCommentId = comment.getId();
		int offset = comment.getOffset();
		showLoading();
		RequestParams params = new RequestParams();
		params.put("mainCommentId", mainCommentId);
		params.put("max", "5");
		params.put("offset", String.valueOf(offset));
		ApiClient.request(
				"community/secondCommentList", params, true, 4, this);
	}

	/**
	 * Finds the comment whose id matches mainCommentId, advances its page and its offset (by 5),
	 * appends the returned replies, then stops searching.
	 */
	private void onSecondCommentsLoaded(ApiJsonObject json) {
		int pages = 0;
		int total = 0;
		ApiJsonArray subCommentsJson = json.getArray("model");
		for (int i = 0; i < comments.size(); i++) {
			if (((Comment) comments.get(i)).getId().equals(mainCommentId)) {
				total = json.optInt("totalRecord", 0);
				if (total % 5 == 0) {
					pages = total / 5;
				} else {
					pages = (total / 5) + 1;
				}
				int tp = ((Comment) comments.get(i)).getPage();
				((Comment) comments.get(i))
						.setPage(((Comment) comments.get(i)).getPage() + 1);
				((Comment) comments.get(i)).setHasMore((pages > tp + 1));
				int offset = ((Comment) comments.get(i)).getOffset();
				((Comment) comments.get(i)).setOffset(offset + 5);
				for (int j = 0; j < subCommentsJson.length(); j++) {
					((Comment) comments.get(i)).getReplies().add(
							new Reply(subCommentsJson.getItem(j)));
				}
				break;
			}
		}
		commentAdapter.setComments(comments);
	}
	
	/**
	 * With show set, the text is visible and both the error and loading layouts are hidden; reLoad
	 * also makes a tap on the text retry. With show cleared, the text is hidden and both layouts
	 * are shown.
	 */
	private void setStatusText(String aString, boolean show, boolean reLoad) {
		statusText.setText(aString);
		if (show) {
			if (reLoad) {
				statusText.setOnClickListener(this);
			} else {
				statusText.setVisibility(View.VISIBLE);		
			}
			statusText.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.INVISIBLE);
		} else {
			statusText.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public void setActionsEnabled(boolean isEnabled) {
		favoriteText.setEnabled(isEnabled);
		likeText.setEnabled(isEnabled);
	}
	
	Runnable retryTask = new ArticleRetryTask(this);

	@Override
	public void onRequestResult(ApiResponse response, int state) {
		super.onRequestResult(response, state);
		switch (state) {
		case 0:
			if (response.isError()) {
				showMessage(response.getErrorMessage());
			} else {
				onFollowResult(response.getJson());
			}
			break;
		case 1:
			if (response.isError()) {
				setActionsEnabled(true);
				showMessage(response.getErrorMessage());
			} else {
				onLikeResult(response.getJson());
			}
			break;
		case 2:
			if (response.isError()) {
				setActionsEnabled(true);
				showMessage(response.getErrorMessage());
			} else {
				onFavoriteResult(response.getJson());
			}
			break;
		case 3:
			if (response.isError()) {
				showMessage(response.getErrorMessage());
			} else {
				onCommentPosted(response.getJson());
			}
			break;

		case 4:
			if (response.isError()) {
				showMessage(response.getErrorMessage());
			} else {
				onSecondCommentsLoaded(response.getJson());
			}
			break;
		case 5:
			if (response.isError()) {
				// A state-5 error with code 0 schedules retryTask to run after five seconds. Other
				// error codes are not retried.
				if (response.getCode() == 0) {
					handler.postDelayed(retryTask, 5000);
				}
			} else {
				onModelChecked(response.getJson());
			}
			break;

		case 6:
			// The pull view's refresh and load states are finished on both success and failure. A
			// failed article load shows a status text that reloads when tapped.
			if (pullRefreshView != null) {
				completeRefresh(pullRefreshView);
				completeLoadMore(pullRefreshView);
			}
			if (response.isError()) {
				isLoadingMore = false;
				loadMoreLayout.setVisibility(View.GONE);
				setCommentState(false,
						getResources().getString(R.string.load_comment_failed), true);
				setStatusText(getString(R.string.no_pager_error), true, true);
			} else {
				// The raw text is stored before parsing so the edit screen can be given the exact
				// response.
				articleRaw = response.getRawData();
				onArticleLoaded(response.getJson());
			}
			break;
		case 7:
			if (response.isError()) {
				loadMoreLayout.setVisibility(View.GONE);
				setCommentState(false, response.getErrorMessage(), true);
			} else {
				onCommentsLoaded(response.getJson());
			}
			break;
		case 8:
			if (!response.isError()) {
				onDrStatusLoaded(response.getJson());
			}
		default:
			break;
		}
	}

	/**
	 * optJSONObject gives null when "model" is missing or not an object, which the null check
	 * below covers. The article must already be loaded, since isSelf is read from it.
	 */
	private void onDrStatusLoaded(ApiJsonObject json) {
		JSONObject jsonObject = json.optJSONObject("model");
		/*
		 * the edit button is shown only when the user is a "Dr" and the
		 * article is the user's own
		 */
		if (jsonObject != null && jsonObject.optBoolean("isDr", false) && articleData.isSelf()) {
			chatButton.setVisibility(View.VISIBLE);
		} else {
			chatButton.setVisibility(View.GONE);
		}
	}
}
