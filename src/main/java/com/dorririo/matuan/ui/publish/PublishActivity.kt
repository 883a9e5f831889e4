/*
 * Runs the screen for writing a post, which has a text body, an optional title section, a strip of
 * picked media and a topic. The draft comes from intent extras, or is a fresh DraftPost if none is
 * given. onCreate copies that draft into the views. collectDraft and validatePost copy the views
 * back into the same object before it is saved, deleted or published. Media are picked through
 * MatisseHelper with request code 307, and resultItems keeps the picked entries so they can be
 * preselected when the picker opens again. If no topic is set when publishing, TopicSheetActivity
 * is opened and publish is tried again from its result.
 */
package com.dorririo.matuan.ui.publish

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.PostContent
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.post.TopicSheetActivity
import com.dorririo.matuan.ui.post.holder.GalleryAddHolder
import com.dorririo.matuan.ui.post.holder.GalleryCardHolder
import com.dorririo.matuan.ui.publish.draft.DraftManager
import com.dorririo.matuan.ui.publish.draft.entity.DraftPost
import com.dorririo.matuan.upload.LocalMedia
import com.zhihu.matisse.internal.entity.Item
import kotlin.math.ceil
import unnamed.AccountHolder
import com.dorririo.matuan.databinding.ActivityPublishBinding
import unnamed.LoginAction as ActivityResultRequest
import unnamed.BaseFlowAdapter
import unnamed.BaseMamaActivity
import unnamed.BlockEditHelper
import unnamed.CollapseNewlineFilter
import unnamed.ConfirmDialog
import unnamed.DialogClickListener
import unnamed.DragSortCallback
import unnamed.FlowAdapter
import unnamed.GalleryAddItem
import unnamed.KeyboardUtils
import unnamed.LoadingDialog
import unnamed.MatisseHelper
import unnamed.MaxLengthFilter
import unnamed.PublishViewModel
import unnamed.SpaceItemDecoration
import unnamed.ToastUtils
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper

class PublishActivity : BaseMamaActivity(), KeyboardUtils.OnKeyboardShowingListener {

    private lateinit var binding: ActivityPublishBinding
    /**
     * Returned by KeyboardUtils.attach and kept only so that onDestroy can hand the same listener
     * to KeyboardUtils.detach.
     */
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * True while the title section is shown. bibleButton flips it, and collectDraft and
     * validatePost turn it into isBible 1 or 0.
     */
    private var titleMode = false
    /**
     * Created on the first bibleButton press that shows the title, then reused. Until then
     * onResume's titleAnimator?.start() does nothing.
     */
    private var titleAnimator: ValueAnimator? = null
    /**
     * onActivityResult adds one for every result, and onResume adds one more when it plays the
     * hint. Trace: it starts at 0 and the first onResume is skipped; after a result it is 1, so
     * the hint plays and the count becomes 2, and it never plays again.
     */
    private var resumeCount = 0

    private val intentTopic by lazy { intent?.extras?.get("__intent_data") as? Topic }
    /**
     * Falls back to a new DraftPost so the rest of the class can change the draft without null
     * checks. This one instance is what gets saved, deleted or published.
     */
    private val intentDraft by lazy { (intent?.extras?.get("__intent_extra") as? DraftPost) ?: DraftPost() }
    private val intentStatus by lazy { intent?.extras?.get("__intent_status") as? Int }

    private lateinit var galleryAdapter: FlowAdapter


    /**
     * Picker entries that match the media currently shown in the gallery. They are passed to the
     * picker as its preselection.
     */
    private val resultItems = ArrayList<Item>()

    private val blockEditHelper = BlockEditHelper()

    private val viewModel by viewModels<PublishViewModel>()

