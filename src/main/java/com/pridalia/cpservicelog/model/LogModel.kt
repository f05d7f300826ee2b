package com.pridalia.cpservicelog.model

import com.google.gson.annotations.SerializedName

/**
 * @see [LogModel] Device details
 */
data class LogModel(
        /**
         * @see [deviceId] Device id
         */
        @SerializedName("deviceId") var deviceId: String? = null,

        /**
         * @see [deviceType] Device type
         */
        @SerializedName("deviceType") var deviceType: String? = null,

        /**
         * @see [sdkVersion] Sdk version
         */
        @SerializedName("sdkVersion") var sdkVersion: String? = null,

        /**
         * @see [deviceOS] device os version
         */
        @SerializedName("deviceOS") var deviceOS: String? = null,

        /**
         * @see [events] List of logs
         */
        @SerializedName("events") var events: ArrayList<EventModel>? = ArrayList(),
)
