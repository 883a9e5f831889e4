/*
 * Lets the user record a spoken phrase by holding a button, uploads the recording and polls for a
 * verification verdict that is shown in a result dialog. onViewCreated loads the phrase list from
 * the local config and wires the views. A touch down checks RECORD_AUDIO and starts the recorder
 * and a seconds counter, and a touch up stops it and uploads the file through
 * AudioVerifyViewModel. One Handler carries the counter, the polling loop and a 10-second timeout,
 * so each removeCallbacksAndMessages(null) cancels all three at once.
 */
package com.dorririo.matuan.ui.enter

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaConfig
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.R
import com.dorririo.matuan.api.NoConnectivityException
import com.dorririo.matuan.ui.enter.model.AudioVerifyViewModel
import com.dorririo.matuan.ui.tabs.model.MainActionViewModel
import kotlin.random.Random
import org.json.JSONArray
import unnamed.AudioLayoutBinding
import unnamed.AudioRecorder
import unnamed.BaseDialogFragment
import unnamed.BasePageFragment
import unnamed.ContextUtils
import unnamed.DialogClickListener
import unnamed.JsonMapper
import unnamed.Logger
import unnamed.PermissionCallback
import unnamed.PermissionHelper
import unnamed.PermissionUtils
import unnamed.StatAction
import unnamed.ToastUtils
import unnamed.VerifyResultDialog

class AudioVerifyFragment : BasePageFragment() {

    /**
     * Bound in onViewCreated; reading it before then throws, so every view method here needs the
     * view to exist.
     */
    private lateinit var binding: AudioLayoutBinding

    private val actionViewModel by viewModels<MainActionViewModel>()

    private var dialog: VerifyResultDialog? = null

    /**
     * Resolved against the host context as ViewModelStoreOwner, so each read returns the same
     * store-scoped instance whose verifyResult the polling loop inspects; the fragment must be
     * attached for the cast.
     */
    private val audioVerifyViewModel : AudioVerifyViewModel
        get() {
            return ViewModelProvider(context as ViewModelStoreOwner).get(
                AudioVerifyViewModel::class.java
            )
        }

    /**
     * Filled from audio_verify_txt_list in onViewCreated; an empty list leaves the phrase text
     * unchanged.
     */
    private val audioTexts = ArrayList<String>()

    private val audioRecorder = AudioRecorder()

    private fun showRandomAudioText() {
        if (audioTexts.size <=0) {
            return
        }
        // Picks a uniform index, e.g. size 3 gives 0, 1 or 2, so the current phrase can be picked
        // again.
        binding.audioContent.text = audioTexts[(0 until audioTexts.size).random(Random)]
    }

    private val handler = Handler()

    // polls the verify result every second while it is missing or still pending
    private val verifyRunnable = object : Runnable {
        override fun run() {
            requestVerifyResult()
            // Clearing this runnable before a possible re-post keeps at most one pending poll.
            handler.removeCallbacks(this)
            Logger.d(
                TAG,
                "runnable ${audioVerifyViewModel.verifyResult}"
            )
            // Polling continues while no result is held or its status is 0; any other status ends
            // the loop.
            if (audioVerifyViewModel.verifyResult == null ||
                audioVerifyViewModel.verifyResult?.status == 0
            ) {
                handler.postDelayed(this, 1_000)
            }
        }
    }

    /**
     * Re-shows the cached dialog if there is one, otherwise creates and caches a new one;
     * requestVerifyResult shows results only through this cached field.
     */
    private fun getOrCreateDialog(): VerifyResultDialog {
        dialog?.apply {
            BaseDialogFragment.showDialog(this@AudioVerifyFragment.context as FragmentActivity, this)
            return this
        }
        return VerifyResultDialog.show(context as FragmentActivity).apply {
            this@AudioVerifyFragment.dialog = this
        }
    }

    private fun dismissDialog() {
        dialog?.dismiss()
        // Clearing the field makes the next upload create a fresh dialog.
        dialog = null
    }

