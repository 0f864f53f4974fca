/*
 * Stand-in for the Cocos2d-x engine's JavaScript bridge. There is no JS engine here: evalString
 * writes the script to Logcat under the tag "evalString", which is how a run sees what the JS side
 * would receive.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "evalString";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
