/*
 * Shows the product types held in the application's shared data provider as a single-choice grid
 * for one store, and opens the type-filtered goods list when a type is picked. onCreate reads the
 * type list and store id, then sets up views, listeners and the adapter in that order, since
 * initAdapter needs the grid. The search bar opens the general search screen scoped to this store.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.ItemTypeAdapter;
import com.lorvalin.app.bean.ItemType;

import java.util.ArrayList;
import java.util.List;

public class ShopSearchActivity extends BaseActivity implements
        ItemTypeAdapter.OnTypeSelectedListener {

    //顶部布局
    private ImageView arrowImageView = null;
    private RelativeLayout searchLayout = null;
    private GridView typeGridView = null;

    // 类别
    private List<Boolean> selectedFlags = null;
    private ItemTypeAdapter typeAdapter = null;
    private List<ItemType> itemTypes = null;

    private String shopId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_search);
        itemTypes = new ArrayList<ItemType>();
        // The list comes from the shared data provider, not the intent, and replaces the empty
        // list made above; if it is null, initAdapter turns it into an empty list.
        itemTypes = (List<ItemType>) LiziApplication.getInstance().getDataProvider().get("liziitemtypelist_str");
        Intent getIntent = getIntent();
        if (getIntent.hasExtra("shopIdStr"))
            shopId = getIntent.getStringExtra("shopIdStr");

        initViews();
        setListeners();
        initAdapter();
    }

    void initViews() {
        searchLayout = (RelativeLayout) findViewById(R.id.seach_layout);
        arrowImageView = (ImageView) findViewById(R.id.arrow_imageView);
        typeGridView = (GridView) findViewById(R.id.shoptype_gv);
    }

    public void setListeners() {
        arrowImageView.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
    }

    /**
     * 初始化类别适配器
     */
    public void initAdapter() {
        selectedFlags = new ArrayList<Boolean>();
        if (itemTypes == null)
            itemTypes = new ArrayList<ItemType>();
        for (int i = 0; i < itemTypes.size(); i++)
            selectedFlags.add(false);

        typeAdapter = new ItemTypeAdapter(context, itemTypes, selectedFlags);
        typeGridView.setAdapter(typeAdapter);
        typeAdapter.setOnTypeSelectedListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.arrow_imageView:
                finish();
                break;
            case R.id.seach_layout:
                Intent intent = new Intent(this, SearchActivity.class);
                // These extras tell the search screen it was opened from a store and which store
                // that is.
                intent.putExtra("toformpage", "formShop");
                intent.putExtra("shopIdStr", shopId);
                startActivity(intent);
                break;
        }
    }

    // 类别点击事件
    @Override
    public void onTypeSelected(int position) {
        // Only the tapped position stays marked; for position 2 of 4 types the flags become false,
        // false, true, false.
        selectedFlags.set(position, true);
        for (int i = 0; i < selectedFlags.size(); i++) {
            if (i != position)
                selectedFlags.set(i, false);
        }
        typeAdapter.updateData(itemTypes, selectedFlags);
        // A type without an id cannot be queried, so a toast is shown instead of opening the list.
        if (TextUtils.isEmpty(itemTypes.get(position).getId())) {
            showToastRes(R.string.lz_str_dataerror);
        } else {
            Intent intent = new Intent(context,
                    ShopGoodSearchListActivity.class);
            intent.putExtra("storeId", shopId);
            intent.putExtra("mTitleName", itemTypes.get(position).getName());
            // Query type "3" makes the list screen ask for this store's items with the given type
            // id.
            intent.putExtra("gethttptype", "3");
            intent.putExtra("goodsType", itemTypes.get(position).getId());
            startActivity(intent);
        }
    }
}
