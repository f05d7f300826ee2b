/*
 * Declares two Koin modules that register singletons for the SDK: Gson, a shared map, a
 * main-thread Handler, the device Locale, a connectivity checker and a ConfigurationManager, plus
 * two Android system services. Koin resolves each get() by type, so sdkModule needs androidModule
 * for ConnectivityManager and a Context that neither module declares. The configuration manager is
 * built from the locale string and two loaded resources, and the connectivity checker reads its
 * error message from that manager.
 */
package com.obrelia.sdk.di

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.view.inputmethod.InputMethodManager
import com.obrelia.sdk.singleton.ConfigurationManager
import com.obrelia.sdk.singleton.buildGson
import com.obrelia.sdk.singleton.loadResource
import com.obrelia.util.network.InternetConnectivityChecker
import com.obrelia.util.utils.hasInternetConnectivity
import com.google.gson.Gson
import org.koin.dsl.module
import java.util.Locale

val sdkModule = module {
    single { buildGson() }

    // Registered under Map<*, *>, so callers must request that exact type to receive this mutable
    // instance.
    single<Map<*, *>> { mutableMapOf<Any, Any>() }

    single { provideHandler(context = get()) }

    single { provideLocale(context = get()) }

    single { provideInternetConnectivityChecker(configurationManager = get(), connectivityManager = get()) }

    single { provideConfigurationManager(context = get(), locale = get(), gson = get()) }
}

val androidModule = module {
    single { provideConnectivityManager(context = get()) }

    single { provideInputMethodManager(context = get()) }
}

fun provideConfigurationManager(
    context: Context,
    locale: Locale,
    gson: Gson
): ConfigurationManager {

    // The locale's toString form is passed, for example "en_US" for English in the United States.
    return ConfigurationManager(
            locale.toString(),
            gson,
            loadResource(context, "constant"),
            loadResource(context, "constant_resources")
    )
}

fun provideConnectivityManager(context: Context) =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

fun provideInputMethodManager(context: Context) =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

/**
 * Bound to the main looper, so posted work runs on the UI thread.
 */
fun provideHandler(context: Context) = Handler(context.mainLooper)

fun provideInternetConnectivityChecker(
        configurationManager: ConfigurationManager,
        connectivityManager: ConnectivityManager
): InternetConnectivityChecker = object : InternetConnectivityChecker {
    override fun hasInternetConnectivity() = connectivityManager.hasInternetConnectivity()

    override fun noInternetConnectivityMessage(): String {
        // Falls back to the fixed English text when the constants configuration, its error map or
        // the "NoInternetConnectivityMsg" entry is null.
        val message = configurationManager.constantsConfiguration?.errorCodesMap?.get("NoInternetConnectivityMsg")
        return message ?: "No Internet Connectivity"
    }
}

/**
 * Uses the first configured locale, and Locale.US if resources, configuration or locales is null.
 */
fun provideLocale(context: Context) = context.resources?.configuration?.locales?.get(0) ?: Locale.US
