package com.obrelia.sdk.model

import androidx.annotation.Keep

/**
 * Label and hint are mutable after construction; buttons stay hidden unless isVisible is set.
 */
@Keep
data class ButtonConfiguration (
    val id:String?,//button ID
    val type:ButtonType,//button type Done = 0 and Cancel = 1
    var label:String?,//button label
    var hint:String?,
    val isVisible:Boolean = false//button visibility
)
