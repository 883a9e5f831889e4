/*
 * Provides a review input panel, inflated from a layout, with a text field, send button, image
 * picker and a horizontal media strip. A caller gets it from create, adds it to a parent with
 * attachTo, then shows or hides it through setInputVisible, hide or hideView, each of which also
 * tells the shared cover layout manager via showForView or dismissView. The picker path asks for
 * permission first, then launches the picker, and its result replaces the strip's items. submit
 * hands the text and LocalMedia items to the listener. detach drops the observer and listener but
 * leaves rootView in its parent.
 */
package com.dorririo.matuan.ui.post.review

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
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.post.holder.GalleryAddHolder
import com.dorririo.matuan.upload.LocalMedia
import com.dorririo.matuan.util.extend.CoverLayoutManager
import com.zhihu.matisse.internal.entity.Item
import unnamed.BaseFlowAdapter
import unnamed.CoverLayoutHost
import unnamed.FlowAdapter
import unnamed.KeyboardUtils
import unnamed.MatisseHelper
import unnamed.PermissionCallback
import unnamed.PermissionHelper

@SuppressLint("InflateParams")
class ReviewInputController private constructor(private val context: Context){
    companion object{
        fun create(context: Context) = ReviewInputController(context)
    }

    /**
     * Inflated with no parent, so rootView has no layout params until attachTo adds it.
     * setInputVisible casts them to MarginLayoutParams, so attachTo must run before it.
     */
    private val rootView = LayoutInflater.from(context).inflate(R.layout.view_review_input, null)
    private val editText by lazy { rootView.findViewById<EditText>(R.id.edit_text) }
    private val sendBtn by lazy { rootView.findViewById<View>(R.id.send_btn) }
    private val imagePicker by lazy { rootView.findViewById<View>(R.id.imagePicker) }
    private val mediaList by lazy { rootView.findViewById<RecyclerView>(R.id.mediaList) }
    private val mediaListLayout by lazy { rootView.findViewById<View>(R.id.mediaListLayout) }

    /**
     * Picker items for the current selection, passed back to the picker as its preselection.
     * startMatisse trims this list so it matches what is still in the strip.
     */
    private val resultItems = arrayListOf<Item>()

    /**
     * Assigned in setupGallery during init, and used by the observer and every public method after
     * that.
     */
    private lateinit var galleryAdapter: FlowAdapter

