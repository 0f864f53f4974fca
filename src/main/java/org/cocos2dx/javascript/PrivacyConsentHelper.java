/*
 * Gates work behind a one-time privacy consent that is stored as a boolean in named
 * SharedPreferences. ensureThen moves to the UI thread. If consent is already stored, it runs both
 * callbacks at once; otherwise it queues the after-callback under the prefs name and shows a
 * dialog built from a layout found by resource name, or an AlertDialog when that layout or its
 * required views are missing. Agreeing stores the flag, then runs onAgreed and every queued
 * callback. Rejecting drops the queue, finishes the activity and kills the process. The static map
 * and set are keyed by prefs name and are only changed on the UI thread.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 通用隐私协议弹窗：
 * 1. 用户同意后持久化，不再询问；
 * 2. 不同意则退出应用；
 * 3. layout / 字符串 / 控件 id 按名称从资源中查找，便于各渠道在
 *    res/layout/<channel>_privacy_dialog.xml 自定义。
 */
public final class PrivacyConsentHelper {

    private static final String TAG = "PrivacyConsent";
    /**
     * Boolean key written inside each caller's own preferences file, so consent is tracked
     * separately per prefs name.
     */
    private static final String KEY_PRIVACY_AGREED = "privacy_agreed";
    private static final String DEFAULT_POLICY_URL = "https://www.gamestudio.example/privacy/mahjong.html";

    /**
     * After-callbacks waiting on an open dialog, one list per prefs name. They run in insertion
     * order on agreement and are discarded on rejection or when the activity is finishing.
     */
    private static final Map<String, ArrayList<Runnable>> sPending = new HashMap<>();
    /**
     * Prefs names whose dialog is open. A name is added before either dialog variant is built and
     * removed only by the agree or reject handlers, which stops a second dialog for the same name.
     */
    private static final Set<String> sShowing = new HashSet<>();

    private PrivacyConsentHelper() {
    }

    /**
     * Null context or name counts as not agreed, so ensureThen would show the dialog.
     */
    public static boolean isAgreed(Context context, String prefsName) {
        if (context == null || prefsName == null) {
            return false;
        }
        return prefs(context, prefsName).getBoolean(KEY_PRIVACY_AGREED, false);
    }

    public static void persistAgreed(Context context, String prefsName) {
        if (context == null || prefsName == null) {
            return;
        }
        // apply() writes to disk in the background, but the in-memory preferences return true to
        // any later isAgreed call straight away.
        prefs(context, prefsName).edit().putBoolean(KEY_PRIVACY_AGREED, true).apply();
    }

