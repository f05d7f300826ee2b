package com.garsatia.core.location

import android.location.Location

interface LocationsContract {
    /**
     * The last known location, or null when there is none or it can't be read.
     */
    suspend fun getLastLocation(): Location?
}
