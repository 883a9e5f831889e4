/*
 * Lets the signed-in member change their avatar and see their name, sign and life stage. Tapping
 * the avatar asks for permission, opens a picker under request 311, then crops the chosen image
 * into the shared `dest` file. The crop result previews `dest` and uploads it through the view
 * model; success writes the new avatar into `AccountHolder` and rebinds. Name, sign and stage are
 * edited in other screens, and `onResume` rebinds so their changes appear on return.
 */
package com.dorririo.matuan.ui.member

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import androidx.activity.viewModels
import com.bumptech.glide.load.DecodeFormat
import com.dorririo.matuan.R
import com.dorririo.matuan.databinding.ActivityEditProfileBinding
import com.dorririo.matuan.ui.auth.model.ProfileViewModel
import com.dorririo.matuan.ui.member.edit.EditNameActivity
import com.dorririo.matuan.ui.member.edit.EditSignActivity
import com.dorririo.matuan.ui.member.edit.EditStageActivity
import com.dorririo.matuan.upload.LocalMedia
import unnamed.AccountHolder
import unnamed.BaseActivity
import unnamed.FileUtil
import unnamed.CropHelper
import unnamed.ImageLoader
import unnamed.LoadingDialog2
import unnamed.MatisseHelper
import unnamed.PermissionCallback
import unnamed.PermissionHelper
import unnamed.Logger
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.Glide
import unnamed.ToastUtils
import unnamed.JsonMapper
import com.bumptech.glide.request.RequestOptions
import java.io.File

class EditProfileActivity : BaseActivity() {

    private lateinit var binding: ActivityEditProfileBinding
    /**
     * Per-member crop target, reused for every pick; `onCreate` must set it before any picker
     * result arrives.
     */
    private lateinit var dest: File
    private lateinit var progressDialog: LoadingDialog2
    /**
     * While true, `bindMemberInfo` leaves the avatar view alone so the local preview of `dest` is
     * not replaced by the old stored avatar.
     */
    private var avatarUploading = false

    private val viewModelDelegate by viewModels<ProfileViewModel>()

    private fun getViewModel(): ProfileViewModel {
        return viewModelDelegate
    }

    private fun pickAvatar() {
        PermissionHelper.request(this, object : PermissionCallback {
            override fun onGranted() {
                MatisseHelper.startPicker(this@EditProfileActivity, 311)
            }
        })
    }

    private fun submitAvatar() {
        progressDialog.show()
        // Set before `onResume` runs after the crop screen closes, so that rebinding keeps the
        // preview.
        avatarUploading = true
        getViewModel().submitAvatar(dest, {
            // Cleared before `bindMemberInfo` so the newly saved avatar is loaded from the member.
            avatarUploading = false
            progressDialog.dismiss()
            Logger.d("Result", JsonMapper.toJson(it))
            AccountHolder.getMember()?.apply {
                this.avatar = it.avatar
            }
            AccountHolder.saveMember()
            bindMemberInfo()
        }, {
            it.printStackTrace()
            avatarUploading = false
            progressDialog.dismiss()
            ToastUtils.showError(it)
        })
    }

    private fun loadAvatar() {
        // Both caches are skipped because `dest` keeps the same path across picks, and a cached
        // entry would show the previous image.
        Glide.with(this)
            .load(dest)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).circleCrop().format(DecodeFormat.PREFER_ARGB_8888))
            .into(binding.avatar)
    }

    private fun bindMemberInfo() {
        val member = AccountHolder.getMember() ?: return
        if (!avatarUploading) {
            ImageLoader.loadAvatar(binding.avatar, member)
        }
        binding.nickName.text = member.name
        binding.profile.text = member.sign

        // A null list counts as size 0, and only the first stage is shown; stage values outside
        // 2–6 leave the label unchanged.
        if (member.liftStages?.size ?: 0 >= 1) {
            val stageInfo = member.liftStages!![0]
            if (stageInfo.stage == 2) {
                // For example, `strStage` "x" gives the stage-2 tag followed by "·x"; a null or
                // empty value gives the tag alone.
                binding.stageName.text = resources.getString(R.string.tag_stage2) + if (stageInfo.strStage?.isNotEmpty() == true) "·" + stageInfo.strStage else ""
            } else if (stageInfo.stage == 3 ){
                val builder = SpannableStringBuilder()
                builder.append(resources.getString(R.string.tag_stage3))
                stageInfo.babyList?.forEach {
                    // Gender 1 and 2 each get their own label, and any other value gets a third
                    // label, each followed by `strBirth`.
                    builder.append("· ${if (it.gender == 1) "团仔" else if (it.gender == 2) "团妞" else "宝宝"}${it.strBirth}")
                }
                binding.stageName.text = builder
            } else if (stageInfo.stage == 4){
                binding.stageName.text = resources.getString(R.string.tag_stage4)
            } else if (stageInfo.stage == 5){
                binding.stageName.text = resources.getString(R.string.tag_stage5)
            } else if (stageInfo.stage == 6){
                binding.stageName.text = resources.getString(R.string.tag_stage6)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            9 -> {
                pickAvatar()
            }
            //获取相册
            311 -> {
                // A null result returns, and only the first selected item is used.
                val selected = MatisseHelper.obtainResult(data) ?: return
                if (selected.isNotEmpty()) {
                    val media: LocalMedia = selected[0]
                    val photo = File(media.path)
                    val source = Uri.fromFile(photo)
                    try {
                        // If this throws, the next crop path is tried with request 70; if that
                        // also throws, the raw photo is copied to `dest` and only previewed, with
                        // no upload from this branch.
                        CropHelper.startCrop(this, source, Uri.fromFile(dest), "剪裁头像")
                    } catch (e1: Exception) {
                        try {
                            //备用方案一
                            CropHelper.startCropForResult(this, source, Uri.fromFile(dest), 70)
                        } catch (e2: Exception) {
                            //备用方案二
                            FileUtil.copy(photo, dest)
                            loadAvatar()
                        }
                    }
                }
            }
            // Both crop paths land here: the cropped file is shown at once, then uploaded.
            CropHelper.REQUEST_CROP, 70 -> {
                loadAvatar()
                submitAvatar()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.back.setOnClickListener {
            onBackPressed()
        }

        arrayOf(binding.avatar, binding.avatarEdit).forEach {
            it.setOnClickListener {
                pickAvatar()
            }
        }

        binding.nickName.setOnClickListener {
            startActivity(Intent(this, EditNameActivity::class.java))
        }
        binding.profile.setOnClickListener {
            startActivity(Intent(this, EditSignActivity::class.java))
        }
        binding.stageEdit.setOnClickListener {
            startActivity(Intent(this, EditStageActivity::class.java))
        }

        // Without a member the file is named with id 0.
        val memberId = AccountHolder.getMember()?.id ?: 0L
        val cacheFile = FileUtil.getInstance().getDir("upload")
        FileUtil.ensureDir(cacheFile)
        dest = File(cacheFile, "${memberId}.jpg")
        // Clears any earlier crop so a stale file is not shown or uploaded.
        if (dest.exists()) {
            dest.delete()
        }

        progressDialog = LoadingDialog2(this)
        progressDialog.apply {
            // Back can dismiss the dialog, but a touch outside it cannot.
            setCanceledOnTouchOutside(false)
            setCancelable(true)
        }
    }

    override fun onResume() {
        super.onResume()
        bindMemberInfo()
    }
}
