/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity. The engine is the host program and is not
 * rebuilt here: this is a plain Activity that registers itself with Cocos2dxHelper when created.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
    }
}
