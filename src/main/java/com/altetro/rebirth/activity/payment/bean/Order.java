/*
 * Serializable record of one user's payment order; PaymentClassAdapter reads its userName,
 * payStatus code 0 to 3, orderId and payTime.
 */
package com.altetro.rebirth.activity.payment.bean;

import java.io.Serializable;

public class Order implements Serializable {
    private static final long serialVersionUID = 1L;

    public int orderId;
    public String payUserId;
    public String userId;
    public String userName;
    public String classId;
    public int infoId;
    public int payStatus;
    public String tradeNature;
    public int isRefund;
    public int payMoney;
    public float refundMoney;
    public long createTime;
    public long payTime;
}
