/*
 * A () -> Unit task that fetches the url over HttpURLConnection into covers/fileName under
 * filesDir. It then answers result on the main thread with the file path, or with null for a
 * missing, small or failed download.
 */
package com.zallavo.nova_player

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/** Downloads a cover image to app storage and returns its absolute path. */
internal class CoverDownloader(
    private val activity: MainActivity,
    private val fileName: String,
    private val url: String,
    private val result: MethodChannel.Result
) : () -> Unit {
    override fun invoke() {
        try {
            // mkdirs is safe to repeat, so an existing covers folder is reused.
            val dir = File(activity.filesDir, "covers").apply { mkdirs() }
            val file = File(dir, fileName)
            val conn = URL(url).openConnection() as HttpURLConnection
            // The timeouts are in milliseconds: 15 s to connect and 20 s between reads.
            conn.connectTimeout = 15000
            conn.readTimeout = 20000
            conn.setRequestProperty("User-Agent", "MediaApp/2.8 (Android)")
            conn.instanceFollowRedirects = true
            // use closes both streams, even when the copy throws.
            conn.inputStream.use { input ->
                FileOutputStream(file).use { out -> input.copyTo(out) }
            }
            // A file must be larger than 8000 bytes to count. A 5000-byte result is deleted and
            // reported as null.
            val ok = file.exists() && file.length() > 8000L
            Handler(Looper.getMainLooper()).post {
                if (ok) result.success(file.absolutePath)
                else {
                    file.delete()
                    result.success(null as String?)
                }
            }
        } catch (e: Exception) {
            // Connection, HTTP-status and I/O failures all become a null success, never an error.
            Handler(Looper.getMainLooper()).post { result.success(null as String?) }
        }
    }
}
