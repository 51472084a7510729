/*
 * Shows a grid of item types read from the application cache. Picking a type opens the goods list
 * for that type within the shop whose id came in the intent. selectedList runs parallel to
 * typeList with one flag per type, and onTypeSelected leaves exactly one flag set before it
 * refreshes the adapter. Tapping the search bar opens the search screen with the same shop id.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.ItemTypeAdapter;
import com.lorvalin.app.bean.ItemType;
import com.lorvalin.app.LiziApplication;

import java.util.ArrayList;
import java.util.List;

public class LiziShopSeachActivity extends BaseActivity implements ItemTypeAdapter.OnTypeSelectedListener {
    private ImageView backButton = null;
    private RelativeLayout searchBar = null;
    private GridView gridView = null;
    private List selectedList = null;
    private ItemTypeAdapter adapter = null;
    private List typeList = null;
    private String shopId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_seach);
        typeList = new ArrayList<ItemType>();
        // The cached list replaces the empty list created above; it is null when the cache has no
        // entry under this key, and setupGrid handles that case.
        typeList = (List) LiziApplication.getInstance().getCache().get("liziitemtypelist_str");

        Intent in = getIntent();
        if (in.hasExtra("shopIdStr")) {
            shopId = in.getStringExtra("shopIdStr");
        }

        // The views must be looked up before setListeners and setupGrid use them.
        initViews();
        setListeners();
        setupGrid();

    }

    void initViews() {
        searchBar = (RelativeLayout) findViewById(R.id.serch_bar);
        backButton = (ImageView) findViewById(R.id.back_button);
        gridView = (GridView) findViewById(R.id.shop_grid_view);
    }

    public void setListeners() {
        backButton.setOnClickListener(this);
        searchBar.setOnClickListener(this);
    }

    public void setupGrid() {
        selectedList = new ArrayList<Boolean>();
        // A missing cache entry leaves an empty grid instead of failing on the loop below.
        if (typeList == null)
            typeList = new ArrayList<ItemType>();
        // Adds one false flag per type, so no type starts highlighted and both lists have the same
        // length.
        for (int i = 0; i < typeList.size(); i++) {
            selectedList.add(false);
        }
        adapter = new ItemTypeAdapter(context, typeList, selectedList);
        gridView.setAdapter(adapter);
        adapter.setSelectListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.serch_bar:
                Intent searchIntent = new Intent(this, SearchActivity.class);
                // Marks the search as started from the shop screen and passes the shop id along.
                searchIntent.putExtra("toformpage", "formShop");
                searchIntent.putExtra("shopIdStr",shopId);
                startActivity(searchIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTypeSelected(int position) {
        // With three types and position 1, the flags end as false, true, false.
        selectedList.set(position, true);
        for (int i = 0; i < selectedList.size(); i++) {
            if (i != position) {
                selectedList.set(i, false);
            }
        }
        adapter.setData(typeList, selectedList);
        // A type with an empty id is rejected with a toast instead of opening a goods list.
        if (TextUtils.isEmpty(((ItemType)typeList.get(position)).getTypeId())){
            showToast(R.string.rs_data_wrong);
        } else {
            // The goods list receives the shop id, the type's name as its title, a fixed "3" as
            // gethttptype and the type id as goodsType.
            Intent intent = new Intent(context, LzShopGoodsListActivity.class);
            intent.putExtra("storeId", shopId);
            intent.putExtra("mTitleName", ((ItemType)typeList.get(position)).getName());
            intent.putExtra("gethttptype", "3");
            intent.putExtra("goodsType", ((ItemType)typeList.get(position)).getTypeId());
            startActivity(intent);
        }
    }
}
