/*
 * Hosts a Matisse media picker inside a ScrollLayout that is placed over an activity's content
 * view, and keeps the picked items in step with a SelectionListener supplied by the host. initView
 * inflates the layout and sizes the ScrollLayout from the screen height minus the keyboard height
 * and a fixed 44dp offset. initComponents then builds the album and selection collections and
 * starts album loading. Albums are shown as a tagged fragment through A, onItemSelected and
 * onCameraCaptured, and preview results come back through handleActivityResult. Every path that
 * changes the selection looks that fragment up by tag, calls D() on it and reports the full list
 * to the listener.
 */
package com.dorririo.matuan.ui.publish

import android.animation.ArgbEvaluator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.database.Cursor
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dorririo.matuan.R
import com.dorririo.matuan.delegate.CrashDelegate
import com.dorririo.matuan.ui.widget.scrolllayout.ScrollLayout
import com.dorririo.matuan.upload.LocalMedia
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.Album
import com.zhihu.matisse.internal.entity.Item
import com.zhihu.matisse.internal.ui.AlbumPreviewActivity
import com.zhihu.matisse.internal.ui.SelectedPreviewActivity
import java.io.File
import unnamed.Logger
import unnamed.KeyboardUtils
import com.dorririo.matuan.databinding.LayoutMatissePublishBinding
import unnamed.MatisseHelper
import unnamed.PublishScrollChangedListener
import com.gyf.immersionbar.ImmersionBar
import unnamed.ThreadUtils
import unnamed.ToastUtils
import androidx.appcompat.app.AppCompatActivity
import unnamed.a33
import unnamed.e33
import unnamed.i33
import unnamed.l23
import unnamed.o23
import unnamed.q23
import unnamed.u23
import unnamed.w23
import unnamed.x23

/**
 * Implements several callback interfaces so that this one view can be passed as the listener to
 * albumCollection, albumsSpinner, buttonApply and each u23 fragment created in showAlbum.
 */
open class MatissePublishFrameLayout : FrameLayout, o23.a, AdapterView.OnItemSelectedListener, View.OnClickListener, w23.c, w23.e {
    /**
     * Set from the constructor's context; attachToActivity reads its window to reach the content
     * container.
     */
    var mActivity: AppCompatActivity? = null
    private lateinit var binding: LayoutMatissePublishBinding
    private lateinit var root: View
    private var itemListener: SelectionListener? = null
    private var scrollListener:ScrollStatusListener? = null

    private lateinit var albumCollection: o23
    private var mediaStoreCompat: e33? = null
    private lateinit var selectedCollection: q23
    private lateinit var spec: l23
    /**
     * Passed to MatisseHelper.prepare in initView; attachToActivity refills it from LocalMedia and
     * pushes it into selectedCollection.
     */
    private val selectedItems = arrayListOf<Item>()

    private lateinit var albumsSpinner: a33
    private lateinit var albumsAdapter: x23
    private var buttonPreview: TextView? = null
    private lateinit var buttonApply: TextView
    private lateinit var container: View
    private lateinit var emptyView: View

    companion object {
        /**
         * Converts 44dp to pixels with the system density, so at density 3.0 it is 132f;
         * getMaxOffHeight subtracts it.
         */
        val DEFAULT_OFFSET = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44F, Resources.getSystem().displayMetrics)
        private val REQUEST_CODE_PREVIEW = 23
        private val REQUEST_CODE_CAPTURE = 24

        /**
         * Exposes the code used by H and the preview button, so the host can match the result it
         * receives.
         */
        val previewRequestCode: Int
            get() {
                return REQUEST_CODE_PREVIEW
            }

