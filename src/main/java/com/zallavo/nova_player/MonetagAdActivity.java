/*
 * Shows a web ad for a zone id given in the intent and returns whether it was shown. onCreate
 * builds an HTML page that loads the ad script and polls for the zone's show function. The page
 * reports back through a JavaScript bridge: started sets a flag, and done finishes the activity
 * with its outcome. The timeout, the back button and the bridge all end in finishWithResult, and
 * its finished flag lets only the first call set the result. A missing or empty zone finishes at
 * once with shown false.
 */
package com.zallavo.nova_player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MonetagAdActivity extends Activity {
    /**
     * The handler runs on the main looper, so the timeout runs on the UI thread; onDestroy removes
     * its pending callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by started() through the JavaScript bridge; it decides the result on a timeout or a
     * back press.
     */
    private boolean adStarted;
    /**
     * Ensures the result is set and finish is called at most once.
     */
    private boolean finished;
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String zone;
        super.onCreate(savedInstanceState);
        Intent appIntent = getIntent();
        // A missing intent or extra becomes the empty string, which finishes right away with shown
        // false.
        if (appIntent == null || (zone = appIntent.getStringExtra("zone")) == null) {
            zone = "";
        }
        if (zone.length() == 0) {
            finishWithResult(false);
            return;
        }
        WebView wv = new WebView(this);
        this.webView = wv;
        setContentView(wv);
        WebSettings settings = wv.getSettings();
        Intrinsics.checkNotNullExpressionValue(settings, "wv.settings");
        // The page and its polling code run as script; media may start without a user gesture, and
        // http content is allowed inside the https base page.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // The bridge is exposed to page script as DhunnBridge, the name the inline script calls.
        wv.addJavascriptInterface(new JsBridge(), "DhunnBridge");
        // The zone is placed in the page twice, once escaped for the script tag's attributes and
        // once escaped for the string used in the window lookup, so a quote in it is written as an
        // entity or escape sequence rather than ending the string.
        String zoneAttr = escapeHtmlAttribute(zone);
        String zoneJs = escapeJsString(zone);
        // The script polls every 300 ms; after more than 40 tries, about 12 seconds, it reports
        // failure. A promise result reports its own outcome, any other return value counts as
        // shown, and a thrown error counts as not shown.
        wv.loadDataWithBaseURL("https://libtl.com/", StringsKt.trimIndent("\n            <!doctype html><html><head>\n            <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n            <style>html,body{margin:0;padding:0;height:100%;background:#000}</style>\n            <script src='https://libtl.com/sdk.js' data-zone='" + zoneAttr + "' data-sdk='show_" + zoneAttr + "'></script>\n            </head><body><script>\n            var tries = 0;\n            var iv = setInterval(function() {\n              tries++;\n              var fn = window['show_" + zoneJs + "'];\n              if (typeof fn === 'function') {\n                clearInterval(iv);\n                try {\n                  DhunnBridge.started();\n                  var p = fn();\n                  if (p && p.then) {\n                    p.then(function(){ DhunnBridge.done(true); })\n                     .catch(function(){ DhunnBridge.done(false); });\n                  } else { DhunnBridge.done(true); }\n                } catch (e) { DhunnBridge.done(false); }\n              } else if (tries > 40) {\n                clearInterval(iv);\n                DhunnBridge.done(false);\n              }\n            }, 300);\n            </script></body></html>\n        "), "text/html", "utf-8", null);
        // Give up after 90 seconds, reporting whether the ad had started.
        this.handler.postDelayed(() -> onTimeout(this), 90000);
    }

    /**
     * Replaces the five characters that could close or break a quoted attribute. Example: "a'b"
     * becomes "a&#39;b".
     */
    private static String escapeHtmlAttribute(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * On timeout the result is true if the script called started, even if done never arrived.
     */
    static void onTimeout(MonetagAdActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        activity.finishWithResult(activity.adStarted);
    }

    private final void finishWithResult(boolean shown) {
        if (this.finished) {
            return;
        }
        this.finished = true;
        // The result code is always RESULT_OK; the outcome is carried only in the "shown" extra.
        Intent putExtra = new Intent().putExtra("shown", shown);
        Intrinsics.checkNotNullExpressionValue(putExtra, "Intent().putExtra(\"shown\", shown)");
        setResult(RESULT_OK, putExtra);
        finish();
    }

    @Override
    public void onBackPressed() {
        // A back press finishes with whether the ad had started, the same as the timeout, instead
        // of closing without a result.
        finishWithResult(this.adStarted);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending timeout so it does not call finishWithResult after the activity is
        // destroyed.
        this.handler.removeCallbacksAndMessages(null);
        try {
            WebView webView = this.webView;
            if (webView != null) {
                // Errors from destroy are ignored, and the reference is cleared in either case.
                webView.destroy();
            }
        } catch (Throwable th) {
        }
        this.webView = null;
        super.onDestroy();
    }

    public final class JsBridge {
        public JsBridge() {
        }

        static void onDone(MonetagAdActivity activity, boolean completed) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            activity.finishWithResult(completed);
        }

        /**
         * JavaScript interface methods are called on a WebView background thread, so finishing is
         * posted to the UI thread.
         */
        @JavascriptInterface
        public final void done(boolean completed) {
            runOnUiThread(() -> onDone(MonetagAdActivity.this, completed));
        }

        @JavascriptInterface
        public final void started() {
            // Only records that the ad began; nothing is finished here.
            MonetagAdActivity.this.adStarted = true;
        }
    }
}
