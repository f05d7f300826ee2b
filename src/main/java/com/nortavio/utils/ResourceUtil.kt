/*
 * Looks up a resource ID by name and type in the app's own package, returning 0 if none exists.
 */
package com.nortavio.utils

import android.content.Context

fun getDrawableId(context: Context, icon: String, defType: String): Int {
  val packageName: String = context.packageName

  return context.resources.getIdentifier(icon, defType, packageName)
}
