/*
 * Represents one row of a refund-order list. Its JSON constructor also turns an order payload into
 * the rows that display that order. It parses the items, store, refund and pay info, then builds a
 * store header row, item rows and a summary row, using the three small constructors. Items past
 * the second go into extraRows, and the summary row shares that same list with the parent row.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * @Package com.lorvalin.app.bean
 * @ClassName: OrderRow
 */
public class OrderRow {
    private int rowType; // 0 store header, 1 item, 3 summary
    private String label;
    private String status;
    private OrderItem2 item;
    private int count;
    private double amount;
    private List<OrderRow> rows = null;
    private List<OrderRow> extraRows = null;
    private Store store;
    private RefundDetail refund;
    private List<OrderItem2> items;
    private OrderPayInfo order;

    public OrderRow(int rowType, int count, double amount, String status, List<OrderRow> extraRows) {
        this.rowType = rowType;
        this.count = count;
        this.status = status;
        this.amount = amount;
        this.extraRows = extraRows;
    }

    public OrderRow(int rowType, OrderItem2 item, String status) {
        this.rowType = rowType;
        this.item = item;
        this.status = status;
    }

    public OrderRow(int rowType, Store store, String label) {
        this.rowType = rowType;
        this.store = store;
        this.label = label;
    }

    public OrderRow(JsonObjectWrapper jsonObject) {
        items = new ArrayList<>();
        SafeJsonArray list = jsonObject.getSafeJSONArray("detail4AppList");
        for (int i = 0; i < list.length(); i++) {
            items.add(new OrderItem2(list.getSafeJSONObject(i)));
        }
        if (jsonObject.has("store")) {
            store = new Store(jsonObject.getSafeJSONObject("store"));
        }
        refund = new RefundDetail(jsonObject.getSafeJSONObject("refund"));
        order = new OrderPayInfo(jsonObject.getSafeJSONObject("order"));
        // Every item row and the summary row carry this refund number as their status. The header
        // row's label is the refund status instead.
        status = refund.getRefundNum();

        rows = new ArrayList<>();
        extraRows = new ArrayList<>();

        rows.add(new OrderRow(0, store, refund.getStatus()));

        // only the first two items are shown directly, the rest go to extraRows
        if (items.size() <= 2) {
            for (int i = 0; i < items.size(); i++) {
                rows.add(new OrderRow(1, items.get(i), status));
            }
        } else {
            // For example, five items give two item rows here and three rows in extraRows.
            for (int i = 0; i < items.size(); i++) {
                if (i < 2) {
                    rows.add(new OrderRow(1, items.get(i), status));
                } else {
                    extraRows.add(new OrderRow(1, items.get(i), status));
                }
            }
        }

        // This throws NumberFormatException out of the constructor if the pay price is not a
        // decimal number.
        double amount = Double.parseDouble(order.getPayPrice());
        int count = 0;
        // The count covers every item, including those kept in extraRows. For example, item nums
        // 1, 2, 1, 1 and 3 give a count of 8.
        for (int i = 0; i < items.size(); i++) {
            count += items.get(i).getNum();
        }
        // The summary row holds the same extraRows instance as this row. A later setExtraRows on
        // this row replaces only this row's reference, not the summary row's.
        rows.add(new OrderRow(3, count, amount, status, extraRows));

    }

    public int getCount() {
        return count;
    }

    public void setExtraRows(List<OrderRow> extraRows) {
        this.extraRows = extraRows;
    }

    public double getAmount() {
        return amount;
    }

    public OrderItem2 getItem() {
        return item;
    }

    public int getRowType() {
        return rowType;
    }

    public String getStatus() {
        return status;
    }

    public String getLabel() {
        return label;
    }

    public List<OrderRow> getRows() {
        return rows;
    }

    public List<OrderRow> getExtraRows() {
        return extraRows;
    }

    public Store getStore() {
        return store;
    }

    public RefundDetail getRefund() {
        return refund;
    }
}
