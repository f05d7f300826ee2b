/*
 * Holds an id, a regex string and a list of field ids, all nullable.
 */
package com.obrelia.sdk.model

data class FilterRule(
    val id: String?,
    val regex: String?,
    val fieldIds: List<String>?
)
