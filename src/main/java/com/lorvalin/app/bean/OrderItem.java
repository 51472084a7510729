/*
 * Flattens one order from JSON into display rows of several types: a shop header, up to two
 * product rows, a summary row that carries any further products as sub-items, and a button row
 * unless the status is REFUND, CLOSED or RUNNING_OLD_LIZI. The JSON constructor builds the parent
 * and its children in that order. The other constructors each build a single row and set only the
 * fields that row's type uses, so the remaining fields stay null, zero or false.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

import java.util.ArrayList;
import java.util.List;

public class OrderItem {

    private int type; // 0:orderstore 1:orderproduct 2:orderexpand(展开) 3:orderPay
		      // 4:orderbutton 5:orderspacing(占位)

    private OrderBrief order; // 0 4
    private Store store; // 0
    private List<OrderItem> subItems; // 3
    /**
     * Only the JSON constructor fills this, so rows built by the other constructors return null
     * from getChildren.
     */
    private List<OrderItem> children = null;
    
    private double price; // 3,4
    private int count; // 3
    private OrderItem2 product; // 1
    private String orderNum;
    private String status; // 0,1
    private boolean within30Days; // 1
    
    private List<OrderItem2> products;//只用于构建

    
    public boolean isWithin30Days() {
	return within30Days;
    }

    public int getCount() {
        return count;
    }

    /** 订单合计条目 */
    public OrderItem(int type, int count, double price, String orderNum, List<OrderItem> subItems) {
	this.type = type;
	this.count = count;
	this.orderNum = orderNum;
	this.price = price;
	this.subItems = subItems;
    }

    /** 构造订单商品 */
    public OrderItem(int type, OrderItem2 product, String orderNum, String status, boolean within30Days) {
	this.type = type;
	this.product = product;
	this.orderNum = orderNum;
	this.status = status;
	this.within30Days = within30Days;
    }

    /** 订单操作按钮条目 */
    public OrderItem(int type, OrderBrief order, double price) {
	this.type = type;
	this.order = order;
	this.price = price;
	// The order must be non-null, since the order number is read from it.
	this.orderNum = this.order.getOrderNum();

    }

    public OrderItem(int type, Store store, String orderStatus, String orderNum, OrderBrief order) {
	this.type = type;
	this.status = orderStatus;
	this.store = store;
	this.orderNum = orderNum;
	this.order = order;
    }

    
    /**
     * role is passed on to OrderBrief as its mode.
     */
    public OrderItem(JsonObjectWrapper json, int role) {

	products = new ArrayList<OrderItem2>();
	SafeJsonArray detailArray = json.getJSONArray("detail4AppList");
	for (int k = 0; k < detailArray.length(); k++) {
	    products.add(new OrderItem2(detailArray.getSafeJSONObject(k)));
	}

	this.order = new OrderBrief(json.getJSONObject("order"), role);
	this.store = new Store(json.getJSONObject("store"));
	this.children = new ArrayList<OrderItem>();
	subItems = new ArrayList<OrderItem>();
	String orderNum = order.getOrderNum();
	// 构建订单第一条
	children.add(new OrderItem(0, store, order.getStatus(), orderNum, order));
	// With two products or fewer, all of them become visible rows; with four, the first two are
	// visible and the third and fourth go into subItems for the summary row.
	if (products.size() <= 2) {
	    for (int j = 0; j < products.size(); j++) {
		children.add(new OrderItem(1,  products.get(j), orderNum, order.getStatus(), 
		        order.isWithin30Days()));
	    }
	} else {
	    for (int j = 0; j < products.size(); j++) {
		if (j < 2) {
		    children.add(new OrderItem(1,  products.get(j), orderNum,
		            order.getStatus(), order.isWithin30Days()));
		} else {
		    subItems.add(new OrderItem( 1, products.get(j), orderNum, order.getStatus(),
		            order.isWithin30Days()));
		}
	    }
	}
	// payPrice is parsed directly, so an empty value (OrderBrief's default for a missing key) or a
	// non-numeric value throws NumberFormatException here.
	double price = Double.parseDouble(order.getPayPrice());
	int count = 0;
	// Sums each product's quantity, not the number of lines: lines with counts 3 and 1 give 4.
	for (int i = 0; i < products.size(); i++) {
	    count += products.get(i).getCount();
	}
	children.add(new OrderItem(3, count, price, orderNum, subItems));

	String status = order.getStatus();
	// Any status other than these three, including an empty one, gets a button row.
	if (!status.equals("REFUND") && !status.equals("CLOSED") && !status.equals("RUNNING_OLD_LIZI")) {
	    children.add(new OrderItem(4, order, price));
	}

    }

    public List<OrderItem> getSubItems() {
	return subItems;
    }

    public void setSubItems(List<OrderItem> subItems) {
	this.subItems = subItems;
    }

    public String getOrderNum() {
	return orderNum;
    }

    public double getPrice() {
	return price;
    }
    
    public OrderItem2 getProduct() {
        return product;
    }
  
    public String getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public List<OrderItem> getChildren() {
        return children;
    }

    public OrderBrief getOrder() {
        return order;
    }

    public Store getStore() {
        return store;
    }

}
