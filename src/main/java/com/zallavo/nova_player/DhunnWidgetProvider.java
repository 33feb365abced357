/*
 * Draws the home screen widget from a SharedPreferences file and wires up its buttons. saveState
 * writes the title, artist, text lines, artwork path, playing flag and colors from a map, and
 * refreshAll then redraws every placed widget. onUpdate redraws only the ids the system passes in.
 * renderWidget reads the stored values into RemoteViews and substitutes defaults for empty ones.
 * It decodes downsampled artwork when the stored path contains a slash. It also attaches broadcast
 * intents to the three control buttons and an activity intent to the artwork.
 */
package com.zallavo.nova_player;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Map;

import app.media.IconRes;
import app.media.IdRes;
import app.media.LayoutRes;

public final class DhunnWidgetProvider extends AppWidgetProvider {
    /**
     * A static instance through which saveState and refreshAll can be called without an instance
     * of the provider.
     */
    public static final Companion Companion = new Companion(null);

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        for (int id : appWidgetIds) {
            // Each id is rendered separately from the same stored preferences, so every widget
            // shows the same content.
            Companion.updateWidget(Companion, context, appWidgetManager, id);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public static final void updateWidget(Companion this$0, Context ctx, AppWidgetManager mgr, int id) {
            this$0.renderWidget(ctx, mgr, id);
        }

        /**
         * Targets DhunnControlReceiver with the given action; FLAG_IMMUTABLE stops the intent from
         * being filled in by the sender, and FLAG_UPDATE_CURRENT refreshes an existing
         * PendingIntent with the same request code.
         */
        private final PendingIntent createBroadcastIntent(Context ctx, String action, int requestCode) {
            Intent intent = new Intent(ctx, DhunnControlReceiver.class).setAction(action);
            Intrinsics.checkNotNullExpressionValue(intent, "Intent(context, DhunnCon\u2026       .setAction(action)");
            PendingIntent pending = PendingIntent.getBroadcast(ctx, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            Intrinsics.checkNotNullExpressionValue(pending, "getBroadcast(\n          \u2026ingIntent.FLAG_IMMUTABLE)");
            return pending;
        }

        // Decodes the image downsampled by powers of two while the longer side stays at least 288 px.
        private final Bitmap decodeArtwork(String path) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the dimensions; a size of zero or less, as for a missing
            // or unreadable file, returns null.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            int largest = Math.max(opts.outWidth, opts.outHeight);
            // For a 1200 px side, 1200/2 = 600 and 1200/4 = 300 both stay at or above 288, but
            // 1200/8 = 150 does not, so sample is 4 and the decoded image is about 300 px.
            while (largest / (sample * 2) >= 288) {
                sample *= 2;
            }
            BitmapFactory.Options optionsLoad = new BitmapFactory.Options();
            // The loop only produces powers of two, which is the form of inSampleSize that
            // BitmapFactory applies.
            optionsLoad.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, optionsLoad);
        }

