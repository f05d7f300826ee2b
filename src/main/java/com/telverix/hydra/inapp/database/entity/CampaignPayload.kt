/*
 * Immutable record of one in-app campaign: text and button attributes as string maps, an
 * EncryptedData image, template type and background colours, and optional rating settings.
 */
package com.telverix.hydra.inapp.database.entity

import com.telverix.hydra.android.sdk.database.db.EncryptedData

/**
 * Only negativeActionButton (empty map) and the four rating fields (null) have defaults, so
 * campaigns without rating can leave them out.
 */
data class CampaignPayload(
    val scope: String,
    val campaignId: String?,

    val cuid: String?,
    val senderId: String?,

    val title: Map<String, String>?,
    val message: Map<String, String>,
    val image: EncryptedData?,
    val campaignType: String,
    val eventAttribiutes: Map<String, String>?,
    val actionButton: Map<String, String>?,

    val negativeActionButton: Map<String, String> = mapOf(),

    //Template Types
    val templateType: String,

    // Common attributes for templates
    val phoneBackgroundColor: String,
    val layoutBackgroundColor: String,

    // Rating
    val feedbackType: String? = null,
    val feedbackOptions: Map<String, String>? = null,
    val selectedColor: String? = null,
    val unselectedColor: String? = null,

    val createdAt: String,
)
