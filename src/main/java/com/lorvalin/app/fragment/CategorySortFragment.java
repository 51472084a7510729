/*
 * Shows top-level categories in a grid, plus an overlay panel (popView) that lists sub-types.
 * Picking a sub-type hides the panel and opens SearchListActivity filtered by it. Responses with
 * request code 2 go to parseTypes, which fills subTypes, caches the JSON and feeds the grid
 * adapter. loadTypes fills typeList and shows the panel by attaching popView to haveDataLayout.
 * The panel is inflated once in initViews and reused. hidePopup fades it out over 300 ms. Error
 * taps retry only while retryPending is set.
 */
package com.lorvalin.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.SearchListActivity;
import com.lorvalin.app.adapter.BannerHandler;
import com.lorvalin.app.adapter.TypeGridAdapter;
import com.lorvalin.app.bean.CategoryInfo;
import com.lorvalin.app.bean.KeyValueData;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

/**
 * 分类-分类
 * 
 */
public class CategorySortFragment extends BaseFragment implements BannerHandler.OnSubTypeClickListener {

    private GridView gridView;
    private TypeGridAdapter gridAdapter;
    LinearLayout errorLayout;

    /**
     * Names shown in the panel. onSubTypeClick indexes this list by adapter position, so its order
     * must match the strings that showPopup builds.
     */
    private ArrayList<KeyValueData> typeList = new ArrayList<KeyValueData>();
    String selectedId = "";
    /**
     * showPopup writes this into the panel's title text.
     */
    String selectedName = "";
    TextView errorText = null;
    ViewGroup popView = null;
    /**
     * The parsed top-level categories shown in the grid. Whether it is empty decides if a failed
     * request replaces the grid with the error panel.
     */
    List<CategoryInfo> subTypes = null;
    RelativeLayout haveDataLayout = null;
    private TextView typeNameText = null;
    private BannerHandler popAdapter;
    private ListView subTypeListView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category_sort,
                null);
        initViews(rootView);

        return rootView;
    }

    public void initViews(View root) {
        subTypes = new ArrayList<CategoryInfo>();

        // Inflated without a parent, so it is not on screen until showPopup adds it. A drawable
        // alpha of 248 out of 255 leaves the background slightly see-through.
        popView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.activity_selecttype, null, false);
        popView.getBackground().setAlpha(248);
        typeNameText = (TextView) popView.findViewById(R.id.tv_typename);
        subTypeListView = (ListView) popView.findViewById(R.id.category_sort_sublv);
        // Starts with an empty list. showPopup supplies the real names.
        popAdapter = new BannerHandler(activity, new ArrayList<String>());
        subTypeListView.setAdapter(popAdapter);
        popAdapter.setOnSubTypeClickListener(this);
        subTypeListView.setDividerHeight(0);
        subTypeListView.setVerticalScrollBarEnabled(false);
        subTypeListView.setCacheColorHint(0);

        // These three views all close the panel through onClick.
        popView.findViewById(R.id.guide_iv).setOnClickListener(this);
        popView.findViewById(R.id.data_layout).setOnClickListener(this);
        popView.findViewById(R.id.layout_pop).setOnClickListener(this);

        subTypeListView.setOnItemClickListener(new SubTypeItemClickListener(this));

        haveDataLayout = (RelativeLayout) root.findViewById(R.id.hava_data);

        gridView = (GridView) root.findViewById(R.id.gv_mytype);
        gridAdapter = new TypeGridAdapter(activity);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new TypeGridItemClickListener(this));

        errorLayout = (LinearLayout) root
                .findViewById(R.id.category_sort_error_layout);
        errorText = (TextView) root.findViewById(R.id.category_sort_error_tv);

        errorLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.layout_pop:
        case R.id.guide_iv:
        case R.id.data_layout:
            hidePopup();
            break;
        case R.id.category_sort_error_layout:
            // Clearing the flag first limits taps to one request per failure. It is restored if
            // the network check fails.
            if (retryPending.get()) {
                retryPending.set(false);
                if(NetworkUtils.isNetworkAvailable(true)){
                	showLoading();
                	// Request code 2 routes the response to the matching case in onRequestResult.
                	ApiClient.request("common/getOneLevelCategory", null, true, 2, this);	
                }else{
                	retryPending.set(true);
                }
            }
            break;

        default:
            break;
        }
    }

    boolean loaded = false;

    Runnable loadRunnable = new CategorySortLoadRunnable(this);
    Runnable retryRunnable = new RetryRunnable(this);
    /**
     * Set after every code-2 response and cleared by onClick before a retry.
     */
    AtomicBoolean retryPending = new AtomicBoolean(false);

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !loaded) {
            handler.postDelayed(loadRunnable, 200L);
        }
    }

    private void parseTypes(String json) {
        // Every exception is swallowed, and the grid keeps whatever state it had.
        try {
            subTypes.clear();
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(json);
            SafeJsonArray effectArray = jsonObject.getSafeJSONArray("list");

            for (int i = 0; i < effectArray.length(); i++) {
                CategoryInfo info = new CategoryInfo(effectArray.getSafeJSONObject(i));
                subTypes.add(info);
            }
            // On success the JSON is cached under the same preference key that
            // CategorySortFragment2 reads as its top-level cache.
            if (subTypes.size() > 0) {
                errorLayout.setVisibility(View.GONE);
                haveDataLayout.setVisibility(View.VISIBLE);
                SharedPrefs.putString("key_preference_sort_data", json);
                gridAdapter.setData(subTypes);
            } else {
                errorText.setText("对不起，没有数据哦");
                errorLayout.setVisibility(View.VISIBLE);
                haveDataLayout.setVisibility(View.GONE);
                retryPending.set(false);
            }
        } catch (Exception exception) {

        }
    }

    /**
     * 隐藏分类选择面板
     */
    final void hidePopup() {
        if (popView != null) {
            // Fades from fully opaque to fully transparent. What happens when the fade ends is
            // left to PopupHideListener.
            AlphaAnimation animImage = new AlphaAnimation(1.f, 0.f);
            animImage.setDuration(300);
            animImage
                    .setAnimationListener(new PopupHideListener(this));
            popView.startAnimation(animImage);
        }
    }

    /**
     * Clears typeList, refills it from "list" and shows the panel. An empty array shows the error
     * panel and a toast instead, without changing the panel.
     */
    protected void loadTypes(String json) {
        try {
            errorLayout.setVisibility(View.GONE);
            typeList.clear();

            JsonObjectWrapper jsonObject = new JsonObjectWrapper(json);
            SafeJsonArray jArray = jsonObject.getSafeJSONArray("list");

            if (jArray.length() > 0) {

                for (int i = 0; i < jArray.length(); i++) {
                    JsonObjectWrapper subObj = jArray.getSafeJSONObject(i);
                    KeyValueData data = new KeyValueData(subObj);
                    typeList.add(data);
                }
                showPopup();
            } else {
                errorLayout.setVisibility(View.VISIBLE);
                showToast(R.string.try_again_type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(R.string.try_again);
        }
    }

    /**
     * 显示分类选择面板
     */
    private void showPopup() {
        typeNameText.setText(selectedName);
        List<String> strings = new ArrayList<String>();
        for (KeyValueData keyValueData : typeList) {
            strings.add(keyValueData.getName());
        }
        popAdapter.setData(strings);

        try {
            // Removing first lets the panel be shown again. Adding a view that already has a
            // parent throws IllegalStateException. Any failure of the removal is ignored.
            haveDataLayout.removeView(popView);
        } catch (Exception e) {
        }
        haveDataLayout.addView(popView);
    }

    @Override
    public void onSubTypeClick(int position) {
        hidePopup();
        Intent intent = new Intent(activity, SearchListActivity.class);
        // With CLEAR_TOP and SINGLE_TOP together, an existing SearchListActivity in the task has
        // the activities above it cleared and receives this intent through onNewIntent instead of
        // being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // position comes from the panel adapter and is used as an index into typeList.
        intent.putExtra("content", typeList.get(position).getName());
        intent.putExtra("cateId", typeList.get(position).getCode());
        intent.putExtra("isFliter", true);
        startActivity(intent);
    }

    @Override
    public void onRequestResult(ApiResponse response, int requestCode) {
        if (getActivity() == null || getActivity().isFinishing())
            return;

        super.onRequestResult(response, requestCode);

        switch (requestCode) {
        case 2:
            if (response.isError()) {
                // Failures replace the grid with the error panel only when no categories are
                // loaded.
                if (subTypes == null || subTypes.size() <= 0) {
                    errorLayout.setVisibility(View.VISIBLE);
                    haveDataLayout.setVisibility(View.GONE);
                    errorText.setText(R.string.getfailed);
                }
            } else {
                parseTypes(response.getRawString());
            }
            // Runs after both success and failure. This also overrides the clear that parseTypes
            // makes for an empty result.
            retryPending.set(true);
            break;
        }
    }

    /**
     * A Runnable that requests the second-level categories for parentId with request code 3,
     * sending the result to a SubCategoryCallback.
     */
    class CategoryLoader implements Runnable {

        String parentId;

        public CategoryLoader(String parentId) {
            this.parentId = parentId;
        }

        @Override
        public void run() {
            RequestParams params = new RequestParams();
            params.put("parentId", parentId);

            ApiClient.request("common/getTowLevelCategory", params, true, 3, new SubCategoryCallback(CategorySortFragment.this));
        }
    }
}
