/*
 * Shows one GIF, delivered as an Image, as a silent looping video inside a zoom layout that can be
 * dragged. newInstance stores the media in the arguments and hands over the player. onViewCreated
 * binds the views, sizes the zoom layout from the small image and shows that image through Glide
 * as a placeholder. It then starts the player and hides the image once the first frame renders.
 * Gesture listeners are attached only while the page is visible, and a long press forwards to the
 * media callback's save action.
 */
package com.dorririo.matuan.ui.media

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.load.DecodeFormat
import com.google.android.exoplayer2.ExoPlaybackException
import com.gyf.immersionbar.BarHide
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Image
import com.dorririo.matuan.api.entity.Media
import unnamed.BaseMediaFragment
import com.dorririo.matuan.databinding.FragmentMediaGifVideoBinding
import unnamed.MediaPlayer
import unnamed.PlayerListener
import unnamed.XlogHelper
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.Glide
import com.gyf.immersionbar.BarProperties
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.OnBarListener

/**
 * Shows a GIF media as video inside a draggable zoom layout.
 */
open class GifVideoFragment : BaseMediaFragment() {

    /**
     * Read lazily from the arguments set in newInstance; a Media that is not an Image yields null,
     * and onViewCreated then loads nothing.
     */
    val image by lazy { arguments?.get("Medias") as? Image }
    private lateinit var binding: FragmentMediaGifVideoBinding
    private lateinit var videoProvider: MediaPlayer

    /**
     * Clearing both listeners to null when hidden means only the visible page receives transform
     * and drag callbacks.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            binding.zoomLayout.setOnTransformListener(transformListener)
            binding.zoomLayout.setOnDraggedListener(draggedListener)
        } else {
            binding.zoomLayout.setOnTransformListener(null)
            binding.zoomLayout.setOnDraggedListener(null)
        }
    }

    override fun onExit() {
        super.onExit()
        // zoomOut runs only while the fragment is still added to its host.
        if (isAdded) {
            binding.zoomLayout.zoomOut()
        }
    }

    fun initZoomView(media: Media) {
        binding.zoomLayout.setThumbRect(media.getMediaBounds())
        // Default ratio, replaced in onViewCreated when the small image has positive width and
        // height.
        binding.zoomLayout.setWidthAndHeightRatio(0.5625f)
        binding.zoomLayout.setDragEnable(true)
        binding.zoomLayout.setContentView(binding.content)
        binding.zoomLayout.setThumbRect(media.getMediaBounds())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_media_gif_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.with(this).apply {
            setOnBarListener(object : OnBarListener {
                override fun onBarChange(px: BarProperties) {
                    // Bottom padding equal to the navigation bar height keeps the content above
                    // that bar.
                    binding.content.setPadding(0, 0, 0, px.navigationBarHeight)
                }
            })
            hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
            transparentBar()
            init()
        }
        binding = FragmentMediaGifVideoBinding.bind(view)
        image?.let { media ->
            initZoomView(media)
            media.small?.apply {
                if (height > 0 && width > 0) {
                    // Width over height, e.g. 480x270 gives about 1.78 in place of the default.
                    binding.zoomLayout.setWidthAndHeightRatio(width.toFloat() / height.toFloat())
                }
                val imageUrl = url ?: ""
                val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).format(DecodeFormat.DEFAULT)
                Glide.with(view)
                    .asDrawable()
                    .load(imageUrl)
                    .apply(options)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(binding.image)
            }
            binding.videoView.setScaleType(0)
            // A system-recreated fragment has no player, so only the still image is shown.
            if (!::videoProvider.isInitialized) return@let
            videoProvider.play(binding.videoView, media, object : PlayerListener {
                override fun onPlayerError(e: ExoPlaybackException?) {
                    XlogHelper.logError("GifVideoFragment", "Player error message: ${e?.message}")
                }

                override fun onRenderedFirstFrame() {
                    super.onRenderedFirstFrame()
                    // The still image covers the video until a first frame exists, then is taken
                    // out of layout.
                    binding.image.visibility = View.GONE
                }
            })

            // Looping with volume 0 makes the GIF play continuously and silently.
            videoProvider.setLooping(true)
            videoProvider.setPlaying(true, false)
            videoProvider.setVolume(0f)
        }

        binding.content.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                mediaCallback?.onSave()
                // Returning true consumes the long press even when mediaCallback is null.
                return true
            }
        })
    }

    companion object {
        /**
         * The player is set as a field, not an argument, so it reaches the fragment only through
         * this factory.
         */
        fun newInstance(media: Media, videoPlayProvider: MediaPlayer): GifVideoFragment {
            val fragment = GifVideoFragment()
            fragment.arguments = Bundle(1).apply {
                putParcelable("Medias", media)
            }
            fragment.videoProvider = videoPlayProvider
            return fragment
        }
    }
}
