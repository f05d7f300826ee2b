package com.garsatia.core.util.deviceid

import android.app.Application
import com.garsatia.core.util.rng.RandomNumbersGeneratorContract

interface DeviceIdFacadeContract {
    /** The device id kept in the SDK's database; made and stored on first use. */
    val id: String

    /** Loads the stored device id, or makes and stores a new one. */
    fun initialise(application: Application, randomNumbersGenerator: RandomNumbersGeneratorContract)
}
