/*
 * Registers a Koin module of singletons, each created on first request and then shared; every
 * get() resolves a constructor argument by type, so those types must be defined in a loaded
 * module.
 */
package com.obrelia.cpsdk.di

import com.obrelia.cpsdk.singleton.AesBuilder
import com.obrelia.cpsdk.singleton.CPApiClient
import com.obrelia.cpsdk.singleton.CPRepository
import com.obrelia.cpsdk.singleton.CPWidgetProvider
import com.obrelia.cpsdk.singleton.ThreatMetrixWrapper
import com.obrelia.cpsdk.singleton.buildBase64Provider
import com.obrelia.cpsdk.singleton.buildOKHttpClient
import com.obrelia.sdk.singleton.WidgetProvider
import org.koin.dsl.module

val cpModule = module {

	single { ThreatMetrixWrapper(get()) }

	// Registered under the interface, so lookups of WidgetProvider return this instance.
	single<WidgetProvider> {
		CPWidgetProvider()

	}

	single {
		CPRepository(
			get(),
			get(),
			get(),
			get(),
			get(),
			get(),
			get())
	}
	single { CPApiClient(get(), get(),get())}
	single { buildBase64Provider()}

	single { buildOKHttpClient() }

	single { AesBuilder() }

	}
