package com.telverix.hydra.richnotification

/**
 * Template data for rendering the push notification
 */
internal data class Template(
    /** contains the template name for building the corresponding UI */
    val templateName: TemplateName
)
