/*
 * Shows the shopping questions fetched from the server and opens a question's detail page in a web
 * view when it is tapped. initViews sets up the list and calls loadData at once, which goes
 * through requestData to a single network call. onRequestResult passes the reply to
 * handleQuestionList, which fills the list or shows the error view. Tapping the error layout shows
 * the loader and runs the same load again.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.ItemAdapter;
import com.lorvalin.app.bean.ShoppingQuestion;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class ShoppingQuestionActivity extends BaseListActivity<ShoppingQuestion> {

    private ListView questionListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_question);
        initViews();
    }

    void initViews() {
        initTitleBar();
        titleTextView.setText(R.string.lz_str_mshoppingquestion);
        questionListView = (ListView) findViewById(R.id.shoppingquestionlist);
        questionListView.setDivider(null);
        setupList();
        // The list must be set up before loading, because handleQuestionList hands its results to
        // the adapter that setupList attaches.
        loadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.question_error_layout:
                // The loader is shown first so it replaces the error view while the retry runs.
                showLoading();
                loadData();
                break;
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        requestData();
    }

    /**
     * 获取问题列表
     */
    @Override
    public void requestData() {
        super.requestData();
        // Offline, the request is skipped and the error view shows a no-network message.
        if (!NetworkUtils.isNetworkAvailable()) {
            hideLoading();
            showError(getString(R.string.no_available_network));
        } else {
            // No parameters are sent; the same call serves the first load and every retry.
            ApiClient.requestWithFlag("shoppingProblem/list", null, true, 0, this);
        }
    }

    @Override
    public void onRequestResult(ApiResponse response, int requestType) {
        if (this == null || isFinishing()) return;
        super.onRequestResult(response, requestType);
        if (response.hasError()) {
            showError(response.getErrorMessage());
        } else {
            handleQuestionList(response.getContent());
        }
    }

    @Override
    protected Drawable getErrorDrawable() {
        return getResources().getDrawable(R.drawable.error);
    }

    protected void handleQuestionList(JsonObjectWrapper rspObj) {
        // A reply is used only when its "success" flag is true; the questions are then read from
        // the "model" array and replace the whole list.
        if (rspObj.optBoolean("success", false)) {
            SafeJsonArray questionArr = rspObj.getJsonArray("model");
            List<ShoppingQuestion> questionList = new ArrayList<ShoppingQuestion>();
            for (int i = 0; i < questionArr.length(); i++) {
                questionList.add(new ShoppingQuestion(questionArr.getSafeJSONObject(i)));
            }
            setListData(questionList);
            showContent();
        } else {
            // A failed reply shows the server's message, or a generic status text when that
            // message is missing or empty.
            String errmsg = rspObj.optString("message", "");
            showError(TextUtils.isEmpty(errmsg) ? getString(R.string.status_no_define)
                    : errmsg);
        }
    }

    @Override
    protected ItemAdapter<ShoppingQuestion> createAdapter() {
        ItemAdapter<ShoppingQuestion> adp = new ShoppingQuestionListAdapter(this, this);
        return adp;
    }

    @Override
    public void onItemClick(ShoppingQuestion item, int position) {
        super.onItemClick(item, position);
        //进入购物问题详情
        String methodStr = SharedPrefs.getString("http_url_methon", "");
        if (TextUtils.isEmpty(methodStr))
            methodStr = "https://api.mall.example/0.7/";
        StringBuffer buffer = new StringBuffer(76)
                .append(methodStr)
                .append("shoppingProblem/detail?id=")
                .append(item.getId());
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("name",
                ShoppingQuestionActivity.this.getResources().getString(
                        R.string.lz_str_mshoppingquestion));
        // The web view gets load type 3, the page title and the built address.
        intent.putExtra("load_type", 3);
        intent.putExtra("url", buffer.toString());
        startActivity(intent);
    }

    @Override
    protected ListView getListView() {
        return questionListView;
    }

    class QuestionViewHolder {
        TextView titleText;
    }
}