        private final void renderWidget(Context ctx, AppWidgetManager mgr, int id) {
            boolean hasArt = false;
            // Reads the same file and keys that saveState writes; a key that was never saved falls
            // back to the default given here.
            SharedPreferences prefs = ctx.getSharedPreferences("dhunn_widget", Context.MODE_PRIVATE);
            RemoteViews views = new RemoteViews(ctx.getPackageName(), IdRes.widgetLayout);
            CharSequence title = prefs.getString("title", "");
            String str = "";
            if (title == null) {
                title = "";
            }
            // A null result from getString is treated as empty first; an empty title then shows
            // "Dhunn" and an empty artist shows "Your music".
            views.setTextViewText(IconRes.titleText, title.length() == 0 ? "Dhunn" : title);
            CharSequence artist = prefs.getString("artist", "");
            if (artist == null) {
                artist = "";
            }
            views.setTextViewText(IconRes.artistText, artist.length() == 0 ? "Your music" : artist);
            // The lyric line and the next-line text have no placeholder, so they may be blank.
            views.setTextViewText(IconRes.lineText, prefs.getString("line", "") != null ? prefs.getString("line", "") : "");
            views.setTextViewText(IconRes.nextText, prefs.getString("next", "") != null ? prefs.getString("next", "") : "");
            boolean playing = prefs.getBoolean("playing", false);
            // The button shows the pause icon while playing and the play icon otherwise, using
            // platform drawables.
            views.setImageViewResource(IconRes.playPauseButton, playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
            int color2 = prefs.getInt("color", 0);
            // A stored 0 means no color is set, so the layout's own background stays; an error
            // while applying the color is ignored.
            if (color2 != 0) {
                try {
                    views.setInt(IconRes.widgetRoot, "setBackgroundColor", color2);
                } catch (Throwable th) {
                }
            }
            int fx = prefs.getInt("fx", 0);
            // fx colors the current line directly, while the next-line color is built from fx with
            // a fixed mask and constant.
            if (fx != 0) {
                views.setTextColor(IconRes.lineText, fx);
                views.setTextColor(IconRes.nextText, (fx & 16777215) | -1946157056);
            }
            String art = prefs.getString("art", "");
            if (art != null) {
                str = art;
            }
            // Artwork is tried only when the stored string contains a slash; an empty value, a
            // failed decode or a thrown error leaves hasArt false, and the default image is shown.
            if (StringsKt.contains((CharSequence) str, (CharSequence) "/", false)) {
                try {
                    Bitmap bitmap = decodeArtwork(str);
                    if (bitmap != null) {
                        views.setImageViewBitmap(IconRes.artImage, bitmap);
                        hasArt = true;
                    }
                } catch (Throwable th2) {
                }
            }
            if (!hasArt) {
                views.setImageViewResource(IconRes.artImage, LayoutRes.defaultArt);
            }
            // Request codes 2311 to 2313, each with its own action, give every button a separate
            // PendingIntent; 2314 is used for the artwork's activity intent.
            views.setOnClickPendingIntent(IconRes.prevButton, createBroadcastIntent(ctx, "com.zallavo.nova_player.widget.PREV", 2311));
            views.setOnClickPendingIntent(IconRes.playPauseButton, createBroadcastIntent(ctx, "com.zallavo.nova_player.widget.PLAY_PAUSE", 2312));
            views.setOnClickPendingIntent(IconRes.nextButton, createBroadcastIntent(ctx, "com.zallavo.nova_player.widget.NEXT", 2313));
            Intent openIntent = new Intent(ctx, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intrinsics.checkNotNullExpressionValue(openIntent, "Intent(context, MainActi\u2026t.FLAG_ACTIVITY_NEW_TASK)");
            // Tapping the artwork opens MainActivity without an action extra.
            views.setOnClickPendingIntent(IconRes.artImage, PendingIntent.getActivity(ctx, 2314, openIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            // The whole RemoteViews replaces the widget's previous views for this id.
            mgr.updateAppWidget(id, views);
        }

        /**
         * Missing keys or values of the wrong type are stored as defaults (empty string, false,
         * 0), so each call overwrites every key instead of merging with the old values.
         */
        public final void saveState(Context context, Map<?, ?> values) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(values, "values");
            SharedPreferences.Editor editor = context.getSharedPreferences("dhunn_widget", Context.MODE_PRIVATE).edit();
            editor.putString("title", values.get("title") instanceof String ? (String) values.get("title") : "");
            editor.putString("artist", values.get("artist") instanceof String ? (String) values.get("artist") : "");
            editor.putString("line", values.get("line") instanceof String ? (String) values.get("line") : "");
            editor.putString("next", values.get("next") instanceof String ? (String) values.get("next") : "");
            editor.putString("art", values.get("art") instanceof String ? (String) values.get("art") : "");
            Object obj = values.get("playing");
            editor.putBoolean("playing", obj instanceof Boolean ? ((Boolean) obj).booleanValue() : false);
            Object obj2 = values.get("color");
            // Any Number is narrowed with intValue, so a Long color keeps only its low 32 bits.
            editor.putInt("color", obj2 instanceof Number ? ((Number) obj2).intValue() : 0);
            Object obj3 = values.get("fx");
            editor.putInt("fx", obj3 instanceof Number ? ((Number) obj3).intValue() : 0);
            // apply writes to disk in the background, but the in-memory preferences are updated at
            // once, so refreshAll right after it reads the new values.
            editor.apply();
            refreshAll(context);
        }

        public final void refreshAll(Context ctx) {
            Intrinsics.checkNotNullParameter(ctx, "context");
            AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
            // Requests every id placed for this provider, so widgets outside an onUpdate call are
            // redrawn too; when none are placed the loop does nothing.
            int[] ids = mgr.getAppWidgetIds(new ComponentName(ctx, DhunnWidgetProvider.class));
            Intrinsics.checkNotNullExpressionValue(ids, "ids");
            for (int id : ids) {
                Intrinsics.checkNotNullExpressionValue(mgr, "mgr");
                renderWidget(ctx, mgr, id);
            }
        }
    }
}
