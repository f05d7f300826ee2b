package com.obrelia.util.utils

import com.obrelia.util.widget.MaterialEditTextHolder

/**
 * Sets up the edit text of an input dialog and receives its validated text.
 */
interface MaterialDialogDataCallback {
    fun setupMaterialEditTextHolder(materialEditTextHolder: MaterialEditTextHolder)
    fun onDataCaptured(data: String)
}
