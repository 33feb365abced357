/*
 * A () -> Unit task that records a sample of clamped length and reports the path on the main
 * thread. Both outcome handlers clear the recording flag before answering, so the flag resets on
 * success, on a null path and on an exception.
 */
package com.zallavo.nova_player

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodChannel

/** Runs [MainActivity.recordSample] and posts the outcome to the main thread. */
internal class RecordingTask(
    private val activity: MainActivity,
    private val seconds: Int,
    private val result: MethodChannel.Result
) : () -> Unit {
    override fun invoke() {
        try {
            // The length is kept in the range 3 to 15: a request for 30 records 15, and a request
            // for 1 records 3.
            val safeSeconds = seconds.coerceIn(3, 15)
            val recorded = MainActivity.recordSample(activity, safeSeconds)
            Handler(Looper.getMainLooper()).post { finishRecording(recorded) }
        } catch (e: Exception) {
            Handler(Looper.getMainLooper()).post { finishRecordingWithError(e) }
        }
    }

    private fun finishRecording(path: String?) {
        MainActivity.setRecording(activity, false)
        // A null path is reported as error "FAILED" with a fixed message.
        if (path != null) result.success(path)
        else result.error("FAILED", "recording failed", null)
    }

    private fun finishRecordingWithError(e: Exception) {
        MainActivity.setRecording(activity, false)
        // The exception's message, which may be null, becomes the error text.
        result.error("FAILED", e.message, null)
    }
}
