/*
 * Fills a privacy consent dialog. A SpannableStringBuilder holds a TitleSpan-styled welcome line
 * and three numbered paragraphs, each followed by a "\r\n" spacer line sized by SpaceHeightSpan. A
 * second text offers PrivacySpan links to the user agreement and the privacy policy. setupContent
 * writes all this into the binding created at construction and forwards negative, positive and
 * cancel events to the given DialogClickListener. show() attaches the binding root as content only
 * after super.show() and clears the window background.
 */
package unnamed

import androidx.core.content.ContextCompat
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import com.dorririo.matuan.R
import com.dorririo.matuan.databinding.DialogPrivacyBinding
import com.dorririo.matuan.ui.widget.CommonDrawable
import com.dorririo.matuan.ui.widget.PrivacySpan

open class PrivacyDialog(context: Context) : BaseDialog(context) {
    /**
     * Inflated once at construction from the dialog's layoutInflater, and only set as the content
     * view in show().
     */
    private var binding = DialogPrivacyBinding.inflate(layoutInflater)
    /**
     * Its length bounds the TitleSpan applied in setupContent.
     */
    private val welcomeText = "欢迎来到麻团！"

    @SuppressLint("SetTextI18n")
    fun setupContent(mamaDialogListener: DialogClickListener) {
        val message = SpannableStringBuilder()

        // 标题
        message.append(welcomeText)
        // TitleSpan covers only the welcome text, indices 0 to 7 for these seven characters.
        message.setSpan(
            TitleSpan(), 0, welcomeText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
        )
        // The "\r\n" appended last is a spacer line; length - 2 to length covers just those two
        // characters, and SpaceHeightSpan gets 5dp of system display metrics (15px at density 3).
        message.append("\n").apply {
            append("\r\n")
            setSpan(
                SpaceHeightSpan(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        5f,
                        Resources.getSystem().displayMetrics,
                    ),
                ),
                length - 2,
                length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
            )
        }

        // 正文1
        message.append("1.为给您提供发布服务，我们可能会申请存储权限、摄像头及麦克风权限；\n").apply {
            // Uses the same spacer pattern as above, but 2dp tall, to separate the numbered
            // paragraphs.
            append("\r\n")
            setSpan(
                SpaceHeightSpan(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        2f,
                        Resources.getSystem().displayMetrics,
                    ),
                ),
                length - 2,
                length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
            )
        }

        // 正文2
        message.append("2.为给您推荐精准内容，我们可能会收集妳的人生状态等必要信息；\n").apply {
            append("\r\n")
            setSpan(
                SpaceHeightSpan(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        2f,
                        Resources.getSystem().displayMetrics,
                    ),
                ),
                length - 2,
                length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
            )
        }

        // 正文3
        message.append("3.未经您同意，我们不会从第三方获取或对外提供妳的信息，您也可以查看、更正、删除个人信息。").apply {
            // The last paragraph's newline is appended here, followed by a 5dp spacer like the one
            // under the title.
            append("\n").apply {
                append("\r\n")
                setSpan(
                    SpaceHeightSpan(
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            5f,
                            Resources.getSystem().displayMetrics,
                        ),
                    ),
                    length - 2,
                    length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
                )
            }
        }

        binding.dialogMessage.apply {
            text = message
            // ScrollingMovementMethod lets the message text scroll when it is taller than the
            // view.
            movementMethod = ScrollingMovementMethod()
        }


        // LinkMovementMethod makes clickable spans in this text respond to taps.
        binding.dialogLink.movementMethod = LinkMovementMethod.getInstance()
        binding.dialogLink.setLinkTextColor(ContextCompat.getColor(context, R.color.CT_Btn))
        binding.dialogLink.text = SpannableStringBuilder().apply {
            // The grey colour covers exactly the prefix, from length minus its 5 characters up to
            // length.
            append("详情请查看").setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.CT_3)),
                length - "详情请查看".length,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            // This append overload attaches the PrivacySpan to the bracketed title only; both
            // addresses are resolved through DomainUrlResolver.
            append(
                "《用户协议》",
                PrivacySpan(
                    "用户协议",
                    DomainUrlResolver.resolve("https://$$$$$/agreement/user"),
                ),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            ).append("和")
                .append(
                    "《隐私政策》",
                    PrivacySpan(
                        "隐私政策",
                        DomainUrlResolver.resolve("https://$$$$$/agreement/private"),
                    ),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
        }

        // 不同意
        binding.dialogNegative.apply {
            // Builds an outlined button background with a CL3_2 border 1dp wide and a 23dp corner
            // radius truncated to whole pixels, for example 69 at density 3.
            val builder = CommonDrawable.CommonDrawableBuilder().apply {
                borderColors(intArrayOf(ContextCompat.getColor(this@PrivacyDialog.context, R.color.CL3_2)))
                borderWidth(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        1F,
                        Resources.getSystem().displayMetrics,
                    ),
                )
                cornerRadius(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        23F,
                        Resources.getSystem().displayMetrics,
                    ).toInt(),
                )
            }
            background = builder.build()
            // Both buttons pass this dialog to the listener, and the code here does not dismiss it
            // itself.
            setOnClickListener {
                mamaDialogListener.onNegativeClick(this@PrivacyDialog)
            }
        }
        binding.dialogPositive.setOnClickListener {
            mamaDialogListener.onPositiveClick(this@PrivacyDialog)
        }

        // Cancellation is forwarded to the listener's onCancel through PrivacyCancelListener.
        setOnCancelListener(PrivacyCancelListener(mamaDialogListener))
    }

    override fun show() {
        // The content is set after super.show(); the window background is first cleared, then made
        // transparent so only the layout's own shape shows.
        super.show()
        window?.setBackgroundDrawable(null)
        setContentView(binding.root)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * Adapts DialogInterface.OnCancelListener to DialogClickListener.onCancel.
     */
    class PrivacyCancelListener(
        private val listener: DialogClickListener,
    ) : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface) {
            listener.onCancel(dialog)
        }
    }
}
