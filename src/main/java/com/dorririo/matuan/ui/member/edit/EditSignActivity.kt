/*
 * Lets the signed-in member edit a signature of several paragraphs, prefilled from AccountHolder
 * and submitted trimmed through MemberViewModel.setSign. A TextWatcher updates the length counter
 * and lineCount. An InputFilter reads lineCount to refuse further line breaks once maxLines
 * paragraphs exist. The watcher is attached only while the screen is resumed. Submission works
 * like the name editor: the cache is updated and saved on success, and the error is toasted on
 * failure.
 */
package com.dorririo.matuan.ui.member.edit

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import androidx.activity.viewModels
import com.dorririo.matuan.databinding.ActivityEditSignBinding
import com.dorririo.matuan.ui.member.model.MemberViewModel
import kotlin.math.ceil
import unnamed.AccountHolder
import unnamed.BaseMamaActivity
import unnamed.LoadingDialog2
import unnamed.MaxLengthFilter
import unnamed.StringUtils
import unnamed.ToastUtils

class EditSignActivity : BaseMamaActivity() {
    private val viewModel: MemberViewModel by viewModels()
    /**
     * Paragraph count last computed by textWatcher; it stays 0 until the watcher first runs.
     */
    private var lineCount : Int = 0
    private lateinit var binding: ActivityEditSignBinding
    private lateinit var progressDialog: LoadingDialog2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditSignBinding.inflate(layoutInflater)
        setContentView(binding.root)

        progressDialog = LoadingDialog2(this).apply {
            setCanceledOnTouchOutside(false)
            setCancelable(true)
        }

        // Multi-line input is what lets a typed newline reach the paragraph filter below.
        binding.sign.setSingleLine(false)
        // Blocks new line breaks once the paragraph limit is reached
        binding.sign.filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
            if (source != null && source == "\n" && lineCount >= maxLines) {
                // With lineCount at 4, meaning three breaks already, another newline is replaced
                // by an empty string and so discarded.
                ToastUtils.show("签名最多4段噢~")
                ""
            } else {
                source
            }
        }, MaxLengthFilter(200, false))

        //sign
        AccountHolder.getMember()?.let { member ->
            binding.sign.setText(member.sign)
            binding.sign.setSelection(binding.sign.text.length)
            // The watcher is only added in onResume, after this setText. This direct call seeds
            // the counter and lineCount from the prefilled signature.
            textWatcher.afterTextChanged(binding.sign.text)
        }

        //back
        binding.back.setOnClickListener {
            onBackPressed()
        }

        //submit
        binding.submit.setOnClickListener {
            if (binding.sign.text == null || StringUtils.isBlank(binding.sign.text)) {
                ToastUtils.show("请输入签名")
                return@setOnClickListener
            }
            progressDialog.show()
            viewModel.setSign(binding.sign.text.trim().toString(), { member ->
                AccountHolder.getMember()?.sign = member.sign
                AccountHolder.saveMember()
                progressDialog.dismiss()
                onBackPressed()
            }, {
                progressDialog.dismiss()
                ToastUtils.showError(it)
            })
        }
    }

    override fun onPause() {
        super.onPause()
        binding.sign.removeTextChangedListener(textWatcher)
    }

    override fun onResume() {
        super.onResume()
        binding.sign.addTextChangedListener(textWatcher)
    }

    @SuppressLint("SetTextI18n")
    private val textWatcher = object: TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            s?.let {
                // Halves countChars and rounds up for display: a count of 7 gives 3.5, which shows
                // as 4/100.
                var length = MaxLengthFilter.countChars(it) / 2.0
                binding.hint.text = "${ceil(length).toInt()}/100"

                // Counts the pieces between line breaks, so empty text counts as 1 and text with
                // three breaks counts as 4.
                lineCount = it.split("\n").size
            } ?: kotlin.run {
                binding.hint.text = "0/100"
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /**
     * Paragraph limit that the input filter compares against lineCount.
     */
    val maxLines = 4
}
