package com.obrelia.cpsdk

/**
 * Data class to represent account details.
 *
 * @property type represent type of account
 * @property fdAccountID account iD
 * @property fetchAccountDetails represent customer information
 */
data class Account(
    var type: String,
    var fdAccountID: String?,
    var fetchAccountDetails: List<CustomerInfoFetchConfig>
)
