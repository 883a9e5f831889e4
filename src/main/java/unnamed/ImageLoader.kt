/*
 * Loads avatars, remote URLs, ImageSource images and drawables into ImageViews with Glide, each
 * call building its own RequestOptions, mostly with automatic disk caching and ARGB_8888 decoding.
 * Every loader first picks a context: the view's own, unless it is an Activity that is finishing
 * or destroyed, in which case it uses ContextProvider.get(), since Glide rejects loads for
 * destroyed activities. The thumbnail, sized and radius variants are thin wrappers that funnel
 * into loadImageSource or loadGlideImage. In those two, a radius of 0 is replaced by
 * defaultRadiusPx. The object holds no mutable state.
 */
package unnamed

import android.app.ContextProvider
import android.content.res.Resources
import android.util.TypedValue
import android.widget.ImageView
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.load.resource.gif.GifDrawableTransformation
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.bumptech.glide.signature.ObjectKey
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Image
import com.dorririo.matuan.api.entity.ImageSource
import com.dorririo.matuan.api.entity.Member
import kotlin.math.roundToInt

object ImageLoader {
    /**
     * 8 dp converted with the system display metrics: on a density of 3.0 this is 24f, which
     * callers round to 24 px of corner radius.
     */
    val defaultRadiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, Resources.getSystem().displayMetrics)

    /**
     * Fallback avatars picked by user id modulo the list size, so the order of entries decides
     * which id gets which picture.
     */
    val DEFAULT_IDS: List<Int> = listOf(
            R.drawable.ic_avatar_1,
            R.drawable.ic_avatar_2,
            R.drawable.ic_avatar_3,
            R.drawable.ic_avatar_4,
            R.drawable.ic_avatar_5
    )

    /**
     * Plain concatenation with no separator added; fileHost strips its trailing slash, so cdnPath
     * must start with one: host H, path /account/avatar/id/ and id 42 give H/account/avatar/id/42.
     */
    fun buildAvatarUrl(cdnPath: String, shortAvatar: Long): String {
        return "${fileHost()}${cdnPath}${shortAvatar}"
    }

    /** The avatars' host, scheme and host: the setting network_file_host, which the system property network.file.host overrides. */
    private fun fileHost(): String = (System.getProperty("network.file.host")?.takeIf { it.isNotBlank() }
            ?: ContextProvider.get().getString(R.string.network_file_host)).trim().removeSuffix("/")

    /**
     * A member with a positive avatar id loads it from the avatar path. A null member, or an id of
     * 0 or less, shows one of DEFAULT_IDS instead. Both cases are circle-cropped.
     */
    fun loadAvatar(iv: ImageView, member: Member?) {
        val context = when {
            iv.context.isValid() -> iv.context
            else -> ContextProvider.get()
        }
        if (member != null && member.avatar > 0) {
            val options = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .circleCrop()
                    .format(DecodeFormat.PREFER_ARGB_8888)
            Glide.with(context)
                    .load(buildAvatarUrl("/account/avatar/id/", member.avatar))
                    .apply(options).into(iv)
        } else {
            // For example, user id 12 gives 12 % 5 = 2, so ic_avatar_3 is shown, and the same user
            // always sees the same picture.
            val options = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .circleCrop()
                    .format(DecodeFormat.PREFER_ARGB_8888)
            // Pick a default avatar deterministically from the current user id
            Glide.with(context)
                    .load(DEFAULT_IDS[(AccountHolder.getUserId() % DEFAULT_IDS.size).toInt()])
                    .apply(options).into(iv)
        }
    }

    /**
     * An empty url returns before any request, leaving whatever the view already shows; other URLs
     * are circle-cropped like avatars.
     */
    fun loadUrl(iv: ImageView, url: String) {
        val context = when {
            iv.context.isValid() -> iv.context
            else -> ContextProvider.get()
        }
        if (url.isEmpty()) return

        val options = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .circleCrop()
                .format(DecodeFormat.PREFER_ARGB_8888)
        Glide.with(context)
                .load(url)
                .apply(options).into(iv)
    }

    /**
     * Shows image.origin with size 0, which loadImageSource turns into the default corner radius.
     */
    fun loadImage(iv: ImageView, image: Image) {
        loadImageSource(iv, image.origin, 0)
    }

    /**
     * size is the corner radius in pixels, not a dimension, and 0 means defaultRadiusPx. A null
     * source loads image_placeholder through the same transforms. Otherwise image.url is loaded,
     * with the placeholder used only as the error image and nothing shown while loading.
     */
    fun loadImageSource(iv: ImageView, image: ImageSource?, size: Int) {
        val context = when {
            iv.context.isValid() -> iv.context
            else -> ContextProvider.get()
        }

        DrawableCrossFadeFactory.Builder()
                .setCrossFadeEnabled(true)
                .build()

        @Suppress("NAME_SHADOWING")
        val size: Int = if (size == 0) defaultRadiusPx.roundToInt() else size

        // Glide derives a crop from the view's scale type only when no transform is set, so adding
        // RoundedCorners here needs the crop chosen by hand. The fit types, MATRIX and CENTER map
        // to FitCenter, CENTER_INSIDE maps to CenterInside, and everything else maps to
        // CenterCrop.
        val scaleType = when (iv.scaleType) {
            ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.CENTER -> FitCenter()
            ImageView.ScaleType.CENTER_CROP -> CenterCrop()
            ImageView.ScaleType.CENTER_INSIDE -> CenterInside()
            else -> CenterCrop()
        }

        if (image == null) {
            val options = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .transform(scaleType, RoundedCorners(size))
                    .format(DecodeFormat.PREFER_ARGB_8888)
            Glide.with(context)
                    .asBitmap().apply(options)
                    .load(R.drawable.image_placeholder)
                    .into(iv)
        } else {
            val options = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .transform(scaleType, RoundedCorners(size))
                    .format(DecodeFormat.PREFER_ARGB_8888)
            Glide.with(context)
                    .asBitmap().apply(options)
                    .load(image.url)
                    .error(R.drawable.image_placeholder)
                    .into(iv)
        }
    }

    /**
     * Like loadImage, but shows image.small.
     */
    fun loadImageThumbnail(iv: ImageView, image: Image) {
        loadImageSource(iv, image.small, 0)
    }

    /**
     * size is passed on as the corner radius of image.small, not as a pixel size.
     */
    fun loadImageWithSize(iv: ImageView, image: Image, size: Int) {
        loadImageSource(iv, image.small, size)
    }

    /**
     * Only a null url skips the request, so an empty string still goes to Glide. With no transform
     * set, Glide crops by the view's scale type, and the placeholder appears only on error.
     */
    fun loadUrlWithPlaceholder(iv: ImageView, url: String?) {
        url ?: return
        val context = when {
            iv.context.isValid() -> iv.context
            else -> ContextProvider.get()
        }

        val options = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .format(DecodeFormat.PREFER_ARGB_8888)
        Glide.with(context)
                .load(url)
                .apply(options)
                .error(R.drawable.image_placeholder)
                .into(iv)
    }

    /**
     * Unlike loadUrlWithPlaceholder, this shows image_placeholder while loading as well as on
     * error, and it always centre-crops regardless of the view's scale type.
     */
    fun loadCenterCropUrl(iv: ImageView, url: String?) {
        url ?: return

        val context = when {
            iv.context.isValid() -> iv.context
            else -> ContextProvider.get()
        }

        val options = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .transform(CenterCrop())
                .format(DecodeFormat.PREFER_ARGB_8888)
        Glide.with(context)
                .load(url)
                .apply(options)
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_placeholder)
                .into(iv)
    }

    /**
     * The shared loader for the URL variants. It applies CircleCrop or CenterCrop, then
     * RoundedCorners of radius, where 0 means defaultRadiusPx. The result cross-fades in over
     * image_placeholder, which is also the error image. In both branches the url is set as the
     * cache signature.
     */
    fun loadGlideImage(image: ImageView, width: Int, height: Int, url: String, radius: Int, isCircle: Boolean) {
        val transitionFactory = DrawableCrossFadeFactory.Builder()
                .setCrossFadeEnabled(true)
                .build()

        val context = when {
            image.context.isValid() -> image.context
            else -> ContextProvider.get()
        }

        @Suppress("NAME_SHADOWING")
        val radius: Int = if (radius == 0) defaultRadiusPx.roundToInt() else radius
        // The decode size is overridden only when both dimensions are positive: width 200 with
        // height 0 takes the else branch, and Glide sizes to the view.
        val options = if (width > 0 && height > 0) {
            RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .transform(if (isCircle) CircleCrop() else CenterCrop(), RoundedCorners(radius))
                    .override(width, height)
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .signature(ObjectKey(url))
        } else {
            RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .transform(if (isCircle) CircleCrop() else CenterCrop(), RoundedCorners(radius))
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .signature(ObjectKey(url))
        }

        // GifDrawable results get transformations registered separately from the options above,
        // with the same crop and radius.
        Glide.with(context)
                .asDrawable().apply(options)
                .load(url)
                .optionalTransform(GifDrawable::class.java, GifDrawableTransformation(MultiTransformation<android.graphics.Bitmap>(
                        if (isCircle) CircleCrop() else CenterCrop(), RoundedCorners(radius))))
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade(transitionFactory))
                .into(image)
    }

    /**
     * Passes radius 0, so corners always get defaultRadiusPx.
     */
    fun loadSizedUrl(iv: ImageView, width: Int, height: Int, url: String, isCircle: Boolean) {
        loadGlideImage(iv, width, height, url, 0, isCircle)
    }

    /**
     * Rounded, non-circular load; a radius of 0 falls back to defaultRadiusPx.
     */
    fun loadUrlWithRadius(iv: ImageView, url: String, radius: Int) {
        loadUrlWithOptions(iv, url, radius, false)
    }

    /**
     * Passes 0 by 0, so loadGlideImage applies no size override.
     */
    fun loadUrlWithOptions(iv: ImageView, url: String, radius: Int, isCircle: Boolean) {
        loadGlideImage(iv, 0, 0, url, radius, isCircle)
    }

    /** Shows the drawable [resId], centre-cropped with corners rounded by [radius] pixels. */
    fun loadResource(iv: ImageView, resId: Int, radius: Int) {
        // The radius goes straight to RoundedCorners, without the defaultRadiusPx substitution the
        // other loaders make, and no disk-cache or decode-format options are set.
        Glide.with(if (iv.context.isValid()) iv.context else ContextProvider.get())
                .load(resId)
                .transform(CenterCrop(), RoundedCorners(radius))
                .into(iv)
    }

    /** A context Glide may load with: not an activity that is finishing or destroyed. */
    private fun android.content.Context.isValid(): Boolean =
            this !is android.app.Activity || !(isFinishing || isDestroyed)
}
