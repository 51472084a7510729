package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * One shop's group of a checkout (cartList): the shop, its goods lines, the shop coupons the user can use, the goods
 * total and what is left to pay after the chosen coupon. The reduce and promotion money are the shop's full-reduce
 * and other promotion discounts. The screens call the same amount under several names; each name is kept.
 */
public class ConfirmGoodData {

	private final Store shop;
	private final List<OrderItem2> items = new ArrayList<OrderItem2>();
	/**
	 * A raw list: BonusCoupons when read from JSON, the promotions' coupons in the other
	 * constructor.
	 */
	private final List coupons;
	private final double totalMoney;
	private double payMoney;
	private double reduceMoney;
	private double promotionMoney;

	public ConfirmGoodData(JsonObjectWrapper json) {
		shop = new Store(json.getJSONObject("store"));
		SafeJsonArray lines = json.getJSONArray("detail4AppList");
		for (int i = 0; i < lines.length(); i++) {
			items.add(new OrderItem2(lines.getSafeJSONObject(i)));
		}
		coupons = new ArrayList<BonusCoupon>();
		SafeJsonArray list = json.getJSONArray("coupons");
		for (int i = 0; i < list.length(); i++) {
			coupons.add(new BonusCoupon(list.getSafeJSONObject(i)));
		}
		totalMoney = json.optDouble("totalMoney", 0);
		// Pay money starts at the goods total and changes only through the setters.
		payMoney = totalMoney;
		reduceMoney = json.optDouble("reduceMoney", 0);
		promotionMoney = json.optDouble("promotionMoney", 0);
	}

	/** The group of a cart checkout's shop, sharing its coupons, so that choosing one here chooses it there. */
	public ConfirmGoodData(OrderPromotions promotions) {
		// From promotions the lines stay empty, and reduce and promotion money stay 0.
		shop = promotions.getStore();
		coupons = promotions.getCoupons();
		// Example: a total of 200 with a selected discount of 20 gives 180, also the starting pay
		// money.
		totalMoney = promotions.getTotalAmount() - promotions.getSelectedDiscount();
		payMoney = totalMoney;
	}

	public Store getShop() {
		return shop;
	}

	public List<OrderItem2> getOrderItems() {
		return items;
	}

	public List<OrderItem2> getItems() {
		return items;
	}

	public List getCoupons() {
		return coupons;
	}

	public double getTotalMoney() {
		return totalMoney;
	}

	public double getTotalPrice() {
		return totalMoney;
	}

	public double getSubtotal() {
		return totalMoney;
	}

	public double getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(double payMoney) {
		this.payMoney = payMoney;
	}

	public void setPayPrice(double payPrice) {
		this.payMoney = payPrice;
	}

	public double getReduceMoney() {
		return reduceMoney;
	}

	public double getPromotionMoney() {
		return promotionMoney;
	}

	/** The part of the goods that platform red bags cannot cover: the goods in a promotion. */
	public double getUnableTotalMoney() {
		double money = 0;
		for (OrderItem2 item : items) {
			// Lines with promotionType 0 are left out; red bags can cover them.
			if (item.getPromotionType() > 0) {
				// Price is a decimal string. Example: "12.50" with count 3 adds 37.5. Non-numeric
				// text throws NumberFormatException.
				money += Double.parseDouble(item.getPrice()) * item.getCount();
			}
		}
		return money;
	}
}
