package com.obrelia.sdk.di

import org.koin.core.Koin
import org.koin.core.KoinApplication

/**
 * The SDK's own Koin application, kept apart from any global Koin of the host app. CPSDK sets it.
 */
object KoinContext {
    var koinApplication: KoinApplication? = null
}

val koin: Koin get() = getKoin()
