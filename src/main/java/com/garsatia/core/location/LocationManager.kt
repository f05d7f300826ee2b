/*
 * Fetches the device's last known location from the fused location provider as a suspend call,
 * turning every outcome into either a Location or null.
 */
package com.garsatia.core.location

import android.app.Application
import android.location.Location
import com.google.android.gms.location.LocationServices
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal class LocationManager @Inject constructor(private val appProvider: Application) : LocationsContract {

    override suspend fun getLastLocation(): Location? {
        // The Task callbacks below resume the coroutine once; whichever listener fires first
        // supplies the result.
        return suspendCancellableCoroutine { continuation ->
            if (continuation.isActive) {
                try {
                    val locationClient = LocationServices.getFusedLocationProviderClient(
                        appProvider.applicationContext
                    )
                    locationClient.lastLocation.apply {
                        // The success result may itself be null when the provider has no cached
                        // fix.
                        addOnSuccessListener {
                            continuation.resume(it)
                        }
                        // Cancellation and failure both map to null, so callers only check for
                        // null.
                        addOnCanceledListener {
                            continuation.resume(null)
                        }
                        addOnFailureListener {
                            continuation.resume(null)
                        }
                    }
                } catch (e: Exception) {
                    continuation.resume(null)
                }
            }
        }
    }

    companion object {
        private val TAG = LocationManager::class.java.canonicalName ?: "LocationManager"
    }

}
