/*
 * Builds a ConfigParameters object fluently. Each setter stores one value under a group and a
 * parameter name, then returns the same Builder. build hands back that same store rather than a
 * copy, so setter calls made afterwards still change it.
 */
package com.garsatia.core.util.configparameters

import app.util.FlowOps.isNotFalse
import app.util.FlowOps.isTrue
import app.util.FlowOps.orZero

object ConfigParametersBuilder {

    class Builder {
        companion object {
            const val LOCATION_GROUP = "location group"
            const val USER_LOCATION_COLLECTION_ENABLED = "user location collection enabled"

            const val DEVICE_ID_SHARING_GROUP = "device id sharing group"
            const val DEVICE_ID_SHARING_ENABLED = "device id sharing enabled"
            /**
             * The timeout shares a group with the sharing flag, so both are kept in the same inner
             * map.
             */
            const val DEVICE_ID_SHARING_TIMEOUT = "device id sharing timeout"
        }

        /**
         * Each Builder owns one store; calling a setter again for the same key replaces the
         * earlier value.
         */
        private val parameters: ConfigParameters = DefaultConfigParameters()


        fun enableCollectingUserLocation(paramValue: Boolean?): Builder {
            parameters.addParam(LOCATION_GROUP, USER_LOCATION_COLLECTION_ENABLED, paramValue.isNotFalse())
            return this
        }

        fun enableDeviceIdSharing(paramValue: Boolean?): Builder {
            parameters.addParam(DEVICE_ID_SHARING_GROUP, DEVICE_ID_SHARING_ENABLED, paramValue.isTrue())
            return this
        }

        fun setDeviceIdSharingTimeout(paramValue: Long?): Builder {
            parameters.addParam(DEVICE_ID_SHARING_GROUP, DEVICE_ID_SHARING_TIMEOUT, paramValue.orZero())
            return this
        }

        fun build() = parameters
    }

}
