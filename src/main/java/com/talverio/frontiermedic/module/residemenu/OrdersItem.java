/*
 * Plain holder for one order row. Times, counts and amounts are kept as strings exactly as given,
 * the status as an int and the kind as ORDER_TYPE. Setters store values without checks, so nulls
 * are kept and returned unchanged.
 */
package com.talverio.frontiermedic.module.residemenu;

public class OrdersItem {
    private String createTime;
    private String count;
    private String payMoney;
    private String totalMoney;
    private String name;
    /**
     * Defaults to 0 until setOrderStatus is called.
     */
    private int orderStatus;
    private ORDER_TYPE type;

    public String getCreateTime() {
        return createTime;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setType(ORDER_TYPE type) {
        this.type = type;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCount() {
        return this.count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getOrderStatus() {
        return this.orderStatus;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getPayMoney() {
        return this.payMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getTotalMoney() {
        return this.totalMoney;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public ORDER_TYPE getType() {
        return this.type;
    }

    @Override
    public String toString() {
        // Lists every field except orderStatus; a null string prints as null inside its quotes.
        return "OrdersItem{mOrdersCreateTime='" + this.createTime + '\'' + ", mCount='" + this.count + '\'' + ", mPayMoney='" + this.payMoney + '\'' + ", mTotalMoney='" + this.totalMoney + '\'' + ", mOrdersName='" + this.name + '\'' + ", mOrdersType=" + this.type + '}';
    }

    /**
     * Three order kinds; a type that was never set stays null.
     */
    public enum ORDER_TYPE {
        ECG,
        UBER,
        SERVICE
    }
}
