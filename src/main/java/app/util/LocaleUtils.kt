/*
 * Exposes Locale.toLanguageTag as a languageTag extension for Java callers.
 */
@file:JvmName("LocaleUtils")

package app.util

import java.util.Locale

fun Locale.languageTag(): String = toLanguageTag()
