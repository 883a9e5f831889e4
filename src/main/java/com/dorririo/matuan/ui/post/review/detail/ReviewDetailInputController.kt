/*
 * Builds a full-size input overlay with a multi-line text field, a send button, an image picker
 * button and a horizontal media gallery. Call create(context) first, then attachTo(parent), which
 * adds the overlay hidden, then updateVisibility to show it at a given bottom margin. A submit
 * hands the text and the gallery's LocalMedia entries to the SubmitListener. Picking media asks
 * for permission first, then opens the picker and replaces the gallery with its result. A data
 * observer hides the overlay once removals leave it empty, and onDismiss detaches the view.
 */
package com.dorririo.matuan.ui.post.review.detail

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.post.holder.GalleryAddHolder
import com.dorririo.matuan.ui.post.review.ReviewGalleryCardHolder
import com.dorririo.matuan.upload.LocalMedia
import com.zhihu.matisse.internal.entity.Item
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.BaseFlowAdapter
import unnamed.FlowAdapter
import unnamed.KeyboardUtils
import unnamed.Logger
import unnamed.PermissionCallback
import unnamed.MatisseHelper
import unnamed.PermissionHelper

/**
 * The overlay is inflated without a root, so it has no layout params until attachTo supplies them.
 */
@SuppressLint("InflateParams")
class ReviewDetailInputController private constructor(
    private val context: Context,
) {

    private val inputView = LayoutInflater.from(context)
        .inflate(R.layout.view_review_detail_input, null)

    /**
     * Views are looked up lazily in inputView, and init touches most of them, so they resolve
     * during construction.
     */
    val editText: EditText by lazy { inputView.findViewById(R.id.edit_text) }
    private val sendButton: View by lazy { inputView.findViewById(R.id.send_btn) }
    private val imagePicker: View by lazy { inputView.findViewById(R.id.imagePicker) }
    private val mediaListLayout: View by lazy { inputView.findViewById(R.id.mediaListLayout) }
    private val mediaList: RecyclerView by lazy { inputView.findViewById(R.id.mediaList) }

    /**
     * Picker selections, trimmed to match the gallery and handed back to the picker on each
     * launch.
     */
    private val resultItems = ArrayList<Item>()
    /**
     * setupGallery assigns this during init, before the observer is registered, so it is ready
     * once construction ends.
     */
    private lateinit var galleryAdapter: FlowAdapter

    private var listener: ReviewDetailInputController.SubmitListener? = null

    /**
     * Watches gallery data rather than scrolling: when a removal leaves no media and the text
     * field is empty, the overlay is hidden.
     */
    private val scrollListener = object : RecyclerView.AdapterDataObserver() {

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            if (galleryAdapter.isEmpty() && !hasContent()) {
                hide()
            }
        }
    }

    init {
        // Only taps that reach the overlay itself, and not a control inside it, close it.
        inputView.setOnClickListener {
            hide()
        }
        // Enter inserts line breaks, yet an IME send action still submits.
        editText.setSingleLine(false)
        sendButton.setOnClickListener {
            submit()
        }
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                submit()
                return@setOnEditorActionListener true
            }
            // Returning false leaves the editor's default action handling in place for other
            // actions.
            false
        }
        imagePicker.setOnClickListener {
            startMatisse()
        }

        // Must run before the observer is registered, because it is what assigns galleryAdapter.
        setupGallery()

        galleryAdapter.registerAdapterDataObserver(scrollListener)
    }

    private var parentView: ViewGroup? = null

    /**
     * The params fill the parent, and FrameLayout.LayoutParams extends MarginLayoutParams, which
     * updateVisibility later casts to. Returns this, so it can be chained with setSubmitListener.
     */
    fun attachTo(viewGroup: ViewGroup): ReviewDetailInputController {
        this.parentView = viewGroup
        inputView.visibility = View.GONE
        val chatView = inputView
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        lp.gravity = Gravity.BOTTOM
        viewGroup.addView(chatView, lp)
        return this
    }

    /**
     * hasObservers is true whenever any observer exists, including the RecyclerView's own, so it
     * does not prove this one is registered. A failing unregister is caught and only logged.
     */
    fun unregisterScrollListener() {
        try {
            listener = null
            if (galleryAdapter.hasObservers())
                galleryAdapter.unregisterAdapterDataObserver(scrollListener)
        } catch (e: Exception) {
            Logger.d("MMsheet_layout", "Exception $e")
        }
    }

    /**
     * Whitespace-only text counts as content, and so does any gallery item.
     */
    fun hasContent(): Boolean {
        return editText.text.isNotEmpty() || !galleryAdapter.isEmpty()
    }

    /**
     * Keeps the typed text and the selected media, so showing the overlay again restores them.
     */
    fun hide() {
        hideKeyboard()
        inputView.visibility = View.GONE
    }

    fun hideKeyboard() {
        KeyboardUtils.hideSoftInput(editText)
    }

    fun onDismiss() {
        hideKeyboard()
        // Dispatchers.Main queues the removal, so the view leaves its parent after this call
        // returns, not during it.
        CoroutineScope(Dispatchers.Main).launch {
            parentView?.removeView(inputView)
        }
    }

    fun showKeyboard() {
        KeyboardUtils.showSoftInput(editText)
    }

    /**
     * Fires even when both text and media are empty. Only the text is cleared, and the gallery and
     * resultItems stay. With no listener set, the text is simply dropped.
     */
    fun submit() {
        val galleries = galleryAdapter.items.filterIsInstance<LocalMedia>()
        listener?.onSubmit(editText.text.toString(), galleries)
        editText.text = SpannableStringBuilder("")
    }

    private fun setupGallery() {
        mediaList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Every item except the last gets a 12dp right gap: with 3 items, positions 0 and
                // 1 get it and position 2 does not. The size uses system display metrics, not the
                // context's.
                if (parent.getChildAdapterPosition(view) != galleryAdapter.itemCount - 1) {
                    val double = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        12f,
                        Resources.getSystem().displayMetrics
                    ).toInt()
                    outRect.right = double
                }
            }
        })
        mediaList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        galleryAdapter = FlowAdapter.Builder.with().apply {
            add(ReviewGalleryCardHolder::class.java)
        }.build()
        // Tapping a GalleryAddHolder cell, whenever this adapter creates one, opens the picker.
        galleryAdapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<GalleryAddHolder>() {
            override fun onViewHolderCreated(holder: GalleryAddHolder) {
                super.onViewHolderCreated(holder)
                holder.itemView.setOnClickListener {
                    startMatisse()
                }
            }
        })
        mediaList.adapter = galleryAdapter
        galleryAdapter.notifyDataSetChanged()
    }

    fun refreshGallery() {
        galleryAdapter.notifyDataSetChanged()
    }

    fun startMatisse() {
        // Casting context to Activity throws if the controller was created with any other kind of
        // Context.
        PermissionHelper.request(context as Activity, object : PermissionCallback {
            override fun onGranted() {
                // Keep only the selected items that are still shown in the gallery
                val iterator = resultItems.iterator()
                val list = ArrayList<Item>()
                while (iterator.hasNext()) {
                    val result = iterator.next()
                    // A selection whose id matches two LocalMedia entries with the same mediaID is
                    // added twice.
                    for (media in galleryAdapter.items) {
                        if (media is LocalMedia && result.id == media.mediaID) {
                            list.add(result)
                        }
                    }
                }
                resultItems.clear()
                resultItems.addAll(list)
                // If no activity is found, the picker does not open, but resultItems has already
                // been trimmed.
                val activity = Mama.getActivityFromContext(context) ?: return
                MatisseHelper.startPicker(activity, resultItems, 307) { requestCode, resultCode, data ->
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        // The selection is replaced, not merged: picking 2 items after having 3
                        // leaves 2.
                        resultItems.clear()
                        val result = MatisseHelper.obtainResult(data)
                        // The gallery shows a copy of the returned list, and submit later forwards
                        // only those entries that are LocalMedia.
                        val adds = ArrayList(result)
                        result.isEmpty().apply {
                            mediaListLayout.visibility = if (this) View.GONE else View.VISIBLE
                        }
                        if (!result.isNullOrEmpty()) {
                            resultItems.addAll(MatisseHelper.obtainItems(data))
                        }
                        galleryAdapter.setItems(adds)
                    }
                }
            }
        })
    }

    companion object {

        /**
         * The only way to construct the controller. Use attachTo before updateVisibility, whose
         * margin cast needs the params that attachTo sets.
         */
        fun create(context: Context): ReviewDetailInputController {
            return ReviewDetailInputController(context)
        }
    }

    interface SubmitListener {
        fun onSubmit(text: String, medias: List<LocalMedia>)
    }

    fun setSubmitListener(listener: ReviewDetailInputController.SubmitListener): ReviewDetailInputController {
        this.listener = listener
        return this
    }

    /**
     * Each show checks again whether the media row should appear and applies the bottom margin. It
     * requests focus but does not open the keyboard, which needs showKeyboard.
     */
    fun updateVisibility(visible: Boolean, marginBottom: Int, maxSize: Int) {
        if (visible) {
            inputView.visibility = View.VISIBLE
            mediaListLayout.visibility =
                if (mediaList.adapter?.itemCount == 0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            val params = inputView.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = marginBottom
            inputView.layoutParams = params
            editText.requestFocus()
        } else {
            inputView.visibility = View.GONE
        }
    }
}
