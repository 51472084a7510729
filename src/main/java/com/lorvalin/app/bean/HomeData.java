/*
 * Parses the home screen payload into a store header plus seven lists. Each list is built by
 * wrapping every entry of one JSON array in its own bean. The constructor does all the work once.
 * The plain getters and the alias getters below return the same stored objects, so each alias pair
 * always agrees. The store is parsed first because every banner entry is built with the store's
 * id.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * @Package com.lorvalin.app.bean
 * @ClassName: HomeData
 */
public class HomeData {
    private StoreInfo storeInfo;
    private List<CouponInfo> coupons;
    private List<HomeEntry> banners;
    private List<HotItem> hotList;
    private List<ItemType> itemTypes;
    private List<RecommendItem> recommendList;
    private List<Goods> qualityList;
    private List<HomeBanner> adList;

    public StoreInfo getStoreInfo() {
        return storeInfo;
    }

    public List<CouponInfo> getCoupons() {
        return coupons;
    }

    public List<HomeEntry> getBanners() {
        return banners;
    }

    public List<HotItem> getHotList() {
        return hotList;
    }

    public List<ItemType> getItemTypes() {
        return itemTypes;
    }

    public List<RecommendItem> getRecommendList() {
        return recommendList;
    }

    public List<Goods> getQualityList() {
        return qualityList;
    }

    public List<HomeBanner> getAdList() {
        return adList;
    }

    public HomeData(JsonObjectWrapper jsonObject) {
        // This must stay first: the banner loop below reads storeInfo.getId(), and that call would
        // throw a NullPointerException if storeInfo were still null.
        storeInfo = new StoreInfo(jsonObject.getSafeJSONObject("storeInfo"));
        // Each list is created before its loop, so its getter returns an empty list rather than
        // null when the array has no entries.
        coupons = new ArrayList<>();
        SafeJsonArray coupons_ = jsonObject.getSafeJSONArray("coupons");
        for (int i = 0; i < coupons_.length(); i++) {
            JsonObjectWrapper cjs = coupons_.getSafeJSONObject(i);
            coupons.add(new CouponInfo(cjs));
        }

        banners = new ArrayList<>();
        // Two JSON keys differ from their fields: bannerList feeds banners and itemTypeList feeds
        // itemTypes. The other keys match their field names.
        SafeJsonArray banners_ = jsonObject.getSafeJSONArray("bannerList");
        for (int i = 0; i < banners_.length(); i++) {
            JsonObjectWrapper bjs = banners_.getSafeJSONObject(i);
            // Every banner gets the same store id, read from storeInfo on each pass.
            banners.add(new HomeEntry(bjs, storeInfo.getId()));
        }

        hotList = new ArrayList<>();
        SafeJsonArray hotList_ = jsonObject.getSafeJSONArray("hotList");
        for (int i = 0; i < hotList_.length(); i++) {
            JsonObjectWrapper hjs = hotList_.getSafeJSONObject(i);
            hotList.add(new HotItem(hjs));
        }

        itemTypes = new ArrayList<>();
        SafeJsonArray itemTypes_ = jsonObject.getSafeJSONArray("itemTypeList");
        for (int i = 0; i < itemTypes_.length(); i++) {
            JsonObjectWrapper ijs = itemTypes_.getSafeJSONObject(i);
            itemTypes.add(new ItemType(ijs));
        }

        recommendList = new ArrayList<>();
        SafeJsonArray recommendList_ = jsonObject.getSafeJSONArray("recommendList");
        for (int i = 0; i < recommendList_.length(); i++) {
            JsonObjectWrapper rjs = recommendList_.getSafeJSONObject(i);
            recommendList.add(new RecommendItem(rjs));
        }

        qualityList = new ArrayList<>();
        SafeJsonArray qualityList_ = jsonObject.getSafeJSONArray("qualityList");
        for (int i = 0; i < qualityList_.length(); i++) {
            JsonObjectWrapper qjs = qualityList_.getSafeJSONObject(i);
            qualityList.add(new Goods(qjs));
        }

        adList = new ArrayList<>();
        SafeJsonArray adList_ = jsonObject.getSafeJSONArray("adList");
        for (int i = 0; i < adList_.length(); i++) {
            JsonObjectWrapper ajs = adList_.getSafeJSONObject(i);
            adList.add(new HomeBanner(ajs));
        }
    }

    /* The shop screen calls the sections under other names. */
    public List<HotItem> getHotItems() {
        // This returns the same list instance as getHotList, so a change made through one getter
        // is seen through the other.
        return hotList;
    }

    public List<RecommendItem> getRecommendItems() {
        return recommendList;
    }

    public List<Goods> getGoodsList() {
        return qualityList;
    }

    public List<HomeBanner> getBottomBanners() {
        return adList;
    }
}
