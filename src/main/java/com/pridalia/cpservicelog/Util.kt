/*
 * Keeps a JSON event log in the app cache directory and provides Base64 and public-key cipher
 * helpers. writeLog appends an event to the log file, creating it first with the device and
 * customer details from formData. readLog returns the raw file text, and deleteLogFile removes the
 * file. fileContext must be set before these calls, because the file path and device id come from
 * it. getCipher turns a Base64 X.509 public key into a cipher set up for encryption.
 */
package com.pridalia.cpservicelog

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Base64
import com.pridalia.cpservicelog.model.EventModel
import com.pridalia.cpservicelog.model.SdkEventModel
import com.google.gson.GsonBuilder
import java.io.File
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import okio.buffer
import okio.sink
import okio.source

const val EVENT_LOG_V1 = "/gateway/v2/connectpay/security/eventlog"
const val EVENT_LOG_V2 = "/pbb/security/v1/eventlog"

var  fileContext: Context? = null

var VERSION: String? = null
var ENVIRONMENT: String = ""
var TOKEN_ID: String = ""
var API_KEY: String = ""
var PUBLIC_KEY: String = ""
var BUILD_VERSION: String = ""
val DEVICE_OS: String = "Android"
var FILE_NAME: String = "filelogger.txt"

/**
 * @params log: EventModel
 */
fun writeLog(log: EventModel, fdCustomerId: String?) {
    try {
        val gson = GsonBuilder().disableHtmlEscaping().create()
        val file = File("${fileContext?.cacheDir?.absolutePath}/$FILE_NAME")
        var logObj: SdkEventModel? = null
        // A new file holds no JSON yet, so the model is built fresh instead of parsed.
        if (!file.exists()) {
            file.createNewFile()
            logObj = formData(fdCustomerId)
        }
        // An existing file is read whole and parsed, and any exception is swallowed by the catch
        // below.
        if (logObj == null) logObj =
            gson.fromJson(
                file.source().buffer().use { it.readUtf8() },
                SdkEventModel::class.java
            )
        logObj?.sdkEvent?.events?.add(log)

        // sink() truncates the file, so each call rewrites the whole model instead of appending to
        // it.
        val buffer = file.sink().buffer()
        buffer.writeUtf8(gson.toJson(logObj))
        buffer.close()
    } catch (ex: Exception) {
        ex.printStackTrace()
    }
}

fun readLog(): String {
    val file = File("${fileContext?.cacheDir?.absolutePath}/$FILE_NAME")
    // A missing file yields an empty string, not an error.
    return if (file.exists()) file.source().buffer().use { it.readUtf8() } else ""
}

/**
 * Builds a new log model with the device details and the customer id.
 */
fun formData(fdCustomerId: String?): SdkEventModel {
    return SdkEventModel().apply {
        // The safe calls leave the device fields unset if SdkEventModel has no sdkEvent.
        sdkEvent?.deviceId = Settings.Secure.getString(
            fileContext?.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        sdkEvent?.deviceType =
            "${Build.BRAND} - ${Build.MODEL} - ${Build.VERSION.SDK_INT} - ${Build.VERSION.RELEASE}"
        sdkEvent?.deviceOS = DEVICE_OS
        sdkEvent?.sdkVersion = BUILD_VERSION
        this.customer?.fdCustomerID = fdCustomerId
    }
}

fun deleteLogFile() {
    val file = File("${fileContext?.cacheDir?.absolutePath}/$FILE_NAME")
    if (file.exists())
        file.delete()
}

/**
 * NO_WRAP keeps the output on one line. b64decode uses the same flag to read it back.
 */
fun b64EncodeToString(byteArray: ByteArray): String {
    return Base64.encodeToString(byteArray, Base64.NO_WRAP)
}

fun b64decode(string: String): ByteArray {
    return Base64.decode(string, Base64.NO_WRAP)
}

@Throws(
    InvalidKeyException::class,
    NoSuchAlgorithmException::class,
    InvalidKeySpecException::class,
    NoSuchPaddingException::class
)
fun getCipher(algorithm: String, publicKey: String): Cipher {
    // Example: "RSA/NONE/OAEPWithSHA-512AndMGF1Padding" becomes
    // "RSA/ECB/OAEPWITHSHA-512ANDMGF1PADDING" for Cipher.getInstance.
    val transformation = algorithm.uppercase().replace("NONE", "ECB")
    val cipher = Cipher.getInstance(transformation)

    // The key factory takes only the text before the first slash, for example "RSA".
    val key = KeyFactory.getInstance(algorithm.split("/").first())
        .generatePublic(X509EncodedKeySpec(b64decode(publicKey)))

    cipher.init(Cipher.ENCRYPT_MODE, key)
    return cipher
}
