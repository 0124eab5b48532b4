/*
 * Six immutable String fields supplied by the game for a payment, including amount and a
 * pass-through attach value. Note that amount is a String here while TradeInfo.mAmount is an int,
 * so moving it there needs parsing.
 */
package com.taltevel.helper.model;

/**
 * 支付参数，由游戏提供
 */
public class PayParams {

    private final String amount;
    private final String attach;
    private final String productDesc;
    private final String productId;
    private final String productName;
    private final String goodsNum;

    public PayParams(String amount, String attach, String productDesc, String productId, String productName,
            String goodsNum) {
        this.amount = amount;
        this.attach = attach;
        this.productDesc = productDesc;
        this.productId = productId;
        this.productName = productName;
        this.goodsNum = goodsNum;
    }

    public String getAmount() {
        return amount;
    }

    public String getAttach() {
        return attach;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    /**
     * Prints every field, including attach and the description, with null fields shown as 'null'.
     */
    @Override
    public String toString() {
        return "PayParams{amount='" + amount + "', attach='" + attach + "', productDesc='" + productDesc
                + "', productId='" + productId + "', productName='" + productName + "', goodsNum='" + goodsNum + "'}";
    }
}
