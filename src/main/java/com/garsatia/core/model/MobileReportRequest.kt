/*
 * Report body that MobileReportWorker decodes. Because errors sits outside the constructor, copy()
 * and equals() ignore it.
 */
package com.garsatia.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MobileReportRequest(
    val appId: String,
    val requestor: String,
    val customerId: String?,
    val deviceId: String?
) {
    var errors: List<MobileError> = emptyList()
}
