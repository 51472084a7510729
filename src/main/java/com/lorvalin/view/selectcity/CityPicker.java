/*
 * Three-column province, city and district picker that fills its wheels from static lists shared
 * by all instances and restores an earlier choice from the application cache. Construction loads
 * address data and then resolves the starting names and codes. onFinishInflate builds the wheels
 * from those values, so getdata must run before inflation finishes. City and district lists are
 * looked up by the parent's name, not its code. The confirm view hands the six current name and
 * code fields to the registered listener.
 */
package com.lorvalin.view.selectcity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.KeyValueData;
import com.lorvalin.app.model.AreaItem;
import com.lorvalin.app.LiziApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class CityPicker extends LinearLayout implements View.OnClickListener {
    // province --citys --areas
    static ArrayList provinceList = new ArrayList();
    /**
     * cityMap holds a list of AreaItem for each province, keyed by province name, and areaMap
     * holds one for each city, keyed by city name; being static, they are shared by every
     * CityPicker.
     */
    static HashMap cityMap = new HashMap();
    static HashMap areaMap = new HashMap();
    ScrollerNumberPicker provincePicker;
    ScrollerNumberPicker cityPicker;
    ScrollerNumberPicker areaPicker;
    /**
     * Current selection, as one name and code pair per level; onClick reports exactly these six
     * fields.
     */
    String provinceName;
    String provinceCode;
    String cityName;
    String cityCode;
    String areaName;
    String areaCode;
    OnCitySelectingListener selectingListener;
    /**
     * 确定按钮
     */
    private TextView confirmView = null;
    /***
     * 初始时的当前状态
     */
    int provinceIndex = -1;
    int cityIndex = -1;
    int areaIndex = -1;

    AddressHelper addressHelper;

    @SuppressLint("HandlerLeak")
    Handler handler = new CityPickerHandler(this);

    private Context context;

    /**
     * Address loading comes before getdata, which falls back from a cached code to a name by
     * searching the static lists.
     */
    public CityPicker(Context context) {
        super(context);
        this.context = context;
        getaddressinfo();
        getdata();
    }

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        getaddressinfo();
        getdata();
    }

    /**
     * When all three cached entries exist, each level takes the cached name, or, if that is empty,
     * the name of the list entry whose code matches; the cached code is kept either way. Levels
     * resolve in order because the city list is found by provinceName and the district list by
     * cityName.
     */
    public void getdata() {
        // 获取上次选择的信息 (the address editors cache a KeyValueData or an AreaItem)
        KeyValueData curProvinceItem = (KeyValueData)LiziApplication.getInstance().getCache().get("curPName");
        KeyValueData curCityItem = (KeyValueData)LiziApplication.getInstance().getCache().get("curCNaem");
        KeyValueData curAreaItem = (KeyValueData)LiziApplication.getInstance().getCache().get("curADatas");
        // If any one of the three entries is missing, all three levels take the fixed defaults
        // below, even when the other two were cached.
        if (curProvinceItem == null || curCityItem == null || curAreaItem == null) {
            provinceName = "安徽省";
            provinceCode = "1";
            cityName = "安庆市";
            cityCode = "2";
            areaName = "安庆市";
            areaCode = "3";
        } else {

            if (TextUtils.isEmpty(curProvinceItem.getName())) {
                AreaItem areaItem = null;
                // The loop does not stop on a match, so the last entry with the cached code wins;
                // with no match provinceName keeps its prior value, null on a new instance.
                for (int i = 0; i < provinceList.size(); i++) {
                    areaItem = (AreaItem) provinceList.get(i);
                    if (areaItem.getCode().equals(curProvinceItem.getCode())) {
                        provinceName = ((AreaItem) provinceList.get(i)).getName();
                    }
                }
            } else {
                provinceName = curProvinceItem.getName();
            }
            provinceCode = curProvinceItem.getCode();

            if (TextUtils.isEmpty(curCityItem.getName())) {
                // A provinceName with no entry in cityMap gives a null list, the loop is skipped
                // and cityName stays unresolved; the same holds for the district lookup by
                // cityName.
                ArrayList<AreaItem> tmpList = (ArrayList<AreaItem>) cityMap.get(provinceName);
                AreaItem areaItem = null;
                for (int i = 0; tmpList != null && i < tmpList.size(); i++) {
                    areaItem = tmpList.get(i);
                    if (areaItem.getCode().equals(curCityItem.getCode())) {
                        cityName = tmpList.get(i).getName();
                    }
                }
            } else {
                cityName = curCityItem.getName();
            }
            cityCode = curCityItem.getCode();

            if (TextUtils.isEmpty(curAreaItem.getName())) {
                ArrayList<AreaItem> tmpList = (ArrayList<AreaItem>) areaMap.get(cityName);
                AreaItem areaItem = null;
                for (int i = 0; tmpList != null && i < tmpList.size(); i++) {
                    areaItem = tmpList.get(i);
                    if (areaItem.getCode().equals(curAreaItem.getCode())) {
                        areaName = tmpList.get(i).getName();
                    }
                }
            } else {
                areaName = curAreaItem.getName();
            }
            areaCode = curAreaItem.getCode();
        }
    }

    /**
     * Builds the helper from the context saved by the constructor and loads the address data
     * before getdata reads the static lists.
     */
    private void getaddressinfo() {
        addressHelper = new AddressHelper(context);
        addressHelper.loadAddressData();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates the three-column layout into this view; the findViewById calls below depend on
        // it.
        LayoutInflater.from(getContext()).inflate(R.layout.view_province_picker, this);
        provincePicker = (ScrollerNumberPicker) findViewById(R.id.province_nv);
        cityPicker = (ScrollerNumberPicker) findViewById(R.id.city_nv);
        areaPicker = (ScrollerNumberPicker) findViewById(R.id.area_nv);
        confirmView = (TextView) findViewById(R.id.tv_save_city);
        confirmView.setOnClickListener(this);
        provincePicker.setData(provinceList);

        AreaItem areaItem = null;
        // Only the cities of the starting province and the districts of the starting city are
        // loaded, each passed through buildPickerData before reaching its wheel.
        ArrayList<AreaItem> cityArray = (ArrayList<AreaItem>)cityMap.get(provinceName);
        cityPicker.setData(addressHelper.buildPickerData(cityArray));

        ArrayList<AreaItem> areaArray = (ArrayList<AreaItem>)areaMap.get(cityName);
        areaPicker.setData(addressHelper.buildPickerData(areaArray));
        // setDefault is called on every match, so if two entries share a code the wheel ends on
        // the later row.
        for (int i = 0; i < provinceList.size(); i++) {
            areaItem = (AreaItem) provinceList.get(i);
            if (areaItem.getCode().equals(provinceCode)) {
                provincePicker.setDefault(i);
            }
        }
        // cityArray and areaArray come from the name lookups above and are null when a name has no
        // entry; that column then keeps its first row.
        for (int i = 0; cityArray != null && i < cityArray.size(); i++) {
            areaItem = cityArray.get(i);
            if (areaItem.getCode().equals(cityCode)) {
                cityPicker.setDefault(i);
            }
        }
        for (int i = 0; areaArray != null && i < areaArray.size(); i++) {
            areaItem = areaArray.get(i);
            if (areaItem.getCode().equals(areaCode)) {
                areaPicker.setDefault(i);
            }
        }
        // Listeners are attached only after the default rows are set, and each receives this
        // picker.
        provincePicker.setOnSelectListener(new ProvinceSelectListener(this));
        cityPicker.setOnSelectListener(new CitySelectListener(this));
        areaPicker.setOnSelectListener(new AreaSelectListener(this));
    }

    public void setOnSelectingListener(final OnCitySelectingListener changingListener) {
        this.selectingListener = changingListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save_city:
                // selectingListener must have been set through setOnSelectingListener before the
                // confirm view is pressed; false is always passed as the first argument.
                selectingListener.onSelected(false, provinceName, provinceCode, cityName, cityCode, areaName, areaCode);
                break;
        }
    }
}
