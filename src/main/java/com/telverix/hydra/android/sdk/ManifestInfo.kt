/*
 * Resolves a package name once: the constructor reads the app's manifest meta-data, uses its
 * "packageName" entry, and falls back to the context's own package name when that entry is missing
 * or empty. The companion holds one shared instance built by the first getInstance(context); the
 * no-argument getInstance() returns null before that.
 */
package com.telverix.hydra.android.sdk

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

class ManifestInfo(context: Context) {
    var packageName: String? = null
        private set

    private fun _getManifestStringValueForKey(manifest: Bundle, key: String): String? {
        return try {
            // Any value type is rendered with toString; a lookup failure gives null.
            manifest[key]?.toString()
        } catch (t: Throwable) {
            null
        }
    }

    init {
        var metaData: Bundle? =
            try {
                context.packageManager
                    .getApplicationInfo(
                        context.packageName,
                        PackageManager.GET_META_DATA)
                    .metaData
            } catch (t: Throwable) {
                null
            }
        if (metaData == null) {
            metaData = Bundle()
        }
        if (packageName == null) {
            packageName = _getManifestStringValueForKey(metaData, "packageName")
            // Fall back to the app's own package name when the manifest has none
            if (packageName == null || packageName!!.isEmpty()) packageName = context.packageName
        }
    }

    companion object {
        @Volatile
        private var instance: ManifestInfo? = null

        fun getInstance(context: Context): ManifestInfo =
            instance
                ?: synchronized(this) {
                // The second check under the lock keeps racing threads from building two
                // instances.
                instance ?: ManifestInfo(context).also { instance = it }
            }

        fun getInstance(): ManifestInfo? {
            return instance
        }
    }
}
