/*
 * Holds stateless helpers that turn user-entered text into digit strings for phone numbers, postal
 * codes and decimals, check URLs, build an encrypting cipher from a Base64 public key, copy
 * fetched customer details into a form's data map, and search widget field groups. textToInt is
 * the base of every digit helper. The lazy sequence from getFieldGroupByName is the input that
 * hasFieldWithID expects.
 */
package com.obrelia.cpsdk.utils

import android.util.Patterns
import android.webkit.URLUtil
import com.obrelia.cpsdk.CustomerInfoFetchResponse
import com.obrelia.cpsdk.singleton.Base64Provider
import com.obrelia.sdk.model.FieldGroup
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.util.utils.FDLogger
import com.obrelia.util.utils.isNotNullAndNotEmpty
import java.net.MalformedURLException
import java.net.URL
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.util.Locale
import javax.crypto.Cipher

// Keeps only the digits of the trimmed input; null when none are left.
fun textToInt(input: String): String? {
    return input.trim().filterTo(StringBuilder()) { it in '0'..'9' }
        .toString().let { if (it == "") null else it }
}

// For text starting with "0." or ".", only the part after the decimal point is used.
fun getDecimalValue(text: String): String {
    // The prefix test on the next line looks at the untrimmed text. For example, "0.45" gives "45"
    // and ".5x" gives "5", while "1.5" does not match and becomes "15".
    var value = text.trim()
    value.takeIf { text.startsWith("0.") || text.startsWith(".") }
        ?.takeIf { it.split('.').size >= 1 }
        ?.let { value = it.split('.')[1] }
    return textToInt(value) ?: ""
}

fun isValidUrl(urlString: String): Boolean {
    // All three checks must pass. The URL constructor throws on a malformed string, and the inner
    // return leaves the function with the combined result.
    return try {
        URL(urlString)
        return URLUtil.isValidUrl(urlString) && Patterns.WEB_URL.matcher(urlString).matches()
    } catch (e: MalformedURLException) {
        FDLogger.e("TEMP_DEBUG", e.message)
        false
    }
}

/**
 * Keeps the last 10 digits, so "+1 (555) 123-4567" becomes "15551234567" and then "5551234567".
 */
fun getValidPhoneNumber(numberText: String?): String =
    getDigitsFromEnd(numberText, 10)

fun getValidPostalCode(numberText: String?): String {
    if (numberText.isNullOrEmpty())
        return ""
    // Keeps the first five digits, so "12345-6789" becomes "12345".
    return textToInt(numberText)?.let {
        if (it.length > 5) it.substring(0, 5) else it
    } ?: ""
}

fun getDigitsFromEnd(numberText: String?, maxLength: Int): String {
    if (numberText.isNullOrEmpty())
        return ""
    // Returns an empty string when the input has no digits. Otherwise it trims the digits from the
    // front, so "987654" with maxLength 4 gives "7654".
    return textToInt(numberText)?.let {
        if (it.length > maxLength)
            it.substring(it.length - maxLength)
        else it
    } ?: ""
}

fun getCipher(algorithm: String, publicKey: String, base64Provider: Base64Provider): Cipher {
    // "RSA/NONE/PKCS1Padding" becomes "RSA/ECB/PKCS1PADDING". The key algorithm comes from the
    // part of the original string before the first slash. Errors from lookup, decoding or init
    // pass to the caller.
    val cipher = Cipher.getInstance(algorithm.uppercase(Locale.ROOT).replace("NONE", "ECB"))
    val algo = algorithm.split("/").first()
    cipher.init(
        Cipher.ENCRYPT_MODE, KeyFactory.getInstance(algo)
            .generatePublic(X509EncodedKeySpec(base64Provider.decode(publicKey)))
    )
    return cipher
}

@Suppress("UNCHECKED_CAST")
fun Map<String, String>.initializeDataMapWithThePreFetchedDetails(response: CustomerInfoFetchResponse) {
    // Writes into the receiver itself, so the map must support put at runtime. Only the first
    // account is read.
    with(this as MutableMap<String, String?>) {
        response.account?.takeIf { it.isNotEmpty() }?.first()?.apply {
            accountStatusDesc?.takeIf { it.isNotEmpty() }?.let { put("accountStatusDesc", it) }
        }
        // These values are stored even when null, unlike accountStatusDesc, which is skipped when
        // null or empty.
        response.account?.takeIf { it.isNotEmpty() }?.first()?.userIdentificationDetails?.apply {
            put("accountNumber", accountNumber)
            put("routingNumber", routingNumber)
            put("driverLicenseNumber", driverLicenseNumber)
            put("driverLicenseState", driverLicenseState)
            put("ssn", ssn)
            put("bankName", bankName)
        }
        response.account?.takeIf { it.isNotEmpty() }?.first()?.userDetails?.apply {
            put("firstName", firstName)
            put("lastName", lastName)
            put("email", email)
            put("gender", gender)
            put("dob", dob)
            put("memberSince", memberSince)
            put("agreedTncVersion", agreedTncVersion)
        }
        response.account?.takeIf { it.isNotEmpty() }?.first()?.userAddressDetails?.apply {
            put("street", street)
            put("street2", street2)
            put("city", city)
            put("state", state)
            put("postalCode", postalCode)
        }
        // Only the first phone entry is copied, under keys with an index of 0.
        response.account?.takeIf { it.isNotEmpty() }?.first()?.userPhone?.takeIf { it.isNotEmpty() }?.run {
            put("userPhone[0].type", this[0].type)
            put("userPhone[0].number", this[0].number)
            put("userPhone[0].primary", this[0].primary)
        }
    }
}

fun getFieldGroupByName(widgetConfiguration: WidgetConfiguration, widgetGroupName: String): Sequence<FieldGroup>? {
    // Returns null when fieldGroups is null. An empty widgetGroupName matches no group.
    return widgetConfiguration.fieldGroups?.asSequence()?.filter { it.id.isNotNullAndNotEmpty() && it.id == widgetGroupName }
}

fun hasFieldWithID(filedGroupList: Sequence<FieldGroup>?, fieldID: String): Boolean {
    // The nested loops return true at the first field with a matching id. A null sequence gives
    // false.
    filedGroupList?.forEach { group -> group.fields?.forEach { list -> list.forEach { if (it.id == fieldID) return true } } }
    return false
}
