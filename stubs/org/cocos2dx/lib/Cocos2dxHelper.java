/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper: the activity that registered itself, and
 * runOnGLThread. There is no GL thread here, so the task runs at once on the calling thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {

    private static Activity sActivity;

    static void init(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
