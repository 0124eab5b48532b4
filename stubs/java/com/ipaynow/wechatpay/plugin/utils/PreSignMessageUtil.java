/*
 * STAND-IN for PreSignMessageUtil of the IPayNow WeChat pay plug-in (not available here): the order
 * fields a merchant fills, turned into the message that is signed: key=value for every non-empty
 * field, keys in alphabetical order, joined by '&'.
 */
package com.ipaynow.wechatpay.plugin.utils;

import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

public class PreSignMessageUtil {

    public String appId;
    public String mhtOrderNo;
    public String mhtOrderName;
    public String mhtOrderType;
    public String mhtCurrencyType;
    public String mhtOrderAmt;
    public String mhtOrderDetail;
    public String mhtOrderStartTime;
    public String notifyUrl;
    public String mhtCharset;
    public String mhtReserved;
    public String payChannelType;

    public String generatePreSignMessage() {
        Map<String, String> fields = new TreeMap<>();
        fields.put("appId", appId);
        fields.put("mhtOrderNo", mhtOrderNo);
        fields.put("mhtOrderName", mhtOrderName);
        fields.put("mhtOrderType", mhtOrderType);
        fields.put("mhtCurrencyType", mhtCurrencyType);
        fields.put("mhtOrderAmt", mhtOrderAmt);
        fields.put("mhtOrderDetail", mhtOrderDetail);
        fields.put("mhtOrderStartTime", mhtOrderStartTime);
        fields.put("notifyUrl", notifyUrl);
        fields.put("mhtCharset", mhtCharset);
        fields.put("mhtReserved", mhtReserved);
        fields.put("payChannelType", payChannelType);
        StringJoiner message = new StringJoiner("&");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() != null && !field.getValue().isEmpty()) {
                message.add(field.getKey() + "=" + field.getValue());
            }
        }
        return message.toString();
    }
}
