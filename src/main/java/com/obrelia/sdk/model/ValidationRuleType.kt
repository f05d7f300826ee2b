/*
 * Names the twelve rule kinds that a ValidationRule's type field can hold.
 */
package com.obrelia.sdk.model

enum class ValidationRuleType {
    Luhn, Regex, Phone, Email,
    MatchField, NotMatchField,
    MinLength, MaxLength,
    IsRequired, IsRequiredIfFieldPresent, IsRequiredIfFieldNotEmpty, StateMatch
}
