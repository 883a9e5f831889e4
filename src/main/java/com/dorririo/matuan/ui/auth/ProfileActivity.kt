/*
 * Collects an avatar, a nickname, an optional signature and a life stage for the stored member,
 * then submits them through ProfileViewModel. The avatar is picked with MatisseHelper once
 * PermissionHelper grants access. CropHelper crops it into destFile, and Glide shows it as a
 * preview. Whether destFile exists is what counts as having an avatar. One TextWatcher, attached
 * only between onResume and onPause, tracks the signature's line count and refreshes the finish
 * button, which also depends on the life stages held by AccountHolder. On success the returned
 * member replaces the stored one and the activity finishes with RESULT_OK.
 */
package com.dorririo.matuan.ui.auth

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import androidx.activity.viewModels
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.ui.auth.model.ProfileViewModel
import com.dorririo.matuan.ui.member.edit.EditStageDialog
import java.io.File
import unnamed.AccountHolder
import com.dorririo.matuan.databinding.ActivityAccountProfileBinding
import unnamed.BaseMamaActivity
import unnamed.ConfirmDialog
import unnamed.CropHelper
import unnamed.DialogClickListener
import com.bumptech.glide.load.engine.DiskCacheStrategy
import unnamed.FileUtil
import unnamed.JsonMapper
import unnamed.KeyboardUtils
import unnamed.MaxLengthFilter as LengthFilter
import unnamed.LoadingDialog2
import unnamed.MatisseHelper
import unnamed.PermissionCallback
import unnamed.PermissionHelper
import unnamed.ToastUtils
import unnamed.XlogHelper

class ProfileActivity : BaseMamaActivity() {

    private lateinit var binding : ActivityAccountProfileBinding
    private lateinit var progressDialog : LoadingDialog2
    /**
     * Target of cropping or copying, named after the member id; its existence is the avatar check
     * used by both the finish button state and the submit checks.
     */
    private lateinit var destFile: File

    private val viewModel : ProfileViewModel by viewModels()

    /**
     * Watchers are attached here and removed in onPause, so text changes made while paused do not
     * run afterTextChanged.
     */
    override fun onResume() {
        super.onResume()
        binding.profile.addTextChangedListener(textWatcher)
        binding.nickName.addTextChangedListener(textWatcher)
    }

    override fun onPause() {
        super.onPause()
        binding.profile.removeTextChangedListener(textWatcher)
        binding.nickName.removeTextChangedListener(textWatcher)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAccountProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The confirm dialog cannot be cancelled, so one of its two buttons must be used; only the
        // positive one finishes the activity.
        binding.back.setOnClickListener {
            ConfirmDialog(this).apply {
                setCancelable(false)
                setButtons("资料未填写完成，确定要退出吗？ ", "退出", "继续填写", object : DialogClickListener {
                    override fun onNegativeClick(dialog: DialogInterface) {
                        dialog.dismiss()
                    }

                    override fun onPositiveClick(dialog: DialogInterface) {
                        finish()
                    }

                    override fun onCancel(dialog: DialogInterface) {
                    }
                })
            }.show()
        }

        val account = AccountHolder.getMember()
        // With no stored member the id falls back to 0, giving the file name 0.jpg.
        val id = account?.id ?: 0

        val uploadDir = FileUtil.getInstance().getDir("upload")
        FileUtil.ensureDir(uploadDir)
        destFile = File(uploadDir, "${id}.jpg")
        // A file left from an earlier visit is removed, so an avatar must be chosen again in each
        // session before finish is allowed.
        if (destFile.exists()){
            destFile.delete()
        }

        binding.nickName.filters = arrayOf<InputFilter>(LengthFilter(20, false))
        binding.profile.filters = arrayOf<InputFilter>(object : InputFilter {
            // Rejects a new line once the signature already has maxSignLines lines
            override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
                // For example, after typing "a\nb\nc\nd" the count is 4, so a fifth line is
                // refused by returning an empty replacement; any other input passes through
                // unchanged.
                if (source == "\n" && signLineCount >= maxSignLines){
                    ToastUtils.show("签名最多4段喔~")
                    return ""
                }
                return source
            }
        }, LengthFilter(200, false))
        binding.avatarContainer.setOnClickListener { pickAvatarImage() }
        binding.avatar.setOnClickListener { pickAvatarImage() }

        binding.stageLayout.setOnClickListener {
            KeyboardUtils.hideSoftInput(binding.nickName)
            KeyboardUtils.hideSoftInput(binding.profile)
            EditStageDialog.show(this,object : EditStageDialog.OnFinishListener{
                override fun onFinished() {
                    // The dialog may have changed AccountHolder.getMember()'s stages, so the label and
                    // button state are redrawn.
                    refreshLifeStage()
                }
            })
        }
        refreshLifeStage()

        // The same three conditions as updateFinishButton are checked again, each with its own
        // message, so a tap reports the first missing item in the order avatar, nickname, life
        // stage.
        binding.finish.setOnClickListener {
            if (!destFile.exists()){
                ToastUtils.show("请设置头像")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(binding.nickName.text)) {
                ToastUtils.show("请输入昵称")
                return@setOnClickListener
            }
            val lifeStages = AccountHolder.getMember()?.liftStages
            if (lifeStages.isNullOrEmpty()) {
                ToastUtils.show("请选择人生阶段")
                return@setOnClickListener
            }
            trySubmit()
        }