    private val galleryObserver = object : RecyclerView.AdapterDataObserver(){
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            // Auto-hides the panel once strip items are removed and nothing is pending. Because
            // hasPendingInput also checks the gallery, this reduces to the text being empty.
            if (galleryAdapter.isEmpty() && !hasPendingInput()){
                hide()
            }
        }
    }

    private var coverLayoutManager: CoverLayoutManager? = null
    init {
        // The cast throws unless the context is a ViewModelStoreOwner. If layoutManager is null,
        // every show or dismiss call is skipped through the safe calls.
        val viewModel = ViewModelProvider(context as ViewModelStoreOwner).get(CoverLayoutHost::class.java)
        this.coverLayoutManager = viewModel.layoutManager

        rootView.setOnClickListener { hide() }
        sendBtn.setOnClickListener { submit() }
        editText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                submit()
                return@setOnEditorActionListener true
            }
            // Returning false leaves other actions unconsumed, so the editor's default handling
            // still runs.
            false
        }
        editText.setSingleLine(false)

        imagePicker.setOnClickListener {
            startMatisse()
        }

        setupGallery()


        // Must come after setupGallery, because galleryAdapter is lateinit and reading it earlier
        // throws.
        galleryAdapter.registerAdapterDataObserver(galleryObserver)
    }

    fun attachTo(viewGroup: ViewGroup): ReviewInputController {
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        params.gravity = Gravity.BOTTOM
        viewGroup.addView(rootView, params)
        return this
    }

    fun refreshGallery() {
        galleryAdapter.notifyDataSetChanged()
    }

    fun detach() {
        galleryAdapter.unregisterAdapterDataObserver(galleryObserver)
        submitListener = null
    }

    fun hasPendingInput() = editText.text.isNotEmpty() || !galleryAdapter.isEmpty()

    fun hide() {
        // Does the same as hideView but also dismisses the soft keyboard.
        coverLayoutManager?.dismissView(rootView)
        hideKeyboard()
        rootView.visibility = View.GONE
    }

    fun hideKeyboard() {
        KeyboardUtils.hideSoftInput(editText)
    }

    fun hideView() {
        coverLayoutManager?.dismissView(rootView)
        rootView.visibility = View.GONE
    }

    fun setInputVisible(visible: Boolean, bottomMargin: Int, height: Int) {
        if (visible) {
            coverLayoutManager?.showForView(rootView)
            rootView.visibility = View.VISIBLE
            // The strip is shown only when the adapter holds items, so an empty gallery does not
            // take up space.
            mediaListLayout.visibility = if (mediaList.adapter?.itemCount != 0) View.VISIBLE else View.GONE
            // The bottom margin lifts the panel, for example above the keyboard. The parent must
            // produce margin params, as the FrameLayout params from attachTo do.
            val layoutParams = rootView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.bottomMargin = bottomMargin
            rootView.layoutParams = layoutParams
            editText.requestFocus()

        } else {
            coverLayoutManager?.dismissView(rootView)
            rootView.visibility = View.GONE
        }
    }

    fun submit() {
        val list = arrayListOf<LocalMedia>()
        // Only LocalMedia entries are sent, and any other item type in the adapter is skipped.
        galleryAdapter.items.forEach {
            if (it is LocalMedia) {
                list.add(it)
            }
        }
        submitListener?.onSubmit(editText.text.toString(), list)
        // Only the text is cleared after dispatch. The strip keeps its items.
        editText.text = SpannableStringBuilder()
    }

    interface ReviewSubmitListener{
        fun onSubmit(content: String, media: List<LocalMedia>)
    }

    private var submitListener: ReviewSubmitListener? = null

    fun setSubmitListener(listener: ReviewSubmitListener): ReviewInputController {
        submitListener = listener
        return this
    }

    private fun setupGallery() {
        mediaList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Every item except the last gets a 12dp right gap, converted with system display
                // metrics. For example, with three items, positions 0 and 1 get the gap and
                // position 2 does not.
                if (parent.getChildAdapterPosition(view) != galleryAdapter.itemCount - 1) {
                    outRect.right = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            12f,
                            Resources.getSystem().getDisplayMetrics()
                    ).toInt()
                }
            }
        })
        mediaList.setLayoutManager(
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false))

        val builder = FlowAdapter.Builder.with()
        builder.add(ReviewGalleryCardHolder::class.java)
        galleryAdapter = builder.build()
        // Clicking an add-slot holder opens the same permission-then-picker flow as the picker
        // button.
        galleryAdapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<GalleryAddHolder>() {
            override fun onViewHolderBound(holder: GalleryAddHolder) {
                super.onViewHolderBound(holder)
                holder.itemView.setOnClickListener {
                    startMatisse()
                }
            }
        })
        mediaList.setAdapter(galleryAdapter)
        galleryAdapter.notifyDataSetChanged()
    }

    fun showKeyboard() {
        KeyboardUtils.showSoftInput(editText)
    }

    fun startMatisse() {
        PermissionHelper.request(context as Activity, object : PermissionCallback {
            override fun onGranted() {
                // filter edited items
                val iterator = resultItems.iterator()
                val newItems = arrayListOf<Item>()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    galleryAdapter.items.forEach {
                        if (it is LocalMedia && item.id == it.mediaID) newItems.add(item)
                    }
                }
                resultItems.clear()
                resultItems.addAll(newItems)

                // If no activity can be resolved from the context, the picker is not launched, but
                // the trimmed resultItems are still kept.
                val act = Mama.AppHost.getActivityFromContext(context) ?: return
                MatisseHelper.startPicker(act, resultItems, 307) { requestCode, resultCode, data ->
                    if (resultCode != Activity.RESULT_OK || data == null) return@startPicker
                    resultItems.clear()
                    val remoteMediaList = MatisseHelper.obtainResult(data)
                    val mediaList = ArrayList(remoteMediaList)

                    // Strip visibility follows the result, so an empty pick collapses it.
                    this@ReviewInputController.mediaListLayout.setVisibility(if (remoteMediaList.isEmpty()) View.GONE else View.VISIBLE)
                    if (remoteMediaList.isNotEmpty()) {
                        resultItems.addAll(MatisseHelper.obtainItems(data))
                    }
                    // The strip is replaced by the picker result rather than appended to.
                    galleryAdapter.setItems(mediaList)
                }
            }
        })
    }
}
