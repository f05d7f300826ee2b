/*
 * Returns the locale's BCP 47 tag, for example "en-US" for Locale.US.
 */
package com.garsatia.core.util

import java.util.Locale

fun Locale.toBcp47Language(): String = this.toLanguageTag()
