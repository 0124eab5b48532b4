/*
 * STAND-IN for PreSignMessageUtil of the IPayNow WeChat pay plug-in (not available here): the order
 * fields a merchant fills, turned into the message that is signed: key=value for every non-empty
 * field, keys in alphabetical order, joined by '&'.
 */
package com.ipaynow.wechatpay.plugin.utils;

import java.lang.reflect.Field;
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
        for (Field field : PreSignMessageUtil.class.getFields()) {
            try {
                Object value = field.get(this);
                if (value != null && !value.toString().isEmpty()) {
                    fields.put(field.getName(), value.toString());
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        StringJoiner message = new StringJoiner("&");
        fields.forEach((key, value) -> message.add(key + "=" + value));
        return message.toString();
    }
}
