/*
 * Plays the first media URL of a notification payload in a full-window ExoPlayer view. onCreate
 * reads the payload from the Intent, builds and starts the player, then sizes the video frame. The
 * player is released on pause, stop or destroy, with its position saved first. onResume rebuilds
 * the player from the stored mediaUrl and seeks back to that position. The flags player,
 * playerReleased, mediaUrl, playbackPosition and currentWindow carry this state between lifecycle
 * callbacks.
 */
package com.telverix.hydra.pushbase.video

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import com.telverix.hydra.pushbase.R
import com.telverix.hydra.pushbase.notification.model.NotificationPayload
import com.telverix.hydra.pushbase.utils.Constants
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util

class VideoTemplateActivity : Activity() {

    /**
     * Set to this in onCreate. initializePlayer dereferences it with !!, so that method must run
     * after the assignment.
     */
    private var context: Context? = null
    private var extras: Bundle? = null
    private var playerView: StyledPlayerView? = null
    /**
     * Built only when the payload carries a media URL. releasePlayer checks isInitialized, so an
     * activity without media skips the release.
     */
    private lateinit var player: ExoPlayer

    // playback
    private var playbackPosition: Long = 0
    private var currentWindow: Int = 0
    private var mediaUrl: String? = null
    /**
     * True from release until onResume rebuilds the player. onPause, onStop and onDestroy all call
     * releasePlayer, and this flag makes the later calls return early.
     */
    private var playerReleased = false

    private var aspectRatioFrameLayout: FixedAspectRatioFrameLayout? = null
    private var closeVideoButton: ImageButton? = null
    private var openAppButton: ImageButton? = null

    // for fullscreen
    private var fullscreenIcon: ImageView? = null
    private var fullscreen = false

    /**
     * Display width in pixels, taken in onCreate. setFullScreenLayout scales the frame width from
     * it.
     */
    private var portraitWidth = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.video_template_layout)
        context = this
        val intent =
            checkNotNull(intent) { "Intent cannot be null" }
        val payload = intent.getParcelableExtra<NotificationPayload>(Constants.HYDRA_NOTIFICATION_PAYLOAD)

        // Only the first media entry is played. A null payload, missing details or an empty media
        // list leaves the activity without a player.
        payload?.notificationExpandedDetails?.media?.firstOrNull()?.url?.let {
            prepareMedia(it)
        }

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        fullscreenIcon = findViewById(R.id.pt_video_fullscreen_icon)

        portraitWidth = displayMetrics.widthPixels
        // This call must follow prepareMedia, because the frame is only looked up there. For
        // example, a 1080 px wide display gives a 972 px frame.
        setFullScreenLayout(false)
        fullscreen = true
    }

    private fun prepareMedia(url: String) {
        aspectRatioFrameLayout = findViewById(R.id.video_layout)
        aspectRatioFrameLayout!!.visibility = View.VISIBLE
        playerView = findViewById(R.id.stylePLayer)

        // Kept so that onResume can rebuild the player for the same URL after a release.
        mediaUrl = url
        initializePlayer(url)
        playMedia()
    }

    private fun playMedia() {
        playerView?.requestFocus()
        playerView?.visibility = View.VISIBLE
        playerView?.setPlayer(player)
        // start playing video once prepared
        player.playWhenReady = true
    }

    /**
     * Creates a new player on each call, which onResume relies on after a release. The bandwidth
     * meter listens to HTTP transfers to feed adaptive track selection. Failures are printed and
     * not rethrown.
     */
    private fun initializePlayer(url: String) {
        try {
            val bandwidthMeter =
                DefaultBandwidthMeter.Builder(context!!).build()
            val videoTrackSelectionFactory: ExoTrackSelection.Factory =
                AdaptiveTrackSelection.Factory()
            val trackSelector: TrackSelector =
                DefaultTrackSelector(context!!, videoTrackSelectionFactory)

            player = ExoPlayer.Builder(context!!)
                .setTrackSelector(trackSelector)
                .build()


            val userAgent = Util.getUserAgent(context!!, context!!.packageName)

            val mediaDataSourceFactory: DataSource.Factory = DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent)
                .setTransferListener(bandwidthMeter.transferListener)

            // Progressive (non-adaptive) stream source for the video url
            val mediaSource: MediaSource = ProgressiveMediaSource.Factory(
                DefaultDataSource.Factory(context!!, mediaDataSourceFactory)
            ).createMediaSource(MediaItem.fromUri(url))
            player.setMediaSource(mediaSource)

            player.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun releasePlayer() {
        // Position and window index are saved before release, because the player cannot be queried
        // afterwards. Without media no player was made.
        if (!::player.isInitialized || playerReleased) return
        playbackPosition = player.currentPosition
        currentWindow = player.currentWindowIndex
        player.release()
        playerReleased = true
    }

    public override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        hideSystemUi()
        // onResume also runs after onCreate, but then playerReleased is false and the player built
        // in onCreate is kept. After a pause, the player is rebuilt, seeked to the saved window
        // and position, and only then started.
        if (playerReleased) {
            mediaUrl?.let {
                initializePlayer(it)
                player.seekTo(currentWindow, playbackPosition)
                playerReleased = false
                playMedia()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        releasePlayer()
    }

    override fun onStop() {
        super.onStop()
        releasePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    /**
     * The flags apply only through playerView, so nothing is hidden when there is no media. Sticky
     * immersive mode keeps the bars hidden after swipes.
     */
    private fun hideSystemUi() {
        playerView?.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LOW_PROFILE
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }

    /**
     * Width is scaled from portraitWidth. Fullscreen uses 1.3x with fill resizing (1080 px becomes
     * 1404 px, wider than the screen); otherwise the width is 0.9x (972 px). Height fills the
     * parent in both cases. Layout params of another type also cause an early return.
     */
    fun setFullScreenLayout(isFullScreen: Boolean) {
        // Without media the frame is never looked up and there is nothing to size.
        val params =
            aspectRatioFrameLayout?.layoutParams as? FrameLayout.LayoutParams ?: return
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        if (isFullScreen) {
            playerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.width = (portraitWidth * 1.3).toInt()
        } else {
            // fit video for now
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.width = (portraitWidth * 0.9).toInt()
        }
        playerView?.layoutParams = params
    }
}
