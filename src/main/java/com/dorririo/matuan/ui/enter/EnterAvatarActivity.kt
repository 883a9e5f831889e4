/*
 * Lets the user pick an avatar from five preset drawables or from their own image, then submits
 * the choice through ProfileViewModel. A three-column grid shows six AvatarItem cells: five
 * presets of type 0 and a final custom cell of type 1. Tapping the custom cell asks for permission
 * and opens the picker. The picked image comes back through onActivityResult, is cropped into
 * avatarFile, and applyCroppedAvatar then stores that path on the last cell and selects it. The
 * selected field and each item's selected flag are kept in step by updateSelection, and trySubmit
 * sends whatever is selected when save is tapped.
 */
package com.dorririo.matuan.ui.enter

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.MainActivity
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.auth.model.ProfileViewModel
import com.dorririo.matuan.ui.enter.holder.EnterAvatarHolder
import com.dorririo.matuan.ui.tabs.model.MainActionViewModel
import java.io.File
import unnamed.AccountHolder
import com.dorririo.matuan.databinding.ActivityEnterAvatarBinding
import unnamed.AvatarItem
import unnamed.BaseFlowAdapter
import unnamed.BaseMamaActivity
import unnamed.CropHelper
import unnamed.FileUtil
import unnamed.FlowAdapter
import unnamed.JsonMapper
import unnamed.LoadingDialog2
import unnamed.MatisseHelper
import unnamed.PermissionCallback
import unnamed.PermissionHelper
import unnamed.ToastUtils
import unnamed.XlogHelper

class EnterAvatarActivity : BaseMamaActivity() {
    private lateinit var binding: ActivityEnterAvatarBinding
    private val profileViewModel: ProfileViewModel by viewModels()
    private val actionViewModel: MainActionViewModel by viewModels()

    private lateinit var progressDialog: LoadingDialog2
    private lateinit var flowAdapter: FlowAdapter
    /**
     * Created lazily by ensureAvatarFile; it is both the crop destination and the file uploaded
     * for a custom avatar.
     */
    private var avatarFile: File? = null
    /**
     * The item trySubmit sends; it stays null until a cell is tapped, and the save button refuses
     * to submit while it is null.
     */
    private var selected: AvatarItem? = null

    /**
     * Parallel to avatarResIds: setupList pairs entry i of each list for i in 0..4, so both lists
     * must keep five entries in the same order.
     */
    private val avatarIds = listOf(420714L, 420715L, 420716L, 420717L, 420718L)
    private val avatarResIds = listOf(
        R.drawable.default_avatar_420714,
        R.drawable.default_avatar_420715,
        R.drawable.default_avatar_420716,
        R.drawable.default_avatar_420717,
        R.drawable.default_avatar_420718
    )
    /**
     * Backing list handed to flowAdapter; applyCroppedAvatar relies on the custom cell being the
     * last entry.
     */
    private val items = ArrayList<AvatarItem>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs before the result code is checked, so every branch below has a destination file to
        // crop or copy into.
        ensureAvatarFile()
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_FORCE_PICK -> startImagePick()

                REQUEST_IMAGE_PICK -> {
                    // Only the first returned image is used; a null or empty result leaves
                    // everything unchanged.
                    val results = MatisseHelper.obtainResult(data)
                    if (!results.isNullOrEmpty()) {
                        val image = results[0]
                        val file = File(image.path)
                        val sourceUri = Uri.fromFile(file)
                        // Set when the first cropper throws, so the second cropper is tried only
                        // in that case.
                        var target = false
                        try {
                            CropHelper.startCrop(this, sourceUri, Uri.fromFile(avatarFile!!), "剪裁头像")
                        } catch (ignored: Exception) {
                            target = true
                        }
                        if (target) {
                            // Fall back to another cropper, and finally to the uncropped image
                            try {
                                CropHelper.startCropForResult(this, sourceUri, Uri.fromFile(avatarFile!!), REQUEST_CROP)
                            } catch (ignored: Exception) {
                                // When both croppers throw, the picked image is copied into
                                // avatarFile uncropped and applied at once, because no further
                                // activity result will arrive.
                                FileUtil.copy(file, avatarFile!!)
                                applyCroppedAvatar()
                            }
                        }
                    }
                }

