/*
 * STAND-IN for com.sy.framework.SYSDKListener of the platform's sign-in and billing SDK (not
 * available here): the callback through which the platform answers with an integer code and a map.
 */
package com.sy.framework;

import java.util.Map;

public interface SYSDKListener {

    void onCallBack(int code, Map<String, String> map);
}
