package com.obrelia.sdk.model

/**
 * Enumerates the six input kinds a field can use, from String to Switch.
 */
enum class InputType {
    String,
    Number,
    Dropdown,
    RadioButton,
    Checkbox,
    Switch
}
