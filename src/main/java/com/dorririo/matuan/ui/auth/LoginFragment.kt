/*
 * Drives a login screen with three ways in: a one-key flow built from phone info that
 * OneLoginManager has already fetched, a phone-number-plus-SMS-code flow, and a WeChat button. As
 * the AuthCallback passed to each LoginViewModel call, it gets progress, success, error, cancel
 * and message callbacks from the view model. onViewCreated binds the views, then opens the one-key
 * panel when phone info is ready and the phone panel otherwise; a cancelled one-key attempt falls
 * back to the phone panel. loginType, changed by each panel switch, is sent with every report, and
 * smsCountingDown links the input watcher, the send-code tap and the countdown timer.
 */
package com.dorririo.matuan.ui.auth

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.R
import com.dorririo.matuan.databinding.FragmentLoginBinding
import com.dorririo.matuan.ui.auth.api.XCAuth
import com.dorririo.matuan.ui.auth.model.LoginViewModel
import com.dorririo.matuan.ui.auth.model.OneLoginManager
import com.dorririo.matuan.ui.auth.region.RegionSelectorActivity
import com.dorririo.matuan.ui.tabs.model.MainActionViewModel
import org.json.JSONObject
import unnamed.BasePageFragment
import unnamed.AuthCallback
import org.greenrobot.eventbus.EventBus
import unnamed.FlagHolder
import unnamed.KeyboardUtils
import unnamed.LoadingDialog2
import unnamed.Logger
import unnamed.MaxLengthFilter
import unnamed.AccountHolder
import unnamed.PhoneInfo
import unnamed.ReportTracker
import unnamed.SmsCountDownTimer
import com.gyf.immersionbar.OnBarListener
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.BarProperties
import unnamed.ToastUtils
import unnamed.UnreadStatistics
import unnamed.ValidationUtils
import unnamed.XlogHelper

/**
 * binding is lateinit and assigned in onViewCreated, so every callback and listener here that
 * reaches binding needs the view to exist first.
 */
class LoginFragment : BasePageFragment(), AuthCallback {

    private val loginViewModel by viewModels<LoginViewModel>()
    /**
     * viewModels() scopes this model to the fragment, not to the host activity.
     */
    private val activityViewModel by viewModels<MainActionViewModel>()
    private lateinit var binding: FragmentLoginBinding
    /**
     * Created in onCreate only when an activity is attached; onProgress shows and dismisses it.
     */
    private lateinit var progressDialog: LoadingDialog2
    /**
     * Compared with "collection_login" and "key_login_enter_first" in onSuccess and onViewCreated,
     * so setFromPage must run before the view is created for the close button to be hidden.
     */
    private var fromPage = ""
    /**
     * Holds "number", "onekey" or "change", set by the panel methods and sent with each
     * ReportTracker call.
     */
    private var loginType = "number"
    /**
     * Read lazily from the "source" argument; "new" turns on the extra main-page stat, and null is
     * reported as "other".
     */
    private val source by lazy {
        arguments?.get("source") as? String
    }

