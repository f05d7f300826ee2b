package com.telverix.hydra.richnotification

/**
 * Names of the custom-view templates the builders can render.
 */
internal enum class TemplateName {
    TEMPLATE_NAME_IMAGE_BANNER
}
