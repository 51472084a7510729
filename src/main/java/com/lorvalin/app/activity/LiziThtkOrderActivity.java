/*
 * Hosts an OrderTuiKuanFragment under a title bar whose visible action button opens
 * MyOrderActivity, and it reuses a restored fragment instead of adding a new one.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.fragment.OrderTuiKuanFragment;

public class LiziThtkOrderActivity extends BaseActivity {
    private Fragment orderFragment;
    private TextView actionView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thtk_order_layout);
        initViews();
    }

    void initViews() {
        initTitleBar();
        titleView.setText(R.string.rs_thtk_record);
        actionView = (TextView)findViewById(R.id.action_button);
        actionView.setVisibility(View.VISIBLE);
        actionView.setText(R.string.rs_order_list);
        // Clicks on the action button are handled in onClick.
        actionView.setOnClickListener(this);
        // The fragment is added only when none was restored into the container, so recreating
        // the activity reuses the restored one.
        orderFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        if (orderFragment == null) {
            orderFragment = new OrderTuiKuanFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_layout, orderFragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_button:
                // MyOrderActivity gets orderPage 4, and this screen is not finished, so going back
                // returns here.
                Intent intent = new Intent(this,MyOrderActivity.class);
                intent.putExtra("orderPage",4);
                startActivity(intent);
                break;
        }
    }
}
