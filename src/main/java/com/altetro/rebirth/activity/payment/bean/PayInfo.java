/*
 * Serializable holder for the fields of one payment order request: signing and protocol settings,
 * merchant and order data, product details, two extension fields, the pickup and receive URLs,
 * payer details, and the merchant key alongside signMsg. Amounts, prices and counts are ints,
 * while the order and expiry times are strings. The class only stores values; it does no
 * formatting or signing.
 */
package com.altetro.rebirth.activity.payment.bean;

import java.io.Serializable;

public class PayInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public int signType;
    public String version;
    public int language;
    public String tradeNature;        //交易属性

    public String merchantId;        //商户号
    public String pid;
    public String issuerId;
    public int payType;            //支付方式
    public int inputCharset;        //字符集

    public String orderNo;            //商户网站定单号
    public int orderAmount;            //定单金额
    public int orderCurrency;
    public String orderDatetime;    //订单的提交时间
    public String orderExpireDatetime;    //订单有效期

    public String productId;        //产品编号
    public String productName;        //产品名称
    public int productPrice;        //产品价格

    public int productNum;            //产品数量
    public String productDesc;        //产品描述

    public String ext1;                //扩展字段1
    public String ext2;                //扩展字段2

    public String pickupUrl;        //取货url
    public String receiveUrl;        //处理url

    public String payerName;        //付款人姓名
    public String payerEmail;        //付款人邮件
    public String payerTelphone;    //付款人电话
    public String payerIDCard;        //付款人身份证

    public String pan;

    public String postOrderUrl;

    public String key;            //商家的签名密钥

    public String signMsg;

}
