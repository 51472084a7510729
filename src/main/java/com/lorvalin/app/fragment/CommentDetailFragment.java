/*
 * Shows the comments for one item: a header with the average score and one bar per scoring
 * dimension, "all" and "with pictures" tabs, and a paged list run by a PageStateHelper.
 * requestList sends itemId, so setItemId has to be called before loadData or loadOnce. The reply
 * for request code 5 goes through onRequestResult into renderComments. renderComments redraws the
 * header, replaces or appends list items by page, and sets the helper's state from pageNum.
 * Switching tabs resets page to 1 and reloads.
 */
package com.lorvalin.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.CommentTagAdapter;
import com.lorvalin.app.bean.Comment;
import com.lorvalin.app.bean.CommentHeader;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.PageStateHelper;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

import java.util.ArrayList;
import java.util.List;

public class CommentDetailFragment extends BottomBaseFragment{

	private ListView listView;
	private RatingBar ratingBar;
	private TextView avgScoreView;
	private TextView allTab;
	private TextView pictureTab;
	
	private PageStateHelper statusHelper;
	private LinearLayout tagLayout;
	private View headerView;
	
	/**
	 * When page is 1, renderComments replaces the list instead of appending to it.
	 */
	int page = 1;
	private String itemId;
	
	private int sortType = 0;
	private int reviewerSkin = 0;
	
