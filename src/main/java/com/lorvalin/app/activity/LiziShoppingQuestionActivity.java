/*
 * Lists common shopping questions through BaseListActivity, which this class supplies through the
 * getListView, createAdapter and getEmptyDrawable hooks. refreshData calls loadQuestions, which
 * sends the shoppingProblem/list request. handleResponse hands the reply to parseQuestions, which
 * turns each element of the "model" array into a ShoppingQuestion and passes the list to setItems.
 * Tapping an item opens that question's detail page in WebViewActivity, at a URL built from a
 * stored or default base address.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.BaseListAdapter;
import com.lorvalin.app.bean.ShoppingQuestion;
import com.lorvalin.app.base.AppConfig;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.net.ApiJsonArray;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LiziShoppingQuestionActivity extends BaseListActivity {

    /**
     * Assigned in initViews just before setupListView runs, and returned to the base class through
     * getListView.
     */
    private ListView listView;

    @Override
    public void handleItemClick(Object obj, int position) {
        // The base class supplies the item as a plain object, which is cast back to the
        // ShoppingQuestion the adapter holds.
        ShoppingQuestion shoppingQuestion = (ShoppingQuestion) obj;
        openQuestionDetail(shoppingQuestion,position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_question_layout);
        initViews();
        MobclickAgent.onEvent(context, "我的丽子_常见购物问题");
    }

    @Override
    protected ListView getListView(){
        return listView;
    }

    void initViews(){
        initTitleBar();
        titleView.setText(R.string.title_shopping_question);
        listView = (ListView)findViewById(R.id.shopping_question_list_view);
        listView.setDivider(null);
        // listView must be assigned before setupListView and the first refresh, which run in this
        // order.
        setupListView();
        showLoading();
        refreshData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // Tapping the empty layout retries the load and shows the loading indicator again.
            case R.id.empty_layout:
                showLoading();
                refreshData();
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshData(){
        super.refreshData();
        loadQuestions();
    }

    @Override
    public void loadQuestions(){
        super.loadQuestions();
        // Without network no request goes out; the loading indicator is hidden and the network
        // error goes through onErrorMessage.
        if(NetworkUtils.isNetworkAvailable()){
            // The list request is sent with no parameters, as request type 0.
            ApiClient.request("shoppingProblem/list", null, true, 0, this);
        }
        else {
            hideLoading();
            onErrorMessage(getString(R.string.network_error));
        }
    }

    @Override
    public void handleResponse(ApiResponse response, int requestType) {
        if (this == null || isFinishing())
            return;
        super.handleResponse(response, requestType);
        if (response.hasError()) {
            onErrorMessage(response.getErrorMessage());
        } else {
            parseQuestions(response.getJson());
        }
    }

    @Override
    protected Drawable getEmptyDrawable() {
        Drawable drawable = getResources().getDrawable(R.drawable.uesr_center_noorder_icon);
        return drawable;
    }

    protected void parseQuestions(ApiJsonObject jsonObject){
        // A reply counts as a success only when its "success" flag is true; a missing flag counts
        // as false.
        if (jsonObject.optBoolean("success", false)) {
            ApiJsonArray jsonArray = jsonObject.getArray("model");
            List list = new ArrayList();
            for (int i = 0; i < jsonArray.length(); i ++){
                ApiJsonObject jsonObject1 = jsonArray.getObject(i);
                ShoppingQuestion shoppingQuestion = new ShoppingQuestion(jsonObject1);
                list.add(shoppingQuestion);
            }
            setItems(list);
            onItemsLoaded();
        } else {
            // A failed reply shows its own "message" when present, otherwise the generic
            // data_error string.
            String message = jsonObject.optString("message", "");
            if (TextUtils.isEmpty(message)) {
                onErrorMessage(getString(R.string.data_error));
            } else {
                onErrorMessage(message);
            }
        }
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new ShoppingQuestionListAdapter(this,this);
    }

    public void openQuestionDetail(ShoppingQuestion shoppingQuestion, int position) {
        // The base click handling runs before the detail page is opened.
        super.handleItemClick(shoppingQuestion, position);
        // The base URL comes from shared preferences and falls back to AppConfig.BASE_URL when
        // that entry is empty. The path is appended directly, so the base must end with a slash;
        // e.g. question id 12 gives base + "shoppingProblem/detail?id=12".
        String url = SharedPrefs.getString("http_url_methon", "");
        if(TextUtils.isEmpty(url)){
            url = AppConfig.BASE_URL;
        }
        // 76 is only the buffer's starting capacity, and longer URLs grow it.
        StringBuffer mStringBuffer = new StringBuffer(76);
        mStringBuffer.append(url).append("shoppingProblem/detail?id=").append(shoppingQuestion.getId());
        Intent intent = new Intent(this,WebViewActivity.class);
        intent.putExtra("name",getResources().getString(R.string.title_shopping_question));
        // The page title and load_type 3 are sent with the URL to WebViewActivity.
        intent.putExtra("load_type",3);
        intent.putExtra("url",mStringBuffer.toString());
        startActivity(intent);
    }
}
