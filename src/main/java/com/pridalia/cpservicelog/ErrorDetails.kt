/*
 * Carries an error code, field and reason, any of which may be null.
 */
package com.pridalia.cpservicelog

data class ErrorDetails(val errorCode: Int?, val errorField: String?, val errorReason: String?)
