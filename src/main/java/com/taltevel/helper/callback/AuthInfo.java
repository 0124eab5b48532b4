/*
 * Immutable pair of user id and token. toString prints both, including the token.
 */
package com.taltevel.helper.callback;

/**
 * 登录认证通过后回调给游戏的账号信息
 */
public class AuthInfo {

    private final String userId;
    private final String token;

    public AuthInfo(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    @Override
    public String toString() {
        return "AuthInfo{userId='" + userId + "', token='" + token + "'}";
    }
}
