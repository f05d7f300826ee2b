/*
 * Callback interface that receives the Context and CTA of a message click and returns a Boolean.
 */
package com.telverix.hydra.inapp.listener

import android.content.Context
import com.telverix.hydra.inapp.repository.model.CTA

fun interface OnMessageClickListener {

    fun onMessageClick(context: Context, cta: CTA): Boolean

}
