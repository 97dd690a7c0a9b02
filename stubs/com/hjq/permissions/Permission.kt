/* Stand-in for XXPermissions' permission names (the library is not served here). */
package com.hjq.permissions

import android.Manifest

object Permission {
    const val WRITE_SETTINGS = Manifest.permission.WRITE_SETTINGS
}
