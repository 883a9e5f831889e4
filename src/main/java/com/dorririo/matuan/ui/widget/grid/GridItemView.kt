/*
 * Draws an image tile with rounded overlays: the superclass draws the image itself, and onDraw
 * then adds a badge, label or text tile, a border and a mask on top. Callers choose the look with
 * setContent or setContentWithGrid. These store the image type, grid type and text, and precompute
 * text size, width, height and padding. onDraw reads that stored state on every pass, so content
 * should be set before the view draws. GridImageType picks the overlay and GridType picks the icon
 * variant and whether the border and mask appear. Badge bitmaps are decoded lazily on first use
 * and then kept by the view.
 */
package com.dorririo.matuan.ui.widget.grid

import android.content.Context
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.dorririo.matuan.R

import androidx.core.content.ContextCompat

/**
 * Extends AppCompatImageView so the normal ImageView image APIs and drawing stay in place, and the
 * overlays are layered on top in onDraw.
 */
class GridItemView : AppCompatImageView {

    companion object {
        /**
         * 创建 GridItemView
         */
        @JvmStatic
        fun create(context: Context): GridItemView {
            // Uses the single-argument constructor, so no XML attributes are applied.
            return GridItemView(context)
        }
    }

    constructor(context: Context) : super(context)

    /**
     * Used for XML inflation; the attributes only reach the superclass, since this class reads
     * none itself.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    // options
    private val cornerRadius =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8f,
            Resources.getSystem().displayMetrics
        )

    // text
    private var text = ""
    /**
     * Stays 0 until setContentWithGrid sets it to 5dp; the badges and the video label are inset
     * from the bottom-right corner by this amount.
     */
    private var padding: Float = 0f
    /**
     * Measured in setContentWithGrid at the text size in force: 12dp normally, or 18dp bold for
     * Text tiles.
     */
    private var textWidth = 0f
    private var textHeight = 0f

    // draw
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    /**
     * Colours and shadow come from init; size and bold are reset by each setContentWithGrid call.
     */
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Fill for the whole rounded Text tile behind the centred text.
     */
    private val textBackgroundPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Translucent black fill, used behind Publish video icons and over the whole ReviewPublish
     * tile.
     */
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Has no flags; its shader is rebuilt on each Post video draw because the gradient depends on
     * the current height.
     */
    private val gradientPaint = Paint()

