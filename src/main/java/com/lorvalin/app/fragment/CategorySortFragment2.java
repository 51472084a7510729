/*
 * A two-pane category page: the left list, managed by ListPager, holds top-level categories, and
 * the right list shows the second-level entries of the selected one. loadData first renders any
 * cached top-level JSON, then requests common/getOneLevelCategory with code 2. loadSortList
 * selects the first entry and loads its children, from a per-parent cache and then with a code-3
 * request. A code-3 result is displayed only if its parentId matches the current selection, but it
 * is cached either way. onItemClick moves the selection and reloads the children.
 */
package com.lorvalin.app.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.ItemAdapter;
import com.lorvalin.app.bean.CategoryInfo;
import com.lorvalin.app.bean.Region;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.ListPager;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.viewpager.sticky.ScrollFragment;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CategorySortFragment2 extends ScrollFragment implements ListPager.OnCartAddListener {

    /**
     * Owns the left list's data. Selection lives in the CategoryInfo flags inside it, and
     * getSortItems reads them back.
     */
    protected ListPager sortLoader;

    private ListView sortTypeListView;
    private View rootView;
    private View sortContainer;
    private ListView sortListView;
    private TextView emptyText;

    /**
     * Attached to the right-hand list in onActivityCreated.
     */
    private AdapterView.OnItemClickListener itemClickListener = new SortItemClickListener(this);

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category_sort2,
                null);
        sortTypeListView = (ListView) rootView.findViewById(R.id.sort_type);
        sortContainer = rootView.findViewById(R.id.sort_container);
        sortListView = (ListView) rootView.findViewById(R.id.sort_list);
        emptyText = (TextView) rootView.findViewById(R.id.sort_empty);

        // emptyText shows whenever the right list has no rows. Its text is reused for network,
        // error and no-data messages.
        sortListView.setEmptyView(emptyText);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: sortItemAdapter must exist before refresh(), because loadData may
        // parse cached data right away, and parseSubCategories writes into that adapter.
        sortLoader = new ListPager<>(
                activity, getSortListView(), createSortAdapter());
        sortLoader.setListener(this);
        sortLoader.setEmptyDrawable(getEmptyDrawable());
        sortLoader.setEmptyText(getEmptyText());
        sortLoader.setErrorDrawable(getErrorDrawable());

        sortItemAdapter = new SortItemAdapter(activity);
        sortListView.setAdapter(sortItemAdapter);
        sortListView.setOnItemClickListener(itemClickListener);
        refresh();
    }

    protected Drawable getEmptyDrawable() {
        return getResources().getDrawable(R.drawable.img_nomessage);
    }

    protected String getEmptyText() {
        return getString(R.string.lz_str_default_list_no_data);
    }

    protected Drawable getErrorDrawable() {
        return getResources().getDrawable(R.drawable.error);
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    protected void refresh() {
        super.refresh();
        loadData();
    }

    @Override
    protected void loadData() {
        super.loadData();

        // Cached data is shown first so the page fills at once. A successful network response then
        // rebuilds the list.
        String cacheData = SharedPrefs.getString("key_preference_sort_data", "");
        if (!TextUtils.isEmpty(cacheData)) {
            try {
                JsonObjectWrapper jsonObject = new JsonObjectWrapper(cacheData);
                loadSortList(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            hideLoading();
            showError(getString(R.string.no_available_network));
        } else {
            ApiClient.request("common/getOneLevelCategory", null, true, 2, this);
        }
    }

    @Override
    public String getTitle() {
        return "分类";
    }

    private void loadSortList(JsonObjectWrapper jsonObject) {
        // Clearing also hides the loading indicator through showEmptyState.
        clearSortList();

        List<CategoryInfo> sortList = new ArrayList<CategoryInfo>();
        SafeJsonArray rightJsonArray = jsonObject.getSafeJSONArray("list");

        for (int i = 0; i < rightJsonArray.length(); i++) {
            JsonObjectWrapper cateObj = rightJsonArray.getSafeJSONObject(i);
            CategoryInfo info = new CategoryInfo(cateObj);
            sortList.add(info);
        }
        // The first entry, if any, starts out selected.
        if (!sortList.isEmpty()) {
            sortList.get(0).setSelected(true);
        }
        // Sub-categories are requested after the selection is set, so cached sub-data parsed at
        // once is matched against the current selection.
        sortLoader.setData(sortList);
        if (!sortList.isEmpty()) {
            loadSubCategories(sortList.get(0));
        }
    }

    protected void clearSortList() {
        sortLoader.clear();
        showEmptyState();
    }

    protected void showEmptyState() {
        hideLoading();
    }

    protected void showError(String error) {
        sortLoader.showErrorText(error);
        showEmptyState();
    }

    @Override
    public void onDataChanged() {
    }

    @Override
    public void onRequestResult(ApiResponse response, int requestCode) {
        super.onRequestResult(response, requestCode);

        switch (requestCode) {
        case 2: {
                // On error the whole right pane is hidden, not just emptied.
                if (response.isError()) {
                    showError(response.getErrorMessage());
                    sortContainer.setVisibility(View.GONE);
                } else {
                    // The list is rebuilt before the new raw body overwrites the cache.
                    loadSortList(response.getJson());
                    SharedPrefs.putString("key_preference_sort_data", response.getRawString());
                    sortContainer.setVisibility(View.VISIBLE);
                }
            }
            break;
        case 3:
            if (response.isError()) {
                    emptyText.setText(response.getErrorMessage());
                } else {
                    // parentId is empty when the list is empty, so empty results are never cached.
                    String parentId = parseSubCategories(response.getJson());
                    if (!TextUtils.isEmpty(parentId))
                        SharedPrefs.putString("key_preference_sort_data" + parentId, response.getRawString());
                }
            break;
        default:
            break;
        }

    }

    protected List<CategoryInfo> getSortItems() {
        return sortLoader.getData();
    }

    SortItemAdapter sortItemAdapter;

    private void loadSubCategories(CategoryInfo categoryInfo) {
        // needRequest only controls the spinner. With the network up, the request is sent even
        // when the cache was parsed. For example, a cached parent "12" is shown at once without a
        // spinner, and a fresh request for "12" still goes out.
        boolean needRequest = false;
        String cacheData = SharedPrefs.getString("key_preference_sort_data" + categoryInfo.getId(), "");
        if (!TextUtils.isEmpty(cacheData)) {
            try {
                JsonObjectWrapper jsonObject = new JsonObjectWrapper(cacheData);
                parseSubCategories(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                needRequest = true;
            }
        } else {
            needRequest = true;
        }

        if (NetworkUtils.isNetworkAvailable(true)) {
            if (needRequest) {
                showLoading();
            }
            RequestParams params = new RequestParams();
            params.put("parentId", categoryInfo.getId());
            ApiClient.request("common/getTowLevelCategory", params, true, 3, this);
        } else {
            // Offline, only the message changes, and any sub-list already parsed from the cache
            // stays visible.
            emptyText.setText(R.string.no_available_network);
        }

    }

    /**
     * Takes the parent id from the first entry. With the selection at "5", a response whose
     * entries carry parentId "7" is not displayed, but "7" is returned, so the caller caches it
     * under that parent's key.
     */
    private String parseSubCategories(JsonObjectWrapper jsonObject) {
        String parentId = "";
        SafeJsonArray rightJsonArray = jsonObject.getSafeJSONArray("list");
        if (rightJsonArray.length() > 0) {
            List<Region> secondSortList = new ArrayList<Region>();
            for (int i = 0; i < rightJsonArray.length(); i++) {
                JsonObjectWrapper cateObj = rightJsonArray.getSafeJSONObject(i);
                Region region = new Region(cateObj);
                secondSortList.add(region);
            }
            parentId = secondSortList.get(0).getParentId();
            if (TextUtils.equals(parentId, getSelectedId())) {
                sortItemAdapter.setData(secondSortList);
            }
        } else {
            // An empty list clears the right pane without the selection check, because no entry
            // carries a parentId.
            sortItemAdapter.setData(new ArrayList<Region>());
            emptyText.setText(R.string.lz_str_default_list_no_data);
        }

        return parentId;
    }

    /**
     * Returns null when no item is selected. TextUtils.equals then matches only a null parentId.
     */
    private String getSelectedId() {
        String id = null;
        List<CategoryInfo> sortTypeList = getSortItems();
        for (CategoryInfo categoryInfo : sortTypeList) {
            if (categoryInfo.isSelected()) {
                id = categoryInfo.getId();
                break;
            }
        }
        return id;
    }

    protected ListView getSortListView() {
        return sortTypeListView;
    }

    protected ItemAdapter<CategoryInfo> createSortAdapter() {
        return new SortTypeAdapter(this, activity);
    }

    @Override
    public void onItemClick(Object item, int position) {
        MobclickAgent.onEvent(activity, "分类_分类_二级分类点击");
        // The list is copied, but the CategoryInfo objects are shared. The == test relies on item
        // being the same instance held by the ListPager.
        List<CategoryInfo> sortTypeList = new ArrayList<CategoryInfo>(getSortItems());
        for (CategoryInfo categoryInfo : sortTypeList) {
            categoryInfo.setSelected(item == categoryInfo); // check item，else，clear check
        }
        sortLoader.setData(sortTypeList);
        loadSubCategories((CategoryInfo) item);
    }

    /**
     * Adapter for the right pane. Each row shows only the Region's name.
     */
    class SortItemAdapter extends ItemAdapter<Region> {

        public SortItemAdapter(Context context) {
            super(context);
        }

        @Override
        protected View createView(LayoutInflater inflater, Region item, int position) {
            return inflater.inflate(R.layout.fragment_category_sort_item, null);
        }
        
        @Override
        protected void bindView(View view, Region item, int position) {
            ((TextView) view.findViewById(R.id.text)).setText(item.getName());
        }

    }

}
