/*
 * Collects a nickname, an optional cropped avatar and a life-stage choice, then submits them as a
 * profile. Tapping the avatar asks for permission, opens the image picker and sends the first
 * chosen image to the cropper, with fallbacks, into one shared file. The stage selector view
 * reports its choices through callbacks into the activity's fields. The finish button checks those
 * fields, builds a LifeStage payload and passes it to the view model; on success it stores the
 * returned member and closes with RESULT_OK.
 */
package com.dorririo.matuan.ui.auth

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.activity.viewModels
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dorririo.matuan.api.entity.Baby
import com.dorririo.matuan.api.entity.LifeStage
import com.dorririo.matuan.ui.auth.model.ProfileViewModel
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset
import com.dorririo.matuan.databinding.ActivityAccountProfileNewBinding
import unnamed.BaseMamaActivity
import unnamed.CropHelper
import unnamed.FileUtil
import unnamed.JsonMapper
import unnamed.KeyboardUtils
import unnamed.MaxLengthFilter as LengthFilter
import unnamed.LoadingDialog2
import unnamed.PermissionCallback
import unnamed.MatisseHelper
import unnamed.AccountHolder
import unnamed.PermissionHelper
import unnamed.ToastUtils
import unnamed.XlogHelper
import java.io.File

class ProfileActivityNew : BaseMamaActivity(), View.OnClickListener, View.OnTouchListener {

    private lateinit var binding: ActivityAccountProfileNewBinding
    private lateinit var progressDialog: LoadingDialog2
    /**
     * Output file for the crop and the upload source; it stays null until the first activity
     * result arrives.
     */
    private var cropFile: File? = null
    /**
     * The next three fields are written only by the stage selector's result callback; -1 means
     * nothing has been chosen yet.
     */
    private var selectedDate: LocalDateTime? = null
    private var lifeStage: Int = -1
    private var babyGender: Int = -1
    /**
     * Comes from the selector's visibility callback and, with a non-empty nickname, decides
     * whether the finish button is selected.
     */
    private var stageChosen: Boolean = false

    private val viewModel: ProfileViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAccountProfileNewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.root.setOnTouchListener(this)
        binding.nickName.filters = arrayOf(LengthFilter(20, false))
        binding.avatarLayout.setOnClickListener {
            pickImage()
        }

        // The dialog can be dismissed with back but not by touching outside it; the submit
        // callbacks still run if it is dismissed.
        progressDialog = LoadingDialog2(this).apply {
            setCanceledOnTouchOutside(false)
            setCancelable(true)
        }

        setupStageSelectors()

        // The checks run in this order: empty nickname, then no stage, then a silent return while
        // the button is unselected. For example, if lifeStage is set but stageChosen is false, the
        // click does nothing and shows no message.
        binding.finish.setOnClickListener {
            val nickName = binding.nickName
            if (nickName.text.isEmpty()) {
                ToastUtils.show("请输入昵称")
                return@setOnClickListener
            }
            if (lifeStage == -1) {
                ToastUtils.show("请选择人生阶段")
                return@setOnClickListener
            }
            if (!binding.finish.isSelected) return@setOnClickListener
            submitProfile()
        }

        // Both views go to onClick, which shows the keyboard for the nickname field.
        listOf(binding.childGenderLayout, binding.nickName).forEach {
            it.setOnClickListener(this)
        }

