package com.taltevel.helper.utils;

/**
 * 启动页读取的字符串资源名
 */
public class Define {

    /** 重新拉起时直接跳转的游戏主Activity */
    public static final byte[] gameMainName = "ok_game_main_class".getBytes();
    /** 移动基地入口Activity，没有该资源时直接进入游戏 */
    public static final byte[] cmccEnterName = "ok_cmcc_enter_class".getBytes();
    /** 闪屏后进入的游戏Activity */
    public static final byte[] gameClassName = "ok_game_class".getBytes();
}
