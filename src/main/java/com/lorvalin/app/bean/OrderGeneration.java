package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

import java.util.List;

/** The orders a checkout created (an {@link OrderSubmission} under the name the confirm screens use). */
public class OrderGeneration extends OrderSubmission {

	public OrderGeneration(JsonObjectWrapper json) {
		super(json);
	}

	/**
	 * Builds the result from its parts rather than from an answer.
	 */
	public OrderGeneration(String status, List<String> orderNums, String payMoney, int integral) {
		super(status, orderNums, payMoney, integral);
	}
}
