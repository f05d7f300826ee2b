/*
 * Lists the two values a ButtonConfiguration type can take, Done or Cancel.
 */
package com.obrelia.sdk.model

import androidx.annotation.Keep

@Keep
enum class ButtonType {
    Done, Cancel
}
