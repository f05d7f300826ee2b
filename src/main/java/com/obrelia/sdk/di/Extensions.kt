/*
 * Resolves dependencies from the Koin instance held by KoinContext: inject waits until the value
 * is first read, while get resolves at once.
 */
package com.obrelia.sdk.di

import com.obrelia.sdk.utility.SkipGenerated
import kotlin.experimental.ExperimentalTypeInference
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Throws if koinApplication is null, so it must be set before any lookup.
 */
internal fun getKoin() = KoinContext.koinApplication!!.koin

@OptIn(ExperimentalTypeInference::class)
@SkipGenerated
internal inline fun <reified T : Any> inject(
    qualifier: Qualifier? = null,
    @BuilderInference
    noinline parameters: ParametersDefinition? = null
) = lazy {
    // Runs once on first access and later reads reuse that instance.
    getKoin().get<T>(qualifier, parameters)
}

@OptIn(ExperimentalTypeInference::class)
@SkipGenerated
internal inline fun <reified T : Any> get(
    qualifier: Qualifier? = null,
    @BuilderInference
    noinline parameters: ParametersDefinition? = null
) = getKoin().get<T>(qualifier, parameters)
