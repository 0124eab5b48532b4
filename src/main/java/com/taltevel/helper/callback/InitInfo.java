/*
 * Init result: success is fixed at construction, and hasExitUI stays false until setHasExitUI is
 * called. Both appear only through toString.
 */
package com.taltevel.helper.callback;

/**
 * 初始化结果
 */
public class InitInfo {

    private final boolean success;
    private boolean hasExitUI;

    public InitInfo(boolean success) {
        this.success = success;
    }

    public void setHasExitUI(boolean hasExitUI) {
        this.hasExitUI = hasExitUI;
    }

    @Override
    public String toString() {
        return "InitInfo{success=" + success + ", hasExitUI=" + hasExitUI + "}";
    }
}
