/*
 * Mutable holder for an inbox item's expanded title, message, image and actions.
 */
package com.telverix.hydra.inbox.core.model

data class ExpandableInboxItem(
    var title: String? = null,
    var message: String? = null,
    var image: String? = null,
    var actions: List<Action> = emptyList()
)
