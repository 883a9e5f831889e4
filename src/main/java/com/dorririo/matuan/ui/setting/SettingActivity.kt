/*
 * Builds the settings screen by wiring each row of the inflated layout to a handler. A handler
 * either opens a confirm dialog, starts a browser page, or calls into the view model and the auth,
 * session and config singletons. The view model is fetched once in onCreate and serves account
 * deletion, cache clearing and the cache-size label. Login state from AuthManager decides whether
 * the logout row shows. Logging out clears local session data first, then resets the account and
 * restarts MainActivity only on success.
 */
package com.dorririo.matuan.ui.setting

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.dorririo.matuan.MainActivity
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.auth.model.OneLoginManager
import com.dorririo.matuan.ui.member.model.SettingViewModel
import com.dorririo.matuan.ui.webview.BrowserActivity
import org.json.JSONObject
import com.dorririo.matuan.databinding.ActivitySettingBinding
import unnamed.AppConfig
import unnamed.BaseMamaActivity
import unnamed.ConfirmDialog
import unnamed.DialogClickListener
import unnamed.DomainUrlResolver
import unnamed.JsonMapper
import unnamed.LoadingDialog2
import unnamed.AccountHolder
import unnamed.SessionManager
import com.gyf.immersionbar.ImmersionBar
import unnamed.ToastUtils
import unnamed.UpdateDialog

class SettingActivity : BaseMamaActivity() {

    private lateinit var binding : ActivitySettingBinding
    private lateinit var viewModel: SettingViewModel
    /**
     * Holds at most one loading dialog: the clear-cache and logout handlers dismiss any earlier
     * one before storing a new one, and their success callbacks dismiss it through this field.
     */
    private var loadingDialog: LoadingDialog2? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val statusBar = ImmersionBar.with(this)
        statusBar.statusBarDarkFont(true)
        // Padding the title bar's top by the reported status-bar height keeps its content below
        // the status bar.
        statusBar.setOnBarListener {
            binding.titleBar.setPadding(
                0, it.statusBarHeight,0,0
            )
        }
        // The font and listener are set first because init applies the options collected on this
        // builder.
        statusBar.init()

        // Scoped to this activity, so the same instance survives configuration changes.
        viewModel = ViewModelProvider(this).get(SettingViewModel::class.java)

        binding.back.setOnClickListener {
            onBackPressed()
        }

        binding.unregister.setOnClickListener {
            val dialog = ConfirmDialog(this)
            dialog.setCancelable(true)
            // Arguments are the message, the negative label and then the positive label; the
            // message warns that a deregistered account cannot be recovered.
            dialog.setButtons("注销账号后将无法恢复，是否确认注销该账号？", "取消", "确认",
                object : DialogClickListener{
                    override fun onPositiveClick(dialog: DialogInterface) {
                        dialog.dismiss()
                        // The first lambda runs on success and says the request will be reviewed
                        // before removal; the second shows a network-error toast. The screen
                        // itself does not change in either case.
                        viewModel.unRegister({
                            ToastUtils.show("已收到妳的注销申请，麻小团会审核妳的身份真实性后，为妳注销该账号。")
                        }, {
                            ToastUtils.show("网络错误，请稍后再试。")
                        })
                    }

                    override fun onNegativeClick(dialog: DialogInterface) {
                        dialog.dismiss()
                    }

                    // The dialog is cancelable, and cancelling needs no action because nothing was
                    // started.
                    override fun onCancel(dialog: DialogInterface) {

                    }
                })
            dialog.show()
        }

        setupWebLink()

        binding.clearCache.setOnClickListener {
            loadingDialog?.dismiss()
            val dialog = LoadingDialog2(this)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            loadingDialog = dialog

            // On completion the size label is blanked rather than re-read, so it stays empty until
            // the screen is rebuilt.
            viewModel.clearCache {
                loadingDialog?.dismiss()
                ToastUtils.show("清除成功")
                binding.cacheSize.text = ""
            }
        }

        // The view model receives the label view itself, not a value.
        viewModel.setCacheText(binding.cacheSize)

        // The app name is followed directly by a fixed version suffix, with no space between them.
        binding.version.text =
            getString(R.string.app_name) + "v0.17.0"



