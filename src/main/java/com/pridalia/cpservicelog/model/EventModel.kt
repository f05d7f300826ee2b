package com.pridalia.cpservicelog.model

import com.google.gson.annotations.SerializedName

/**
 * @see [EventModel] Log event details
 */
data class EventModel(
        /**
         * @see [dateTime] Event date and time
         */
        @SerializedName("dateTime") var dateTime: String? = null,

        /**
         * @see [name] Log tag
         */
        @SerializedName("name") var name: String? = null,

        /**
         * @see [type] Log type
         */
        @SerializedName("type") var type: String? = null,

        /**
         * @see [msg] Log message
         */
        @SerializedName("msg") var msg: String? = null,

        /**
         * @see [log] Error log
         */
        @SerializedName("log") var log: String? = null,

        /**
         * @see [request] Log request
         */
        @SerializedName("request") var request: String? = null,
)
