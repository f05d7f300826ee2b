/*
 * Declares how a new session identifier string is produced, returning it as text.
 */
package com.garsatia.core.util.session

interface SessionFactoryContract {
    fun generateSession(): String
}