    /**
     * True from a send-code tap until the timer finishes, so the watcher keeps q disabled for the
     * whole countdown.
     */
    private var smsCountingDown = false
    private val inputWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        // Recomputes button states on every edit of o or r. Example: an 11-digit phone that
        // checkValidPhone accepts enables q unless a countdown is running, and m is enabled only
        // when isValidSmsCode also accepts the code.
        override fun afterTextChanged(s: Editable) {
            val phone = phone
            val smsCode = smsCode
            // The d and e buttons appear only when their field has text and has focus.
            if (phone.isNotEmpty() && binding.o.hasFocus()) {
                binding.d.isVisible = true
            } else {
                binding.d.isGone = true
                binding.q.isEnabled = false
            }
            if (smsCode.isNotEmpty() && binding.r.hasFocus()) {
                binding.e.isVisible = true
            } else {
                binding.e.isGone = true
            }
            // The field is capped at 11 characters, so with length > 10 only exactly 11 characters
            // can count as valid.
            val validPhone = ValidationUtils.checkValidPhone(regionCode.toInt(), phone) && phone.length > 10
            binding.q.isEnabled = validPhone && !smsCountingDown
            val validCodeNum = ValidationUtils.isValidSmsCode(smsCode)
            // While q is disabled its selected state is left alone, so during a countdown it keeps
            // its previous look.
            if (binding.q.isEnabled) {
                binding.q.isSelected = validPhone
            }
            binding.m.isEnabled = validPhone && validCodeNum
        }
    }

    /**
     * Returned by KeyboardUtils.attach in onViewCreated and called there once right away.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private val phone: String
        get() = binding.o.text.toString().trim { it <= ' ' }
    private val smsCode: String
        get() = binding.r.text.toString().trim { it <= ' ' }
    private val regionCode: String
        get() = ValidationUtils.normalizedAsRegionCode(binding.f.text.toString().trim { it <= ' ' }).toString()

    /**
     * Runs for 60 seconds and is bound to q in switchPhoneLoginPanel; error, cancel and message
     * callbacks reset it early.
     */
    private val countDownTimer = object : SmsCountDownTimer(60 * 1000L) {
        override fun onCountdownFinished() {
            // When the countdown ends, q's selected state is worked out again from the current
            // input, because the watcher skipped it while q was disabled.
            val validPhone = ValidationUtils.checkValidPhone(regionCode.toInt(), phone) && phone.length > 10
            binding.q.isSelected = validPhone
            smsCountingDown = false
        }

        override fun onFinish() {
            // The flag is cleared before super.onFinish() so that whatever the base class does
            // already sees the countdown as over.
            smsCountingDown = false
            super.onFinish()
        }
    }

    private val isNewSource: Boolean
        get() = source == "new"

    override fun getPage() = "login"

    /**
     * The watchers are removed before the keyboard hides and the back press runs, so edits during
     * teardown don't reach the binding.
     */
    fun dismiss() {
        binding.o.removeTextChangedListener(inputWatcher)
        binding.r.removeTextChangedListener(inputWatcher)
        KeyboardUtils.hideSoftInput(binding.o, binding.r)
        activity?.onBackPressed()
    }

    fun setFromPage(page: String) {
        fromPage = page
    }

    /**
     * The keyframes swing between -offset and +offset from fraction 0.1 to 0.9 and are 0 at both
     * ends, so the view finishes where it started. Example: offset 6 with duration 200 makes six
     * swings in 200 ms.
     */
    fun createShakeAnimator(targetView: View, offset: Int, duration: Int): ObjectAnimator {
        return ObjectAnimator.ofPropertyValuesHolder(
            targetView, PropertyValuesHolder.ofKeyframe(
                View.TRANSLATION_X,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.1f, -offset.toFloat()),
                Keyframe.ofFloat(0.2f, offset.toFloat()),
                Keyframe.ofFloat(0.3f, -offset.toFloat()),
                Keyframe.ofFloat(0.5f, offset.toFloat()),
                Keyframe.ofFloat(0.7f, -offset.toFloat()),
                Keyframe.ofFloat(0.9f, offset.toFloat()),
                Keyframe.ofFloat(1f, 0f)
            )
        ).setDuration(duration.toLong())
    }

    /**
     * Resetting the timer puts q back in play after a failed request.
     */
    override fun onError(throwable: Throwable) {
        onProgress(false)
        XlogHelper.logError("Login", "failed : $throwable")
        ToastUtils.showError(throwable)
        countDownTimer.reset()
    }

    override fun onCancel() {
        // Posted to n so the panel switch runs on the UI thread after the current message.
        binding.n.post {
            onProgress(false)
            countDownTimer.reset()
            switchPhoneLoginPanel(true)
        }
    }

    /**
     * Reports success with the current loginType, clears unread stats, finishes the host activity
     * in both branches, then posts FlagHolder(true) on the default EventBus.
     */
    override fun onSuccess(auth: XCAuth) {
        XlogHelper.logError("Login", "success")
        ReportTracker.reportLoginRequest(
            true,
            loginType,
            "",
            "",
            getPageSource().from ?: "",
            getPage()
        )
        UnreadStatistics.clear()
        // A login from "collection_login" stores show_first_page = false in the Usage preferences.
        if (fromPage == "collection_login") {
            Mama.getPreferences(MamaSharedPreferences.Usage.name).edit().putBoolean("show_first_page",false).apply()
        }

        val me = AccountHolder.getMember()
        // A member whose isreg is 0 is sent to ProfileActivityNew unless fromPage is
        // "key_login_enter_first", and RESULT_OK is set only for the two listed fromPage values;
        // every other case sets RESULT_OK.
        if (me != null && me.isreg == 0) {
            if (fromPage != "key_login_enter_first") {
                context?.let { ctx ->
                    Intent(ctx, ProfileActivityNew::class.java).apply {
                        // The platform needs FLAG_ACTIVITY_NEW_TASK to start an activity from a
                        // context that is not an Activity.
                        if (ctx !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }.also { intent ->
                    }.apply {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            startActivityForResult(this, android.app.Activity.RESULT_OK, null)
                        } else {
                            startActivityForResult(this, android.app.Activity.RESULT_OK)
                        }
                    }
                }
            }
            if (fromPage == "collection_login" || fromPage == "key_login_enter_first") {
                activity?.setResult(android.app.Activity.RESULT_OK)
            }
            activity?.finish()
        } else {
            activity?.setResult(android.app.Activity.RESULT_OK)
            activity?.finish()
        }
        // The extra stat is sent only when the source argument is "new".
        if(isNewSource) {
            activityViewModel.mainPageStat("login", "enter")
        }
        EventBus.getDefault().post(FlagHolder(true))
    }

    /**
     * Hides n and shows k, puts the agreement text in p and the bold masked phone in l, then wires
     * i for one-key login and g to fall back to the phone panel.
     */
    fun showOneLoginPanel(phoneInfo: PhoneInfo) {
        loginType = "onekey"
        ReportTracker.setPageInfo(
            loginType,
            getPageSource().from ?: "",
            getPage()
        )
        ReportTracker.reportLoginExpose(if(isNewSource) 1 else 0)
        binding.n.isGone = true
        binding.k.isVisible = true
        // LinkMovementMethod lets the clickable spans in the agreement text take taps.
        binding.p.movementMethod = LinkMovementMethod.getInstance()
        binding.p.text =
            OneLoginManager.buildAgreementText("我已经阅读并同意", -1, phoneInfo)
        // The consent box starts unticked; a tap toggles it.
        binding.j.isSelected = false
        binding.j.setOnClickListener {
            binding.j.run {
                isSelected = !isSelected
            }
        }
        binding.l.paint.isFakeBoldText = true
        binding.l.text = phoneInfo.maskedPhone
        // With j unselected, the tap only warns and never calls loginWithOneKey.
        binding.i.setOnClickListener {
            if (!binding.j.isSelected) {
                // Checking b.isGone first means repeated taps while the hint is up neither restart
                // the shake nor stack more hide callbacks.
                if (binding.b.isGone) {
                    // Shakes a by 6 dp, turned into pixels with the system display metrics, for
                    // 200 ms, and shows b for 3 seconds.
                    createShakeAnimator(
                        binding.a,
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            6f,
                            Resources.getSystem().displayMetrics
                        ).toInt(),
                        200
                    ).start()
                    binding.b.isVisible = true
                    binding.b.postDelayed(
                        {
                            if (binding.b != null) {
                                binding.b.isGone = true
                            }
                        },
                        3000
                    )
                }
                return@setOnClickListener
            }
            ReportTracker.reportLoginClick(
                source ?: "other",
                loginType,
                getPageSource().from ?: "",
                getPage()
            )
            loginViewModel.loginWithOneKey(this)
        }

        binding.g.setOnClickListener {
            switchPhoneLoginPanel(false)
        }
    }

    /**
     * demotion is true only on the fallback from a cancelled one-key login, which reports the type
     * as "change". The method can run more than once, so each listener is set again and each
     * watcher removed before it is added.
     */
    fun switchPhoneLoginPanel(demotion: Boolean = false) {
        loginType = if(demotion) "change" else "number"
        ReportTracker.setPageInfo(
            loginType,
            getPageSource().from ?: "",
            getPage()
        )
        ReportTracker.reportLoginExpose(if(isNewSource) 1 else 0)
        binding.n.isVisible = true
        binding.k.isGone = true
        binding.f.setOnClickListener {
            val i = Intent(this@LoginFragment.activity, RegionSelectorActivity::class.java)
            // 704 is the request code that onActivityResult checks for the region reply.
            startActivityForResult(i, 704)
            activity?.overridePendingTransition(R.anim.slide_bottom_in, R.anim.no_anim)
        }

        // The digit filter rejects any insertion that holds a non-digit, and the length filter
        // caps input at 11 characters.
        binding.o.filters =
            arrayOf(DigitOnlyFilter, MaxLengthFilter(11))
        binding.o.removeTextChangedListener(inputWatcher)
        binding.o.addTextChangedListener(inputWatcher)
        binding.o.inputType = InputType.TYPE_CLASS_NUMBER
        binding.r.removeTextChangedListener(inputWatcher)
        binding.r.addTextChangedListener(inputWatcher)
        binding.r.inputType = InputType.TYPE_CLASS_PHONE
        binding.d.setOnClickListener { binding.o.setText("") }
        binding.e.setOnClickListener { binding.r.setText("") }
        countDownTimer.bindTo(binding.q)
        // An empty phone only shows a toast. Otherwise the countdown starts straight after the
        // request is sent, without waiting for the reply, and the error and message callbacks
        // reset it.
        binding.q.setOnClickListener {
            if (!TextUtils.isEmpty(phone)) {
                ReportTracker.reportVerifyCodeClick(getPageSource().from ?: "", getPage())
                binding.r.requestFocus()
                loginViewModel.sendLoginSMSCode(JSONObject().apply {
                    put("phone", phone)
                    put("region_code", regionCode)
                }, this@LoginFragment) {

                }
                smsCountingDown = true
                countDownTimer.start()
            } else {
                ToastUtils.show("检查输入的手机号")
            }
        }
        // login_type 1 is sent with the phone, region code and SMS code.
        binding.m.setOnClickListener {
            val params = JSONObject().apply {
                put("phone", phone)
                put("region_code", regionCode)
                put("code", smsCode)
                put("login_type", 1)
            }
            ReportTracker.reportLoginClick(
                source ?: "other",
                loginType,
                getPageSource().from ?: "",
                getPage()
            )
            loginViewModel.phoneLogin(
                params,
                this@LoginFragment
            )
        }
        // The watchers are attached by now, so clearing the fields runs them and resets d, e, q
        // and m.
        binding.o.setText("")
        binding.r.setText("")
        // Posted so the keyboard opens after o has been laid out.
        binding.o.post { KeyboardUtils.showSoftInput(binding.o) }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onProgress(show: Boolean) {
        XlogHelper.logDebug("Login", "loading : $show ")
        // Nothing happens once the activity is gone or finishing, so the dialog is never shown or
        // dismissed on a closing window.
        activity?.let { activityNotNull ->
            if (!activityNotNull.isFinishing) {
                if (show) {
                    progressDialog.show()
                } else {
                    progressDialog.dismiss()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK reply to request 704 is handled; an empty RegionCode leaves f unchanged.
        if (resultCode == android.app.Activity.RESULT_OK && requestCode == 704) {
            val regionCode = data!!.getStringExtra("RegionCode")
            if (!TextUtils.isEmpty(regionCode)) {
                binding.f.text = regionCode
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // Back cancels the dialog, but a touch outside it does not.
            progressDialog = LoadingDialog2(it).apply {
                setCanceledOnTouchOutside(false)
                setCancelable(true)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown and any view-model work still pending once the fragment is
        // destroyed.
        countDownTimer.cancel()
        loginViewModel.cancelAll()
    }

    /**
     * Returning "" drops the whole insertion and returning null keeps it as typed. Example:
     * pasting "138-0000" adds nothing and shows a toast.
     */
    private object DigitOnlyFilter : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            for (i in start until end) {
                if (!Character.isDigit(source[i])) {
                    ToastUtils.show("手机号只支持数字输入")
                    return ""
                }
            }
            return null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The bar listener is set before init() so the top inset is applied from the first bar
        // change.
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            setOnBarListener(TopInsetListener(view))
            init()
        }

        // Must come before the panel setup below, since both panel methods use binding.
        binding = FragmentLoginBinding.bind(view)

        Logger.i(
            "LoginActivity_from",
            "res${source}+++${getPageSource().from}}"
        )

        if (OneLoginManager.isPhoneInfoReady()) {
            showOneLoginPanel(OneLoginManager.phoneInfo!!)
        } else {
            switchPhoneLoginPanel(false)
        }
        binding.c.setOnClickListener { dismiss() }
        binding.s.setOnClickListener {
            activity?.let {
                loginViewModel.weChatLogin(it, this)
            }
        }
        //首页登录不显示关闭按钮
        if (fromPage == "key_login_enter_first") {
            binding.c.isGone = true
        }
        // Casting context to Activity requires the fragment to be attached to an Activity here;
        // calling the listener at once applies the current layout state.
        layoutListener = KeyboardUtils.attach(
            context as Activity,
            binding.h
        )
        layoutListener?.onGlobalLayout()
    }

    /**
     * Pads the root view's top by the status bar height and sets the other three paddings to zero.
     */
    private class TopInsetListener internal constructor(private val view: View) : OnBarListener {

        override fun onBarChange(px: BarProperties) {
            view.setPadding(0, px.statusBarHeight, 0, 0)
        }
    }

    override fun onMessage(msg: String) {
        // Posted to i so the reset and toast run on the UI thread; an empty message only hides
        // progress and resets the timer.
        binding.i.post {
            onProgress(false)
            countDownTimer.reset()
            if (msg != null && msg.isNotEmpty()) {
                ToastUtils.show(msg)
            }
        }
    }
}
