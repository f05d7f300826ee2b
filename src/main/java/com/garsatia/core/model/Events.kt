/*
 * A serializable batch wrapper that GarsatiaWorker decodes from its input string.
 */
package com.garsatia.core.model

import kotlinx.serialization.Serializable

@Serializable
class Events(val events: Array<Payload>)
