/*
 * Process-wide static state for game, channel and role. BaseInterface writes the role and server
 * fields. Strings start empty and ints start at zero, so reads before any role event return those
 * values.
 */
package com.taltevel.helper.utils;

/**
 * 当前游戏、渠道账号与角色的信息
 */
public class User {

    public static String gameId = "";
    public static String channelId = "";
    public static String channelVersion = "";
    /** 登录认证返回的渠道用户ID */
    public static String channelUserId = "";

    public static String roleId = "";
    public static String roleName = "";
    public static int roleLevel;
    public static int roleVip;
    public static String roleBalance = "";
    public static String serverId = "";
    public static String serverName = "";
}
