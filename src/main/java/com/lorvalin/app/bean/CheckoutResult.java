package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A checkout quote (cart/checkoutV3): the default address (null when the user has none), the shops' groups, the
 * balance and lizi coins the user can pay with, the platform red bags and goods exchange tickets, and the random
 * number the order must be submitted with.
 */
public class CheckoutResult {

	private final String randomNum;
	private CheckoutAddress address;
	private final List<ConfirmGoodData> groups = new ArrayList<ConfirmGoodData>();
	private final double balance;
	private final int integral;
	/**
	 * A raw list that setBonusList can replace; readers get whatever was set last.
	 */
	private List bonusList = new ArrayList<Bonus>();
	private final List<ExchangeTicket> exchangeTickets = new ArrayList<ExchangeTicket>();
	private final String exchangeData;

	public CheckoutResult(JsonObjectWrapper json) {
		randomNum = json.optString("randomNum", "");
		// An absent key and a JSON null both leave address null: the user has no default address.
		if (json.has("address") && !json.isNull("address")) {
			address = new CheckoutAddress(json.getJSONObject("address"));
		}
		SafeJsonArray list = json.getJSONArray("cartList");
		for (int i = 0; i < list.length(); i++) {
			groups.add(new ConfirmGoodData(list.getSafeJSONObject(i)));
		}
		balance = json.optDouble("balance", 0);
		integral = json.optInt("integral", 0);
		list = json.getJSONArray("redBags");
		for (int i = 0; i < list.length(); i++) {
			bonusList.add(new Bonus(list.getSafeJSONObject(i)));
		}
		list = json.getJSONArray("itemExchangeTickets");
		for (int i = 0; i < list.length(); i++) {
			exchangeTickets.add(new ExchangeTicket(list.getSafeJSONObject(i)));
		}
		// list is the ticket array here. With no tickets the text stays empty rather than an empty
		// array's text.
		exchangeData = list.length() > 0 ? list.toString() : "";
	}

	public String getRandomNum() {
		return randomNum;
	}

	public CheckoutAddress getAddress() {
		return address;
	}

	public List<ConfirmGoodData> getShopList() {
		return groups;
	}

	/**
	 * The same list as getShopList; both names share one mutable list.
	 */
	public List<ConfirmGoodData> getGoodsGroups() {
		return groups;
	}

	public double getBalance() {
		return balance;
	}

	public int getIntegral() {
		return integral;
	}

	public List getBonusList() {
		return bonusList;
	}

	public void setBonusList(List bonusList) {
		this.bonusList = bonusList;
	}

	public List<ExchangeTicket> getExchangeTickets() {
		return exchangeTickets;
	}

	/** The tickets as JSON text, for the ticket picker; empty when there are none. */
	public String getExchangeData() {
		return exchangeData;
	}
}