	/**
	 * Guard that lets loadOnce trigger a load only once per instance.
	 */
	boolean loaded = false;
	/**
	 * Picks helper state 0 for the first load and 1 for later loads.
	 */
	private boolean firstLoad = true;
	private boolean pictureOnly = false;
	/**
	 * Image count from the last unfiltered reply; the picture tab ignores taps while this is 0.
	 */
	private int pictureCount = 0;
	// list state passed to the page helper: 0/1 loading, 2 no more data, 3 error, 4 normal
	int state = 4;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_comment_detail, null);
		setupViews(contentView);
		return contentView;
	}
	
	void setupViews(View contentView){
		listView = (ListView)contentView.findViewById(R.id.comments_listview);
		headerView = getActivity().getLayoutInflater().inflate(R.layout.item_comment_detail_header, null);
		tagLayout = (LinearLayout)headerView.findViewById(R.id.comment_tag_layout);
		avgScoreView = (TextView)headerView.findViewById(R.id.comm_header_avg_score_tv);
		ratingBar = (RatingBar)headerView.findViewById(R.id.comm_header_total_rb);
		pictureTab = (TextView)headerView.findViewById(R.id.comment_type_picture);
		pictureTab.setOnClickListener(this);
		allTab = (TextView)headerView.findViewById(R.id.comment_type_all);
		allTab.setOnClickListener(this);
		
		// Added as a non-selectable header, so list position 0 is always this header row.
		listView.addHeaderView(headerView, null, false);
		CommentTagAdapter commentTagAdapter = new CommentTagAdapter(getActivity());
		commentTagAdapter.setOnTagSelectListener(new CommentTagListener(this));
		statusHelper = new PageStateHelper(getActivity(), listView, commentTagAdapter);
		statusHelper.setEmptyDrawable(getResources().getDrawable(R.drawable.comment_big));
		statusHelper.setEmptyText(getString(R.string.no_comment_detail));
		statusHelper.prepare();
		statusHelper.setState(0);
	}
	
	@Override
	public void loadData(){
		// Without network only the error text is set: no request is sent and firstLoad stays true.
		if(!NetworkUtils.isNetworkAvailable()){
			statusHelper.setErrorText(getString(R.string.no_available_network));
		}else{
			// Skips the request once the hosting activity is gone or finishing.
			if(getActivity()!=null && !getActivity().isFinishing()){
				if(firstLoad){
					statusHelper.setState(0);
				}else{
					state = 1;
					statusHelper.setState(state);
				}
				firstLoad = false;
				requestList();
			}
		}
	}
	
	@Override
	public void requestList() {
		super.requestList();
		RequestParams params = new RequestParams();
		params.put("itemId", itemId);
		params.put("page", String.valueOf(page));
		params.put("sort", String.valueOf(sortType));
		// The type parameter is sent only in picture-only mode; in "all" mode the server gets no
		// type.
		if(pictureOnly){
			params.put("type", "0");
		}
		if(reviewerSkin!=0){
			params.put("reviewerSkin", String.valueOf(reviewerSkin));
		}
		ApiClient.request("comment/show", params, true, 5, this);
	}
	
	@Override
	public void onRequestResult(ApiResponse resp, int REQ_CODE) {
		// Returns before super, so a reply never touches views of a finishing activity.
		if(getActivity()==null || getActivity().isFinishing()){
			return;
		}
		super.onRequestResult(resp, REQ_CODE);
		switch (REQ_CODE) {
			case 5:
				{
					// Starts from normal; an error sets 3, and a success lets renderComments set 2
					// or 4. The final value is applied after loading is cleared.
					state = 4;
					if(resp.isError()){
						statusHelper.setErrorText(resp.getMessage());
						state = 3;
					}else{
						renderComments(resp);
					}
					loading = false;
					statusHelper.setState(state);
				}
				break;
		}
	}
	
	private void renderComments(ApiResponse resp) {
		JsonObjectWrapper data = resp.getData();
		SafeJsonArray dataArray = data.getSafeJSONArray("data");
		int size = dataArray.length();
		
		// The header is built from the same reply as the page, so every page redraws it.
		CommentHeader commentHeader = new CommentHeader(data);
		renderHeader(commentHeader);
		
		statusHelper.clear();
		List<Comment> commentList = new ArrayList<Comment>();
		for(int i=0;i<size;i++){
			JsonObjectWrapper jo = dataArray.getSafeJSONObject(i);
			Comment comment = new Comment(jo);
			commentList.add(comment);
		}
		// Page 1 replaces the list, both on the first load and after a tab switch; other pages
		// append.
		if(page==1){
			statusHelper.setItems(commentList);
		}else{
			statusHelper.addItems(commentList);
		}
		// Tab totals come only from unfiltered replies, so a picture-only reply keeps the full
		// list's counts; pictureCount is refreshed here too.
		if(!pictureOnly){
			int totalCount = data.optInt("totalCount");
			int imgNum = data.optInt("imgNum");
			allTab.setText("全部("+totalCount+")");
			pictureTab.setText("有图("+imgNum+")");
			pictureCount = imgNum;
		}
		// pageNum is the page count. With pageNum 3, page 1 gives state 4 (more to load) and page
		// 3 gives 2 (no more).
		int total = data.optInt("pageNum");
		if(total>page){
			state = 4;
		}else{
			state = 2;
		}
		statusHelper.setState(state);
	}
	
	private void renderHeader(CommentHeader commentHeader) {
		double avgScore = commentHeader.getAvgScore();
		// One decimal place, e.g. 4.36 is shown as "4.4 ".
		avgScoreView.setText(String.format("%.1f ", avgScore));
		ratingBar.setMax(5);
		ratingBar.setStepSize(0.1f);
		ratingBar.setRating((float)avgScore);  
		ArrayList<CommentHeader.HeaderItem> dimensions = commentHeader.getDimensionScores();
		LayoutInflater inflate = getActivity().getLayoutInflater();
		int[] drawables = new int[]{
				R.drawable.comment_style1,
				R.drawable.comment_style2,
				R.drawable.comment_style3,
				R.drawable.comment_style4,
				R.drawable.comment_style5,
				R.drawable.comment_style6
		};
		// Cleared first so each reply rebuilds the rows instead of stacking them under the old
		// ones.
		tagLayout.removeAllViews();
		for(int i=0;i<dimensions.size();i++){
			final View itemLayout = inflate.inflate(R.layout.item_com_detail_header_item, null);
			tagLayout.addView(itemLayout);
			TextView scoreView = (TextView) itemLayout.findViewById(R.id.comment_tag_score);
			TextView typeView = (TextView) itemLayout.findViewById(R.id.comm_header_type_left);
			// Equal min and max ems give every label the width from getMaxLeft, so the bars line
			// up.
			typeView.setMaxEms(commentHeader.getMaxLeft());
			typeView.setMinEms(commentHeader.getMaxLeft());
			ProgressBar progressBar = (ProgressBar) itemLayout.findViewById(R.id.comm_header_pb_left);
			CommentHeader.HeaderItem headerItem = dimensions.get(i);
			typeView.setText(headerItem.description);
			scoreView.setText(headerItem.score+"");
			double dd = headerItem.score;
			progressBar.setMax(50);
			// Progress is the score times 10 out of 50, truncated: a score of 4.37 gives 43.
			progressBar.setProgress((int)(dd*10));
			// Drawables cycle by index, so the seventh row reuses the first style.
			progressBar.setProgressDrawable(getResources().getDrawable(drawables[i%6]));
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.move_top_imageview:
				listView.requestFocusFromTouch();
				listView.setSelection(0);
				break;
			// 全部
			case R.id.comment_type_all: {
				switchType(false);
				break;
				}
			case R.id.comment_type_picture: {
				// Ignored until an unfiltered reply has reported at least one picture.
				if(pictureCount>0){
					switchType(true);
				}
				break;
				}
			default:
				super.onClick(view);
				break;
		}
	}
	
	private void switchType(boolean pictureOnly){
		// Tapping the current tab does nothing. Otherwise colors swap, page goes back to 1 and
		// loadData fetches the first page in the new mode.
		if(this.pictureOnly!=pictureOnly){
			this.pictureOnly = pictureOnly;
			allTab.setBackgroundColor(getResources().getColor(pictureOnly?R.color.text_c7:R.color.text_c1));
			allTab.setTextColor(getResources().getColor(pictureOnly?R.color.text_c5:R.color.white));
			pictureTab.setBackgroundColor(getResources().getColor(pictureOnly?R.color.text_c1:R.color.text_c7));
			pictureTab.setTextColor(getResources().getColor(pictureOnly?R.color.white:R.color.text_c5));
			showLoading();
			this.page = 1;
			this.loadData();
		}
	}
	
	public void loadOnce(){
		if(!loaded){
			loaded = true;
			loadData();
		}
	}
	
	public void setItemId(String itemId){
		this.itemId = itemId;
	}
	
	@Override
	public boolean isAtTop() {
		// Counts as at the top when there is no list, no rows, or the first row sits within 2 px
		// of the top: a top of -1 is at the top, -5 is not.
		if(listView == null || listView.getChildCount() == 0 ||
				(listView.getFirstVisiblePosition() == 0 && Math.abs(listView.getChildAt(0).getTop())<2)) {
			return true;
		}else{
			return false;	
		}
	}
	
	public interface OnTagSelectListener{
		void onTagSelected(int position);
	}
}
