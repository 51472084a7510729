/*
 * Parses category and brand listings from one JSON wrapper. Each element of categoryList and of
 * brandList becomes a CategoryItem built with false as its second argument. The selected category
 * and the selected brand are each read as an id/name pair of plain strings.
 */
package com.lorvalin.app.bean;

import java.util.ArrayList;
import java.util.List;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

public class CategoryBrandInfo {
    /**
     * Initialised at its declaration, while brandList2 is created in the constructor; both lists
     * end up empty rather than null when their array is missing.
     */
    private List<CategoryItem> categoryList = new ArrayList<CategoryItem>();
    private List<CategoryItem> brandList2;
    private String categoryName;
    private String categoryId;
    private String brandName;
    private String brandId;

    public CategoryBrandInfo(JsonObjectWrapper json) {
        if (json.has("categoryList") && !json.isNull("categoryList")) {
            SafeJsonArray list =  json.getSafeJsonArray("categoryList");
            // length() is read again on each pass; the result does not change because the loop
            // only reads from the array.
            for (int i = 0; i < list.length(); i++) {
                categoryList.add(new CategoryItem(list.getSafeJSONObject(i), false));
            }
        }

        categoryId = json.optString("categoryId");
        categoryName = json.optString("categoryName");

        brandList2 = new ArrayList<CategoryItem>();
        if (json.has("brandList") && !json.isNull("brandList")) {
            SafeJsonArray list =  json.getSafeJsonArray("brandList");
            for (int i = 0; i < list.length(); i++) {
                brandList2.add(new CategoryItem(list.getSafeJSONObject(i), false));
            }
        }
        brandId = json.optString("brandId");
        brandName = json.optString("brandName");
    }

    public List<CategoryItem> getCategoryList() {
        return categoryList;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public List<CategoryItem> getBrandList() {
        return brandList2;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

}