        /**
         * Exposes the code that dispatchCapture passes to mediaStoreCompat.
         */
        val captureRequestCode: Int
            get() {
                return REQUEST_CODE_CAPTURE
            }

    }
    val EXTRA_RESULT_SELECTION = "extra_result_selection"
    val EXTRA_RESULT_ORIGINAL_ENABLE = "extra_result_original_enable"
    /**
     * Zero means not read yet; getMaxOffHeight fills it once from scrollCamare.screenShowHeight
     * and reuses it after that.
     */
    var layoutHeight = 0
    /**
     * Keyboard height, read in initView and again in refreshLayout, and subtracted in
     * getMaxOffHeight.
     */
    var openMatisseHeight = 0
    /**
     * Status bar height, applied as the top padding of scrollCamare in initView.
     */
    private var topPadding = 0

    /**
     * Sent as an extra in both preview intents and overwritten from each result in
     * handleActivityResult.
     */
    private var originalEnabled = false
    private val argbEvaluator = ArgbEvaluator()
    private val maskColor = Color.parseColor("#66000000")
    /**
     * Refreshes the buttons, then, only if spec.r is set, passes it the three values read from
     * selectedCollection through b, d and c.
     */
    override fun z() {
        updateApplyButton()
        if (spec.r != null) {
            spec.r.a(selectedCollection.b(), selectedCollection.d(),
                    selectedCollection.c())
        }
    }

    /**
     * Swaps the cursor into the adapter at once and posts the rest, which moves the cursor to the
     * position albumCollection.d() returns, builds that row into an Album and shows it.
     */
    override fun A(cursor: Cursor?) {
        albumsAdapter.swapCursor(cursor)
        // select default album.
        ThreadUtils.post(Runnable {
            cursor!!.moveToPosition(albumCollection.d())
            albumsSpinner.j(context, albumCollection.d())
            val album = Album.h(cursor)
            if (album.f() && l23.b().k) {
                album.a()
            }
            showAlbum(album)
        })
    }

    override fun l() {
        albumsAdapter.swapCursor(null)
    }

    /**
     * The result goes to the host activity, not this view, so the host has to forward it to
     * handleActivityResult.
     */
    override fun H(album: Album?, item: Item?, adapterPosition: Int) {
        val intent = Intent(context, AlbumPreviewActivity::class.java)
        intent.putExtra("extra_album", album)
        intent.putExtra("extra_item", item)
        intent.putExtra("extra_default_bundle", selectedCollection.i())
        intent.putExtra("extra_result_original_enable", originalEnabled)
        (context as FragmentActivity).startActivityForResult(intent, REQUEST_CODE_PREVIEW)
    }

    /**
     * Unlike the two-argument constructor, this one does not call initView. binding and the other
     * lateinit fields stay unset until initView runs. The context must be both an Activity and an
     * AppCompatActivity, or the casts throw.
     */
    constructor(context: Context) : super(context){
        topPadding = ImmersionBar.getStatusBarHeight(context as Activity)
        ImmersionBar.with(context as Activity).init()
        mActivity = context as AppCompatActivity
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        topPadding = ImmersionBar.getStatusBarHeight(context as Activity)
        ImmersionBar.with(context as Activity).init()
        mActivity = context as AppCompatActivity

        initView()
    }

    fun getSelectedCollection(): q23 {
        return selectedCollection
    }

    /**
     * Does nothing unless spec.k is set. It takes the file path from mediaStoreCompat.d() and
     * falls back to resolving mediaStoreCompat.e() when that path is null or empty.
     */
    fun onCameraCaptured() {
        if (!spec.k) {
            return
        }
        val mediaStoreCompat = mediaStoreCompat
        val contentUri = mediaStoreCompat?.e()
        var path = mediaStoreCompat?.d()

        if (path.isNullOrEmpty()) {
            path = if (contentUri != null) resolveUriPath(contentUri) else null
        }

        if (path.isNullOrEmpty()) {
            ToastUtils.show("解析图片失败")
            return
        }

        // Get width and height
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        // With inJustDecodeBounds set, no bitmap is allocated; outWidth and outHeight stay -1 if
        // the file cannot be decoded.
        val width = options.outWidth
        val height = options.outHeight

        val file = File(path)

        // Add to collection
        val item = Item(Long.MAX_VALUE,
                MimeType.JPEG.toString(),
                Uri.fromFile(file),
                path,
                file.length(),
                0L,
                width,
                height)
        // The listener gets a new list holding the current selection plus the new item, sent
        // before the item is added and only when v(item) returns false. The item's id is
        // Long.MAX_VALUE and its type is JPEG whatever the file holds.
        val selectedItemList = arrayListOf<Item>()
        if (selectedCollection.g() > 0) {
            selectedItemList.addAll(selectedCollection.b())
        }
        selectedItemList.add(item)
        if (!selectedCollection.v(item)) {
            itemListener?.onSelectionChanged(selectedItemList)
            selectedCollection.a(item)
        }

        // After a capture the album at position 0 is selected and shown, whichever album was open
        // before.
        albumCollection.k(0)
        albumsAdapter.getCursor().moveToPosition(0)
        val album = Album.h(albumsAdapter.getCursor())
        if (album.f() && l23.b().k) {
            album.a()
        }
        showAlbum(album)

        // Below Lollipop the read and write grants on the content URI are revoked here; on later
        // versions this step is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            context.revokeUriPermission(contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // Passes the path to i33 with ScanFinishListener as the callback, and that listener only
        // logs.
        i33(context, path, ScanFinishListener)
    }

    /**
     * Matches Item.a against localMedia.id, and if several match, the last one wins. It removes
     * the match from the list b() returns and passes that list back to r. The lookup by tag finds
     * the fragment only after showAlbum has added one.
     */
    fun removeMedia(localMedia: LocalMedia) {
        val items = selectedCollection.b()
        var item: Item? = null
        for (selected in items) {
            if (selected.a == localMedia.id) {
                item = selected
            }
        }
        if (item != null) {
            items.remove(item)
        }
        selectedCollection.r(items)
        val fragment = (context as FragmentActivity).supportFragmentManager.findFragmentByTag(u23::class.java.simpleName)
        if (fragment is u23) {
            fragment.D()
        }
    }

    /**
     * The preview button uses the same request code as H, so results from both previews arrive
     * under one code. Apply reports the whole selection, closes scrollCamare and then runs
     * applyCall.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.button_preview -> {
                val intent = Intent(context, SelectedPreviewActivity::class.java)
                intent.putExtra("extra_default_bundle", selectedCollection.i())
                intent.putExtra("extra_result_original_enable", originalEnabled)
                (context as FragmentActivity).startActivityForResult(intent, REQUEST_CODE_PREVIEW)
            }

            R.id.button_apply -> {
                val selectedCount = selectedCollection.g()
                val selectedItemList = selectedCollection.b() as ArrayList<Item>
                itemListener?.onSelectionChanged(selectedItemList)
                binding.scrollCamare.close()
                applyCall.invoke()
            }
        }
    }

    /**
     * A no-op until setApplyCall replaces it.
     */
    private var applyCall : ()->Unit = {}
    fun setApplyCall(call : ()->Unit){
        this.applyCall = call
    }

    /**
     * Property initializers run before either constructor body, so this is ready when the
     * two-argument constructor calls initView.
     */
    private val scrollChangedListener = PublishScrollChangedListener(this)

    /**
     * Callback given to i33 in onCameraCaptured; it only writes a log line.
     */
    object ScanFinishListener : i33.a {

        override fun a() {
            Log.i("SingleMediaScanner", "scan finish!")
        }

    }
    /**
     * Records the position in albumCollection, moves the adapter cursor to the same row and shows
     * the Album built from it.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        albumCollection.k(position)
        albumsAdapter.getCursor().moveToPosition(position)
        val album = Album.h(albumsAdapter.getCursor())
        if (album.f() && l23.b().k) {
            album.a()
        }
        showAlbum(album)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * Does nothing when mediaStoreCompat is null, which is the case when spec.k was false in
     * initComponents.
     */
    fun dispatchCapture(){
        mediaStoreCompat?.c(context, REQUEST_CODE_CAPTURE)
    }

    /**
     * The cast requires selectedCollection.b() to return an ArrayList. The three q23.a callbacks
     * set in initComponents all route here.
     */
    fun notifySelectionChanged(){
        val selectedItemList = selectedCollection.b() as ArrayList<Item>
        itemListener?.onSelectionChanged(selectedItemList)
    }

    /**
     * Returns "" when there is no resolver, the query gives no cursor or no path can be read.
     * onCameraCaptured treats an empty result as a failure.
     */
    open fun resolveUriPath(uri: Uri): String {
        val resolver = context?.contentResolver
        if (resolver != null) {
            val cursor = resolver.query(uri, null, null, null, null)
            if (cursor != null) {
                try {
                    // The index is -1 when the provider has no DATA column, so it is checked
                    // before reading.
                    val index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                    if (cursor.moveToFirst() && index >= 0) {
                        val imagePath: String? = cursor.getString(index)
                        return imagePath ?: ""
                    }
                } finally {
                    // Runs on the early return as well, so the cursor is closed on every path.
                    cursor.close()
                }
            }
        }
        return ""
    }

    /**
     * binding must be bound before configureScrollLayout and initComponents use it. The keyboard
     * height is read first because getMaxOffHeight subtracts it.
     */
    fun initView(){
        root = FrameLayout.inflate(context, R.layout.layout_matisse_publish, this)
        openMatisseHeight = KeyboardUtils.getKeyboardHeight(context)
        binding = LayoutMatissePublishBinding.bind(root)

        MatisseHelper.prepare(context, selectedItems)
        binding.scrollCamare.setOnScrollChangedListener(scrollChangedListener)
        binding.scrollCamare.setPadding(0, topPadding, 0, 0)
        configureScrollLayout()

        binding.clickArea.setOnClickListener(this)
        initComponents()
    }

    fun setupItemChangeListener(itemChangeListener: SelectionListener){
        itemListener = itemChangeListener
    }

    fun setupScrollListener(listener: ScrollStatusListener){
        scrollListener = listener
    }

    /**
     * When album.f() and album.g() are both true, the empty view replaces the container. Otherwise
     * a new u23 is added under its class's simple name, the tag that removeMedia,
     * handleActivityResult and attachToActivity use to find it.
     */
    fun showAlbum(album: Album){
        if (album.f() && album.g()) {
            container.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
        } else {
            container.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
            val fragment = u23.A(album)
            fragment.G(this)
            fragment.I(this)
            val supportFragmentManager = (context as FragmentActivity).supportFragmentManager
            val transaction = supportFragmentManager.beginTransaction()
            transaction.t(
                    R.id.container,
                    fragment,
                    u23::class.java.simpleName
            )
            transaction.j()
        }
    }

    /**
     * Reads the selection list and collection type from the result bundle and always updates
     * originalEnabled. A null intent is ignored.
     */
    fun handleActivityResult(data: Intent?){
        if(data == null){
            return
        }
        val bundle = data.getBundleExtra("extra_result_bundle")
        val selected = bundle?.getParcelableArrayList<Item>("state_selection")
        originalEnabled = data.getBooleanExtra("extra_result_original_enable", false)
        val collectionType = bundle?.getInt("state_collection_type", 0)

        // With the apply flag, the returned list replaces the selection, the listener is told and
        // scrollCamare is opened; the list may be null if the bundle was missing.
        if (data.getBooleanExtra("extra_result_apply", false)) {
            selectedCollection.r(selected)
            val fragment = (context as FragmentActivity).supportFragmentManager.findFragmentByTag(u23::class.java.simpleName)
            if (fragment is u23) {
                fragment.D()
            }
            notifySelectionChanged()
            binding.scrollCamare.open()
        } else {
            // collectionType is null only when the bundle is missing, and then nothing more
            // changes.
            if (collectionType == null) {
                return
            }
            selectedCollection.o(selected, collectionType)
            val fragment = (context as FragmentActivity).supportFragmentManager.findFragmentByTag(u23::class.java.simpleName)
            if (fragment is u23) {
                fragment.D()
            }
            updateApplyButton()
        }
    }

    // update selected tv
    private fun updateApplyButton(){
        // When spec.C is set, zero items only disables both buttons and leaves the text as it was.
        // Otherwise, for example, three items make apply visible and enabled with button_apply
        // formatted with 3, and zero items show button_finish enabled as spec.E says. onPostInit
        // runs afterwards when spec.s is set.
        val selectedCount = selectedCollection.g()
        if (spec.C) {
            if (selectedCount == 0) {
                buttonPreview?.isEnabled = false
                buttonApply.isEnabled = false
            } else if (selectedCount > 0) {
                buttonPreview?.isEnabled = true
                if (spec.D.isEmpty()) {
                    buttonApply.text = context
                            .getString(R.string.button_finish)
                } else {
                    buttonApply.text = spec.D
                }
                buttonApply.isEnabled = true
                buttonApply.visibility = View.VISIBLE
            }
        } else {
            if (selectedCount == 0) {
                buttonPreview?.isEnabled = false
                buttonApply.text = context.getString(R.string.button_finish)
                buttonApply.isEnabled = spec.E
            } else if (selectedCount == 1 && spec.h()) {
                buttonApply.visibility = View.VISIBLE
                buttonPreview?.isEnabled = true
                buttonApply.text = context.getString(R.string.button_apply, selectedCount)
                buttonApply.isEnabled = true
            } else {
                buttonApply.visibility = View.VISIBLE
                buttonPreview?.isEnabled = true
                buttonApply.isEnabled = true
                buttonApply.text = context.getString(R.string.button_apply, selectedCount)
            }
        }

        if (spec.s) {
            onPostInit()
        }
    }

    fun onPostInit(){

    }

    /**
     * Sets the maximum offset, turns off exit support and opens the layout at once.
     */
    fun configureScrollLayout(){
        binding.scrollCamare.setMaxOffsetDirect(getMaxOffHeight())
        binding.scrollCamare.setIsSupportExit(false)
        binding.scrollCamare.open()
    }

    /**
     * For example, a screenShowHeight of 2000, a keyboard height of 800 and a density of 3.0 give
     * 2000 - 800 - 132 = 1068. The subtraction yields a Float, and toInt truncates it.
     */
    fun getMaxOffHeight():Int{
        if(layoutHeight == 0){
            layoutHeight = binding.scrollCamare.screenShowHeight
        }
        val offset = layoutHeight-openMatisseHeight - DEFAULT_OFFSET
        Logger.i("scrollCamera", "===${offset.toInt()}")
        return offset.toInt()
    }

    /**
     * Returns quietly if there is no activity, window or decor view.
     */
    fun attachToActivity(mediaList: List<LocalMedia>?) {
        val act = mActivity ?: return
        val window = act.window ?: return
        val decorView = window.decorView ?: return

        // Posted so the move runs in a later message, after the caller returns.
        decorView.post(Runnable {
            try {
                val parentView = parent
                if (parentView != null) {
                    (parent as ViewGroup).removeView(this)
                }

                // The view is removed from its current parent and from the content container
                // before it is added, so a repeat call leaves a single copy, full size and with
                // the id R.id.matisse.
                val decorViewContainer: ViewGroup =
                    (mActivity!!.window.decorView as ViewGroup).findViewById<View>(android.R.id.content) as ViewGroup
                decorViewContainer.removeView(this)
                this@MatissePublishFrameLayout.id = R.id.matisse
                (decorViewContainer as FrameLayout).addView(
                    this@MatissePublishFrameLayout,
                    LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                    )
                )

                // A null mediaList keeps the previous selectedItems, and those are still pushed
                // into selectedCollection below.
                if (mediaList != null) {
                    selectedItems.clear()
                    selectedItems.addAll(MatisseHelper.toItems(mediaList))
                }

                selectedCollection.r(selectedItems)

                val supportFragmentManager =
                    (context as FragmentActivity).supportFragmentManager
                val fragment = supportFragmentManager.findFragmentByTag(
                    u23::class.java.simpleName
                )
                if (fragment is u23) {
                    fragment.D()
                }
                // Posted again so the view is made visible and opened in a message after the
                // addView above.
                binding.scrollCamare.post(Runnable {
                    setVisibility(VISIBLE)
                    binding.scrollCamare.open()
                })

                root.requestLayout()
            } catch (e: Exception) {
                // Only the class name is reported; the caught exception itself is not passed on.
                CrashDelegate.reportError(Exception("class name = " + javaClass.getSimpleName()))
            }
        })
    }

    /**
     * layoutHeight stays cached, so only a change in keyboard height moves the offset.
     */
    fun refreshLayout(){
        openMatisseHeight = KeyboardUtils.getKeyboardHeight(context)
        binding.scrollCamare.setMaxOffsetDirect(getMaxOffHeight())
        binding.scrollCamare.open()
    }

    /**
     * show is posted so it runs after the visibility change has been queued.
     */
    fun showScrollLayout(){
        visibility = View.VISIBLE
        binding.scrollCamare.post(Runnable {
            binding.scrollCamare.show()
        })
    }

    /**
     * Always receives the whole selection, never just the change.
     */
    interface SelectionListener {
        fun onSelectionChanged(selected: List<Item>?)
    }

    interface ScrollStatusListener {
        fun onScrollStatusChanged(status: ScrollLayout.Status?)
    }

    /**
     * When spec.q is false, setup stops early and buttonApply, container, emptyView, albumsAdapter
     * and albumsSpinner are left unset.
     */
    private fun initComponents() {
        albumCollection = o23()
        selectedCollection = q23(context)
        // All three callbacks forward to notifySelectionChanged.
        selectedCollection.t(object : q23.a {
            override fun a() {
                notifySelectionChanged()
            }

            override fun b() {
                notifySelectionChanged()
            }

            override fun c() {
                notifySelectionChanged()

            }
        })
        spec = l23.b()
        if (!spec.q) {
            return
        }
        root.findViewById<View>(R.id.close).setOnClickListener { view: View? ->
            binding.scrollCamare.close()
        }


        spec.c()
        // Capture needs spec.l; without it this throws and the rest of the setup does not run.
        if (spec.k) {
            mediaStoreCompat = e33(context as FragmentActivity)
            if (spec.l == null) {
                throw RuntimeException("Don't forget to set CaptureStrategy.")
            }
            mediaStoreCompat?.g(spec.l)
        }

        buttonApply = root.findViewById(R.id.button_apply)
        buttonApply.setBackgroundResource(R.drawable.bg_matisse_apply)
        buttonApply.setOnClickListener(this)

        container = root.findViewById(R.id.container)
        emptyView = root.findViewById(R.id.empty_view)
        // selectedItems is never null, so m(null) always runs.
        selectedItems?.let {
            selectedCollection.m(null)
        }
        @Suppress("UNCHECKED_CAST")
        val set = l23.b().B
        if (set != null && set.size > 0) {
            selectedCollection.s(set)
        }
        l23.b().B = null

        // Must come after buttonApply is found, since updateApplyButton writes to it.
        updateApplyButton()
        albumsAdapter = x23(context, null, false)
        albumsSpinner = a33(context)
        albumsSpinner.g(this)
        // The selected_album view is optional in the layout and is only handed over when present.
        if(root.findViewById<View>(R.id.selected_album) != null) {
            albumsSpinner.i(root.findViewById<View>(R.id.selected_album) as TextView)
        }
        albumsSpinner.h(root.findViewById<View>(R.id.header))
        albumsSpinner.f(albumsAdapter)
        // Registers this view with albumCollection and then calls e(), after the adapter and
        // spinner exist.
        albumCollection.f(context as FragmentActivity, this)
        albumCollection.e()
    }
}
