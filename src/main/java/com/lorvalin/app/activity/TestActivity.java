/*
 * Demo screen for PullToRefreshRecyclerView, with pull refresh and scroll loading both enabled.
 * reset clears dataList and sets pageIndex to 0, and loadMore increments pageIndex. Both call
 * loadData, which posts LoadDataTask on the refresh view two seconds later.
 */
package com.lorvalin.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.pullrefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends Activity {

    int pageIndex;

    PullToRefreshRecyclerView refreshView;
    List<String> dataList = new ArrayList<>();
    /**
     * Created during field initialisation with this activity, before onCreate sets up the views.
     */
    RecyclerView.Adapter adapter = new RecyclerAdapterImpl(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        refreshView = (PullToRefreshRecyclerView) findViewById(R.id.pullToRefresh);
        RecyclerView view = refreshView.getRefreshableView();
        view.setLayoutManager(new LinearLayoutManager(this));
        view.setAdapter(adapter);
        refreshView.setPullRefreshEnabled(true);
        refreshView.setScrollLoadEnabled(true);
        refreshView.setOnRefreshListener(new RecyclerRefreshListener(this));

        reset();
    }

    final void reset() {
        dataList.clear();
        pageIndex = 0;
        loadData();
    }

    final void loadMore() {
        pageIndex++;
        loadData();
    }

    private void loadData(){

        refreshView.postDelayed(new LoadDataTask(this), 2000);
    }

    class TextViewHolder extends RecyclerView.ViewHolder {

        TextView textView;


        public TextViewHolder(View itemView) {
            super(itemView);
            // Looks up the platform's text1 id, so item layouts must contain android.R.id.text1.
            textView = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
