/*
 * Parses a cart response in one constructor. It reads the randomNum string, the groups of
 * OrderPromotions, an optional Address, points and balance, red bags, exchange tickets and the
 * isEnterBuy flag. Each list is created before its key is checked, so a missing or JSON-null array
 * leaves an empty list rather than null.
 */
package com.lorvalin.app.bean;

import java.util.ArrayList;
import java.util.List;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

public class CartInfo {
    private String randomNum;
    private List<OrderPromotions> cartList;
    /**
     * Stays null when the response has no address or the address is JSON null, so callers must
     * check it before use.
     */
    private Address address;
    private int integral;
    private double balance;
    private List<RedBag> redBags;
    private List<ExchangeTicket> exchangeTickets;
    private boolean isEnterBuy;

    public CartInfo(JsonObjectWrapper json) {
        randomNum = json.optString("randomNum", "");
        cartList = new ArrayList<OrderPromotions>();
        if (json.has("cartList") && !json.isNull("cartList")) {
            SafeJsonArray list = json.getSafeJsonArray("cartList");
            int size = list.length();
            for (int i = 0; i < size; i++) {
                cartList.add(new OrderPromotions(list.getSafeJSONObject(i)));
            }
        }

        if (json.has("address") && !json.isNull("address")) {
            JsonObjectWrapper addr = json.getJsonObject("address");
            address = new Address(addr);
        }

        integral = json.optInt("integral", 0);
        // A missing balance reads as 0.0, just as a missing integral above reads as 0.
        balance = json.optDouble("balance", 0);

        redBags = new ArrayList<RedBag>();
        if (json.has("redBags") && !json.isNull("redBags")){
            SafeJsonArray list = json.getSafeJsonArray("redBags");
            int size = list.length();
            for (int i = 0; i < size; i++) {
                // Every red bag built here gets the tab name from RedBagTab.current.name(), which
                // is the string "current".
                redBags.add(new RedBag(list.getSafeJSONObject(i), RedBag.RedBagTab.current.name()));
            }
        }

        exchangeTickets = new ArrayList<ExchangeTicket>();
        // Exchange tickets come from the key itemExchangeTickets, which is not the same as the
        // field name.
        if (json.has("itemExchangeTickets") && !json.isNull("itemExchangeTickets")){
            SafeJsonArray list = json.getSafeJsonArray("itemExchangeTickets");
            int size = list.length();
            for (int i = 0; i < size; i++) {
                exchangeTickets.add(new ExchangeTicket(list.getSafeJSONObject(i)));
            }
        }

        // Defaults to false when the flag is absent.
        isEnterBuy = json.optBoolean("isEnterBuy", false);
    }

    public String getRandomNum() {
        return randomNum;
    }

    public List<OrderPromotions> getCartList() {
        return cartList;
    }

    public Address getAddress() {
        return address;
    }

    public int getIntegral() {
        return integral;
    }

    public double getBalance() {
        return balance;
    }

    public List<RedBag> getRedBags() {
        return redBags;
    }

    public List<ExchangeTicket> getExchangeTickets() {
        return exchangeTickets;
    }

    public boolean isEnterBuy() {
        return isEnterBuy;
    }

}