    /**
     * 检查是否已同意：未同意则弹窗；同意后（或本就同意）先执行 onAgreed，再执行 onAfter。
     * 传 null 表示仅要求隐私同意、同意后不再额外执行。
     */
    public static void ensureThen(
        final Activity activity,
        final String prefsName,
        final String resPrefix,
        final Runnable onAgreed,
        final Runnable onAfter
    ) {
        // With no activity nothing runs: neither callback is queued nor executed.
        if (activity == null) {
            Log.e(TAG, "ensureThen: activity is null (" + prefsName + ")");
            return;
        }
        // All dialog work and every access to the static map and set happen on the UI thread,
        // which is also required for creating and showing dialogs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // In both paths onAgreed runs before onAfter. When consent was given earlier,
                // neither waits for anything.
                if (isAgreed(activity, prefsName)) {
                    runSafe(onAgreed);
                    runSafe(onAfter);
                    return;
                }
                // Queued before showDialog so that, if a dialog for this name is already open,
                // this onAfter still runs when the user agrees. Only onAfter is queued; onAgreed
                // goes to the dialog being opened.
                queuePending(prefsName, onAfter);
                showDialog(activity, prefsName, resPrefix, onAgreed);
            }
        });
    }

    private static SharedPreferences prefs(Context context, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    private static void queuePending(String prefsName, Runnable onAfter) {
        // A null callback adds nothing, so no empty list is created for the name.
        if (onAfter == null) {
            return;
        }
        ArrayList<Runnable> queue = sPending.get(prefsName);
        if (queue == null) {
            queue = new ArrayList<>();
            sPending.put(prefsName, queue);
        }
        queue.add(onAfter);
    }

    private static void flushPending(String prefsName) {
        // Removing the list before running it means each queued callback runs at most once, even
        // if a callback triggers another ensureThen.
        final ArrayList<Runnable> queue = sPending.remove(prefsName);
        if (queue == null) {
            return;
        }
        for (Runnable runnable : queue) {
            runSafe(runnable);
        }
    }

    private static void clearPending(String prefsName) {
        sPending.remove(prefsName);
    }

    /**
     * Throwable is caught and logged, so one failing callback cannot stop later queued callbacks
     * or the rest of the agree flow.
     */
    private static void runSafe(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        try {
            runnable.run();
        } catch (Throwable t) {
            Log.e(TAG, "callback failed", t);
        }
    }

    private static void showDialog(
        final Activity activity,
        final String prefsName,
        final String resPrefix,
        final Runnable onAgreed
    ) {
        // The earlier request's dialog handles agreement; this request's onAfter is already
        // queued, but its onAgreed is not kept.
        if (sShowing.contains(prefsName)) {
            Log.i(TAG, "dialog already showing: " + prefsName);
            return;
        }
        // A finishing activity cannot host the dialog, so the queued callbacks could never run and
        // are dropped.
        if (activity.isFinishing()) {
            clearPending(prefsName);
            return;
        }
        // Marked before building, so the custom layout and the AlertDialog fallback both count as
        // showing.
        sShowing.add(prefsName);

        // Every resource is looked up as prefix plus a fixed suffix. For example, prefix
        // "official" reads string official_privacy_title and uses the built-in text when that
        // resource is absent or empty.
        final String prefix = resPrefix != null ? resPrefix : "channel";
        final String title = resolveString(activity, prefix + "_privacy_title", "个人信息保护提示");
        final String message = resolveString(
            activity,
            prefix + "_privacy_message",
            "欢迎使用本游戏。请阅读并同意《隐私政策》后继续。"
        );
        final String agreeText = resolveString(activity, prefix + "_privacy_agree", "同意");
        final String exitText = resolveString(activity, prefix + "_privacy_exit", "退出");
        final String policyUrl = resolveString(activity, prefix + "_privacy_policy_url", DEFAULT_POLICY_URL);

        // Layout search order: the prefix's layout, then channel_privacy_dialog, then the
        // AlertDialog fallback.
        int layoutId = findRes(activity, prefix + "_privacy_dialog", "layout");
        if (layoutId == 0) {
            layoutId = findRes(activity, "channel_privacy_dialog", "layout");
        }
        if (layoutId == 0) {
            showFallback(activity, prefsName, title, message, agreeText, exitText, policyUrl, onAgreed);
            return;
        }

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(layoutId);

        // View ids use the prefix only when a title-view id exists under it; otherwise all five
        // ids use "channel". The choice depends on whether the id exists in the package, not on
        // what the layout contains.
        String idPrefix = findRes(activity, prefix + "_privacy_title_view", "id") != 0 ? prefix : "channel";
        TextView titleView = findView(dialog, activity, idPrefix + "_privacy_title_view");
        TextView messageView = findView(dialog, activity, idPrefix + "_privacy_message_view");
        View exitBtn = findView(dialog, activity, idPrefix + "_privacy_exit_btn");
        View agreeBtn = findView(dialog, activity, idPrefix + "_privacy_agree_btn");
        ScrollView scrollView = findView(dialog, activity, idPrefix + "_privacy_scroll");
        // The scroll view is optional; the other four views are required. The custom dialog is
        // discarded before being shown, and the fallback takes over.
        if (titleView == null || messageView == null || exitBtn == null || agreeBtn == null) {
            dialog.dismiss();
            showFallback(activity, prefsName, title, message, agreeText, exitText, policyUrl, onAgreed);
            return;
        }

        titleView.setText(title);
        messageView.setText(buildSpannable(activity, message, policyUrl));
        // LinkMovementMethod makes the clickable policy spans respond to taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight removes the colored background that would flash while a link is
        // pressed.
        messageView.setHighlightColor(Color.TRANSPARENT);

        // Buttons may be any View; text is set only when the view is a TextView, which includes
        // Button.
        if (exitBtn instanceof TextView) {
            ((TextView) exitBtn).setText(exitText);
        }
        if (agreeBtn instanceof TextView) {
            ((TextView) agreeBtn).setText(agreeText);
        }

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        if (scrollView != null) {
            // Height is 48% of the shorter screen side. For example, on 1080x2340, minSide is 1080
            // and the height is 518.
            int minSide = Math.min(metrics.widthPixels, metrics.heightPixels);
            int height = (int) (minSide * 0.48f);
            ViewGroup.LayoutParams params = scrollView.getLayoutParams();
            params.height = height;
            scrollView.setLayoutParams(params);
        }

        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consent is stored and callbacks run before dismiss, so they see isAgreed true.
                onUserAgreed(activity, prefsName, onAgreed);
                dialog.dismiss();
            }
        });
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserRejected(activity, prefsName);
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.62f);
            // Width is 58% of the longer side. For example, 2340 gives 1357 px. A transparent
            // background lets the layout draw its own shape, and the screen behind is dimmed to
            // 0.62.
            int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
            int width = (int) (maxSide * 0.58f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private static void showFallback(
        final Activity activity,
        final String prefsName,
        String title,
        String message,
        String agreeText,
        String exitText,
        String policyUrl,
        final Runnable onAgreed
    ) {
        TextView body = new TextView(activity);
        // 16dp converted to pixels. For example, density 3 gives 48 px horizontal and 24 px
        // vertical padding.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        body.setPadding(pad, pad / 2, pad, pad / 2);
        body.setTextSize(14);
        // ARGB value: black at alpha 0xDE.
        body.setTextColor(0xDE000000);
        body.setText(buildSpannable(activity, message, policyUrl));
        body.setMovementMethod(LinkMovementMethod.getInstance());
        body.setHighlightColor(Color.TRANSPARENT);

        // Not cancelable, so back or an outside tap cannot close it. AlertDialog closes itself
        // after either button.
        new AlertDialog.Builder(activity)
            .setTitle(title)
            .setView(body)
            .setCancelable(false)
            .setPositiveButton(agreeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onUserAgreed(activity, prefsName, onAgreed);
                }
            })
            .setNegativeButton(exitText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onUserRejected(activity, prefsName);
                }
            })
            .create()
            .show();
    }

    private static void onUserAgreed(Activity activity, String prefsName, Runnable onAgreed) {
        // The showing flag is cleared and consent stored before onAgreed runs, so callbacks that
        // check isAgreed or call ensureThen take the agreed path.
        sShowing.remove(prefsName);
        persistAgreed(activity, prefsName);
        Log.i(TAG, "privacy agreed: " + prefsName);
        runSafe(onAgreed);
        flushPending(prefsName);
    }

    private static void onUserRejected(Activity activity, String prefsName) {
        sShowing.remove(prefsName);
        // Queued callbacks are dropped before the process is killed, so none of them run.
        clearPending(prefsName);
        Log.w(TAG, "user rejected privacy, exit: " + prefsName);
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private static SpannableString buildSpannable(
        final Activity activity,
        String message,
        final String policyUrl
    ) {
        // Without a policy URL the message stays plain text with no links.
        SpannableString spannable = new SpannableString(message);
        if (policyUrl == null || policyUrl.isEmpty()) {
            return spannable;
        }
        String marker = "《隐私政策》";
        int index = 0;
        while (true) {
            // Each search starts at the end of the previous match, so every non-overlapping
            // occurrence of the marker gets its own span. A message containing it twice yields two
            // links.
            int start = message.indexOf(marker, index);
            if (start < 0) {
                break;
            }
            int end = start + marker.length();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        // With no app able to handle the URL, startActivity throws; the error is
                        // logged and the dialog stays open.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(policyUrl)));
                    } catch (Throwable t) {
                        Log.e(TAG, "open privacy url failed: " + policyUrl, t);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#8B5A12"));
                    ds.setUnderlineText(true);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = end;
        }
        return spannable;
    }

    private static String resolveString(Context context, String name, String fallback) {
        // getIdentifier returns 0 for a missing resource, which selects the fallback.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            return fallback;
        }
        try {
            String value = context.getString(id);
            // An empty string resource is treated like a missing one.
            return value != null && !value.isEmpty() ? value : fallback;
        } catch (Exception ex) {
            return fallback;
        }
    }

    private static int findRes(Activity activity, String name, String type) {
        // Returns 0 when no resource of that name and type exists; callers treat 0 as absent.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T findView(Dialog dialog, Activity activity, String idName) {
        int id = findRes(activity, idName, "id");
        if (id == 0) {
            return null;
        }
        // Null also results when the id exists in the package but not in this dialog's layout.
        return (T) dialog.findViewById(id);
    }
}
