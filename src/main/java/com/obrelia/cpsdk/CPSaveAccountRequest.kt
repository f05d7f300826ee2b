package com.obrelia.cpsdk

import com.google.gson.JsonArray

/**
 * @constructor CPSaveAccountRequest object.
 * @property partner       -  pass the partner data as [Partner] object
 * @property aggregator    -  pass the aggregator data as [Aggregator] object
 * @property account       -  pass the array object as saveAccountRequest
 * @property customer      -  pass the customer details as [Customer] object
 **/

data class CPSaveAccountRequest(
    var partner: Partner? = null,
    var aggregator: Aggregator? = null,
    var account : JsonArray? = null,
    var customer : Customer? = null
)
