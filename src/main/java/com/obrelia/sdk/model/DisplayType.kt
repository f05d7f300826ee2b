package com.obrelia.sdk.model

/**
 * How the main screen shows a widget: as a list item opening it, or inline.
 */
enum class DisplayType {
    List,
    FullScreen,
    Expanded
}
