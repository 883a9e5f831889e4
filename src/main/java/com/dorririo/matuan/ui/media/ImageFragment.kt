/*
 * Shows one media item full screen: a small preview loads through Glide into a thumbnail view
 * while the full source loads into a BigImageView that reports progress to an inflated progress
 * bar. newInstance stores the item in the fragment arguments, and onViewCreated reads it back.
 * onViewCreated must run first, because it sets the lateinit binding that onVisibilityChanged and
 * the dismiss paths use. Visibility changes attach or detach the zoom layout's listeners, and
 * clicking the photo or exiting zooms the layout out. When the full image loader reports back, the
 * thumbnail fades away.
 */
package com.dorririo.matuan.ui.media

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.bumptech.glide.load.DecodeFormat
import com.gyf.immersionbar.BarHide
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Image
import com.dorririo.matuan.api.entity.Media
import unnamed.BaseMediaFragment
import com.dorririo.matuan.databinding.FragmentMediaBigImageBinding
import unnamed.GifTransform
import unnamed.ImageLoaderCallback
import com.dorririo.matuan.databinding.ProgressBarBinding
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.github.piasy.biv.indicator.ProgressIndicator
import com.github.piasy.biv.view.BigImageView
import com.bumptech.glide.signature.ObjectKey
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar

class ImageFragment : BaseMediaFragment() {

    private lateinit var binding: FragmentMediaBigImageBinding

    /**
     * Listeners are attached only while the page is visible, and passing null on hide stops
     * transform and drag events from reaching a page that is not shown.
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

    /**
     * isAdded limits the zoom-out to when the fragment is attached.
     */
    override fun onExit() {
        super.onExit()
        if (isAdded) {
            binding.zoomLayout.zoomOut()
        }
    }

    /**
     * Runs the base class's animated dismiss with true, then zooms the layout out.
     */
    private fun dismissImage() {
        dismissWithAnimation(true)
        binding.zoomLayout.zoomOut()
    }

    private fun configureLayout(media: Media) {
        with(binding) {
            zoomLayout.setThumbRect(media.getMediaBounds())
            // 9:16 is the default ratio, kept when the source is missing or has a zero or negative
            // dimension.
            zoomLayout.setWidthAndHeightRatio(9F / 16)
            zoomLayout.setDragEnable(true)
            zoomLayout.setContentView(content)

            // The thumb rectangle is set again after the content view is attached.
            zoomLayout.setThumbRect(media.getMediaBounds())
            media.source?.let {
                // Long images get a dismiss threshold of 0.2.
                if (Media.isLongImage(it)) {
                    zoomLayout.setUpDismissPercent(0.2f)
                }
                // Both sides must be positive before dividing. For example, a 2000x1000 source
                // gives a ratio of 2.0, and a 1080x1920 source gives 0.5625, the same as the
                // default.
                if (it.height > 0 && it.width > 0) {
                    zoomLayout.setWidthAndHeightRatio(it.width.toFloat() / it.height.toFloat())
                }
            }
            photoView.setOnClickListener {
                dismissImage()
            }
            // Returning true consumes the long press, so the click listener does not also run and
            // dismiss the image.
            photoView.setOnLongClickListener {
                mediaCallback?.onSave()
                true
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_media_big_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = FragmentMediaBigImageBinding.bind(view)

        ImmersionBar.with(this).run {
            hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
            transparentBar()
            init()
        }

        binding.run {
            zoomLayout.setPadding(0, 0, 0, 0)
        }

        // The key must match the one newInstance writes. If the argument is absent, nothing is
        // configured or loaded.
        val media = arguments?.getParcelable<Image>("Medias")
        media?.let { m ->
            configureLayout(m)

            // A missing source falls back to Uri.EMPTY, which is still passed to showImage.
            val imageUrl = m.source
                ?.let { Uri.parse(it.url.toString()) }
                ?: Uri.EMPTY

            binding.thumbnail.isVisible = true
            // A GIF preview uses GifTransform instead of FitCenter.
            val isGif = m.getMediaFormat() == Media.gifFormat
            m.small?.run {
                // The preview is requested only when small has a url. ObjectKey(url) makes the url
                // part of Glide's cache key, and a failed load shows ic_image_failed.
                url?.let { url ->
                    val requestOptions = RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .transform(if (isGif) GifTransform() else FitCenter())
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .error(R.drawable.ic_image_failed)
                        .signature(ObjectKey(url))
                    Glide
                        .with(this@ImageFragment)
                        .asDrawable()
                        .apply(requestOptions)
                        .load(url)
                        .into(binding.thumbnail)
                }
            }

            // Each callback checks that the fragment still has a view and is attached before
            // touching the bar. progressBarBinding is lateinit, so getView must run before
            // onStart, onProgress or onFinish.
            binding.photoView.setProgressIndicator(object : ProgressIndicator {
                lateinit var progressBarBinding: ProgressBarBinding

                override fun getView(parent: BigImageView): View {
                    progressBarBinding = ProgressBarBinding.inflate(LayoutInflater.from(parent.context))
                    return progressBarBinding.root
                }

                override fun onStart() {
                    if (this@ImageFragment.view != null && isAdded) {
                        progressBarBinding.progressBar.isVisible = true
                    }
                }

                override fun onProgress(progress: Int) {
                    if (this@ImageFragment.view != null && isAdded) {
                        progressBarBinding.progressBar.progress = progress
                    }
                }

                override fun onFinish() {
                    if (this@ImageFragment.view != null && isAdded) {
                        progressBarBinding.progressBar.isVisible = false
                    }
                }
            })
            // The first lambda fades the thumbnail out at once over 300 ms and then sets it to
            // gone. The second waits 300 ms before the same fade and only makes the thumbnail
            // invisible, so it keeps its layout space.
            binding.photoView.setImageLoaderCallback(
                ImageLoaderCallback(
                    onCached = {
                        binding.thumbnail.animate().alpha(0f)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    super.onAnimationEnd(animation)
                                    binding.thumbnail.isGone = true
                                }
                            })
                            .setDuration(300L).start()
                    },
                    onNotCached = {
                        binding.thumbnail.animate()
                            .alpha(0f)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    super.onAnimationEnd(animation)
                                    binding.thumbnail.isInvisible = true
                                }
                            })
                            .setStartDelay(300L)
                            .setDuration(300L).start()
                    },
                )
            )
            // The custom initial scale type is set before showImage starts the load.
            binding.photoView.setOptimizeDisplay(true)
            binding.photoView.setInitScaleType(BigImageView.INIT_SCALE_TYPE_CUSTOM)
            binding.photoView.showImage(imageUrl)
        }
    }

    companion object {

        /**
         * Bundle(1) is sized for the single entry. onViewCreated reads it back under the same key
         * as an Image.
         */
        fun newInstance(media: Media): ImageFragment {
            return ImageFragment().apply {
                arguments = Bundle(1).apply {
                    putParcelable("Medias", media)
                }
            }
        }
    }
}
