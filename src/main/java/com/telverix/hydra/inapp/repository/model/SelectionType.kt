package com.telverix.hydra.inapp.repository.model

/**
 * How the options of a feedback campaign are picked: one radio button or several check boxes.
 */
enum class SelectionType {
    SingleSelection,
    MultipleSelection
}
