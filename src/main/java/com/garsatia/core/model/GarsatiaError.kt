/*
 * An error holder with only a nullable message; it is not marked serializable.
 */
package com.garsatia.core.model

data class GarsatiaError(val message: String?)
