/*
 * Runs the search screen. Its list starts with saved history from SearchHistoryDb, and the grid is
 * filled with hot words from "search/hot" (request code 3). Suggestion replies from
 * "search/associateSearch" (request code 2) and hot-word replies are not bound directly; they are
 * posted to uiHandler as messages 1000 and 2000. Searching opens the shop search list when the
 * screen was launched with toformpage "formShop", or the general search list otherwise. A keyword
 * is saved to history only when it is new and the caller asks for it.
 */
package com.lorvalin.app.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.ItemAdapter;
import com.lorvalin.app.adapter.SearchHotAdapter;
import com.lorvalin.app.bean.Country;
import com.lorvalin.app.bean.SkuData;
import com.lorvalin.app.db.SearchHistoryDb;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.views.ClearEditText;
import com.lorvalin.app.views.ScrollViewWithGridView;
import com.lorvalin.app.views.ScrollViewWithListView;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 搜索界面 Activity。
 */
public class SearchActivity extends BaseListActivity<Country>
        implements SearchHotAdapter.OnKeywordClickListener {

    /** 搜索输入框 */
    private ClearEditText searchEdit;

    /** 搜索历史数据 */
    private SearchHistoryDb historyDao;

    /** 联想搜索结果 */
    private ScrollViewWithListView associateListView;

    /** 清除搜索按钮 */
    TextView clearHistoryButton;

    /** 历史记录标签 */
    TextView historyLabel;

    /** 当搜索热门关键词布局 */
    ScrollViewWithGridView hotGridView;

    /** GridView热词Adapter */
    SearchHotAdapter hotAdapter;

    /**
     * Defaults to empty, so openSearchResult takes the general SearchListActivity branch when no
     * "toformpage" extra was given.
     */
    private String fromPage = "";

    private String shopId = "";

    TextView hotLabel = null;

    private Handler uiHandler = new SearchHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Intent intent = getIntent();
        // shopId is read only together with toformpage and is used only in the shop branch.
        if (intent.hasExtra("toformpage")) {
            fromPage = intent.getStringExtra("toformpage");
            shopId = intent.getStringExtra("shopIdStr");
        }
        initViews();
        // 加载历史搜索关键词
        loadSearchHistory();
        // 请求热门搜索词条
        requestHotWords();
    }

    void initViews() {
        hotGridView = (ScrollViewWithGridView) findViewById(R.id.gv_hot);
        hotLabel = (TextView) findViewById(R.id.hot_tv_label);
        hotAdapter = new SearchHotAdapter(context);
        hotAdapter.setOnKeywordClickListener(this);
        hotGridView.setAdapter(hotAdapter);
        findViewById(R.id.back_imageView).setOnClickListener(this);
        // 取消搜索
        findViewById(R.id.cancel_textview).setOnClickListener(this);
        // 搜索输入框
        searchEdit = (ClearEditText) findViewById(R.id.clear_EditText);
        searchEdit.requestFocus();
        searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));
        // The text is set before the watcher is added, so pre-filling from the "searchContent"
        // extra does not fire SearchTextWatcher.
        searchEdit.setText(getIntent().getStringExtra("searchContent"));
        clearHistoryButton = (TextView) findViewById(R.id.clearnsearch_button);
        historyLabel = (TextView) findViewById(R.id.history_tv_label);
        clearHistoryButton.setOnClickListener(this);

        // 联想搜索列表
        associateListView = (ScrollViewWithListView) findViewById(R.id.search_listView);
        initListView();
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_imageView:
                finish();
                break;
            case R.id.clearnsearch_button:
                // 隐藏清除按钮
                clearHistoryButton.setVisibility(View.GONE);
                historyLabel.setVisibility(View.GONE);
                clearHistory();
                break;
            case R.id.cancel_textview:
                // The cancel_textview click runs a search with the current input.
                doSearch();
                break;
            default:
                break;
        }
    }

    /**
     * 按输入框内容发起搜索
     */
    final void doSearch() {
        // Input made only of whitespace counts as empty; otherwise the trimmed text is searched
        // and saved.
        if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            showToast(R.string.search_content_empty);
        } else {
            openSearchResult(true, searchEdit.getText().toString().trim());
        }
    }

    /**
     * 保存搜索记录
     *
     * @param edit 输入框，不为空时取其内容
     * @param key 搜索关键词
     */
    private void saveSearchHistory(ClearEditText edit, String key) {
        // When edit is not null, its text replaces key; openSearchResult always passes null. A
        // keyword is stored only when no row has the same content, so repeated searches add no
        // duplicates. The new entry is inserted at position 0 of the list.
        Cursor cursor = null;
        ContentValues values = new ContentValues();

        if (edit != null) {
            key = edit.getText().toString();
        }
        values.put("content", key);

        // A new SearchHistoryDb is opened on every call and closed in finally, and so is the
        // cursor.
        historyDao = new SearchHistoryDb(getApplicationContext());
        try {
            cursor = historyDao.queryByContent(new String[] {
                    key
            });
            // A null cursor, or one with any matching row, skips both the insert and the list
            // update.
            if (cursor != null && cursor.getCount() == 0) {
                historyDao.addRecord(values);
                Country country
                        = new Country("-1", key, null);
                adapter.addItem(0, country);
                if (!adapter.isDataEmpty()) {
                    clearHistoryButton.setVisibility(View.VISIBLE);
                    historyLabel.setVisibility(View.VISIBLE);
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            historyDao.close();
        }
    }

    /**
     * 读取搜索历史
     */
    final void loadSearchHistory() {
        Cursor cursor = null;
        // Each stored row becomes a Country with id "-1" and its "content" column as the name, in
        // cursor order.
        historyDao = new SearchHistoryDb(getApplicationContext());
        List<Country> list = new ArrayList<Country>();
        try {
            cursor = historyDao.getAllRecords();

            Country contactEntity;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    contactEntity = new Country("-1",
                            cursor.getString(cursor.getColumnIndex("content")), null);
                    list.add(contactEntity);
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            historyDao.close();
        }

        // setItems replaces the whole list; the clear button and label are shown only when at
        // least one entry was loaded.
        adapter.setItems(list);
        if (!adapter.isDataEmpty()) {
            clearHistoryButton.setVisibility(View.VISIBLE);
            historyLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 清除搜索历史
     */
    private void clearHistory() {
        // Empties the list, then clears the stored records through the historyDao left by the last
        // load or save.
        adapter.clearItems();
        historyDao.clearRecords();
    }

    /**
     * 请求联想搜索词
     *
     * @param key 搜索关键词
     */
    final void requestAssociate(final String key) {
        RequestParams params = new RequestParams();
        // The keyword is encoded with NetworkUtils.encode before it is sent.
        params.put("key", NetworkUtils.encode(key));
        ApiClient.requestWithFlag("search/associateSearch", params, true,
                2, this);
    }

    @Override
    public void onRequestResult(ApiResponse data, int method) {
        super.onRequestResult(data, method);
        // For suggestions, error replies and a missing data object are ignored with no message.
        // Each string in "data" becomes a Country with id "-1", and the list is posted as message
        // 1000.
        if (method == 2) {
            if (!data.hasError()) {
                JsonObjectWrapper json = data.getData();
                if (json != null) {
                    SafeJsonArray array = json.getArray("data");
                    int len = array.length();
                    List<Country> list = new ArrayList<Country>();
                    for (int i = 0; i < len; i++) {
                        list.add(new Country("-1", array.getString(i).toString(), null));
                    }

                    uiHandler.sendMessage(Message.obtain(null, 1000,
                            list));
                }
            }
        } else if (method == 3) {
            // For hot words, errors are shown to the user. Each entry in "words" is cast to String
            // and wrapped in a SkuData whose id is its index as text ("0", "1", ...), and the list
            // is posted as message 2000.
            if (data.hasError()) {
                showMessage(data.getMessage());
            } else {
                SafeJsonArray array = data.getData().getArray("words");
                List<SkuData> list = new ArrayList<SkuData>();
                for (int i = 0; i < array.length(); i++) {
                    SkuData tipData = new SkuData(i + "", (String) array.get(i));
                    list.add(tipData);
                }
                uiHandler.sendMessage(Message.obtain(null, 2000, list));
            }
        }
    }

    /**
     * 请求热门搜索词
     */
    private void requestHotWords() {
        // The hot-word request sends no parameters.
        ApiClient.requestWithFlag("search/hot", null, true,
                3, this);
    }

    /**
     * 发起搜索
     *
     * @param save 是否保存搜索记录
     * @param key 搜索关键词
     */
    public void openSearchResult(boolean save, final String key) {
        Intent intent = new Intent();
        intent.putExtra("isSearch", true);
        // Shop searches pass "gethttptype" "4", the store id and the keyword as "content".
        if (fromPage.equals("formShop")) {
            intent.setClass(this, ShopGoodSearchListActivity.class);
            intent.putExtra("gethttptype", "4");
            intent.putExtra("storeId", shopId);
            intent.putExtra("content", key);
        } else {
            intent.setClass(this, SearchListActivity.class);
            intent.putExtra("searchContent", key);
            // With CLEAR_TOP and SINGLE_TOP, an existing SearchListActivity in the task is brought
            // to the front and gets the new intent, and the activities above it are closed.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        startActivity(intent);
        // History is saved after the result screen is started; list item clicks pass false, so
        // picking a shown entry never saves it again.
        if (save) {
            saveSearchHistory(null, key);
        }
    }


    @Override
    public void onHotKeywordClick(String hotWord) {
        // Hot-word taps are searched and saved to history like typed keywords.
        openSearchResult(true, hotWord);
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ 关联搜索列表 ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    @Override
    protected ListView getListView() {
        return associateListView;
    }

    @Override
    protected ItemAdapter<Country> createAdapter() {
        return new SearchResultAdapter(this, context);
    }

    protected View createItemView(LayoutInflater factory, Country item, int position) {
        // Each row is inflated from item_search_history with no parent, and its TextView is cached
        // in a holder stored as the view's tag.
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_history, null);

        SearchHistoryHolder holder = new SearchHistoryHolder();
        holder.nickView = (TextView) view.findViewById(R.id.contactitem_nick);

        view.setTag(holder);

        return view;
    }

    protected void bindItemView(View view, Country item, int position) {
        // The holder tag set in createItemView is reused here, so no view lookup happens on bind.
        SearchHistoryHolder holder = (SearchHistoryHolder) view.getTag();

        holder.nickView.setText(item.getName());
    }

    class SearchHistoryHolder {
        TextView nickView;
    }

    @Override
    public void onItemClick(Country item, int position) {
        super.onItemClick(item, position);
        // Both history and suggestion rows open the result screen without saving the keyword.
        openSearchResult(false, item.getName());
    }
}
