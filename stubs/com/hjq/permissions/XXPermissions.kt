/*
 * Stand-in for XXPermissions (not served here). Permissions already held report onGranted at
 * once; missing runtime permissions are asked of the system, and WRITE_SETTINGS through its
 * settings screen, by a headless fragment that reports the answer.
 */
package com.hjq.permissions

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class XXPermissions private constructor(private val activity: FragmentActivity) {
    private val permissions = mutableListOf<String>()

    companion object {
        @JvmStatic
        fun with(activity: FragmentActivity) = XXPermissions(activity)

        @JvmStatic
        fun with(fragment: Fragment) = XXPermissions(fragment.requireActivity())

        internal fun isGranted(context: Context, permission: String): Boolean =
            if (permission == Permission.WRITE_SETTINGS) Settings.System.canWrite(context)
            else ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    fun permission(vararg permissions: String) = apply { this.permissions.addAll(permissions) }

    fun request(callback: OnPermissionCallback) {
        if (permissions.all { isGranted(activity, it) }) {
            callback.onGranted(permissions.toMutableList(), true)
            return
        }
        activity.supportFragmentManager.beginTransaction()
            .add(PermissionFragment(permissions.toList(), callback), null)
            .commitAllowingStateLoss()
    }

    internal class PermissionFragment(
        private val permissions: List<String>,
        private val callback: OnPermissionCallback,
    ) : Fragment() {
        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)
            // When WRITE_SETTINGS is missing, only its settings screen opens, and the other
            // runtime permissions in the list are never asked and come back denied; XXPermissions
            // requests both kinds.
            if (Permission.WRITE_SETTINGS in permissions && !isGranted(requireContext(), Permission.WRITE_SETTINGS)) {
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + requireContext().packageName))
                startActivityForResult(intent, 1)
            } else {
                requestPermissions(permissions.toTypedArray(), 2)
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = report()

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) =
            report()

        private fun report() {
            val granted = permissions.filter { isGranted(requireContext(), it) }
            val denied = permissions - granted.toSet()
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            if (granted.isNotEmpty()) callback.onGranted(granted.toMutableList(), denied.isEmpty())
            // doNotAskAgain is always false here, while XXPermissions reports whether a denied
            // permission can no longer be asked.
            if (denied.isNotEmpty()) callback.onDenied(denied.toMutableList(), false)
        }
    }
}
