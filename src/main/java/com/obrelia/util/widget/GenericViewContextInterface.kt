package com.obrelia.util.widget

/**
 * A screen (activity or fragment) that tells whether its dialogs may still be touched.
 */
interface GenericViewContextInterface {
    fun isViewContextDying(): Boolean
}