    // stroke
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * A stroke is centred on its path, so onDraw insets the border rectangle by half this width to
     * keep the stroke inside the view.
     */
    private var borderWidth = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        0.5f,
        Resources.getSystem().displayMetrics
    )

    // enums
    private var imageType = GridImageType.Image
    /**
     * Post is also the grid type that setContent passes.
     */
    private var gridType = GridType.Post

    /**
     * The text size set here is overwritten in setContentWithGrid, so init effectively fixes only
     * colours, shadow and border style.
     */
    init {
        textPaint.color = ContextCompat.getColor(context, R.color.CW)
        textBackgroundPaint.color = ContextCompat.getColor(context, R.color.CB_30)
        maskPaint.color = Color.parseColor("#1A000000")

        textPaint.textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            12f,
            Resources.getSystem().displayMetrics
        )

        // Shadow radius 2dp, no horizontal offset and a 1px downward offset, in a translucent
        // black.
        textPaint.setShadowLayer(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                2f,
                Resources.getSystem().displayMetrics
            ), 0f, 1f, 0x1A000000
        )

        borderPaint.style = Paint.Style.STROKE
        borderPaint.isAntiAlias = true
        borderPaint.strokeWidth = borderWidth
        borderPaint.color = ContextCompat.getColor(context, com.dorririo.matuan.R.color.CL)
    }

    /**
     * Exposes the view itself typed as a plain ImageView for callers that only need image APIs.
     */
    val imageView: ImageView
        get() = this

    /**
     * Shortcut for the common case, using the Post grid variant.
     */
    fun setContent(imageType: GridImageType, text: String) {
        setContentWithGrid(imageType = imageType, text = text, gridType = GridType.Post)
    }

    /**
     * Size and bold are reset first because a reused view last set to Text would otherwise keep
     * 18dp bold for its 12dp label.
     */
    fun setContentWithGrid(imageType: GridImageType, text: String, gridType: GridType) {
        this.gridType = gridType
        this.imageType = imageType
        this.text = text
        textPaint.textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            12f,
            Resources.getSystem().displayMetrics
        )
        textPaint.isFakeBoldText = false
        // measureText gives the advance width used to right-align or centre the text;
        // getTextBounds gives the tight glyph height used for vertical centring.
        textWidth = textPaint.measureText(text)
        val rect = Rect()
        textPaint.getTextBounds(this.text, 0, text.length, rect)
        textHeight = rect.height().toFloat()
        padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            5f,
            Resources.getSystem().displayMetrics
        )
        // Night mode draws the badge bitmaps at alpha 200 of 255; only the overlays use
        // bitmapPaint, not the main image.
        bitmapPaint.alpha = if (resources.getBoolean(R.bool.NightMode)) 200 else 255
        // Text tiles use larger bold text, so the width and height are measured again to centre it
        // correctly.
        if (imageType == GridImageType.Text) {
            textPaint.textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                18f,
                Resources.getSystem().displayMetrics
            )
            textPaint.isFakeBoldText = true
            // measure again with the larger text size used for centering
            textWidth = textPaint.measureText(text)
            textPaint.getTextBounds(this.text, 0, text.length, rect)
            textHeight = rect.height().toFloat()
        }
    }

    /**
     * Order matters: the image comes first, then the type overlay, then the border, then the
     * ReviewPublish mask, so each later layer covers the earlier ones.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        /* draw image */
        when (imageType) {
            // The badge sits at the bottom-right, inset by padding; e.g. a 300px tile, 15px
            // padding and a 48px icon give the point (237, 237).
            GridImageType.LongImage -> {
                if (longBitmap != null && !longBitmap.isRecycled) {
                    /**
                     * the tag is not drawn on review and bible grids
                     */
                    if (gridType != GridType.ReviewPublish && gridType != GridType.BiblePost) {
                        canvas.drawBitmap(
                            longBitmap,
                            width - padding - longBitmap.width,
                            height - padding - longBitmap.height,
                            bitmapPaint
                        )
                    }
                }
            }

            // The null/recycled check on videoBitmap gates every grid variant below, including
            // those that draw a different icon.
            GridImageType.Video -> {
                if (videoBitmap != null && !videoBitmap.isRecycled) {
                    when (gridType) {
                        // The icon is centred; e.g. (300 - 48) / 2 = 126 on each axis.
                        GridType.Post -> {
                            canvas.drawBitmap(
                                videoBitmap,
                                (width - videoBitmap.width) / 2f,
                                (height - videoBitmap.height) / 2f,
                                bitmapPaint
                            )

                            // The vertical gradient runs from transparent 40dp above the bottom to
                            // translucent black at the bottom, and the 40dp is truncated to whole
                            // pixels; e.g. at density 2.625 that is 105px, spanning 195 to 300 on
                            // a 300px tile.
                            gradientPaint.shader =
                                LinearGradient(
                                    0f,
                                    height - TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        40f,
                                        Resources.getSystem().displayMetrics
                                    ).toInt().toFloat(),
                                    0f,
                                    height.toFloat(),
                                    Color.parseColor("#00000000"),
                                    Color.parseColor("#26000000"),
                                    Shader.TileMode.CLAMP
                                )

                            // The band uses the tile's corner radius so its bottom corners match
                            // the rounded tile.
                            canvas.drawRoundRect(
                                RectF(
                                    0f,
                                    height - TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        40f,
                                        Resources.getSystem().displayMetrics
                                    ).toInt().toFloat(),
                                    width.toFloat(),
                                    height.toFloat()
                                ),
                                cornerRadius,
                                cornerRadius,
                                gradientPaint
                            )

                            // The label is right-aligned: x = width − padding − textWidth − 3dp,
                            // with its baseline padding above the bottom, over the gradient band.
                            canvas.drawText(
                                text,
                                width - padding - textWidth - TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    3f,
                                    Resources.getSystem().displayMetrics
                                ),
                                height - padding,
                                textPaint
                            )
                        }

                        // A full-tile mask with 10dp corners dims the image before the small icon
                        // is centred on it; Publish tiles get no border later.
                        GridType.Publish -> {
                            canvas.drawRoundRect(
                                RectF(0f, 0f, width.toFloat(), height.toFloat()),
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    10f,
                                    Resources.getSystem().displayMetrics
                                ), TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    10f,
                                    Resources.getSystem().displayMetrics
                                ), maskPaint
                            )

                            canvas.drawBitmap(
                                videoSmallBitmap,
                                (width - videoSmallBitmap.width) / 2f,
                                (height - videoSmallBitmap.height) / 2f,
                                bitmapPaint
                            )
                        }

                        // Only the small icon is drawn here; the ReviewPublish mask added at the
                        // end of onDraw covers it.
                        GridType.ReviewPublish -> {
                            canvas.drawBitmap(
                                videoSmallBitmap,
                                (width - videoSmallBitmap.width) / 2f,
                                (height - videoSmallBitmap.height) / 2f,
                                bitmapPaint
                            )
                        }

                        // BiblePost has its own video icon, centred the same way.
                        GridType.BiblePost -> {
                            canvas.drawBitmap(
                                videoBiblePostBitmap,
                                (width - videoBiblePostBitmap.width) / 2f,
                                (height - videoBiblePostBitmap.height) / 2f,
                                bitmapPaint
                            )
                        }
                    }
                }
            }

            // Uses the same bottom-right placement as the LongImage badge.
            GridImageType.Gif -> {
                if (gifBitmap != null && !gifBitmap.isRecycled) {
                    /**
                     * the tag is not drawn on review and bible grids
                     */
                    if (gridType != GridType.ReviewPublish && gridType != GridType.BiblePost) {
                        canvas.drawBitmap(
                            gifBitmap,
                            width - padding - gifBitmap.width,
                            height - padding - gifBitmap.height,
                            bitmapPaint
                        )
                    }
                }
            }

            // left centres the measured width; the baseline is the top of the centred bounds plus
            // textHeight, e.g. height 300 and textHeight 40 give 130 + 40 = 170.
            GridImageType.Text -> {
                val left = (width - textWidth) / 2f
                val top = (height - textHeight) / 2f + textHeight
                canvas.drawRoundRect(
                    RectF(0f, 0f, width.toFloat(), height.toFloat()),
                    cornerRadius,
                    cornerRadius,
                    textBackgroundPaint
                )
                canvas.drawText(text, left, top, textPaint)
            }

            else -> {}
        }

        /**
         * draw
         * 边框
         */
        if (gridType != GridType.Publish && gridType != GridType.ReviewPublish) {
            // The border radius is shrunk by borderWidth to follow the inset edge; e.g. 0.5dp at
            // density 2 is 1px, giving a rectangle from 0.5 to width − 0.5 with radius 16 − 1 =
            // 15.
            canvas.drawRoundRect(
                RectF(
                    borderWidth / 2f,
                    borderWidth / 2f,
                    width - borderWidth / 2f,
                    height - borderWidth / 2f
                ),
                cornerRadius - borderWidth,
                cornerRadius - borderWidth,
                borderPaint
            )
        }

        /**
         * draw
         * 蒙层
         */
        if (gridType == GridType.ReviewPublish) {
            // A full-tile mask with 4dp corners darkens everything drawn before it, including the
            // video icon.
            canvas.drawRoundRect(
                RectF(0f, 0f, width.toFloat(), height.toFloat()),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    4f,
                    Resources.getSystem().displayMetrics
                ),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    4f,
                    Resources.getSystem().displayMetrics
                ),
                maskPaint
            )
        }
    }

    /**
     * Each badge is decoded from the view's resources on first access and then reused by this view
     * instance.
     */
    private val longBitmap by lazy {
        BitmapFactory.decodeResource(
            context.resources,
            R.drawable.ic_long_image
        )
    }

    /**
     * Large video icon for Post tiles; also the bitmap checked before any video variant draws.
     */
    private val videoBitmap by lazy {
        BitmapFactory.decodeResource(
            context.resources,
            R.drawable.ic_video
        )
    }

    /**
     * Small video icon shared by the Publish and ReviewPublish variants.
     */
    private val videoSmallBitmap by lazy {
        BitmapFactory.decodeResource(
            context.resources,
            R.drawable.ic_video_small
        )
    }

    /**
     * Video icon used only by BiblePost tiles.
     */
    private val videoBiblePostBitmap by lazy {
        BitmapFactory.decodeResource(
            context.resources,
            R.drawable.ic_video_bible
        )
    }

    /**
     * GIF badge, placed like the long-image badge.
     */
    private val gifBitmap by lazy {
        BitmapFactory.decodeResource(
            context.resources,
            R.drawable.ic_gif
        )
    }
}
