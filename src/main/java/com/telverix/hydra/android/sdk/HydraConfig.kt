/*
 * HydraConfig carries one account's settings: the account id, the host package name, an optional
 * base URL paired with a public key, location fields, log levels and four nested config objects.
 * Builder gathers the values, checks that base URL and key come as a pair and that the account id
 * is not empty, then calls the Context constructor, which reads the package name from ManifestInfo
 * and hands everything to the primary constructor. The class is Parcelable: writeToParcel and
 * Creator.createFromParcel must keep exactly the same field order and types. The copy constructor
 * and createDefaultInstance build instances without Builder's checks.
 */
package com.telverix.hydra.android.sdk

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.webkit.URLUtil
import com.telverix.hydra.android.sdk.exceptions.HydraConfigurationException
import com.telverix.hydra.android.sdk.utils.LogType

/**
 * Primary constructor takes every stored value directly and is internal, so outside code goes
 * through the Context constructor or Builder.
 */
class HydraConfig internal constructor(
    var accountId: String,
    internal var packageName: String?,
    internal var sslPublicKey: String?,
    internal var isDisableAppLaunchedEvent: Boolean = false,
    internal var isDefaultInstance: Boolean,
    internal var debugLevel: Int,
    internal var remoteDebugLevel: Int,
    internal var baseURL: String? = null,
    internal var country: String? = null,
    internal var city: String? = null,
    internal var countryCode: String? = null,
    internal var captureViewPortDetails: Boolean = false,
    var fcmConfig: FcmConfig = FcmConfig.defaultFcmConfig(),
    val notificationConfig: NotificationConfig? = null,
    var inAppConfig: InAppConfig? = null,
    val notificationCenterConfig: NotificationCenterConfig? = null
) : Parcelable {

    /**
     * Not a constructor parameter, so it is neither parceled nor copied: every new instance,
     * including one from the copy constructor or createFromParcel, starts with true.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    internal var isSslPinningEnabled: Boolean = true

    /**
     * Resolves packageName from the manifest through ManifestInfo, storing "" when that yields
     * null, so instances built this way never hold a null packageName. Both log levels default to
     * LogType.OFF.
     */
    constructor(context: Context, accountId: String, isDefaultInstance: Boolean, baseURL: String? = null,
                sslPublicKey: String? = null, country: String? = null, city: String? = null, countryCode: String? = null, captureViewPortDetails:Boolean = false,
                isDisableAppLaunchedEvent: Boolean = false, debugLevel: Int = LogType.OFF.intValue(), remoteDebugLevel: Int = LogType.OFF.intValue(),
                fcmConfig: FcmConfig = FcmConfig.defaultFcmConfig(),
                notificationConfig: NotificationConfig? = null,
                inAppConfig: InAppConfig? = null,
                notificationCenterConfig: NotificationCenterConfig? = null) :
            this(accountId, ManifestInfo.getInstance(context).packageName ?: "",
                sslPublicKey,
                 isDisableAppLaunchedEvent,
                 isDefaultInstance,
                 debugLevel,
                 remoteDebugLevel,
                 baseURL,
                 country,
                 city,
                 countryCode,
                 captureViewPortDetails,
                 fcmConfig,
                 notificationConfig,
                 inAppConfig,
                 notificationCenterConfig)

    /**
     * Shallow copy: fcmConfig, notificationConfig, inAppConfig and notificationCenterConfig are
     * the same object references as in the source, so mutating one through either instance is seen
     * by both.
     */
    internal constructor(config: HydraConfig) : this(config.accountId,
                                                     config.packageName,
                                                     config.sslPublicKey,
                                                     config.isDisableAppLaunchedEvent,
                                                     config.isDefaultInstance,
                                                     config.debugLevel,
                                                     config.remoteDebugLevel,
                                                     config.baseURL,
                                                     config.country,
                                                     config.city,
                                                     config.countryCode,
                                                     config.captureViewPortDetails,
                                                     config.fcmConfig,
                                                     config.notificationConfig,
                                                     config.inAppConfig,
                                                     config.notificationCenterConfig)

    /**
     * Field order here is a contract with Creator.createFromParcel; adding, removing or reordering
     * a write without the matching read shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accountId)
        parcel.writeString(packageName)
        parcel.writeString(sslPublicKey)
        // Booleans are written as 1 or 0 and read back as readInt() != 0, so any nonzero int means
        // true.
        parcel.writeInt(if(isDisableAppLaunchedEvent) 1 else 0)
        parcel.writeInt(if(isDefaultInstance) 1 else 0)
        parcel.writeInt(debugLevel)
        parcel.writeInt(remoteDebugLevel)
        parcel.writeString(baseURL)
        parcel.writeString(country)
        parcel.writeString(city)
        parcel.writeString(countryCode)
        parcel.writeInt(if(captureViewPortDetails) 1 else 0)
        // writeValue records a type tag first, which lets the three nullable configs round-trip as
        // null. The configs are Serializable, which writeValue takes. fcmConfig is cast back as
        // non-null.
        parcel.writeValue(fcmConfig)
        parcel.writeValue(notificationConfig)
        parcel.writeValue(inAppConfig)
        parcel.writeValue(notificationCenterConfig)
    }

    /**
     * Returns 0 because none of the written values carry file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<HydraConfig> = Creator()

        /**
         * Marks the instance as default with every other setting left at its default; it does not
         * go through Builder.build, so no validation runs.
         */
        internal fun createDefaultInstance(context: Context, accountId: String) =
            HydraConfig(context, accountId, isDefaultInstance = true)
    }

    class Creator : Parcelable.Creator<HydraConfig> {
        /**
         * Reads in the same order writeToParcel wrote. The !! on the first string holds because
         * accountId is a non-null String when written; the other strings may come back null.
         */
        override fun createFromParcel(parcel: Parcel): HydraConfig {
            return HydraConfig(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readValue(HydraConfig::class.java.classLoader) as FcmConfig,
                parcel.readValue(HydraConfig::class.java.classLoader) as NotificationConfig?,
                parcel.readValue(HydraConfig::class.java.classLoader) as InAppConfig?,
                parcel.readValue(HydraConfig::class.java.classLoader) as NotificationCenterConfig?)
        }

        /**
         * Required by Parcelable.Creator for typed arrays; the slots start as null.
         */
        override fun newArray(size: Int): Array<HydraConfig?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Setters store a value and return this builder for chaining; nothing is checked until build.
     * Being a data class, equality and copy cover every field, including context.
     */
    data class Builder(private val context: Context, private var accountId: String,
                       private var baseURL: String? = null, private var sslPublicKey:String? = null,
                       private var country: String? = null, private var city: String? = null,
                       private var countryCode: String? = null,
                       private var captureViewPortDetails:Boolean = false,
                       private var fcmConfig: FcmConfig = FcmConfig.defaultFcmConfig(),
                       private var notificationConfig: NotificationConfig? = null,
                       private var inAppConfig: InAppConfig? = null,
                       private var notificationCenterConfig: NotificationCenterConfig? = null,
                       private var isDisableAppLaunchedEvent: Boolean = false,
                       private var debugLevel: Int = LogType.OFF.intValue(),
                       private var remoteDebugLevel:Int = LogType.OFF.intValue()) {
        fun baseURL(baseURL: String) = apply { this.baseURL = baseURL }
        fun sslPublicKey(sslPublicKey: String) = apply { this.sslPublicKey = sslPublicKey }
        fun country(country: String) = apply { this.country = country }
        fun city(city: String) = apply { this.city = city }
        fun countryCode(countryCode: String) = apply { this.countryCode = countryCode }
        fun captureViewPortDetails(captureViewPortDetails: Boolean) = apply { this.captureViewPortDetails = captureViewPortDetails }
        fun fcmConfig(fcmConfig: FcmConfig) = apply { this.fcmConfig = fcmConfig }
        fun notificationConfig(notificationConfig: NotificationConfig) = apply { this.notificationConfig = notificationConfig }
        fun inAppConfig(inAppConfig: InAppConfig) = apply { this.inAppConfig = inAppConfig }
        fun notificationCenterConfig(notificationCenterConfig: NotificationCenterConfig) = apply { this.notificationCenterConfig = notificationCenterConfig }
        fun isDisableAppLaunchedEvent(isDisableAppLaunchedEvent: Boolean) = apply { this.isDisableAppLaunchedEvent = isDisableAppLaunchedEvent }
        fun debugLevel(debugLevel: Int) = apply { this.debugLevel = debugLevel }
        /**
         * LogType overloads store intValue(), so both overloads leave the same kind of int that
         * the Int overload stores.
         */
        fun debugLevel(debugLevel: LogType) = apply { this.debugLevel = debugLevel.intValue() }
        fun remoteDebugLevel(remoteDebugLevel: Int) = apply { this.remoteDebugLevel = remoteDebugLevel }
        fun remoteDebugLevel(remoteDebugLevel: LogType) = apply { this.remoteDebugLevel = remoteDebugLevel.intValue() }

        @Throws(HydraConfigurationException::class)
        fun build(): HydraConfig {
            // Local copies of the var properties let Kotlin smart-cast them to non-null in the
            // checks below, which it will not do for mutable properties.
            val baseURL = baseURL
            val sslPublicKey = sslPublicKey

            // Throws if only one of baseURL and sslPublicKey is given, or if baseURL is not a valid URL
            if(baseURL != null && (sslPublicKey.isNullOrEmpty() || !URLUtil.isValidUrl(baseURL))) throw HydraConfigurationException("Provide both baseURL and Public Key together")
            // Converse case: a key with no usable URL fails. For example, sslPublicKey "abc" with
            // baseURL null or "" throws, while both null passes both checks. An invalid URL also
            // reports the same pairing message.
            if(sslPublicKey != null && baseURL.isNullOrEmpty()) throw HydraConfigurationException("Provide both baseURL and Public Key together")

            // Only the empty string is rejected; a blank value such as " " passes. The URL and key
            // checks run first, so their error wins when both apply.
            if(accountId.isEmpty()) throw HydraConfigurationException("Compulsory fields cannot be empty")
            // Always builds a non-default instance through the Context constructor, so the package
            // name comes from the manifest rather than from the builder.
            return HydraConfig(context,
                               accountId, baseURL = this.baseURL, sslPublicKey=this.sslPublicKey,
                               country=country, city=city,
                               countryCode = countryCode, captureViewPortDetails = captureViewPortDetails,
                               isDisableAppLaunchedEvent=this.isDisableAppLaunchedEvent,
                               debugLevel = this.debugLevel, remoteDebugLevel = this.remoteDebugLevel,
                               fcmConfig = fcmConfig,
                               notificationConfig = notificationConfig,
                               inAppConfig = this.inAppConfig,
                               notificationCenterConfig = notificationCenterConfig,
                               isDefaultInstance = false)
        }
    }


}
