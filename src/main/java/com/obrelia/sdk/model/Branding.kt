/*
 * Bundles a ClientBranding with an FdBranding into one holder where neither can be null.
 */
package com.obrelia.sdk.model

import androidx.annotation.Keep

@Keep
data class Branding(val clientBranding: ClientBranding, val fdBranding: FdBranding)
