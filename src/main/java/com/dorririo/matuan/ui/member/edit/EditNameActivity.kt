/*
 * Lets the signed-in member change their display name. The field is prefilled from the member
 * cached in AccountHolder, and submitting sends the trimmed text through MemberViewModel.setName
 * while a loading dialog is shown. On success, the returned name is written back into the cached
 * member and persisted before the screen closes. On failure, the error is toasted and the screen
 * stays open.
 */
package com.dorririo.matuan.ui.member.edit

import android.os.Bundle
import android.text.TextUtils
import androidx.activity.viewModels
import com.dorririo.matuan.databinding.ActivityEditNameBinding
import com.dorririo.matuan.ui.member.model.MemberViewModel
import unnamed.AccountHolder
import unnamed.BaseMamaActivity
import unnamed.LoadingDialog2
import unnamed.MaxLengthFilter
import unnamed.ToastUtils

class EditNameActivity : BaseMamaActivity() {
    private val viewModel: MemberViewModel by viewModels()
    private lateinit var binding: ActivityEditNameBinding
    private lateinit var progressDialog: LoadingDialog2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditNameBinding.inflate(layoutInflater)
        setContentView(binding.root)

        progressDialog = LoadingDialog2(this).apply {
            setCanceledOnTouchOutside(false)
            setCancelable(true)
        }

        //name
        binding.name.filters = arrayOf(MaxLengthFilter(20, false))
        AccountHolder.getMember()?.let { member ->
            binding.name.setText(member.name)
            // Puts the cursor after the prefilled name so typing continues from its end.
            binding.name.setSelection(binding.name.text.length)
        }

        //back
        binding.back.setOnClickListener {
            onBackPressed()
        }

        //submit
        binding.submit.setOnClickListener {
            // Trimming first means a name made only of spaces counts as empty, so no request is
            // sent.
            if (TextUtils.isEmpty(binding.name.text.trim())) {
                ToastUtils.show("请输入昵称")
                return@setOnClickListener
            }
            progressDialog.show()
            // The cached member takes its name from the member given to the success callback, not
            // from the typed text. saveMember must run after that assignment so the stored copy
            // holds the new name.
            viewModel.setName(binding.name.text.trim().toString(), { member ->
                AccountHolder.getMember()?.name = member.name
                AccountHolder.saveMember()
                progressDialog.dismiss()
                onBackPressed()
            }, {
                progressDialog.dismiss()
                ToastUtils.showError(it)
            })
        }
    }
}
