/*
 * Lets the user pick one platform coupon against an order total. The coupon list is passed in and
 * out through the application's data provider under LiziBonusList. It is read and removed in
 * onCreate, then written back with selection flags before the screen finishes with RESULT_OK, so
 * the caller reads the result there and not from the intent. The menu action clears every
 * selection, and tapping an item selects only that one when the total allows it.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.adapter.BonusAdapter;
import com.lorvalin.app.bean.RedBag;
import com.lorvalin.app.util.PriceFormatter;
import com.lorvalin.app.views.ScrollViewWithListView;

import java.util.List;

/**
 * Function 使用优惠碼
 **/
public class BonusPickActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private TextView priceText = null;
    private TextView confirmText = null;
    private ScrollViewWithListView bonusListView;
    private BonusAdapter bonusAdapter;
    private double totalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_pick);
        initViews();
        // The total defaults to 0 when the caller omits it, so every coupon with money above 0
        // then fails the check in onItemClick.
        totalPrice = getIntent().getDoubleExtra("totalPrice", 0);
        priceText.setText("可使用平台优惠券的商品金额 " + PriceFormatter.format(totalPrice));
        bonusAdapter.setTotalPrice(totalPrice);
        @SuppressWarnings("unchecked")
        List<RedBag> bonuses = (List<RedBag>) LiziApplication.getInstance()
                .getDataProvider().get("LiziBonusList");
        // The entry is removed once read; only saveSelectedBonuses puts a list back under that
        // key.
        LiziApplication.getInstance().getDataProvider()
                .remove("LiziBonusList");
        bonusAdapter.setBonuses(bonuses);
    }

    void initViews() {
        initTitleBar();
        titleText.setText(R.string.use_bonus_title);
        confirmText = (TextView) findViewById(R.id.text_menu);
        confirmText.setText(R.string.lz_str_update_cancel);
        confirmText.setOnClickListener(this);
        confirmText.setVisibility(View.VISIBLE);
        priceText = (TextView) findViewById(R.id.bonus_price_tv);
        initListView();
    }

    public void initListView() {
        bonusListView = (ScrollViewWithListView) findViewById(R.id.use_bonus_list);
        bonusListView.setBackgroundColor(getResources().getColor(
                R.color.transparent));
        bonusListView.setSelector(R.color.transparent);
        bonusListView.setDividerHeight(0);
        bonusListView.setVerticalScrollBarEnabled(false);
        // A cache colour hint of 0 keeps the list background transparent while scrolling.
        bonusListView.setCacheColorHint(0);
        bonusListView.setOnItemClickListener(this);
        bonusAdapter = new BonusAdapter(this);
        bonusListView.setAdapter(bonusAdapter);
    }

    /**
     * Writes the whole list, not just the chosen item, so the caller finds the selected coupon by
     * its flag.
     */
    private void saveSelectedBonuses(List<RedBag> bonuses) {
        LiziApplication.getInstance().getDataProvider()
                .put("LiziBonusList", bonuses);
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.text_menu:
                // The menu action clears every selection and returns the list, meaning no coupon
                // is used.
                for (RedBag bag : bonusAdapter.getBonuses()) {
                    bag.setSelected(false);
                }
                saveSelectedBonuses(bonusAdapter.getBonuses());
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
                            long id) {
        RedBag bonus = bonusAdapter.getBonuses().get(position);
        // A coupon is rejected when its money or its minimum spend exceeds the total. With a total
        // of 50, money 10 with minimum 99 is rejected, and money 10 with minimum 0 is accepted.
        if (bonus.getMoney() > totalPrice || (bonus.getMinAmount() > 0 && bonus.getMinAmount() > totalPrice)) {
            showToast(R.string.lz_str_bonus_money_large);
            return;
        }
        // Only one coupon can be selected, so all flags are cleared before the tapped one is
        // marked.
        for (RedBag bag : bonusAdapter.getBonuses()) {
            bag.setSelected(false);
        }
        bonus.setSelected(true);
        saveSelectedBonuses(bonusAdapter.getBonuses());
    }

}
