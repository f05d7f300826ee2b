/*
 * Holds a link's href, rel, pageId and method, each nullable and defaulting to null.
 */
package com.obrelia.cpsdk

data class HPLink(
    var href: String? = null,
    var rel: String? = null,
    var pageId: String? = null,
    var method: String? = null
)
