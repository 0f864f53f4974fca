/*
 * These tests cover what AppActivity's start brings up. They check the official-channel privacy
 * dialog and its texts, how PrivacyConsentHelper.ensureThen queues callbacks behind that dialog
 * and stores consent, the exit path, and the policy link. They also check the AlertDialog fallback
 * for a prefix without a layout, and the channel and dev-environment flags. Dialog views are found
 * by resource name through view.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * This is the prefs file that the dialog opened by start uses; ensureThen calls with this name
     * join that dialog.
     */
    private static final String PREFS = "official_channel_privacy";

    @Before
    public void setUp() throws Exception {
        TestApp.resetBridges();
    }

    private static TextView view(Dialog dialog, String idName) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(idName, "id", TestApp.PACKAGE));
    }

    @Test
    public void startShowsTheOfficialPrivacyDialog() {
        AppActivity app = TestApp.start();

        // start records the running activity for getAppActivity.
        assertSame(app, AppActivity.getAppActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("个人信息保护提示", view(dialog, "official_privacy_title_view").getText().toString());
        assertTrue(view(dialog, "official_privacy_message_view").getText().toString().contains("《隐私政策》"));
        assertEquals("同意", view(dialog, "official_privacy_agree_btn").getText().toString());
        assertEquals("退出", view(dialog, "official_privacy_exit_btn").getText().toString());
        System.out.println("privacy dialog shown: " + view(dialog, "official_privacy_title_view").getText()
                + " | " + view(dialog, "official_privacy_message_view").getText());
    }

    @Test
    public void agreePersistsAndRunsTheQueuedCallbacks() {
        AppActivity app = TestApp.start();
        List<String> ran = new ArrayList<>();
        // The fourth argument runs on agreement and the fifth after it; while the dialog is up,
        // both calls only queue.
        PrivacyConsentHelper.ensureThen(app, PREFS, "official", () -> ran.add("agreed"), () -> ran.add("first"));
        PrivacyConsentHelper.ensureThen(app, PREFS, "official", null, () -> ran.add("second"));
        // Nothing runs before the user answers.
        assertTrue(ran.isEmpty());

        TestApp.agree();

        // The first ensureThen joined the dialog that start opened, so its onAgreed is dropped.
        assertEquals(List.of("first", "second"), ran);
        // Agreeing stores consent in the prefs and dismisses the dialog.
        assertTrue(PrivacyConsentHelper.isAgreed(app, PREFS));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void alreadyAgreedRunsTheCallbacksWithNoDialog() {
        AppActivity app = TestApp.start();
        TestApp.agree();
        Dialog answered = ShadowDialog.getLatestDialog();
        List<String> ran = new ArrayList<>();

        // With consent stored, ensureThen runs its callbacks at once, the agreement callback
        // first, and opens no dialog; the latest dialog is still the answered one.
        PrivacyConsentHelper.ensureThen(app, PREFS, "official", () -> ran.add("agreed"), () -> ran.add("after"));

        assertEquals(List.of("agreed", "after"), ran);
        assertSame(answered, ShadowDialog.getLatestDialog());
    }

    @Test
    public void exitFinishesWithoutConsent() {
        AppActivity app = TestApp.start();
        List<String> ran = new ArrayList<>();
        PrivacyConsentHelper.ensureThen(app, PREFS, "official", null, () -> ran.add("after"));

        // Exit finishes the activity, stores no consent and never runs the queued callback.
        TestApp.clickDialogButton("official_privacy_exit_btn");

        assertTrue(app.isFinishing());
        assertFalse(PrivacyConsentHelper.isAgreed(app, PREFS));
        assertTrue(ran.isEmpty());
    }

    @Test
    public void policyLinkOpensThePolicyUrl() {
        AppActivity app = TestApp.start();
        TextView message = view(ShadowDialog.getLatestDialog(), "official_privacy_message_view");
        Spanned text = (Spanned) message.getText();

        // The first clickable span in the message is the policy link; clicking it starts an
        // ACTION_VIEW intent for the policy page.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.gamestudio.example/privacy/mahjong.html", opened.getDataString());
    }

    @Test
    public void prefixWithoutLayoutFallsBackToAnAlertDialog() {
        AppActivity app = TestApp.start();
        List<String> ran = new ArrayList<>();

        // A prefix without its own dialog layout makes ensureThen fall back to a plain
        // AlertDialog, and its positive button stores consent under that prefs name.
        PrivacyConsentHelper.ensureThen(app, "other_privacy", "other", () -> ran.add("agreed"), null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a main-looper message, so the looper is idled
        // before checking.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("agreed"), ran);
        assertTrue(PrivacyConsentHelper.isAgreed(app, "other_privacy"));
    }

    @Test
    public void channelIsTheOfficialPackage() {
        TestApp.start();

        // ChannelHelper reports the app's package and treats it as the official channel.
        assertEquals("com.example.app", ChannelHelper.getPackageName());
        assertTrue(ChannelHelper.isOfficialChannel());
    }

    @Test
    public void devFlagReadsTheDevEnvResource() {
        AppActivity app = TestApp.start();

        // The dev_env bool resource must exist, and with it isDevEnvironment reports false.
        assertNotEquals(0, app.getResources().getIdentifier("dev_env", "bool", TestApp.PACKAGE));
        assertFalse(WeChatSDKBridge.isDevEnvironment());
    }
}