    /**
     * Both positions are checked against itemCount before moving, so drag callbacks carrying a
     * position outside the list, such as -1, are ignored.
     */
    private val dragListener by lazy {
        return@lazy object : DragSortCallback.OnItemMoveListener {
            override fun onItemMove(fromPosition: Int, toPosition: Int) {
                if (fromPosition >= 0 && fromPosition < galleryAdapter.itemCount && toPosition >= 0 && toPosition < galleryAdapter.itemCount) {
                    galleryAdapter.move(fromPosition, toPosition)
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPublishBinding.inflate(layoutInflater)
        setContentView(binding.root)
        globalLayoutListener = KeyboardUtils.attach(this, binding.panelRoot, this)
        // Calling the listener once right away runs its layout check before the first layout pass.
        globalLayoutListener?.onGlobalLayout()

        // Must run before the draft restore below, because galleryAdapter is lateinit and that
        // code calls setItems on it.
        setupGallery()
        updateTopicView()
        // Applies only to Android 8.0 and 8.1, where the title and body views draw on software
        // layers.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            binding.apply {
                title.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                edit1.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }
        }
        binding.apply {
            this.backButton.setOnClickListener { onBackPressed() }
            this.publishButton.setOnClickListener {
                publish()
            }

            // The counters below show half of these limits. For example, countChars of 5 gives
            // ceil(2.5) = 3, so the body counter reads 1000 - 3 = 997 and the title counter reads
            // 30 - 3 = 27.
            edit1.filters = arrayOf(
                    MaxLengthFilter(2000, false),
                    CollapseNewlineFilter())
            title.filters = arrayOf(
                    MaxLengthFilter(60, false)
            )

            edit1.isSingleLine = false
            edit1.imeOptions = EditorInfo.IME_ACTION_DONE
            // The restore branch runs only when the incoming draft has content, a title or media.
            if (!isDraftEmpty()) {
                val items = ArrayList<Any>(intentDraft.medias)
                // The add tile is appended only while viewModel.canAddMore allows more media.
                if (viewModel.canAddMore(intentDraft.medias)) {
                    items.add(GalleryAddItem())
                }
                galleryAdapter.setItems(items)

                // This shows the title section for a saved titled draft, but the intentStatus
                // branch at the end of onCreate sets titleLayout's visibility again.
                if (intentDraft.isBible == 1) {
                    titleLayout.visibility = View.VISIBLE
                    title.setText(intentDraft.title)
                }
                // blockEditHelper is attached only here, when a non-empty draft is restored.
                blockEditHelper.attach(binding.edit1)
                blockEditHelper.setContents(this@PublishActivity, intentDraft.content)
                intentDraft.topic?.name?.takeUnless { it.isBlank() }?.let {
                    topic.text = it
                }
            } else {
                // For an empty draft the picker opens at once. The gallery holds only the add
                // tile, so no entries are preselected.
                filterResultItems()
            }

            // A topic passed in the intent replaces the draft's topic and disables the topic view,
            // so its click listener no longer opens the sheet.
            intentTopic?.also {
                intentDraft.topic = it
                it.name.takeUnless { name -> name.isBlank() }?.let { name ->
                    topic.text = name
                }
                topic.isEnabled = false
            }

            setupListeners()
            title.addTextChangedListener(
                    object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

                        // Shows the remaining title count. A null Editable shows the full 30.
                        override fun afterTextChanged(s: Editable?) {
                            s?.also {
                                titleCount.text = "${30 - ceil(MaxLengthFilter.countChars(it) / 2.0).toInt()}"
                            } ?: run {
                                titleCount.text = "30"
                            }
                        }
                    }
            )

            edit1.addTextChangedListener(
                    object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

                        @SuppressLint("SetTextI18n")
                        override fun afterTextChanged(s: Editable?) {
                            s?.also {
                                contentCount.text = "${1000 - ceil(MaxLengthFilter.countChars(it) / 2.0).toInt()}"
                            } ?: run {
                                contentCount.text = "1000"
                            }
                        }
                    }
            )

            // Returns false so the touch still reaches the EditText; the listener only switches
            // which counter is visible.
            edit1.setOnTouchListener { v, _ ->
                titleCount.visibility = View.GONE
                contentCount.visibility = View.VISIBLE
                false
            }

            listOf(titleLayout, title, titleCount, titleBg).forEach {
                it.setOnTouchListener { v, _ ->
                    titleCount.visibility = View.VISIBLE
                    contentCount.visibility = View.GONE
                    false
                }
            }

            Mama.getPreferences(MamaSharedPreferences.Usage.name).getBoolean(
                    "show_first_publish_guide",
                    true
            )

            // The watchers fire only on later edits, so the counters are set here for text
            // restored before the watchers were added.
            titleCount.text = "${30 - ceil(MaxLengthFilter.countChars(title.text) / 2.0).toInt()}"
            contentCount.text = "${1000 - ceil(MaxLengthFilter.countChars(edit1.getClearText() ?: "") / 2.0).toInt()}"


            // Status 1 opens the editor with the title section shown
            if (intentStatus != 1) {
                // Without status 1, the title is hidden and the body gets focus and the keyboard.
                titleMode = false
                titleLayout.visibility = View.GONE
                binding.edit1.performClick()
                KeyboardUtils.showSoftInput(edit1)
                edit1.hint = getString(R.string.publish_post_hint)
            } else {
                titleMode = true
                titleLayout.visibility = View.VISIBLE
                title.performClick()
                title.requestFocus()
                KeyboardUtils.showSoftInput(title)
                edit1.hint = getString(R.string.publish_bible_hint)
                publishTitle.text = getString(R.string.bible_title_hint)
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        // Detaches the keyboard listener, releases the edit helper and unregisters the gallery
        // observer before super.onDestroy.
        KeyboardUtils.detach(
                this@PublishActivity,
                globalLayoutListener
        )
        blockEditHelper.release()
        galleryAdapter.unregisterAdapterDataObserver(adapterDataObserver)
        super.onDestroy()
    }

    override fun onKeyboardShowing(isShowing: Boolean) {
    }

    override fun onResume() {
        super.onResume()
        // Plays the title hint once on the first resume after an activity result
        if (intentStatus == 1 && resumeCount == 1 && binding.titleLayout.visibility == View.VISIBLE && binding.title.text.isNullOrEmpty()) {
            // Incrementing here makes the resume check fail from now on, so the hint plays at most
            // once.
            ++resumeCount
            titleAnimator?.start()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with data for request 307 changes the gallery. resultItems is rebuilt
        // from this result alone.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 307) {
            resultItems.clear()
            val result = MatisseHelper.obtainResult(data)
            val list = ArrayList<Any>(result)
            // When the result is empty, the list handed to setItems has no add tile.
            if (result.isNotEmpty()) {
                resultItems.addAll(MatisseHelper.obtainItems(data))
                if (viewModel.canAddMore(result)) {
                    list.add(GalleryAddItem())
                }
            }
            galleryAdapter.setItems(list)
        }
        // Counts every result, including cancelled ones and other request codes.
        ++resumeCount
    }

    override fun onBackPressed() {
        // The draft is collected first, so the empty check reflects what is on screen rather than
        // the incoming draft.
        collectDraft()
        if (isDraftEmpty()) {
            // Nothing worth keeping, so the stored draft with this id is removed and the screen
            // closes without asking.
            DraftManager.deleteDraftById(intentDraft.draftId)
            super.onBackPressed()
        } else {
            ConfirmDialog(this@PublishActivity)
                    .apply {
                        setCancelable(true)
                        setButtons(
                                "动态未完成，确定要退出吗？ ",
                                "直接退出",
                                "保存草稿",
                                object : DialogClickListener {
                                    // Saves the draft under the current user id and leaves only in
                                    // the save callback, after the loading dialog is dismissed.
                                    override fun onPositiveClick(dialog: DialogInterface) {
                                        dialog.dismiss()
                                        LoadingDialog.show(this@PublishActivity)
                                        DraftManager.saveDraft(AccountHolder.getUserId(), intentDraft) {
                                            LoadingDialog.dismiss(this@PublishActivity)

                                            // Calling super skips this override, so the confirm
                                            // dialog is not shown again.
                                            super@PublishActivity.onBackPressed()
                                        }
                                    }

                                    // Discards the stored draft and leaves at once.
                                    override fun onNegativeClick(dialog: DialogInterface) {
                                        DraftManager.deleteDraftById(intentDraft.draftId)
                                        dialog.dismiss()
                                        super@PublishActivity.onBackPressed()
                                    }

                                    // Cancelling the dialog keeps the user on this screen.
                                    override fun onCancel(dialog: DialogInterface) { }
                                }
                        )
                    }
                    .show()
        }

    }

    private fun setupListeners() {
        // Removes itself once the footer has been measured with a height above zero; it does
        // nothing else.
        binding.footer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (binding.footer.measuredHeight > 0) {
                    binding.footer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        })
        // The branches read titleMode before the flip on the last line, so a press while the title
        // is hidden takes the else branch.
        binding.bibleButton.setOnClickListener {
            if (titleMode) {
                binding.bibleButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_bible_no_select, 0, 0, 0)
                binding.titleLayout.visibility = View.GONE
                // Cancelling a running hint also resets the background alpha, so it is not left
                // partly visible.
                if (titleAnimator?.isRunning == true) {
                    titleAnimator?.cancel()
                    binding.titleBg.alpha = 0F
                }
                binding.edit1.performClick()
                binding.edit1.requestFocus()
            } else {
                binding.titleCount.visibility = View.VISIBLE
                binding.contentCount.visibility = View.GONE
                binding.titleLayout.visibility = View.VISIBLE
                binding.scrollView.fullScroll(View.FOCUS_UP)
                binding.bibleButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_bible_select, 0, 0, 0)
                if (titleAnimator == null) {
                    titleAnimator = ValueAnimator.ofInt(0, 3000)
                    titleAnimator?.duration = 3000L
                    // Fades the title background in during the first second and out during the last
                    titleAnimator?.addUpdateListener { animation ->
                        val value = animation.animatedValue as Int
                        // Fades in over 0..1000, is held between 1000 and 2000 because no branch
                        // runs, and fades out over 2000..3000. For example, 500 gives alpha 0.5
                        // and 2500 gives 1 - 0.5 = 0.5.
                        if (value in 0..1000) {
                            binding.titleBg.alpha = value / 1000.0F
                        } else if (value in 2000..3000) {
                            binding.titleBg.alpha = 1 - (value - 2000) / 1000.0F
                        }
                    }
                }
                KeyboardUtils.showSoftInput(binding.title)
                // The hint plays only while the title is empty.
                if (binding.title.text.isNullOrEmpty()) {
                    titleAnimator?.start()
                }
            }
            titleMode = !titleMode
        }
    }

    private val adapterDataObserver by lazy {
        object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                super.onItemRangeRemoved(positionStart, itemCount)
                // Returns early while galleryAdapter has not yet been assigned.
                if (!this@PublishActivity::galleryAdapter.isInitialized) {
                    return
                }
                // Puts the add item back when it is missing from the list
                val data: ArrayList<Any> = galleryAdapter.items as ArrayList<Any>
                // Example: a full gallery [A..N] with no add tile loses one item, no non-media
                // entry is left, so an add tile is appended. With [A, B, add], removing A leaves
                // the add tile, and nothing changes.
                val mediaList = ArrayList(data)
                val nonMediaItems = mediaList.filterNot { it is LocalMedia }
                if (nonMediaItems.isEmpty()) {
                    mediaList.add(GalleryAddItem())
                    galleryAdapter.setItems(mediaList)
                }
            }
        }
    }

    private fun setupGallery() {
        // Sets up a horizontal strip whose media cards and add tile use separate holders. Tapping
        // the add tile reopens the picker, and an ItemTouchHelper drag reorders items through
        // dragListener.
        binding.gallery.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)

        binding.gallery.addItemDecoration(
                SpaceItemDecoration(Mama.dpToPx(6.0F).toInt(), 0, Mama.dpToPx(10.0F).toInt(), Mama.dpToPx(10.0F).toInt())
        )
        galleryAdapter = FlowAdapter.Builder
                .with()
                .add(GalleryCardHolder::class.java)
                .add(GalleryAddHolder::class.java)
                .build()
        galleryAdapter.registerAdapterDataObserver(adapterDataObserver)
        galleryAdapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<GalleryAddHolder>() {
            override fun onViewHolderCreated(holder: GalleryAddHolder) {
                super.onViewHolderCreated(holder)
                holder.itemView.setOnClickListener {
                    filterResultItems()
                }
            }
        })
        binding.gallery.adapter = galleryAdapter
        // The gallery starts with only the add tile; onCreate or a picker result may replace it.
        galleryAdapter.setItems(listOf(GalleryAddItem()))


        val callback = DragSortCallback(galleryAdapter, dragListener)
        val dragger = ItemTouchHelper(callback)
        dragger.attachToRecyclerView(binding.gallery)
    }

    private fun updateTopicView() {
        // Re-enables the topic view on every call and shows either the topic's name or the empty
        // placeholder. Its click opens the topic sheet without publishing.
        binding.topic.isEnabled = true
        intentDraft.topic?.also {
            binding.topic.text = it.name
            binding.topic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_topic, 0, 0, 0)
            binding.topic.setTextColor(ContextCompat.getColor(applicationContext, R.color.CH_2))
        } ?: run {
            binding.topic.text = "添加话题"
            binding.topic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_topic_null, 0, 0, 0)
            binding.topic.setTextColor(ContextCompat.getColor(applicationContext, R.color.CT_2))
        }

        binding.topic.setOnClickListener {
            openTopicSheet(toPublish = false)
        }
    }

    private fun filterResultItems() {
        // Keeps, in gallery order, each picker entry whose id matches a LocalMedia mediaID.
        // Example: gallery [media 5, add] and entries with ids [3, 5] give [5]. The picker then
        // opens with those entries preselected.
        val temp = ArrayList<Item>()
        galleryAdapter.items.forEach { o ->
            resultItems.forEach {
                if (o is LocalMedia) {
                    if (it.id == o.mediaID) {
                        temp.add(it)
                    }
                }
            }
        }
        resultItems.clear()
        resultItems.addAll(temp)
        MatisseHelper.startPicker(this, resultItems, 307)
    }

    private fun collectDraft() {
        // The trimmed title is stored even while the title section is hidden.
        intentDraft.title = binding.title.text.toString().trim()
        intentDraft.content.clear()
        // The blank check reads edit1.text, while the stored text comes from getClearText. The
        // body becomes at most one "txt" block.
        if (binding.edit1.text.toString().trim().isNotEmpty()) {
            intentDraft.content.add(
                    PostContent().apply {
                        type = "txt"
                        content = binding.edit1.getClearText().toString().trim()
                    }
            )

        }

        // Media are taken from the gallery's LocalMedia entries in their shown order, so drag
        // reordering is kept.
        intentDraft.medias.clear()
        galleryAdapter.items.forEach {
            if ((it is LocalMedia)) {
                intentDraft.medias.add(it)
            }
        }
        intentDraft.isBible = if (titleMode) 1 else 0
    }

    private fun isDraftEmpty(): Boolean {
        // Empty means no content blocks, and a title and media list that are each null or empty.
        return intentDraft.content.isEmpty() && intentDraft.title.isNullOrEmpty() && intentDraft.medias.isNullOrEmpty()
    }

    private fun validatePost(): Boolean {
        val title = binding.title.text.toString().trim()
        // A title is required only in title mode; outside it, the stored title is cleared to "".
        // The draft is changed even when a later check fails.
        if (title.isNotEmpty() || !titleMode) {
            intentDraft.isBible = if (titleMode) 1 else 0
            intentDraft.title = if (!titleMode) {
                ""
            } else {
                title
            }
        } else {
            ToastUtils.show("请输入标题")
            return false
        }

        intentDraft.content.clear()
        if (binding.edit1.text.toString().trim().isNotEmpty()) {
            intentDraft.content.add(
                    PostContent().apply {
                        type = "txt"
                        content = binding.edit1.getClearText().toString().trim()
                    }
            )

        }

        intentDraft.medias.clear()
        galleryAdapter.items.forEach {
            if ((it is LocalMedia)) {
                intentDraft.medias.add(it)
            }
        }
        // At least one media item or a text block is needed.
        if (intentDraft.medias.isEmpty() && intentDraft.content.isEmpty()) {
            ToastUtils.show(this@PublishActivity.getString(R.string.hint_publish_invaild_content))
            return false
        }

        // With no topic, the sheet is opened with toPublish set, and its result calls publish
        // again.
        if (intentDraft.topic == null) {
            openTopicSheet(toPublish = true)
            return false
        }
        return true
    }

    private fun publish() {
        if (!validatePost()) {
            return
        }
        // The draft goes out under the current user id, and super.onBackPressed closes the screen
        // without the draft dialog.
        DraftManager.publish(owner = AccountHolder.getUserId(), draftPost = intentDraft)
        super.onBackPressed()
    }

    /**
     * The returned request is not used by the callers shown here.
     */
    private fun openTopicSheet(toPublish: Boolean): ActivityResultRequest {
        return ActivityResultRequest(
                this,
                Intent(this@PublishActivity, TopicSheetActivity::class.java),
                { result ->
                    val topic = result.data?.getParcelableExtra<Topic>("__intent_data")
                    // A missing extra sets the topic to null. A retried publish then finds no
                    // topic and opens the sheet again.
                    intentDraft.topic = topic
                    updateTopicView()
                    if (toPublish) {
                        publish()
                    }
                }
        ).also {
            // Launch errors are printed and shown as an error toast; the draft is left as it was.
            it.launch { error ->
                error.error?.also { throwable ->
                    throwable.printStackTrace()
                    ToastUtils.showError(throwable)
                }
            }
        }
    }
}
