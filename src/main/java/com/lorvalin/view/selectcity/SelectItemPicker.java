/*
 * Single-column picker whose rows are the cached "data_array" list and whose starting row comes
 * from the cached "curName" entry. The constructor resolves itemName and itemCode, onFinishInflate
 * fills the wheel and moves it to the row with that code, and the confirm view reports the current
 * name and code to the registered listener.
 */
package com.lorvalin.view.selectcity;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.model.AreaItem;
import com.lorvalin.app.LiziApplication;

import java.util.ArrayList;

public class SelectItemPicker extends LinearLayout implements View.OnClickListener {
    /**
     * Reassigned on every getdata call; being static, it is shared, so all instances see the list
     * loaded by the latest one.
     */
    static ArrayList itemList = new ArrayList();

    private ScrollerNumberPicker itemPicker;
    String itemName;
    String itemCode;
    OnItemDataSelectListener dataListener;
    /**
     * 确定按钮
     */
    private TextView confirmView = null;
    /***
     * 初始时的当前状态
     */
    int selectedIndex = -1;

    Handler handler = new SelectItemHandler(this);

    public SelectItemPicker(Context context) {
        super(context);
        getdata();
    }

    public SelectItemPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        getdata();
    }

    /**
     * When "curName" is absent, the cached list must hold at least one AreaItem, since its first
     * row then supplies the name and code.
     */
    public void getdata() {
        // 获取上次选择的信息
        itemList = (ArrayList) LiziApplication.getInstance().getCache().get("data_array");
        AreaItem curAItem = (AreaItem)LiziApplication.getInstance().getCache().get("curName");
        if (curAItem == null) {
            itemName = ((AreaItem)itemList.get(0)).getName();
            itemCode = ((AreaItem)itemList.get(0)).getCode();
        } else {
            // An empty cached name is replaced by the name of the entry with the same code; the
            // last match wins, and with none itemName stays null while itemCode still takes the
            // cached code.
            if (TextUtils.isEmpty(curAItem.getName())) {
                for (int i = 0; i < itemList.size(); i++) {
                    if (((AreaItem)itemList.get(i)).getCode().equals(curAItem.getCode())) {
                        itemName = ((AreaItem) itemList.get(i)).getName();
                    }
                }
            } else {
                itemName = curAItem.getName();
            }
            itemCode = curAItem.getCode();
        }

    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.view_select_item, this);
        itemPicker = (ScrollerNumberPicker) findViewById(R.id.item_nv);
        confirmView = (TextView) findViewById(R.id.tv_save_city);
        confirmView.setOnClickListener(this);
        // The list goes to the wheel as is, without the buildPickerData step that CityPicker uses.
        itemPicker.setData(itemList);

        // With duplicate codes the wheel ends on the last matching row, because each match calls
        // setDefault.
        for (int i = 0; i < itemList.size(); i++) {
            if (((AreaItem)itemList.get(i)).getCode().equals(itemCode)) {
                itemPicker.setDefault(i);
            }
        }
        itemPicker.setOnSelectListener(new ItemSelectListener(this));
    }

    /***
     * 设置确定选择时的监听
     *
     */
    public void setOnSelectDataListener(final OnItemDataSelectListener changingListener) {
        this.dataListener = changingListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save_city:
                // dataListener must be set through setOnSelectDataListener before confirm is
                // pressed.
                dataListener.onSelected(false, itemName, itemCode);
                break;
        }
    }
}
