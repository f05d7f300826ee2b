/*
 * Holds shared constants in a companion object: WorkManager data keys and unique work names, event
 * names and types, event property tags, report sources, algorithm names, log tags and a version
 * string. The source value "android" is the default query parameter for the fingerprint endpoint.
 */
package com.garsatia.core.util

class StringUtils {
    companion object {
        const val EMPTY_STRING = ""
        const val SPACE = " "

        // Contract Parameters
        const val DEVICE_IDS = "device_ids"
        const val WORKER_KEY_APIKEY = "Api"
        const val WORKER_KEY_PAYLOAD = "Payload"

        /**
         * Data key for the mobile report request, used alongside the API key and payload keys
         * above.
         */
        const val WORKER_KEY_MOBILE_REPORT_REQUEST = "MobileReportRequest"

        // Contract Values
        const val WORKER_UNIQUE_NAME = "GarsatiaSendInformation"
        const val WORKER_UNIQUE_NAME_FINGERPRINT = "GarsatiaSendFingerprint"

        const val EVENT_NAME_PAGE_LOAD = "PAGE_LOADED"
        const val EVENT_NAME_PASTE = "PASTE"

        /**
         * Event types mix uppercase and lowercase values, so they must be matched exactly as
         * written.
         */
        const val EVENT_TYPE_LOGIN = "LOGIN"
        const val EVENT_TYPE_LOGOUT = "LOGOUT"
        const val EVENT_TYPE_PASTE = "paste"
        const val EVENT_TYPE_FINGERPRINT = "FINGERPRINT"
        const val EVENT_TYPE_TRACK = "track"

        /**
         * Sources are lowercase, and the fingerprint value equals the fingerprint endpoint path.
         */
        const val MOBILE_REPORT_SOURCE_FINGERPRINT = "fingerprint"
        const val MOBILE_REPORT_SOURCE_CLICKSTREAM = "clickstream"
        const val MOBILE_REPORT_SOURCE_PANICS = "panic"

        const val VIEW_CONTENT = "VIEW_CONTENT"
        const val ADD_TO_WISHLIST = "ADD_TO_WISHLIST"
        const val REMOVE_FROM_WISHLIST = "REMOVE_FROM_WISHLIST"
        const val ADD_TO_CART = "ADD_TO_CART"
        const val REMOVE_FROM_CART = "REMOVE_FROM_CART"
        const val SEARCH = "SEARCH"
        const val SELECT_OPTION = "SELECT_OPTION"
        const val VIEW_CONTENT_TYPE = "contentType"
        const val ADD_TO_CART_ITEM_NAME_TAG = "itemName"
        const val ADD_TO_CART_QUANTITY_TAG = "quantity"
        /**
         * Several tags share the values "itemName" and "quantity", so cart and wishlist events use
         * the same property keys.
         */
        const val ADD_TO_WISHLIST_ITEM_NAME_TAG = "itemName"
        const val REMOVE_FROM_CART_ITEM_NAME_TAG = "itemName"
        const val REMOVE_FROM_CART_QUANTITY_TAG = "quantity"
        const val REMOVE_FROM_WISHLIST_ITEM_NAME_TAG = "itemName"
        const val SEARCH_VALUE_TAG = "searchValue"
        const val SELECT_OPTION_OPTION_TAG = "option"
        const val SELECT_OPTION_OPTION_VALUE_TAG = "optionValue"

        // Utils
        const val source = "android"
        const val chars = "0123456789ABCDEF"
        /**
         * ByteUtils looks these up. SHA1PRNG selects the SecureRandom algorithm for getSomeBytes,
         * and SHA-256 selects the MessageDigest for hash. An unavailable name makes getInstance
         * throw NoSuchAlgorithmException.
         */
        const val ENCRYPTION_ALGORITHM_SHA1PRNG = "SHA1PRNG"
        const val ENCRYPTION_ALGORITHM_SHA256 = "SHA-256"

        // Log Tags
        const val HEADER_INTERCEPTOR = "header interceptor"
        /**
         * Tags passed to logging calls to identify the interceptor or request emitting a message.
         */
        const val HANDSHAKE_INTERCEPTOR = "handshake interceptor"
        const val GARSATIA_FINGERPRINT_REQUEST = "garsatia fingerprint request"
        const val GARSATIA_REQUEST = "garsatia request"

        // Global Dependency Tags
        /**
         * Declared before its use, as a const val must be; garsatiaVersion resolves to
         * "3.0.3-ravelinandroid".
         */
        private const val GARSATIA_ANDROID = "-ravelinandroid"
        const val garsatiaVersion = "3.0.3${GARSATIA_ANDROID}"

    }
}
