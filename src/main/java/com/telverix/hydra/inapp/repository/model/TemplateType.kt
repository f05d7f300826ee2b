package com.telverix.hydra.inapp.repository.model

/**
 * Lists the template kinds; each string equals its constant's name.
 */
enum class TemplateType(val type: String) {
    POPUP("POPUP"),
    HEADER("HEADER"),
    FOOTER("FOOTER"),
    FULLSCREEN("FULLSCREEN"),
    RATING("RATING"),
    FEEDBACK("FEEDBACK"),
    APPRATING("APPRATING")
}