                // Both crop codes end the same way: avatarFile now holds the image, which is
                // attached to the custom cell and selected.
                REQUEST_CROP, REQUEST_SYSTEM_CROP -> applyCroppedAvatar()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEnterAvatarBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Touching outside cannot close the loading dialog, but the back key can cancel it.
        progressDialog = LoadingDialog2(this).also {
            it.setCanceledOnTouchOutside(false)
            it.setCancelable(true)
        }

        binding.back.setOnClickListener {
            onBackPressed()
        }

        // Save does nothing but show a toast until some cell has been selected.
        binding.save.setOnClickListener {
            if (selected == null) {
                ToastUtils.show("请选择头像")
                return@setOnClickListener
            }
            trySubmit()
        }

        setupList()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun dismissProgress() {
        if (!progressDialog.isShowing) return
        progressDialog.dismiss()
    }

    private fun startImagePick() {
        PermissionHelper.request(this, object : PermissionCallback {
            override fun onGranted() {
                MatisseHelper.startPicker(this@EnterAvatarActivity, REQUEST_IMAGE_PICK)
            }
        })
    }

    private fun setupList() {
        items.clear()
        // Five preset cells of type 0 with no path; the custom cell added after them uses id -1,
        // which must differ from every preset id because updateSelection matches items by id.
        for (index in 0..4) {
            items.add(AvatarItem(avatarIds[index], 0, false, null, avatarResIds[index]))
        }
        // Last cell lets the user pick a custom image
        items.add(AvatarItem(-1, 1, false, null, 0))
        binding.avatarList.addItemDecoration(AvatarSpacingDecoration())
        val builder = FlowAdapter.Builder.with()
        builder.add(EnterAvatarHolder::class.java)
        flowAdapter = builder.build()
        // Three columns put the six cells into two rows of three, which is the layout
        // AvatarSpacingDecoration assumes.
        binding.avatarList.layoutManager = GridLayoutManager(this, 3)
        binding.avatarList.adapter = flowAdapter
        flowAdapter.setItems(items)
        flowAdapter.addItemViewBinderCallback(object : BaseFlowAdapter.ItemViewBinderCallback<EnterAvatarHolder>() {
            override fun onViewHolderBound(holder: EnterAvatarHolder) {
                super.onViewHolderBound(holder)
                // The listener reads holder.data when the click happens, so a recycled holder acts
                // on the item it currently shows.
                holder.itemView.setOnClickListener { view ->
                    val item = holder.data as AvatarItem
                    val path = item.path
                    // A custom cell that already holds an image but is not selected is simply
                    // selected, without opening the picker again.
                    if (path != null && !path.isBlank() && item.type == 1 && !item.selected) {
                        updateSelection(item)
                    } else {
                        // Tracing the custom cell: the first tap finds the path null and opens the
                        // picker; after cropping it is selected; a further tap while selected
                        // opens the picker again to replace the image.
                        if (item.type == 1) {
                            if (item.selected) {
                                startImagePick()
                                return@setOnClickListener
                            }
                            val targetPath = item.path
                            if (targetPath == null || targetPath.isBlank()) {
                                startImagePick()
                                return@setOnClickListener
                            }
                        }
                        // Preset cells always just become the selection.
                        updateSelection(item)
                    }
                }
            }
        })
    }

    private fun trySubmit() {
        progressDialog.show()
        // The dialog is shown before the null check; a non-null selection continues to the stat
        // call and the submit.
        val selection = this.selected ?: return
        actionViewModel.mainPageStat("info-avatar", "enter")
        // Preset avatars are submitted by id, a picked image is uploaded
        if (selection.type == 0) {
            // Presets are sent by id. On success the returned member is logged as JSON, stored in
            // AccountHolder, and the activity finishes with RESULT_OK. On failure the dialog
            // closes and the error is shown.
            profileViewModel.submitAvatarId(selection.id, { member ->
                dismissProgress()
                XlogHelper.logDebug("Result", JsonMapper.toJson(member))
                AccountHolder.setMember(member)
                setResult(Activity.RESULT_OK)
                finish()
            }, { throwable ->
                throwable.printStackTrace()
                dismissProgress()
                ToastUtils.showError(throwable)
            })
        } else {
            // A custom selection needs avatarFile, which ensureAvatarFile has created once any
            // activity result has arrived.
            val currentFile = this.avatarFile ?: return
            profileViewModel.submitAvatar(currentFile, { member ->
                    dismissProgress()
                    XlogHelper.logDebug("Result", JsonMapper.toJson(member))
                    AccountHolder.setMember(member)
                    setResult(Activity.RESULT_OK)
                    finish()
            }) { throwable ->
                    throwable.printStackTrace()
                    dismissProgress()
                    ToastUtils.showError(throwable)
            }
        }
    }

