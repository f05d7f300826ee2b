package com.dorvovio.connectpay

/**
 * Request codes must differ within one activity so its results can be told apart.
 */
const val CONNECTPAY_SDK_REQUEST_CODE = 1080
private const val TAG = "RNConnectPayModule"
