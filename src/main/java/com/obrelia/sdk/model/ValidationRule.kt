/*
 * Carries one validation rule, and every field is nullable.
 */
package com.obrelia.sdk.model

data class ValidationRule(
    val id: String?,
    val type: ValidationRuleType?,
    val regex: String?,
    val fieldIds: List<String>?,
    val value: String?,
    val changeValue: String?,
    val defaultValue: String?,
    val matchValue: String?,
    var errorLabel: String?
)
