/*
 * Groups a field's dropdown entries under its id, with an optional useValue flag.
 */
package com.obrelia.sdk.model

data class DropDownOptions(
    val fieldId : String,
    val useValue : Boolean?,
    val values : List<DropDownValue>

)
