/*
 * Builds an order's detail view from JSON. The refund and the store are always constructed.
 * Logistics and the customer service part are created only when their keys are present, and
 * otherwise stay null. The alias getters below return the same stored objects, except
 * getReturnAddress, which wraps the refund in a new ReturnAddress on each call.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * @Package com.lorvalin.app.bean
 * @ClassName: OrderInfo2
 */
public class OrderInfo2 {
    private RefundDetail refund;
    private Store store;
    private Logistics logistics;
    private String orderStatus;
    private String oldOrderStatus;
    private String orderNum;
    private String payDate;
    private List<LogisticTrack> logisticsList;
    private CustomerService customerService;

    public CustomerService getCustomerService() {
        return customerService;
    }

    public RefundDetail getRefund() {
        return refund;
    }

    public Store getStore() {
        return store;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public Logistics getLogistics() {
        return logistics;
    }

    public List<LogisticTrack> getLogisticsList() {
        return logisticsList;
    }

    public OrderInfo2(JsonObjectWrapper jsonObject) {
        // The refund is built as a RefundInfo even though the field is typed RefundDetail. The
        // cast in getRefundInfo depends on this.
        refund = new RefundInfo(jsonObject.getSafeJSONObject("refund"));
        store = new Store(jsonObject.getSafeJSONObject("store"));
        orderStatus = jsonObject.optString("orderStatus", "");
        oldOrderStatus = jsonObject.optString("oldOrderStatus", "");
        orderNum = jsonObject.optString("orderNum", "");
        payDate = jsonObject.optString("payDate", "");
        logistics = null;
        if (jsonObject.has("logistics")) {
            logistics = new Logistics(jsonObject.getSafeJSONObject("logistics"));
        }

        // The list is created unconditionally, so it is empty rather than null when logisticsList
        // is absent.
        logisticsList = new ArrayList<>();
        if (jsonObject.has("logisticsList")) {
            SafeJsonArray list = jsonObject.getSafeJSONArray("logisticsList");
            for (int i = 0; i < list.length(); i++) {
                logisticsList.add(new LogisticTrack(list.getSafeJSONObject(i)));
            }
        }
        // When the key is absent, customerService keeps its default of null, so both
        // getCustomerService and getServiceInfo can return null.
        if (jsonObject.has("customerServices")) {
            customerService = new CustomerService(jsonObject.getSafeJSONObject("customerServices"));
        }
    }

    /* The LiziTk detail screen calls the parts by these names. */
    public RefundInfo getRefundInfo() {
        return (RefundInfo) refund;
    }

    public Store getShopInfo() {
        return store;
    }

    public ReturnAddress getReturnAddress() {
        return new ReturnAddress(refund);
    }

    public List<LogisticTrack> getReturnItems() {
        return logisticsList;
    }

    public CustomerService getServiceInfo() {
        return customerService;
    }
}
