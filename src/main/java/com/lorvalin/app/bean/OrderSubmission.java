/*
 * Holds the result of submitting an order: a status string, the order numbers that were created
 * and the amount to pay, either read from JSON or given directly. When read from JSON, a missing
 * status becomes OBJECT_NON_EXISTENT, a missing pay amount "0.0" and missing integral 0.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

import java.util.ArrayList;
import java.util.List;

/*
 * 订单提交
 */

public class OrderSubmission {

	private String status;  //OK类型表示正确,其他错误
	private List<String> orderNums = null;// 提交定单获取orderNum集合
	private String payMoney;// 需要支付的总价格
	private int integral; // 支出的积分

	public OrderSubmission(JsonObjectWrapper json) {

		status = json.optString("status", "OBJECT_NON_EXISTENT");
		orderNums = new ArrayList<String>();
		SafeJsonArray arrays = json.getJSONArray("orderNums");
		for (int i = 0; i < arrays.length(); i++) {
			// Each element is cast to String, so the array is expected to hold only strings.
			orderNums.add((String) arrays.get(i));
		}
		payMoney = json.optString("payMoney", "0.0");
		integral = json.optInt("integral", 0);
	}

	public OrderSubmission(String status, List<String> orderNums,
			String payMoney, int integral) {
		super();
		this.status = status;
		this.orderNums = orderNums;
		this.payMoney = payMoney;
		this.integral = integral;
	}

	public List<String> getOrderNums() {
		return orderNums;
	}

	public String getPayMoney() {
		return payMoney;
	}

}
