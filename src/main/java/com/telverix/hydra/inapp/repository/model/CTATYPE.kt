package com.telverix.hydra.inapp.repository.model

/**
 * Kind of a call to action; Parser, CTA and the view engines read it by name.
 */
enum class CTATYPE {
    EXTERNAL_URL,
    DEEP_LINK,
    RATING,
    FEEDBACK,
    APPRATING
}
