/*
 * Holds one coupon read from a JSON object, with each missing field falling back to an empty
 * string or zero, and returns the same stored values under a second set of getter names. The
 * status can be changed after parsing through setStatus or setState, and both write the same
 * field.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

public class CouponInfo {
    private String id;// 优惠券id

    private int status; // 优惠券状态，0:暂未开始,1:领取,2:已领,3:剩数为0,4:次数是否用完,5:已过期
    private int limitNum; // 优惠券个体限领数
    private int remainNum; // 优惠券剩余数量
    private int limitMoney;// 优惠券有效订单总金额
    private int money;// 优惠券面额
    private String end;// 失效时间
    private int totalNum;

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLimitNum() {
        return limitNum;
    }

    public int getRemainNum() {
        return remainNum;
    }

    public int getLimitMoney() {
        return limitMoney;
    }

    public int getMoney() {
        return money;
    }

    public String getEnd() {
        return end;
    }

    /**
     * Reads each field by its key with a fallback, so a missing key does not fail this
     * constructor; an absent status becomes 0, like any other absent number.
     */
    public CouponInfo(JsonObjectWrapper json) {
	this.id = json.optString("id", "");
	this.status = json.optInt("status", 0);
	this.limitNum = json.optInt("limitNum", 0);
	this.remainNum = json.optInt("remainNum", 0);
	this.limitMoney = json.optInt("limitMoney", 0);
	this.money = json.optInt("money", 0);
	this.end = json.optString("end", "");
	this.totalNum = json.optInt("totalNum", 0);

    }

    /* The shop screen calls the status its state (1 can be received, 2 cannot, 3 received). */
    public int getState() {
        return status;
    }

    /**
     * Writes the same field as setStatus, so getState and getStatus always return the same value.
     */
    public void setState(int state) {
        this.status = state;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public String getEndDate() {
        return end;
    }

	/* The order detail screens call the face amount the amount. */
	public int getAmount() {
		return money;
	}
}
