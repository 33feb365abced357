/*
 * A () -> Unit task that either deletes the uri or checks that it no longer resolves. It always
 * answers success with "deleted" or "failed" on the main thread.
 */
package com.zallavo.nova_player

import android.net.Uri
import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodChannel

/**
 * Deletes a media entry through the content resolver, or checks that the entry is gone,
 * and posts the status to the main thread.
 */
internal class DeleteMediaTask(
    private val deleteFlag: Boolean,
    private val uri: Uri?,
    private val activity: MainActivity,
    private val result: MethodChannel.Result
) : () -> Unit {
    override fun invoke() {
        // "failed" is the default for delete mode, so a null uri, which counts as 0 rows, reports
        // "failed".
        var status = "failed"
        try {
            if (deleteFlag) {
                val deleted = uri?.let { activity.contentResolver.delete(it, null, null) } ?: 0
                if (deleted > 0) status = "deleted"
            } else {
                // Check mode assumes the entry is gone and reports "failed" only when the query
                // returns at least one row. A null uri or a null cursor stays "deleted".
                status = "deleted"
                uri?.let {
                    activity.contentResolver
                        .query(it, arrayOf("_id"), null, null, null)
                        ?.use { c ->
                            if (c.count > 0) status = "failed"
                        }
                }
            }
        } catch (e: Exception) {
            // On an exception each mode falls back to its default: delete mode gives "failed" and
            // check mode gives "deleted".
            status = if (deleteFlag) "failed" else "deleted"
        }
        // The status is copied to a val so the posted lambda sends a fixed value.
        val finalStatus = status
        Handler(Looper.getMainLooper()).post { result.success(finalStatus) }
    }
}
