/*
 * Checks how JsLogBridge.log splits and prioritises messages by reading back each line logged
 * under JsLogBridge.TAG as priority:length.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JsLogBridgeTest {

    private static List<String> lines() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(JsLogBridge.TAG)) {
            lines.add(item.type + ":" + item.msg.length());
        }
        return lines;
    }

    @Test
    public void longMessageLogsInPiecesOf3500() {
        // 8000 characters come out as 3500, 3500 and 1000, all at WARN for level w.
        JsLogBridge.log("w", "x".repeat(8000));

        assertEquals(List.of(Log.WARN + ":3500", Log.WARN + ":3500", Log.WARN + ":1000"), lines());
    }

    @Test
    public void levelPicksThePriority() {
        // e maps to ERROR; d and a null level both log at INFO, and a null message logs as an
        // empty line.
        JsLogBridge.log("e", "a");
        JsLogBridge.log("d", "b");
        JsLogBridge.log(null, null);

        assertEquals(List.of(Log.ERROR + ":1", Log.INFO + ":1", Log.INFO + ":0"), lines());
    }
}
