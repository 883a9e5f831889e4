/*
 * Builds a debug screen whose switches and buttons act on app flags in Mama, stored account data,
 * usage preferences, browser and face-verification screens, and the Bugly upgrade SDK. All wiring
 * happens once in onCreate, after the view binding is inflated and set as content. Each handler
 * reads the current flag values at tap time rather than the switch state. Most actions report back
 * only through toasts, and showUpgradeInfo formats the SDK's upgrade strategy into a single toast.
 */
package com.dorririo.matuan.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.solvevio.common.base.BaseApplication
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.ui.verify.FaceVerifyActivity
import com.dorririo.matuan.ui.webview.BrowserActivity
import com.tencent.bugly.beta.Beta
import com.dorririo.matuan.databinding.ActivityMamaDebugBinding
import unnamed.BaseMamaActivity
import unnamed.EmulatorDetector
import unnamed.AccountHolder
import unnamed.ToastUtils

class MamaDebugActivity : BaseMamaActivity() {
    /**
     * Assigned in onCreate before any listener is attached; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityMamaDebugBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMamaDebugBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.mid.text = AccountHolder.getUserId().toString()

        // The switch mirrors isVipEnabled once at creation, and each click passes the negation of
        // the flag's current value to setGrayEnabled.
        binding.graySwitch.isChecked = Mama.isVipEnabled
        binding.graySwitch.setOnClickListener {
            Mama.setGrayEnabled(!Mama.isVipEnabled)
        }

        // The checked state is the inverse of isTestEnvironment, while a click passes the flag
        // unchanged; with isTestEnvironment true, the switch shows unchecked and the click sends
        // true.
        binding.pswSwitch.isChecked = !Mama.isTestEnvironment
        binding.pswSwitch.setOnClickListener {
            Mama.setMustV2Enabled(Mama.isTestEnvironment)
        }

        binding.jsBridgeButton.setOnClickListener {
            val url = "https://h5.demo.example/test/jsbridge"
            val intent = Intent(this, BrowserActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("Title", "")
            // The three-argument overload with an options Bundle exists only from API 16, so older
            // devices fall back to the two-argument form; a negative request code means no result
            // is delivered back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                startActivityForResult(intent, -1, null)
            } else {
                startActivityForResult(intent, -1)
            }
        }

        binding.clearDataButton.setOnClickListener {
            AccountHolder.clear()
            ToastUtils.show("清除成功")
        }

        // Nothing catches the exception, so it escapes the main-thread click handler and
        // terminates the app process.
        binding.crashButton.setOnClickListener {
            // Deliberately throws IndexOutOfBoundsException
            ArrayList<Any>()[0]
        }

        binding.deviceInfoButton.setOnClickListener {
            // Each check runs independently, so several toast groups can appear for one tap.
            if (EmulatorDetector.hasEmulatorFeatures()) {
                ToastUtils.show("ifFeatures")
                ToastUtils.show("FINGERPRINT " + Build.FINGERPRINT)
                ToastUtils.show("MODEL " + Build.MODEL)
                ToastUtils.show("MANUFACTURER " + Build.MANUFACTURER)
                ToastUtils.show("BRAND " + Build.BRAND)
                ToastUtils.show("PRODUCT " + Build.PRODUCT)
                ToastUtils.show("DEVICE " + Build.DEVICE)
            }
            if (EmulatorDetector.lacksBluetooth()) {
                ToastUtils.show("notHasBlueTooth")
            }
            if (EmulatorDetector.lacksLightSensor(BaseApplication.getAppContext())) {
                ToastUtils.show("notHasLightSensorManager")
            }
            if (EmulatorDetector.isNotRealPhone()) {
                ToastUtils.show("checkIsNotRealPhone")
            }
            // This toast is shown on every tap, whatever the checks above returned.
            ToastUtils.show("checkEmulator2 false")
        }

        binding.checkLog.isChecked = Mama.isAdEnabled
        binding.checkLog.setOnClickListener {
            Mama.setCheckLogEnabled(!Mama.isAdEnabled)
        }

        // setOnClickListener replaces the listener attached earlier, so this block is the one that
        // runs when the button is tapped.
        binding.jsBridgeButton.setOnClickListener {
            val url = "https://h5.demo.example/test/jsbridge"
            val intent = Intent(this, BrowserActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("Title", "")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                startActivityForResult(intent, -1, null)
            } else {
                startActivityForResult(intent, -1)
            }
        }
        // Replaces the earlier listener on the same button, so this one handles taps.
        binding.clearDataButton.setOnClickListener {
            AccountHolder.clear()
            ToastUtils.show("清除成功")
        }
        binding.upgradeInfoButton.setOnClickListener {
            showUpgradeInfo()
        }
        binding.checkUpgradeButton.setOnClickListener {
            Beta.checkAppUpgrade(true, false)
        }
        binding.showGuideButton.setOnClickListener {
            val preferences = MamaSharedPreferences.Usage
            // Each put uses its own editor and apply, which updates the in-memory preferences at
            // once and writes to disk asynchronously.
            Mama.getPreferences(preferences.name).edit().putBoolean("__key_show_review_light_guide", true).apply()
            Mama.getPreferences(preferences.name).edit().putBoolean("__key_show_att_guide", true).apply()
            Mama.getPreferences(preferences.name).edit().putBoolean("__key_show_light_guide", true).apply()
            ToastUtils.show("态度赞/评论引导")
        }
        binding.clearMemberStateButton.setOnClickListener {
            val preferences = MamaSharedPreferences.Usage
            // The key is scoped per user by appending the id, for example user 42 gives
            // "__key_member_edit_stage_info42".
            Mama.getPreferences(preferences.name).edit()
                .putBoolean("__key_member_edit_stage_info" + AccountHolder.getUserId(), true).apply()
            // Resets the stored counter to zero in the same Usage preferences file.
            Mama.getPreferences(preferences.name).edit().putInt("__key_show_location_dialog", 0).apply()
            ToastUtils.show("清除成功")
        }
        binding.faceVerifyButton.setOnClickListener {
            val intent = Intent(this, FaceVerifyActivity::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                startActivityForResult(intent, -1, null)
            } else {
                startActivityForResult(intent, -1)
            }
        }
    }

    private fun showUpgradeInfo() {
        val strategy = Beta.getUpgradeInfo()
        // With no upgrade strategy available, a single toast is shown and nothing else runs.
        if (strategy == null) {
            ToastUtils.show("无升级信息")
            return
        }
        val sb = StringBuilder()
        sb.append("id: ").append(strategy.id).append("\n")
        sb.append("标题: ").append(strategy.title).append("\n")
        sb.append("升级说明: ").append(strategy.newFeature).append("\n")
        sb.append("versionCode: ").append(strategy.versionCode).append("\n")
        sb.append("versionName: ").append(strategy.versionName).append("\n")
        sb.append("发布时间: ").append(strategy.publishTime).append("\n")
        sb.append("安装包Md5: ").append(strategy.apkMd5).append("\n")
        sb.append("安装包下载地址: ").append(strategy.apkUrl).append("\n")
        sb.append("安装包大小: ").append(strategy.fileSize).append("\n")
        sb.append("弹窗间隔（ms）: ").append(strategy.popInterval).append("\n")
        sb.append("弹窗次数: ").append(strategy.popTimes).append("\n")
        sb.append("发布类型（0:测试 1:正式）: ").append(strategy.publishType).append("\n")
        // The last line has no trailing newline, and its label, like the one before it, spells out
        // the numeric codes inline.
        sb.append("弹窗类型（1:建议 2:强制 3:手工）: ").append(strategy.upgradeType)
        ToastUtils.show(sb.toString())
    }
}
