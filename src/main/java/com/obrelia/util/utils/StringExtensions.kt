package com.obrelia.util.utils

import java.net.URLEncoder
import kotlin.text.Charsets

/**
 * returns a new string with `maskChar` in place of the original
 */
fun String?.maskString(s: Int, e: Int, maskChar: Char): String {
    // Null and empty input both return an empty string.
    if (this == null || this == "") return ""

    var start = s
    var end = e

    if (start < 0) {
        start = 0
    }
    if (end > this.length) {
        end = this.length
    }

    // e is the number of trailing characters left visible; "1234567890" with s=2, e=4 masks 4 and
    // gives "12****7890".
    val maskLength = this.length - (start + end)
    if (maskLength <= 0) {
        return this
    }

    val maskString = StringBuilder(maskLength)
    for (i in 0 until maskLength) {
        maskString.append(maskChar)
    }

    return this.substring(0, start) + maskString.toString() +
            this.substring(start + maskLength, this.length)
}

/**
 * Form encoding as UTF-8, so spaces become "+".
 */
fun String.urlEncode(): String = URLEncoder.encode(this, Charsets.UTF_8.name())

/**
 * returns a new string with `maskChar` in place of the original prefix of an email
 */
fun String?.maskEmailAddressString(start: Int, end: Int, maskChar: Char): String {
    if (this == null || this == "") {
        return ""
    }

    // Trailing empty parts are dropped, so "name@" has one part and is masked as a whole.
    val parts = this.split("@").dropLastWhile { it.isEmpty() }.toTypedArray()
    if (parts.size < 2) {
        return this.maskString(start, end, maskChar)
    }

    return String.format("%s@%s", parts[0].maskString(start, end, maskChar), parts[1])
}

fun CharSequence?.isNotNullAndNotEmpty(): Boolean {
    return !(this == null || this.isEmpty())
}

/**
 * A more readable prettyprint for a `Map`
 */
fun Map<*, *>?.stringOfMap() : String {
    if (this == null) return "null"

    return this.map {
        "${it.key} : ${
        if (it.value is Collection<*>) {
            (it.value as Collection<*>).stringOfCollection()
        } else {
            it.value.toString()
        }
        }"
    }.let {
        // reduce throws on an empty list, so an empty map gives "empty".
        if (it.isEmpty()) {
            "empty"
        } else {
            it.reduce { acc, s -> "$acc\n$s" }
        }
    }
}

/**
 * A more readable prettyprint for a `Collection`
 */
fun Collection<*>?.stringOfCollection() : String {
    if (this == null) return "null"

    return this.map { it.toString() }.let {
            if (it.isEmpty()) "empty"
            else it.reduce { acc, s -> "$acc $s" }
    }
}
