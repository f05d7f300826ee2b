package com.obrelia.sdk.model

/**
 * Enumerates six field kinds, from header and display-only through single- and multi-line input.
 */
enum class FieldType {
    Header,
    DisplayOnly,
    DisplayOnlyOptIn,
    DisplayAndEdit,
    Input,
    InputMultiLine
}
