/*
 * Builds MD5 signatures. One variant signs a parameter map with GlobalUtils.PAY_PUBLICKEY as the
 * key, and the other signs a text with a given key.
 */
package com.taltevel.helper;

import com.taldatec.common.MD5;

import java.util.Map;
import java.util.TreeMap;

/**
 * 签名：登录认证对参数签名，预下单对拼接的文本签名，密钥为ok_config.cfg的publicKey
 */
public class EncryptUtils {

    /**
     * 参数按键名排序，拼成 k1=v1&k2=v2...&key=publicKey 后取MD5（小写十六进制）
     */
    public static String getSign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts keys in String order, so uppercase comes before lowercase; {b=2, A=1, a=3}
        // gives "A=1&a=3&b=2&key=" followed by the key. A null value is written as "null", and a
        // null key throws.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        sb.append("key=").append(GlobalUtils.PAY_PUBLICKEY);
        return MD5.getMD5(sb.toString());
    }

    /**
     * 文本后接密钥取MD5（小写十六进制）
     */
    public static String getSign(String key, String text) {
        // The text comes first and the key is appended after it, whatever the parameter order.
        return MD5.getMD5(text + key);
    }
}
