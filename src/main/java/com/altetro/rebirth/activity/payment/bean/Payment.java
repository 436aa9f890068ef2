/*
 * Serializable record of one payment item, covering the fields PaymentAdapter reads (title, end
 * time, amount, type and several status codes), plus an optional list of Order entries.
 */
package com.altetro.rebirth.activity.payment.bean;

import java.io.Serializable;
import java.util.List;

public class Payment implements Serializable {
    private static final long serialVersionUID = 1L;

    public String recordId;
    public String subtitle;
    public int orderId;
    public String payTitle;
    public String payDesc;
    public int payType;
    /**
     * PaymentAdapter shows this divided by 100.0, so 1250 displays as ￥12.5.
     */
    public int payMoney;
    public int allowCash;
    public String className;
    public String classId;
    public String schoolName;
    public String schoolId;
    public String userName;
    public String payInfoClassId;
    public int payInfoId;
    public int schoolAllPayMoney;
    public int payUnfinishedNum;
    public int payCompleteNum;
    public int schoolPayMoney;
    public int schoolPayUser;
    public int schoolNoPayUser;
    public long startTime;
    public long endTime;
    public int overdue;
    /**
     * When nonzero, PaymentAdapter uses this instead of thisPayStatus.
     */
    public int classPayStatus;
    public int thisPayStatus;
    public int payStatus;
    public int userPayStatus;
    public List<Order> orderList;

    public List<Order> getOrderList() {
        return orderList;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setOrderList(List<Order> mList) {
        this.orderList = mList;
    }

}
