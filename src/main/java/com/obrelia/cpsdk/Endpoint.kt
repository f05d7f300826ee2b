/*
 * Keeps the API path for each operation in properties that only this object can assign. initialize
 * picks one of two path sets by the version string. It must run before any property is read, since
 * each is lateinit and an early read throws UninitializedPropertyAccessException. Calling it again
 * overwrites every value with the chosen set.
 */
package com.obrelia.cpsdk

object Endpoint {

    lateinit var ACCOUNT_TOKENS: String
        private set
    lateinit var UPDATE: String
        private set
    lateinit var ENROLL: String
        private set
    lateinit var CLOSE: String
        private set
    lateinit var VALIDATE: String
        private set
    lateinit var LOAD: String
        private set
    lateinit var TOKENS: String
        private set
    lateinit var PAGES: String
        private set
    lateinit var CONTENTS: String
        private set
    lateinit var BANK_LOGIN: String
        private set
    lateinit var BANK_VALIDATE: String
        private set
    lateinit var BANK_RELINK: String
        private set
    lateinit var GET_FIINFO: String
        private set
    lateinit var CONSUMNER_PROFILE_MANAGEMENT: String
        private set
    lateinit var ACH_PURCHASE: String
        private set
    lateinit var ACH_AUTHORIZE: String
        private set
    lateinit var ACH_GENERATE_TNC: String
        private set
    lateinit var GET_CUSTOMER_INFO: String
        private set

    /**
     * Matching is exact and case-sensitive, so "V2", null or any other string selects the default
     * set.
     */
    fun initialize(version: String?){
        if (version == "v2"){
            setV2Endpoints()
        }else{
            setDefaultEndpoints()
        }
    }

    /**
     * Used for every version other than "v2"; the v2 segment inside these paths does not mean this
     * is the v2 set.
     */
    private fun setDefaultEndpoints(){

        ACCOUNT_TOKENS = "/gateway/v2/connectpay/consumerprofile/account-tokens"
        UPDATE = "/gateway/v2/connectpay/consumerprofile/update"
        ENROLL = "/gateway/v2/connectpay/consumerprofile/enrollment"
        CLOSE = "/gateway/v2/connectpay/consumerprofile/close"
        VALIDATE = "/gateway/v2/connectpay/consumerprofile/validate"
        LOAD = "/gateway/v2/connectpay/consumerprofile/load"
        TOKENS = "/gateway/v2/connectpay/security/createsessiontoken"
        PAGES = "/gateway/v2/connectpay/hosted-pages/pages"
        // CONTENTS has no leading slash, unlike every other path, and is the same in both sets.
        CONTENTS = "contents"
        BANK_LOGIN = "/gateway/v2/connectpay/onlinebanklogin/establish"
        BANK_VALIDATE = "/gateway/v2/connectpay/onlinebanklogin/validate"
        BANK_RELINK = "/gateway/v2/connectpay/onlinebanklogin/relink"
        GET_FIINFO = "/gateway/v2/connectpay/onlinebanklogin/getfiinfo"
        // Apart from CONTENTS, this is the only default path outside /gateway/v2/connectpay.
        CONSUMNER_PROFILE_MANAGEMENT = "/v1/ach/consumerprofile"
        ACH_PURCHASE = "/gateway/v2/connectpay/transactions/purchase"
        ACH_AUTHORIZE = "/gateway/v2/connectpay/transactions/authorize"
        ACH_GENERATE_TNC = "/gateway/v2/connectpay/transactions/generatetnc"
        GET_CUSTOMER_INFO = "/gateway/v2/connectpay/security/getdata"
    }

    /**
     * Every path here except CONTENTS starts with /pbb; both setters assign all eighteen
     * properties, so no property stays unset whichever set is chosen.
     */
    private fun setV2Endpoints(){

        // ACCOUNT_TOKENS and CONSUMNER_PROFILE_MANAGEMENT carry no v1 segment here, unlike the
        // other /pbb paths.
        ACCOUNT_TOKENS = "/pbb/account-tokens"
        UPDATE = "/pbb/consumerprofile/v1/update"
        ENROLL = "/pbb/consumerprofile/v1/enrollment"
        CLOSE = "/pbb/consumerprofile/v1/close"
        VALIDATE = "/pbb/consumerprofile/v1/validate"
        LOAD = "/pbb/consumerprofile/v1/load"
        TOKENS = "/pbb/security/v1/createsessiontoken"
        PAGES = "/pbb/sdk/api/v1/pages"
        CONTENTS = "contents"
        BANK_LOGIN = "/pbb/onlinebanklogin/v1/establish"
        BANK_VALIDATE = "/pbb/onlinebanklogin/v1/validate"
        BANK_RELINK = "/pbb/onlinebanklogin/v1/relink"
        GET_FIINFO = "/pbb/onlinebanklogin/v1/getfiinfo"
        CONSUMNER_PROFILE_MANAGEMENT = "/pbb/consumerprofile"
        ACH_PURCHASE = "/pbb/transactions/v1/purchase"
        ACH_AUTHORIZE = "/pbb/transactions/v1/authorize"
        ACH_GENERATE_TNC = "/pbb/transactions/v1/generatetnc"
        GET_CUSTOMER_INFO = "/pbb/security/v1/getdata"
    }
}
