/*
 * Prefetches campaign media into Glide's disk cache and later shows media from a url in an
 * ImageView, reporting success or failure through an optional callback. downloadMediaInCache picks
 * the gif or plain image path by checking the url's path extension with isGif. The download
 * methods only warm the cache, while loadMediaFromCache does the display. Each Glide request is
 * started from a new coroutine on the main dispatcher, so it is built on the main thread whatever
 * thread the caller is on.
 */
package com.telverix.hydra.inapp.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.inapp.R
import com.telverix.hydra.inapp.database.entity.CampaignPayload
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.URL

object ImageHelper {

    /**
     * Downloads and caches the campaign image, as a gif when the url points to one.
     */
    fun downloadMediaInCache(
        context: Context,
        campaignPayload: CampaignPayload
    ) {
        // A campaign without an image does nothing, with no log and no download.
        campaignPayload.image?.let {
            Logger.v("downloadMediaInCache ${it.value}")
            if (isGif(it.value)) {
                downloadGifInCache(context, it.value)
            } else {
                downloadImageInCache(context, it.value)
            }
        }
    }

    /**
     * Downloads and caches image from given url.
     */
    fun downloadImageInCache(
        context: Context,
        imageUrl: String
    ) {
        Logger.v("downloadImageInCache trying to cache the image with url $imageUrl")
        // preload() fetches and stores the data without any view, and DiskCacheStrategy.ALL keeps
        // both the source data and the decoded resource on disk.
        CoroutineScope(Dispatchers.Main).launch {
            Glide.with(context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).preload()
        }
    }

    /**
     * Works like downloadImageInCache, but asGif() makes Glide decode the data as an animated gif,
     * so the cached decoded resource is a gif.
     */
    fun downloadGifInCache(
        context: Context,
        gifUrl: String
    ) {
        Logger.v("downloadGifInCache trying to cache the gif with url $gifUrl")
        CoroutineScope(Dispatchers.Main).launch {
            Glide.with(context).asGif().load(gifUrl).diskCacheStrategy(DiskCacheStrategy.ALL).preload()
        }
    }

    /**
     * Loads media from given url into the view and reports the download status to the callback
     */
    fun loadMediaFromCache(
        context: Context,
        mediaUrl: String,
        view: ImageView,
        mediaDownloadCallback: ((Boolean) -> Unit)? = null
    ) {
        Logger.v("loadMediaFromCache retrieving media from cache with url $mediaUrl")
        // The placeholder resource comes from the SDK's in-app config when one is set, otherwise
        // from the bundled transparent drawable.
        val defaultImage = HydraAPI.defaultConfig?.inAppConfig?.defaultImage ?: R.drawable.transparent_fallback
        CoroutineScope(Dispatchers.Main).launch {
            Glide.with(context)
                .load(mediaUrl)
                .placeholder(defaultImage)
                .override(200, 200)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The callback gets false on failure, and returning false lets Glide still
                        // apply its normal failure handling to the view.
                        mediaDownloadCallback?.invoke(false)
                        Logger.v("loadMediaFromCache download status failure")
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        Logger.v("loadMediaFromCache download status successful")
                        // Returning false below lets Glide set the drawable into the view as
                        // usual.
                        mediaDownloadCallback?.invoke(true)
                        return false
                    }
                })
                .into(view)
        }
    }

    fun isGif(imageUrl:String):Boolean{
        return try{
            val path = URL(imageUrl).path

            if(path.isNotBlank() && path.lowercase().endsWith(".gif")){
                true
            }else {
                false
            }
        }catch (e:Throwable){
            Logger.v("isGif() : $e")
            return false
        }
    }
}