    private fun ensureAvatarFile() {
        if (avatarFile != null) return
        // The file is named after the current member id, or 0 when there is no member. For
        // example, member 123 gives upload/123.jpg.
        val id: Long = AccountHolder.getMember()?.id ?: 0L
        val uploadDir: File = FileUtil.getInstance().getDir("upload")
        FileUtil.ensureDir(uploadDir)
        avatarFile = File(uploadDir, "$id.jpg")
        // A file left over from an earlier run is deleted so an old image is not applied to this
        // pick.
        if (avatarFile!!.exists()) {
            avatarFile!!.delete()
        }
    }

    override fun onBackPressed() {
        // Going back reports MainActivity.resultCode rather than RESULT_OK, so the caller can tell
        // that nothing was saved.
        setResult(MainActivity.resultCode)
        super.onBackPressed()
    }

    private fun applyCroppedAvatar() {
        // Assumes the final adapter item is the custom cell built by setupList.
        val lastItem: Any = flowAdapter.items[flowAdapter.items.size - 1]
        if (lastItem is AvatarItem) {
            avatarFile?.let { file ->
                val item = lastItem
                item.path = file.path
                updateSelection(item)
                // Posted so the lookup runs after the layout that notifyDataSetChanged triggers;
                // if the cell is off screen, the holder is null and no image is loaded into it
                // here.
                binding.avatarList.post {
                    val vh = binding.avatarList.findViewHolderForAdapterPosition(
                        flowAdapter.items.size - 1
                    )
                    if (vh != null) {
                        (vh as EnterAvatarHolder).loadSelfAvatar()
                    }
                }
            }
        }
    }

    /**
     * Only items whose id equals the chosen one are flagged. Selecting 420716 clears every other
     * flag, including the custom cell's -1. All cells are then rebound, and the save button
     * switches to its selected state.
     */
    private fun updateSelection(select: AvatarItem) {
        for (item in flowAdapter.items) {
            if (item is AvatarItem) {
                item.selected = item.id == select.id
            }
        }
        flowAdapter.notifyDataSetChanged()
        selected = select
        binding.save.isSelected = selected != null
    }

    /**
     * Gives the left column 30dp left and 15dp right, the middle column 15dp on both sides, and
     * the right column 15dp left and 30dp right, so neighbouring cells sit 30dp apart. The first
     * row also gets a 16dp bottom gap. Sizes use the system display metrics.
     */
    private class AvatarSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // A view with no adapter position (-1) gives row 0 but column -1, so it gets the
            // first-row bottom gap and matches none of the column branches.
            val position = parent.getChildAdapterPosition(view)
            // For example, position 4 is row 1, column 1: 15dp on each side and no bottom gap.
            val row = position / 3
            if (row == 0) {
                outRect.bottom = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics
                ).toInt()
            }
            when (position % 3) {
                0 -> {
                    outRect.left = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 30f, Resources.getSystem().displayMetrics
                    ).toInt()
                    outRect.right = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics
                    ).toInt()
                }

                1 -> {
                    val spacing = 15f
                    outRect.right = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, spacing, Resources.getSystem().displayMetrics
                    ).toInt()
                    outRect.left = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, spacing, Resources.getSystem().displayMetrics
                    ).toInt()
                }

                2 -> {
                    outRect.left = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics
                    ).toInt()
                    outRect.right = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 30f, Resources.getSystem().displayMetrics
                    ).toInt()
                }
            }
        }
    }

    companion object {
        /**
         * The request codes must stay distinct; 69 and 70 both lead to applyCroppedAvatar.
         */
        private const val REQUEST_CROP = 70
        private const val REQUEST_SYSTEM_CROP = 69
        private const val REQUEST_FORCE_PICK = 9
        private const val REQUEST_IMAGE_PICK = 311
    }
}
