/*
 * Lets the user type a nickname, submits it through MemberViewModel and returns a result to the
 * calling activity. A TextWatcher sets the save button's selected state whenever the field has
 * text, and a length filter of 20 limits the field. Saving records a page stat, shows a progress
 * dialog and calls setName with a success callback and a failure callback. On success the returned
 * member goes to AccountHolder and the activity finishes with RESULT_OK; on failure the dialog
 * closes and the error is shown.
 */
package com.dorririo.matuan.ui.enter

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.activity.viewModels
import com.dorririo.matuan.MainActivity
import com.dorririo.matuan.ui.member.model.MemberViewModel
import com.dorririo.matuan.ui.tabs.model.MainActionViewModel
import com.dorririo.matuan.databinding.ActivityEnterNameBinding
import unnamed.BaseMamaActivity
import unnamed.JsonMapper
import unnamed.MaxLengthFilter as LengthLimitFilter
import unnamed.LoadingDialog2
import unnamed.AccountHolder
import unnamed.ToastUtils
import unnamed.XlogHelper

class EnterNameActivity : BaseMamaActivity() {
    private lateinit var binding: ActivityEnterNameBinding
    private val memberViewModelLazy = viewModels<MemberViewModel>()

    /**
     * Both the system back key and the back view come here, so either way MainActivity.resultCode
     * is set before the default back handling finishes the activity.
     */
    override fun onBackPressed() {
        setResult(MainActivity.resultCode)
        super.onBackPressed()
    }
    private val mainActionViewModelLazy = viewModels<MainActionViewModel>()
    private val memberViewModel get() = memberViewModelLazy.value
    private val mainActionViewModel get() = mainActionViewModelLazy.value
    private val nameWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            // Being selected does not stop clicks, so the save handler makes its own emptiness
            // check. A null or empty editable gives false.
            binding.save.isSelected = s?.run { this.isNotEmpty() } ?: false
        }
    }
    private lateinit var progressDialog: LoadingDialog2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEnterNameBinding.inflate(layoutInflater)
        setContentView(binding.root)
        progressDialog = LoadingDialog2(this).apply {
            setCanceledOnTouchOutside(false)
            setCancelable(true)
        }
        binding.name.addTextChangedListener(nameWatcher)
        // Assigning filters replaces any filters already set on the field, so the length limit is
        // the only one active.
        binding.name.filters = arrayOf(LengthLimitFilter(20, false))
        binding.back.setOnClickListener {
            onBackPressed()
        }
        binding.save.setOnClickListener {
            // This check runs before the stat call and before the dialog opens, so an empty field
            // only shows a toast and sends nothing.
            if (TextUtils.isEmpty(binding.name.text)) {
                ToastUtils.show("请输入昵称")
                return@setOnClickListener
            }
            mainActionViewModel.mainPageStat("info-nick", "enter")
            progressDialog.show()
            val name = binding.name.text.toString().trim()
            memberViewModel.setName(name, {
                XlogHelper.logDebug("Result", JsonMapper.toJson(it))
                AccountHolder.setMember(it)
                progressDialog.dismiss()
                setResult(Activity.RESULT_OK)
                finish()
            }, {
                progressDialog.dismiss()
                ToastUtils.showError(it)
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.name.removeTextChangedListener(nameWatcher)
    }
}
