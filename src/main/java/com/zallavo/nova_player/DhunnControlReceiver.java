/*
 * Handles broadcasts from the widget's next, previous and play/pause buttons. onReceive maps the
 * action to a media key code. If the audio service appears among the running services, it sends
 * that key to the service as a media button intent. If the service is not running, or starting it
 * throws, it opens MainActivity with a short action name in an extra. Any other exception also
 * falls back to opening the activity, and failures during that fallback are swallowed.
 */
package com.zallavo.nova_player;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;

public final class DhunnControlReceiver extends BroadcastReceiver {
    /**
     * Scans up to 64 running services for the audio service's class name; a missing activity
     * manager, a null list or any exception counts as not running.
     */
    private final boolean isAudioServiceRunning(Context context) {
        try {
            Object systemService = context.getSystemService("activity");
            ActivityManager activityManager = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;
            if (activityManager == null) {
                return false;
            }
            List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(64);
            if (runningServices == null) {
                return false;
            }
            if (!runningServices.isEmpty()) {
                Iterator<ActivityManager.RunningServiceInfo> iterator = runningServices.iterator();
                while (iterator.hasNext()) {
                    ActivityManager.RunningServiceInfo serviceInfo = iterator.next();
                    if (Intrinsics.areEqual(serviceInfo.service.getClassName(), "com.ryanheise.audioservice.AudioService")) {
                        return true;
                    }
                }
            }
        } catch (Throwable th) {
            return false;
        }
        return false;
    }

    private final void launchMainWithAction(Context context, String action) {
        // Maps the full action to the extra value: NEXT gives "next", PREV gives "prev", and
        // anything else, including the empty string from the fallback path, gives "play_pause".
        String name = Intrinsics.areEqual(action, "com.zallavo.nova_player.widget.NEXT") ? "next" : Intrinsics.areEqual(action, "com.zallavo.nova_player.widget.PREV") ? "prev" : "play_pause";
        // NEW_TASK is required to start an activity from a receiver's context; SINGLE_TOP together
        // with CLEAR_TOP delivers the intent to an existing MainActivity instead of stacking a new
        // one.
        Intent putExtra = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("dhunn_widget_action", name);
        Intrinsics.checkNotNullExpressionValue(putExtra, "Intent(context, MainActi\u2026XTRA_WIDGET_ACTION, name)");
        context.startActivity(putExtra);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        try {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            int keyCode;
            // Switches on String hash codes, and each branch rechecks equals, so a different
            // action with a colliding hash returns without doing anything.
            switch (action.hashCode()) {
                case 1263013115:
                    if (!action.equals("com.zallavo.nova_player.widget.NEXT")) {
                        return;
                    }
                    keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
                    break;
                case 1263084603:
                    if (!action.equals("com.zallavo.nova_player.widget.PREV")) {
                        return;
                    }
                    keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
                    break;
                case -1373388525:
                    if (!action.equals("com.zallavo.nova_player.widget.PLAY_PAUSE")) {
                        return;
                    }
                    keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
                    break;
                // Unknown actions are ignored and do not open the activity.
                default:
                    return;
            }
            // Forward the key to the running audio service; otherwise open the app with the action.
            if (isAudioServiceRunning(context)) {
                // An explicit component sends a MEDIA_BUTTON action with a key-down event for the
                // chosen key to the audio service.
                Intent mediaButtonIntent = new Intent("android.intent.action.MEDIA_BUTTON").setComponent(new ComponentName(context.getPackageName(), "com.ryanheise.audioservice.AudioService")).putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                Intrinsics.checkNotNullExpressionValue(mediaButtonIntent, "Intent(Intent.ACTION_MED\u2026nt.ACTION_DOWN, keyCode))");
                try {
                    // ContextCompat starts the service as a foreground service where the platform
                    // requires it; if this throws, control falls through to opening the activity.
                    ContextCompat.startForegroundService(context, mediaButtonIntent);
                    return;
                } catch (Throwable th) {
                }
            }
            launchMainWithAction(context, action);
        } catch (Throwable th2) {
            // Fallback for any earlier exception: a null action becomes the empty string, which
            // launchMainWithAction maps to play_pause.
            try {
                String action2 = intent.getAction();
                if (action2 == null) {
                    action2 = "";
                }
                launchMainWithAction(context, action2);
            } catch (Throwable th3) {
            }
        }
    }
}
