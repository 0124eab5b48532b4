/*
 * Stand-in for the device-security client's init-result callback (com.taobao.dp.client):
 * called once with the device token (blank when none was made) and a result code.
 */
package com.taobao.dp.client;

public interface IInitResultListener {

    void onInitFinished(String token, int code);
}