    /**
     * The first lambda receives a result, the second an error.
     */
    private fun requestVerifyResult() {
        audioVerifyViewModel.fetchVerifyResult({
            Logger.d(TAG, "fetVerifyResult${it}")
            // A final status cancels everything on the handler, including the 10-second timeout,
            // so the dialog stays up showing the verdict; other non-zero statuses outside the
            // cases below only stop polling.
            if (it.status != 0) {
                handler.removeCallbacksAndMessages(null)
            }
            when (it.status) {
                -1 -> {
                    // Results arriving after the fragment is detached are not shown.
                    if (activity != null) {
                        dialog?.showResult(it, object : DialogClickListener {
                            override fun onPositiveClick(dialog: DialogInterface) {
                                actionViewModel.mainPageStat("identify-audio", "deny")
                                showRandomAudioText()
                            }

                            override fun onCancel(dialog: DialogInterface) {

                            }

                            override fun onNegativeClick(dialog: DialogInterface) {
                            }

                        })
                    }
                }
                1 -> {
                    // The stored audio_verify_mode is reset before the dialog appears, so it holds
                    // even if the user cancels.
                    resetAudioVerifyMode()
                    if (activity != null) {
                        dialog?.showResult(it, object : DialogClickListener {
                            override fun onPositiveClick(dialog: DialogInterface) {
                                actionViewModel.mainPageStat("identify-audio", "agree")
                                // Only the positive button returns RESULT_OK and closes the host
                                // activity.
                                activity?.setResult(Activity.RESULT_OK)
                                activity?.finish()
                            }

                            override fun onCancel(dialog: DialogInterface) {

                            }

                            override fun onNegativeClick(dialog: DialogInterface) {
                            }

                        })
                    }
                }
                -2 -> {
                    if (activity != null) {
                        // For -2 both the positive button and cancelling offer a new phrase.
                        dialog?.showResult(it, object : DialogClickListener {
                            override fun onPositiveClick(dialog: DialogInterface) {
                                showRandomAudioText()
                            }

                            override fun onCancel(dialog: DialogInterface) {
                                showRandomAudioText()
                            }

                            override fun onNegativeClick(dialog: DialogInterface) {
                            }

                        })
                    }
                }
            }
        }, {
            // A null error is ignored; a real one stops polling, closes the dialog and shows a
            // toast.
            it?.also {
                handler.removeCallbacks(verifyRunnable)
                dismissDialog()
                ToastUtils.showError(it)
            }
        })
    }

    private fun initViews() {
        val statusBarHeight = ContextUtils.getStatusBarHeight(context)
        val layoutParams = binding.title.layoutParams as ConstraintLayout.LayoutParams
        // Pushes the title down by the status bar height.
        layoutParams.topMargin += statusBarHeight
        binding.title.layoutParams = layoutParams

        if (audioTexts.size >0) {
            binding.audioContent.text = audioTexts[0]
        }
        // Returning true consumes the whole gesture, so ACTION_UP is delivered after ACTION_DOWN.
        binding.imageStart.setOnTouchListener {_, event ->
            if (event?.action == MotionEvent.ACTION_UP) {
                Logger.d(TAG, "松手 ACTION_UP")
                // Runs on every release, even when recording never started.
                stopAudio()
            }
            if (event?.action == MotionEvent.ACTION_DOWN) {
                actionViewModel.mainPageStat("identify-audio", StatAction.press())
                // Without the permission the request only logs on grant, so recording starts on
                // the next press; with it, startAudio runs from requestRecordPermission's
                // onGranted.
                if (!PermissionUtils.hasPermissions(
                        activity,
                        Manifest.permission.RECORD_AUDIO
                    )
                ) {
                    activity?.let { act ->
                        PermissionHelper.request(act,
                            object :
                                PermissionCallback {
                                override fun onGranted() {
                                    Logger.d(TAG, "获取权限")
                                }
                            }, Manifest.permission.RECORD_AUDIO)
                    }
                } else {
                    requestRecordPermission()
                }
            }
            true
        }
        binding.changeText.setOnClickListener {
            actionViewModel.mainPageStat("identify-audio", StatAction.click())
            showRandomAudioText()
        }
    }

    private fun startAudio() {
        // view status change
        binding.shortToast.visibility = View.GONE
        binding.audioLottie.visibility = View.VISIBLE
        binding.audioLottie.playAnimation()
        binding.guideButton.text = context?.getString(R.string.hint_audio_end)
        binding.timeText.visibility = View.VISIBLE
        // Running the tick directly shows "1s" at once and schedules the following ticks.
        timerRunnable.run()
        // logic
        if (!audioRecorder.start(callback = { timedOut, path ->
                if (timedOut) {
                    Logger.d(TAG, "超时")
                    stopAudio()
                }
            })) {
            // failed to start
            binding.timeText.visibility = View.GONE
            binding.audioLottie.visibility = View.GONE
            binding.audioLottie.pauseAnimation()
            binding.guideButton.text = context?.getString(R.string.hint_audio_start)
            ToastUtils.show("无法录音，请检查权限")
        }
    }

