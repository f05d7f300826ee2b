package com.obrelia.sdk.ui

/**
 * @description This holds the enumeration of widget types used in the SDK.
 *
 */

enum class WidgetType {
    /**
     * Declaration order fixes each constant's ordinal.
     */
    DEFAULT,
    BORDER_ONLY,
    BORDER_LESS,
    WARNING,
    HINT,
    TITLE
}
