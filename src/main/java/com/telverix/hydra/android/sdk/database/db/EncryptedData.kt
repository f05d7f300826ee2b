package com.telverix.hydra.android.sdk.database.db

/**
 * Plain text that EncryptionConverter stores encrypted.
 */
data class EncryptedData(val value: String)
