/*
 * Holds fetch options; fetch defaults to "getAllDetails", while masked must be given.
 */
package com.obrelia.cpsdk

data class CustomerInfoFetchConfig(
    var fetch:String = "getAllDetails",
    var masked:String
)
