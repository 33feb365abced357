/*
 * A () -> Unit task that collects the name and address of each bonded device. It always answers
 * success on the main thread, with an empty list when there is no adapter, it is off, or the
 * lookup fails.
 */
package com.zallavo.nova_player

import android.bluetooth.BluetoothAdapter
import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodChannel

/** Lists bonded Bluetooth devices and posts them to the main thread. */
internal class BluetoothDeviceLister(private val result: MethodChannel.Result) : () -> Unit {
    override fun invoke() {
        val list = ArrayList<Map<String, String>>()
        try {
            val adapter = BluetoothAdapter.getDefaultAdapter()
            // A null adapter or a disabled adapter skips the loop and is not treated as an error.
            if (adapter != null && adapter.isEnabled) {
                val bonded = adapter.bondedDevices ?: emptySet()
                for (device in bonded) {
                    // A SecurityException on name leaves the name empty, but the device is still
                    // listed.
                    val name = try { device.name ?: "" } catch (e: SecurityException) { "" }
                    list.add(mapOf("name" to name, "address" to (device.address ?: "")))
                }
            }
        } catch (e: Exception) {
        }
        // The catch above swallows failures, so a partial list can be posted.
        Handler(Looper.getMainLooper()).post { result.success(list) }
    }
}
