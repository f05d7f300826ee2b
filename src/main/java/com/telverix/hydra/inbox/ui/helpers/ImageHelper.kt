/*
 * Loads a remote image into an ImageView with Glide at its original size and logs whether it
 * succeeded. Both public entry points go through one private renderer and differ only in the flag
 * they pass. With true, a failed load shows the notification center's configured default image, or
 * a bundled fallback if none is set. With false, a transparent drawable serves as both the loading
 * placeholder and the error image.
 */
package com.telverix.hydra.inbox.ui.helpers

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.inbox.ui.R

internal object ImageHelper {

    /**
     * Passes true, so a failed load shows the configured default image or the notification center
     * fallback.
     */
    fun downloadImageInCacheForAppIcon(
        context: Context,
        imageView: ImageView,
        imageUrl: String) {
        renderImageUsingGlide(true, context, imageView, imageUrl)
    }

    /**
     * Passes false, so the view stays transparent while loading and after a failure.
     */
    fun downloadAppIconInCacheForImage(
        context: Context,
        imageView: ImageView,
        imageUrl: String) {
        renderImageUsingGlide(false, context, imageView, imageUrl)
    }

    /**
     * Internal method to render image using Glide
     * include .override(Target.SIZE_ORIGINAL) to load the image in original resolution
     */
    private fun renderImageUsingGlide(
        isAppIcon: Boolean,
        context: Context,
        imageView: ImageView,
        imageUrl: String?) {

        // Target.SIZE_ORIGINAL makes Glide decode at the source resolution rather than at the
        // view's size.
        val glideRequest: RequestBuilder<Drawable> = Glide
            .with(context)
            .load(imageUrl).override(Target.SIZE_ORIGINAL)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    Logger.d("Glide failed to load image: ${e?.message}")
                    return false // Allow Glide to continue handling (e.g., error placeholder)
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    Logger.d("Glide successfully loaded image")
                    return false // Allow Glide to set the resource
                }
            })

        // Read on every call, so a change to the default config affects later loads. It is null
        // when there is no default config or no notification center config.
        val notificationAppIcon = HydraAPI.defaultConfig
            ?.notificationCenterConfig?.defaultImage

        // Only the true branch uses the configured image; the false branch ignores it and also
        // sets a placeholder.
        if (isAppIcon) {
            if (notificationAppIcon != null) {
                glideRequest.error(notificationAppIcon)
            } else {
                glideRequest.error(R.drawable.notification_center_fallback)
            }
        } else {
            glideRequest.error(R.drawable.transparent_fallback).placeholder(R.drawable.transparent_fallback)
        }
        glideRequest.into(imageView)
    }
}
