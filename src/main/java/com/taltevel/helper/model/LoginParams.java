/*
 * Login parameters holding one login type; COMMON is the only value.
 */
package com.taltevel.helper.model;

/**
 * 登录参数
 */
public class LoginParams {

    public enum LoginType {
        COMMON
    }

    public final LoginType type;

    public LoginParams(LoginType type) {
        this.type = type;
    }
}