    /**
     * Shown then incremented, so the display reads 1s, 2s, 3s one second apart; stopAudio resets
     * it to 1.
     */
    private var seconds = 1
    private val timerRunnable = object : Runnable {
        override fun run() {
            // Each tick hides the too-short notice left from a previous attempt.
            if (binding.shortToast.visibility == View.VISIBLE) {
                binding.shortToast.visibility = View.GONE
            }
            binding.timeText.text = "${seconds}s"
            seconds += 1
            // Removing before posting keeps a single pending tick.
            handler.removeCallbacks(this)
            handler.postDelayed(this, 1_000)
        }
    }

    private fun requestRecordPermission() {
        activity?.let { act ->
            PermissionHelper.request(act,
                object :
                    PermissionCallback {
                    override fun onGranted() {
                        startAudio()
                    }
                }, Manifest.permission.RECORD_AUDIO)
        }
    }

    private fun stopAudio() {
        // view
        binding.audioLottie.pauseAnimation()
        binding.audioLottie.visibility = View.GONE
        binding.guideButton.text = context?.getString(R.string.hint_audio_start)
        binding.timeText.visibility = View.GONE
        seconds = 1
        handler.removeCallbacks(timerRunnable)

        // logic
        audioRecorder.stop { tooShort, path ->
            if (tooShort) {
                Logger.d(TAG, "时间太短")
                // A too-short clip clears all handler work, including polling or a timeout left
                // from an earlier upload.
                handler.removeCallbacksAndMessages(null)
                binding.shortToast.visibility = View.VISIBLE
                binding.shortToast.text = context?.getString(R.string.hint_audio_toast)
                Logger.d(TAG, context?.getString(R.string.hint_audio_toast))
            } else {
                Logger.d(TAG, "上传")
                // Without a path nothing is uploaded.
                path?.also {
                    // The dialog is shown before uploading so showResult has a target when a
                    // verdict arrives.
                    getOrCreateDialog()
                    audioVerifyViewModel.uploadAudio(it) {
                        Logger.d(TAG, "uploadAudio result$it")
                        it?.also {
                            dismissDialog()
                            // Lost connectivity gets its own message; other errors go to
                            // showError.
                            if (it is NoConnectivityException) {
                                ToastUtils.show(context?.getString(R.string.no_connectivity_exception))
                            } else {
                                ToastUtils.showError(it)
                            }
                        } ?: kotlin.run {
                            // success upload audio
                            handler.removeCallbacksAndMessages(null)
                            // A successful upload clears pending work and polls at once rather
                            // than waiting a second.
                            verifyRunnable.run()
                            // Caps the wait: after 10 seconds without a final status the dialog
                            // closes and polling stops.
                            handler.postDelayed({
                                dismissDialog()
                                handler.removeCallbacksAndMessages(null)
                                                }, 10_000)
                        }
                    }
                }
            }
        }
    }

    private fun resetAudioVerifyMode() {
        // Reads the saved config JSON, sets config.audio_verify_mode to -1 only when that key
        // already exists, and writes the whole object back through MamaConfig.saveConfig; a
        // missing string or config object changes nothing.
        val sharedPreferences =
            Mama.getPreferences(MamaSharedPreferences.Config.name)
        val mamaConfig = JsonMapper.parse(sharedPreferences.getString("key_mama_config", null))
        val config = mamaConfig?.optJSONObject("config")
        if (config ?.opt("audio_verify_mode") != null) {
            config.put("audio_verify_mode", -1)
            mamaConfig.put("config", config)
            MamaConfig.saveConfig(mamaConfig.toString())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_audio_verify, container, false)
    }
    /**
     * Releasing the recorder and clearing the handler stops timer and poll runnables from touching
     * the view after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialog = null
        audioRecorder.release()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding must happen before initViews, which reads it.
        binding = AudioLayoutBinding.bind(view)
        (if (MamaConfig.localConfig != null) {
            // The list is read only when a local config exists; each element is cast to String, so
            // a non-string element throws.
            MamaConfig.localConfig?.opt("audio_verify_txt_list") as? JSONArray
        } else {
            null
        })?.also {
            for (i in 0 until it.length()) {
                audioTexts.add(it.get(i) as String)
            }
        }
        initViews()
    }

    companion object {
        private const val TAG = "AudioVerifyFragment"

        /**
         * Takes no arguments; the fragment reads everything from the config and view models.
         */
        fun newInstance(): AudioVerifyFragment {
            return AudioVerifyFragment()
        }
    }
}
