package com.obrelia.util.dagger

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Handles a named event raised by a screen; true when it was handled.
 */
interface EventHandler {
    fun handleEvent(activity: AppCompatActivity, eventName: String, bundle: Bundle?): Boolean
}
