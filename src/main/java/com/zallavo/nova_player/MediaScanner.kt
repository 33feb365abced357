/*
 * A () -> Unit task that builds the media map and answers result on the main thread. The answer is
 * success with the map, or error "SCAN_FAILED" when listing throws.
 */
package com.zallavo.nova_player

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodChannel

/** Scans for audio and posts it together with an empty video list. */
internal class MediaScanner(
    private val activity: MainActivity,
    private val result: MethodChannel.Result
) : () -> Unit {
    override fun invoke() {
        try {
            // Listing runs inside the try, so its failure becomes the error reply. "video" is
            // always empty.
            val payload = mapOf(
                "audio" to MainActivity.listSongs(activity),
                "video" to emptyList<Any>()
            )
            Handler(Looper.getMainLooper()).post { result.success(payload) }
        } catch (e: Exception) {
            Handler(Looper.getMainLooper()).post {
                result.error("SCAN_FAILED", e.message, null)
            }
        }
    }
}
