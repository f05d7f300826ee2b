package com.telverix.hydra.inapp.repository.model

/**
 * What a template shows, which picks the layout a view engine inflates.
 */
enum class ViewType {
    TEXT,
    IMAGE,
    TEXT_AND_IMAGE
}
