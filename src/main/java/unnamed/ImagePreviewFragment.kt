/*
 * Shows one image in a zoomable layout and loads it with Glide, while a ProgressManager listener
 * keyed by the image URL fills a progress bar. newInstance stores the Media under "Medias".
 * onViewCreated binds the views, sets up immersive bars, reads that argument, sizes the zoom
 * layout through bindMedia, registers the listener and starts the load. GlideImageListener
 * unregisters the listener and hides the bar when the load succeeds or fails, and onDestroyView
 * unregisters it again using progressUrl.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.GlideException
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.dorririo.matuan.R
import com.dorririo.matuan.databinding.FragmentMediaGifBinding
import com.dorririo.matuan.api.entity.Image
import com.dorririo.matuan.api.entity.Media

/**
 * 查看大图
 */
open class ImagePreviewFragment : BaseMediaFragment() {
    companion object {
        /**
         * Packs the media into a one-entry Bundle under the "Medias" key, which onViewCreated
         * reads back.
         */
        fun newInstance(media: Media): ImagePreviewFragment {
            return ImagePreviewFragment().apply {
                arguments = Bundle(1).apply {
                    putParcelable("Medias", media)
                }
            }
        }
    }

    /**
     * Zoom transform and drag callbacks are attached only while visible and cleared when hidden;
     * binding is lateinit, so a call before onViewCreated would throw.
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

    private lateinit var binding: FragmentMediaGifBinding
    /**
     * Holds the URL whose progress listener is registered, so that onDestroyView can remove it; it
     * is null when no listener is registered.
     */
    private var progressUrl: String? = null
    override fun onExit() {
        super.onExit()

        // Zooms back out on exit only while the fragment is still attached.
        if (isAdded) {
            binding.zoomLayout.zoomOut()
        }
    }

    fun bindMedia(media: Media) {
        binding.zoomLayout.setThumbRect(media.getMediaBounds())
        // A default 9:16 ratio, replaced below when the source reports a positive width and
        // height; for example, 1080x1920 gives 1080/1920 = 0.5625.
        binding.zoomLayout.setWidthAndHeightRatio(9f / 16)
        binding.zoomLayout.setDragEnable(true)
        binding.zoomLayout.setContentView(binding.container)

        binding.zoomLayout.setThumbRect(media.getMediaBounds())
        media.source?.let { source ->
            if (Media.isLongImage(source)) {
                binding.zoomLayout.setUpDismissPercent(0.2F)
            }

            if (source.height > 0 && source.width > 0) {
                binding.zoomLayout.setWidthAndHeightRatio(source.width.toFloat() / source.height)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_media_gif, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = FragmentMediaGifBinding.bind(view)

        // Hides the status bar and makes the bars transparent; the listener pads the container
        // bottom by the navigation bar height so the content clears it.
        ImmersionBar.with(this@ImagePreviewFragment).apply {
            setOnBarListener { barConfig ->
                binding.container.setPadding(0, 0, 0, barConfig.navigationBarHeight)
            }
            hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
            transparentBar()
            init()
        }

        // The argument is read back as an Image; when it is missing, nothing is loaded and no
        // progress listener is registered.
        val media = arguments?.getParcelable<Image>("Medias")
        media?.let {
            bindMedia(it)
            // Without a source, the empty string serves as both the progress key and the Glide
            // model.
            val url = if (it.source != null) {
                it.source!!.url.toString()
            } else {
                ""
            }

            // 加载图片
            val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                .format(DecodeFormat.DEFAULT)

            progressUrl = url
            ProgressManager.addListener(url, object : ProgressManager.ProgressListener {
                // The percentage comes from integer Long math: reading 512 of a total of 2048
                // gives 51200 / 2048 = 25.
                override fun onProgress(read: Long, total: Long) {
                    // 计算百分比
                    val percent = (read * 100 / total).toInt()
                    binding.progressBar.progress = percent
                }

                override fun granularity(): Float {
                    return 1F
                }
            })

            // The AUTOMATIC disk cache set after apply(options) overrides the NONE in options;
            // GlideImageListener ends progress tracking on both success and failure.
            Glide.with(view)
                .asDrawable()
                .load(url)
                .apply(options)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .listener(
                    GlideImageListener(
                        url,
                        this@ImagePreviewFragment,
                        it,
                        view,
                    ),
                )
                .into(binding.image)
        }

        // A long press asks mediaCallback to save, if one is set, and returns true to consume the
        // event.
        binding.container.setOnLongClickListener {
            mediaCallback?.onSave()
            true
        }
    }

    override fun onDestroyView() {
        // Removing the listener here covers loads still running when the view goes away; clearing
        // the field prevents a second removal.
        progressUrl?.let { ProgressManager.removeListener(it) }
        progressUrl = null
        super.onDestroyView()
    }

    /**
     * A Glide callback that unregisters the URL's progress listener and hides the fragment's
     * progress bar once the request finishes.
     */
    class GlideImageListener(
        private val url: String,
        private val fragment: ImagePreviewFragment,
        image: Image,
        view: View,
    ) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean,
        ): Boolean {
            ProgressManager.removeListener(url)
            fragment.binding.progressBar.visibility = View.GONE
            // Returning false lets Glide go on to update the target itself.
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean,
        ): Boolean {
            ProgressManager.removeListener(url)
            fragment.binding.progressBar.visibility = View.GONE
            return false
        }
    }
}
