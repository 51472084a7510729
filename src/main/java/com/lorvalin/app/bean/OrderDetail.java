/*
 * Builds the full view of one order from a response that nests the order, its shop, its product
 * lines and its customer service under order4App, while coupon, logistics and the two tracking
 * lists sit at the top level. The product list and both tracking lists are always created and stay
 * empty when their data is absent, whereas coupon and logistics stay null unless their keys exist.
 * Several alias getters return these same objects under other names.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

import java.util.ArrayList;
import java.util.List;

public class OrderDetail {

    private List<OrderItem2> products;// 商品列表
    private OrderInfo order;// 订单信息
    private Store store;// 店铺信息
    private CouponInfo coupon;// 优惠券信息
    private Logistics logistics;// 物流信息
    private List<LogisticTrack> logisticsDetails;//物流状态
    private List<LogisticTrack> logisticStatuses;// 物流状态时间轴
    private CustomerService customerService;

    public List<OrderItem2> getProducts() {
        return products;
    }

    public OrderInfo getOrder() {
        return order;
    }

    public Store getStore() {
        return store;
    }

    public CouponInfo getCoupon() {
        return coupon;
    }

    public Logistics getLogistics() {
        return logistics;
    }
    
  

    public List<LogisticTrack> getLogisticsDetails() {
        return logisticsDetails;
    }

    public List<LogisticTrack> getLogisticStatuses() {
        return logisticStatuses;
    }

    public OrderDetail(JsonObjectWrapper json) {
	// order4App and its order, store, detail4AppList and customerServices parts are read without a
	// has check, unlike coupon and logistics, so every response is expected to carry them.
	JsonObjectWrapper orderJSONObject = json.getJSONObject("order4App");
	products = new ArrayList<OrderItem2>();
	SafeJsonArray detailArray = orderJSONObject
		.getJSONArray("detail4AppList");
	for (int k = 0; k < detailArray.length(); k++) {
	    products.add(new OrderItem2(detailArray.getSafeJSONObject(k)));
	}
	order = new OrderInfo(orderJSONObject.getJSONObject("order"));
	store = new Store(orderJSONObject.getJSONObject("store"));

	// A missing coupon key leaves the field null, so getCoupon callers must test for null.
	if (json.has("coupon")) {
	    coupon = new CouponInfo(json.getJSONObject("coupon"));
	}

	if (json.has("logistics")) {
	    logistics = new Logistics(json.getJSONObject("logistics"));
	}
	
	// The list is created before the check, so the getter returns an empty list rather than null
	// when the key is absent.
	logisticsDetails = new ArrayList<LogisticTrack>();
	if (json.has("logisticsDetails")) {
	    detailArray = json.getJSONArray("logisticsDetails");
	    for (int k = 0; k < detailArray.length(); k++) {
		logisticsDetails.add(new LogisticTrack(
			detailArray.getSafeJSONObject(k)));
	    }
	}
	
	logisticStatuses = new ArrayList<LogisticTrack>();
	if (json.has("logisticStatuses")) {
	    detailArray = json.getJSONArray("logisticStatuses");
	    for (int k = 0; k < detailArray.length(); k++) {
		logisticStatuses.add(new LogisticTrack(
			detailArray.getSafeJSONObject(k)));
	    }
	}
	
	customerService = new CustomerService(orderJSONObject.getJSONObject("customerServices"));
    }


    /* The order detail screens call the same parts under these names. */
    public OrderInfo getOrderInfo() {
	return order;
    }

    /**
     * getOrderInfo and getTrade both return the same OrderInfo instance as getOrder.
     */
    public OrderInfo getTrade() {
	return order;
    }

    public Store getShop() {
	return store;
    }

    public List<OrderItem2> getItems() {
	return products;
    }

    /** The carrier's tracking of the parcel; shown before the shop's own track. */
    public List<LogisticTrack> getExpressTracks() {
	return logisticsDetails;
    }

    public List<LogisticTrack> getTracks() {
	return logisticStatuses;
    }

    /**
     * Returns the same list as getTracks, built from logisticStatuses and not from
     * logisticsDetails.
     */
    public List<LogisticTrack> getOldLogisticsDetails() {
	return logisticStatuses;
    }
}