        // Assigned last in onCreate; trySubmit is reached only from the finish click, which cannot
        // run before this assignment.
        progressDialog = LoadingDialog2(this).apply {
            setCanceledOnTouchOutside(false)
            setCancelable(true)
        }
    }

    private fun pickAvatarImage() {
        PermissionHelper.request(this, object : PermissionCallback {
            override fun onGranted() {
                MatisseHelper.startPicker(this@ProfileActivity, 311)
            }
        })
    }

    /**
     * Enabled only when destFile exists, the nickname is non-empty and the member has at least one
     * life stage; isSelected carries the same flag alongside isClickable.
     */
    private fun updateFinishButton() {
        val hasImage = destFile.exists()
        val hasNickname = !TextUtils.isEmpty(binding.nickName.text)
        val lifeStages = AccountHolder.getMember()?.liftStages
        val isEnable = hasImage && hasNickname && lifeStages?.isNotEmpty() == true
        binding.finish.isClickable = isEnable
        binding.finish.isSelected = isEnable
    }

    private fun trySubmit() {
        progressDialog.show()
        val nickName = binding.nickName.text.toString().trim()
        val profile = binding.profile.text.toString().trim()
        // An empty trimmed signature is sent as null rather than as an empty string; both
        // callbacks dismiss the progress dialog.
        viewModel.submit(nickName, if (profile.isNotEmpty()) profile else null, destFile, null, { member: Member ->
            progressDialog.dismiss()
            XlogHelper.logDebug("Result", JsonMapper.toJson(member))
            // The returned member replaces the stored one before finishing, so the caller reads
            // updated data after RESULT_OK.
            AccountHolder.setMember(member)
            setResult(RESULT_OK)
            finish()
        }, { error ->
            error.printStackTrace()
            progressDialog.dismiss()
            ToastUtils.showError(error)
        })
    }

    /**
     * Written only by textWatcher from the signature text and read by the signature's input
     * filter.
     */
    private var signLineCount = 0
    val maxSignLines = 4
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        @SuppressLint("SetTextI18n")
        override fun afterTextChanged(s: Editable?) {
            // One watcher serves both fields, but only the signature field's line count is kept.
            // For example, "a\nb\nc" splits into 3 parts.
            if (s === binding.profile.text) s?.split("\n")?.let { signLineCount = it.size }
            updateFinishButton()
        }
    }

    /**
     * Both memory and disk caching are skipped because destFile keeps the same path while its
     * content changes with each crop, so a cached image could show an older avatar.
     */
    private fun loadAvatarPreview() {
        val requestOptions = RequestOptions()
        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE)
        requestOptions.skipMemoryCache(true)
        requestOptions.circleCrop()
        requestOptions.format(DecodeFormat.PREFER_RGB_565)
        Glide.with(this)
            .load(destFile)
            .apply(requestOptions)
            .into(binding.avatar)
        updateFinishButton()
    }

    private fun refreshLifeStage() {
        val member = AccountHolder.getMember()
        val lifeStages = member?.liftStages
        if (lifeStages.isNullOrEmpty() || lifeStages.size < 1) {
            binding.lifeStage.text = "请选择人生阶段"
            binding.lifeStage.isSelected = false
            updateFinishButton()
            return
        }
        // Only the first life stage is shown on the label.
        val lifeStage = lifeStages[0]
        binding.lifeStage.text = lifeStage.strStage
        binding.lifeStage.isSelected = true
        updateFinishButton()
    }

    /**
     * Results other than RESULT_OK, such as a cancelled picker or crop, are ignored, leaving
     * destFile as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        // 311: picked from gallery; 69 and 70: cropping finished
        when (requestCode) {
            // Request code 9 starts the permission and picker flow again.
            9 -> {
                pickAvatarImage()
                return
            }
            311 -> {
                val selected = MatisseHelper.obtainResult(data)
                if (selected.isNullOrEmpty()){
                    return
                }
                // Only the first selection is used; its path becomes a file Uri as crop input,
                // with destFile as crop output.
                val media = selected[0]
                val origin = File(media.path)
                val uri = Uri.fromFile(origin)
                try {
                    // startCrop is tried first; if it throws, startCropForResult with request code
                    // 70 is tried next.
                    CropHelper.startCrop(this, uri, Uri.fromFile(destFile), "剪裁头像")
                    return
                } catch (error: Exception) {
                    try {
                        CropHelper.startCropForResult(this, uri, Uri.fromFile(destFile), 70)
                        return
                    } catch (error2: Exception) {
                        // Cropping unavailable: use the picked image as it is
                        FileUtil.copy(origin, destFile)
                        loadAvatarPreview()
                        return
                    }
                }
            }
            // Both crop paths write into destFile, so either result only reloads the preview,
            // which also refreshes the finish button.
            CropHelper.REQUEST_CROP -> {
                loadAvatarPreview()
                return
            }
            70 -> {
                loadAvatarPreview()
                return
            }
        }
    }

    /**
     * Without a call to super the system back action does nothing, leaving the back button's
     * confirm dialog and a successful submit as the ways to leave.
     */
    override fun onBackPressed() {
    }
}
