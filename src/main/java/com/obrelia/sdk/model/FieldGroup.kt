/*
 * Holds an id, a label and nested lists of field configurations, all nullable.
 */
package com.obrelia.sdk.model

data class FieldGroup(
    val id: String?,
    var label: String?,
    val fields: List<List<FieldConfiguration>>?
)