        // The logout row shows only while logged in; the logout success callback re-evaluates
        // this.
        binding.exit.isVisible = AuthManager.isLoggedIn()

        binding.checkUpdate.setOnClickListener {
            // Uses the same flag that drives the red dot below; when it is false, only a no-update
            // toast appears.
            if (AppConfig.hasNewVersion()) {
                UpdateDialog.show(this)
            } else ToastUtils.show(getString(R.string.str_no_update_toast))
        }

        binding.exit.setOnClickListener {
            loadingDialog?.dismiss()
            val dialog = LoadingDialog2(this)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            loadingDialog = dialog

            // Session and phone info are cleared before the logout call, so they are gone even if
            // logout fails.
            SessionManager.clear(SessionManager.current())
            OneLoginManager.clearPhoneInfo()
            AuthManager.logout({
                loadingDialog?.dismiss()
                ToastUtils.show("已退出登录")
                binding.exit.isVisible = AuthManager.isLoggedIn()

                // Local account state is reset only after logout succeeds.
                AccountHolder.clear()
                AuthManager.resetAccount()

                val intent = Intent(this, MainActivity::class.java)
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
                startActivity(intent)
                // Finishing keeps this settings screen from remaining behind the new MainActivity.
                finish()
            }, {
                ToastUtils.showError(it)
            })
        }

        // On a long press, builds a JSON object holding the serialized member, the device id and
        // the OAID, then copies its string to the clipboard. The haptic flag ignores the global
        // setting. Returning true consumes the press, so no click follows it.
        binding.debugInfo.setOnLongClickListener {
            val info = JSONObject()
            info.put("member", JsonMapper.toJson(AccountHolder.getMember()))
            info.put("did", AuthManager.getDeviceId())
            info.put("oaid", AuthManager.getOaid())

            val content = info.toString()
            Mama.copyToClipboard(content)
            it.performHapticFeedback(
                HapticFeedbackConstants.LONG_PRESS,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
            )
            ToastUtils.show("已复制信息到剪贴板")

            return@setOnLongClickListener true
        }

        // 是否有新的版本
        if (AppConfig.hasNewVersion()) {
            // The red dot shows only when an update exists and has not been seen yet; while one
            // exists, the label always reads "new version available".
            binding.settingRedot.visibility = if (AppConfig.isUpdateSeen()) View.GONE else View.VISIBLE
            binding.checkUpdateVersion.text = "有新版本啦"
        } else {
            binding.settingRedot.visibility = View.GONE
            binding.checkUpdateVersion.text = ""
        }
        // Runs after the new-version check above, so this screen still shows the red dot once
        // before the update is marked as seen.
        AppConfig.markUpdateSeen()
    }

    /**
     * Each of the four rows opens BrowserActivity with a resolved agreement URL under "url" and a
     * page title under "Title"; only the path and the title differ.
     */
    fun setupWebLink() {
        binding.appointment.setOnClickListener {
            val intent = Intent(this, BrowserActivity::class.java)
            intent.putExtra("url", DomainUrlResolver.resolve("https://\$\$\$\$\$/agreement/appointment"))
            intent.putExtra("Title", "麻团社区公约")
            startActivity(intent)
        }
        binding.rule.setOnClickListener {
            val intent = Intent(this, BrowserActivity::class.java)
            intent.putExtra("url", DomainUrlResolver.resolve("https://\$\$\$\$\$/agreement/rule"))
            intent.putExtra("Title", "麻团社区管理规范")
            startActivity(intent)
        }
        binding.userAgreement.setOnClickListener {
            val intent = Intent(this, BrowserActivity::class.java)
            intent.putExtra("url", DomainUrlResolver.resolve("https://\$\$\$\$\$/agreement/user"))
            intent.putExtra("Title", "用户协议")
            startActivity(intent)
        }
        binding.privacy.setOnClickListener {
            val intent = Intent(this, BrowserActivity::class.java)
            intent.putExtra("url", DomainUrlResolver.resolve("https://\$\$\$\$\$/agreement/private"))
            intent.putExtra("Title", "隐私权声明")
            startActivity(intent)
        }
    }
}
