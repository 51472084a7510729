/*
 * Models one row of a timed-sale list, which is either a round header (kind 0) or a goods row
 * (kind 1). The class also models the container whose children list holds all rows in display
 * order. The one-argument constructor walks the data array and adds a header for each round,
 * followed by that round's goods. Each goods row gets its round's index and start time. time,
 * visible, checked, position and skuId can be changed through setters. isCanBuy combines kind,
 * time, stock and status text.
 */
package com.lorvalin.app.bean;

import android.text.TextUtils;
import android.util.Log;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * @Package com.lorvalin.app.bean
 * @ClassName: PromoItem
 */
public class PromoItem implements SixBuyingItem {

    private int kind;
    private int index;
    private int time;

    /**
     * Rows start visible and unchecked, and position stays -1 until setPosition is called.
     */
    boolean visible = true;

    boolean checked = false;

    public List<PromoItem> children = null;

    int position = -1;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getKind() {
        return kind;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getIndex() {
        return index;
    }

    public List<PromoItem> getChildren() {
        return children;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    private String id;
    private String itemId;
    private String storeId;
    private String itemNum;
    private String name;
    private String subId;
    private long sid;
    private String specialItemNum;
    private int type;
    private String description;
    private String specification;
    private int num;
    private long discount;
    private String nowPrice;
    private String oldPrice;
    private String marketPrice;
    private String pic;
    private String tag;
    private String activityBeginTime;
    private String activityEndTime;
    private ArrayList<SkuData> skus;
    private long skuId;
    private String statusText = "";

    public PromoItem(int kind, int time, int index) {
        this.kind = kind;
        this.time = time;
        this.index = index;
    }

    /**
     * indexer must hold an integer, or Integer.parseInt throws NumberFormatException. The
     * container constructor passes String.valueOf of the round's position.
     */
    public PromoItem(int kind, JsonObjectWrapper jsonObject, String indexer, int time) {
        // With a null object, kind, time and index stay 0. All strings except statusText stay
        // null, and skus stays null.
        if (jsonObject == null) {
            return;
        }
        this.time = time;
        this.kind = kind;
        this.index = Integer.parseInt(indexer);
        id = jsonObject.optString("id", "");
        itemId = jsonObject.optString("itemId", "");
        storeId = jsonObject.optString("storeId", "");
        itemNum = jsonObject.optString("itemNum", "");
        name = jsonObject.optString("name", "");
        subId = jsonObject.optString("s_id", "");
        sid = jsonObject.optLong("sid");
        specialItemNum = jsonObject.optString("specialItemNum", "");
        type = jsonObject.optInt("type", 0);
        description = jsonObject.optString("description", "");
        specification = jsonObject.optString("specification", "");
        num = jsonObject.optInt("num", 0);
        discount = jsonObject.optLong("discount");
        // Prices come from the short keys now and old.
        nowPrice = jsonObject.optString("now", "");
        oldPrice = jsonObject.optString("old", "");
        marketPrice = jsonObject.optString("marketPrice", "");
        pic = jsonObject.optString("pic", "");
        tag = jsonObject.optString("tag", "");
        activityBeginTime = jsonObject.optString("activityBeginTime", "");
        activityEndTime = jsonObject.optString("activityEndTime", "");
        skuId = jsonObject.optLong("skuId");
        statusText = jsonObject.optString("status", "");
        skus = new ArrayList<>();
        JSONObject skuObject = jsonObject.optJSONObject("sku_codes");
        // skus stays empty when sku_codes is absent or has exactly one key. Otherwise each key
        // becomes a SkuData with its value as the description, in the object's key order. For
        // example, two keys give two entries, while one key gives none.
        if ((skuObject != null) && (skuObject.length() != 1)) {
            Iterator iterator = skuObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                String desc = skuObject.optString(key);
                skus.add(new SkuData(key, desc));
            }
        }
    }

    public PromoItem(JsonObjectWrapper jsonObject) {
        // Only this constructor fills children. Rows built by the other constructors return null
        // from getChildren and getItems.
        children = new ArrayList<>();
        SafeJsonArray data = jsonObject.getSafeJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            JsonObjectWrapper djs = data.getSafeJSONObject(i);
            int time = djs.optInt("time", 0);
            // This is the header for round i, carrying that round's time. For example, data of
            // {time 5000, info [a, b]} and {time 0, info [c]} yields header 0, a, b, header 1, c.
            // Here a and b get index 0, and c gets index 1.
            children.add(new PromoItem(0, time, i));
            SafeJsonArray info = djs.getSafeJSONArray("info");
            for (int j = 0; j < info.length(); j++) {
                if (info.getSafeJSONObject(j) != null) {
                    children.add(new PromoItem(1, info.getSafeJSONObject(j), String.valueOf(i), time));
                } else {
                    // A missing info entry logs the whole payload and is skipped.
                    Log.e("错误", jsonObject.toString());
                }
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public String getSubId() {
        return subId;
    }

    public long getSid() {
        return sid;
    }

    public int getType() {
        return type;
    }

    public String getSpecification() {
        return specification;
    }

    public int getNum() {
        return num;
    }

    public String getNowPrice() {
        return nowPrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public String getPic() {
        return pic;
    }

    public String getTag() {
        return tag;
    }

    public ArrayList<SkuData> getSkus() {
        return skus;
    }

    /** The rows: a header per round, then its goods. */
    public List<PromoItem> getItems() {
        return children;
    }

    /** ms until the row's round starts; the list's poll counts it down through setTime. */
    public long getCountdown() {
        return time;
    }

    public String getStatusText() {
        return statusText;
    }

    public ArrayList<SkuData> getSkuDatas() {
        return skus;
    }

    public long getSkuId() {
        return skuId;
    }

    public void setSkuId(long skuId) {
        this.skuId = skuId;
    }

    /** A goods row whose round has started, with stock left and no status text. */
    public boolean isCanBuy() {
        // For example, a goods row with time 0, num 5 and an empty status can be bought. The same
        // row with time 1200 or num 0 cannot, and no header row can.
        return kind == 1 && time <= 0 && num > 0 && TextUtils.isEmpty(statusText);
    }

    public String getNalaPrice() {
        return nowPrice;
    }

    public String getImageUrl() {
        return pic;
    }
}
