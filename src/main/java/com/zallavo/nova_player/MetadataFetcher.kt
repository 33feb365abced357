/*
 * Meant to be run as a () -> Unit task: invoke reads the metadata for the uri and then answers
 * result once.
 */
package com.zallavo.nova_player

import android.net.Uri
import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodChannel

/** Reads metadata through [MainActivity.getMetadata] and posts it to the main thread. */
internal class MetadataFetcher(
    private val activity: MainActivity,
    private val uri: Uri,
    private val result: MethodChannel.Result
) : () -> Unit {
    override fun invoke() {
        val meta = MainActivity.getMetadata(activity, uri)
        // The reply is posted through a main-looper Handler, so result is called on the main
        // thread whatever thread ran invoke.
        Handler(Looper.getMainLooper()).post { result.success(meta) }
    }
}