        binding.nickName.apply {
            isSingleLine = true
            inputType = InputType.TYPE_CLASS_TEXT
            imeOptions = EditorInfo.IME_ACTION_DONE
            // Returning false leaves the editor's default handling of the action in place after
            // the keyboard is hidden.
            setOnEditorActionListener { _, actionId, _ ->
                when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        KeyboardUtils.hideSoftInput(binding.nickName)
                    }
                }
                false
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The watcher is attached only between onResume and onPause, so the button state refreshes
        // on the next edit, avatar load or stage callback.
        binding.nickName.removeTextChangedListener(nickNameWatcher)
    }

    override fun onResume() {
        super.onResume()
        binding.nickName.addTextChangedListener(nickNameWatcher)
    }

    /**
     * Any touch-down on the root drops nickname focus and hides the keyboard; returning false
     * leaves the event unconsumed.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                binding.nickName.clearFocus()
                KeyboardUtils.hideSoftInput(binding.nickName)
            }
        }
        return false
    }

    /**
     * Runs once per activity instance. It names the file after the member id, or 0 when there is
     * no member, inside the "upload" directory, and deletes any existing file of that name.
     */
    private fun prepareCropFile() {
        if (cropFile != null) return
        val member = AccountHolder.getMember()
        val id = member?.id ?: 0L
        cropFile = File(FileUtil.getInstance().getDir("upload").also {
            FileUtil.ensureDir(it)
        }, "${id}.jpg").apply {
            if (exists()) delete()
        }
    }

    private fun pickImage() {
        PermissionHelper.request(this, object : PermissionCallback {
            override fun onGranted() {
                // Request code 311 routes the picker's result to onActivityResult.
                MatisseHelper.startPicker(this@ProfileActivityNew, 311)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs before the resultCode check, so cropFile is set even when the user cancels.
        prepareCropFile()
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            311 -> {
                val list = MatisseHelper.obtainResult(data)
                if (list.isNullOrEmpty()) return
                // Only the first selected item is used.
                val media = list[0]
                val input = File(media.path)
                val uri = Uri.fromFile(input)
                // The fallbacks go from startCrop, to startCropForResult with code 70, to copying
                // the uncropped image straight into cropFile and showing it.
                try {
                    CropHelper.startCrop(this, uri, Uri.fromFile(cropFile), "剪裁头像")
                } catch (e: Exception) {
                    try {
                        CropHelper.startCropForResult(this, uri, Uri.fromFile(cropFile), 70)
                    } catch (e: Exception) {
                        FileUtil.copy(input, cropFile!!)
                        loadAvatar()
                    }
                }
            }
            // Codes 70 and REQUEST_CROP both mean the cropper has finished writing cropFile.
            70 -> loadAvatar()
            CropHelper.REQUEST_CROP -> loadAvatar()
            // Code 9 restarts the image pick.
            9 -> {
                pickImage()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            binding.childGenderLayout -> {
                KeyboardUtils.showSoftInput(binding.nickName)
            }
            binding.nickName -> {
                KeyboardUtils.showSoftInput(binding.nickName)
            }
        }
    }

    /**
     * Only afterTextChanged does any work; it re-evaluates the finish button on every edit.
     */
    private val nickNameWatcher = object : TextWatcher {
        override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
        ) {
        }

        override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
        ) {
        }

        @SuppressLint("SetTextI18n")
        override fun afterTextChanged(s: Editable) {
            updateFinishButton()
        }
    }

    private fun updateFinishButton() {
        binding.finish.isSelected = binding.nickName.text.isNotEmpty() && stageChosen
    }

    /**
     * Validates the date rules for the chosen stage and fills the payload values. Any stage other
     * than 2 or 3 sends expectedAt = -1 and no babies.
     */
    private fun submitProfile() {
        val name = binding.nickName.text.toString().trim()

        var prepared: Boolean = false
        var babyBirth: Long = -1
        var expectedAt: Long = -1

        when (lifeStage) {
            // stage with a due date
            2 -> {
                val expected = selectedDate ?: run {
                    ToastUtils.show("选择您的预产期")
                    return
                }
                // The due date is compared against midnight today, so any time today passes and
                // any time yesterday fails.
                if (LocalDateTime.now().withHour(0).withMinute(0).withSecond(0).withNano(0).isAfter(expected)) {
                    ToastUtils.show("预产期不能早于当前时间")
                    return
                }
                // The local date-time is treated as UTC and converted to whole epoch seconds, with
                // the milliseconds truncated by the division.
                expectedAt = expected.toInstant(ZoneOffset.UTC).toEpochMilli() / 1000
            }
            // stage with a born baby; gender and birthday are optional but must come together
            3 -> {
                val due = selectedDate
                // Gender and birthday are checked only if either one is set, and then both are
                // required.
                if (babyGender >= 0 || due != null) {
                    if (babyGender < 0) {
                        ToastUtils.show("选择宝宝的性别")
                        return
                    }
                    if (due == null) {
                        ToastUtils.show("选择宝宝的生日")
                        return
                    }
                    // The birthday is compared with the current moment, not with midnight, so it
                    // must not be in the future.
                    if (LocalDateTime.now().isBefore(due)) {
                        ToastUtils.show("宝宝的生日不能晚于当前时间")
                        return
                    }
                    prepared = true
                    babyBirth = due.toInstant(ZoneOffset.UTC).toEpochMilli() / 1000
                }
                // Stage 3 always sends expectedAt = 0, whether or not a baby is added.
                expectedAt = 0
            }
        }

        // The list stays empty unless both baby fields passed validation.
        val babies = ArrayList<Baby>()
        if (prepared) {
            babies.add(Baby(
                birth = babyBirth,
                strBirth = null,
                gender = babyGender))
        }

        val stagePayload = LifeStage(lifeStage, "", expectedAt, babies)

        // The dialog is shown before the call, and both callbacks dismiss it.
        progressDialog.show()
        viewModel.submit(
                name = name,
                sign = null,
                source = cropFile,
                lifeStage = stagePayload,
                call = {
                    progressDialog.dismiss()
                    XlogHelper.logDebug("Result", JsonMapper.toJson(it))
                    AccountHolder.setMember(it)
                    setResult(RESULT_OK)
                    finish()
                },
                error = {
                    it.printStackTrace()
                    progressDialog.dismiss()
                    ToastUtils.showError(it)
                }
        )
    }

    /**
     * Back presses are ignored; within this class, finish() is reached only after a successful
     * submit.
     */
    override fun onBackPressed() {
        // 空实现，禁用返回键功能
    }

    /**
     * Caching is skipped because every crop rewrites the same file path, so a cached image would
     * show the previous avatar.
     */
    private fun loadAvatar() {
        val requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .circleCrop()
            .format(DecodeFormat.PREFER_RGB_565)

        Glide.with(this)
            .load(cropFile)
            .apply(requestOptions)
            .into(binding.avatar)
        updateFinishButton()
    }

    /**
     * The selector receives the current member. Its visibility callback gates the finish button,
     * and its result callback stores the stage, date and gender that submitProfile reads.
     */
    private fun setupStageSelectors() {
        val member = AccountHolder.getMember()
        binding.stageLayout.bindMember(
            member = member,
            call = { visible ->
                stageChosen = visible
                updateFinishButton()
            },
            callResult = { stage, date, gender ->
                lifeStage = stage
                selectedDate = date
                babyGender = gender
            },
            isCalculate = true
        )
    }
}
