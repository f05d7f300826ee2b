/*
 * Pairs an organization id with a session id; both are read-only and default to null.
 */
package com.obrelia.cpsdk

data class UserSysDetails (
        val organizationId: String? = null,
        val sessionId: String? = null
        )
