/*
 * Amount, product id and order id are fixed at construction. Product name and goods number are
 * optional and stay null until set, and toString then prints them as 'null'.
 */
package com.taltevel.helper.callback;

/**
 * 支付成功后回调给游戏的订单信息
 */
public class PayInfo {

    private final String amount;
    private final String productId;
    private final String orderId;
    private String productName;
    private String goodsNum;

    public PayInfo(String amount, String productId, String orderId) {
        this.amount = amount;
        this.productId = productId;
        this.orderId = orderId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    @Override
    public String toString() {
        return "PayInfo{amount='" + amount + "', productId='" + productId + "', orderId='" + orderId
                + "', productName='" + productName + "', goodsNum='" + goodsNum + "'}";
    }
}
