/*
 * Shows a front-camera preview, captures the current preview frame when the user taps verify, and
 * sends it as Base64 JPEG text to the view model's verifyFace. The camera starts only after the
 * CAMERA permission is granted. startCamera stores the provider future, and onDestroy reads it
 * again to unbind. A loading dialog is shown while waiting, and a 10-second handler callback
 * dismisses it if no answer arrives. A result with status 1 clears face_verify_mode in the stored
 * config and ends the activity with RESULT_OK.
 */
package com.dorririo.matuan.ui.verify

import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.activity.viewModels
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.google.common.util.concurrent.ListenableFuture
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaConfig
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.ui.enter.model.AudioVerifyViewModel
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Base64
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import com.dorririo.matuan.databinding.ActivityVerifyFaceBinding
import unnamed.BaseDialogFragment
import unnamed.BaseMamaActivity
import unnamed.DialogClickListener
import unnamed.JsonMapper
import unnamed.Logger
import unnamed.PermissionCallback
import unnamed.PermissionHelper
import unnamed.ReportTracker
import unnamed.ToastUtils
import unnamed.VerifyResultDialog

class FaceVerifyActivity : BaseMamaActivity() {

    val viewModel: AudioVerifyViewModel by viewModels()
    private val TAG = "faceVerifyResult"
    private lateinit var binding: ActivityVerifyFaceBinding
    /**
     * Stays null until the permission is granted and startCamera runs. onDestroy only unbinds when
     * this is set.
     */
    private var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>? = null
    /**
     * Kept after dismissal so showLoadingDialog can show the same instance again. It is nulled by
     * dismissLoadingDialog and onDestroy.
     */
    var loadingDialog: VerifyResultDialog? = null
    /**
     * Only holds the verify timeout. removeCallbacksAndMessages(null) drops every pending callback
     * at once.
     */
    var handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVerifyFaceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // If the permission is refused, nothing is bound and the preview has no bitmap, so tapping
        // verify does nothing.
        PermissionHelper.request(this, object : PermissionCallback {
            override fun onGranted() {
                startCamera()
            }
        }, android.Manifest.permission.CAMERA)
        binding.verify.setOnClickListener {
            ReportTracker.reportFaceVerifyClick()
            startVerify()
        }
        binding.back.setOnClickListener {
            onBackPressed()
        }
        ReportTracker.reportFaceVerifyExpose()

    }

    override fun onBackPressed() {
        ReportTracker.reportFaceVerifyBack()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending timeout so it cannot dismiss the dialog after the activity is gone.
        handler?.removeCallbacksAndMessages(null)
        loadingDialog = null
        try {
            // get() blocks until the provider is ready. If the camera never started, the future is
            // null and nothing is unbound.
            val cameraProvider: ProcessCameraProvider? = cameraProviderFuture?.get()
            //解除绑定
            cameraProvider?.unbindAll()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun showLoadingDialog() {
        // Reuses the existing dialog, for example after an error dismissed it but kept the
        // reference.
        if (loadingDialog != null) {
            BaseDialogFragment.showDialog(this@FaceVerifyActivity, loadingDialog!!)
            return
        }
        loadingDialog = VerifyResultDialog.show(this@FaceVerifyActivity)
    }

    private fun startCamera() {
        cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture?.let {
            it.addListener(Runnable {
                try {
                    // The listener runs on the main executor after the future completes, so get()
                    // returns without waiting.
                    val cameraProvider = cameraProviderFuture?.get()
                    cameraProvider?.let {
                        bindCamera(cameraProvider)
                    }
                } catch (e: ExecutionException) {
                    e.printStackTrace()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }, ContextCompat.getMainExecutor(this))
        }
    }

    private fun bindCamera(cameraProvider: ProcessCameraProvider) {
        val preview = Preview.Builder()
            .build()
        // 选择摄像头
        val builder = CameraSelector.Builder()
        builder.requireLensFacing(CameraSelector.LENS_FACING_FRONT)
        val cameraSelector = builder.build()

        // 绑定到生命周期
        var camera = cameraProvider.bindToLifecycle(
            this,
            cameraSelector,
            preview
        )

        // COMPATIBLE makes PreviewView render through a TextureView.
        binding.preview.implementationMode =
            PreviewView.ImplementationMode.COMPATIBLE
        // The preview is bound, unbound and bound again. The Camera from the second binding is the
        // one used for focusing below.
        preview.setSurfaceProvider(
            binding.preview.surfaceProvider
        )

        // Must unbind the use-cases before rebinding them.
        cameraProvider.unbindAll()
        // Bind use cases to camera
        camera = cameraProvider.bindToLifecycle(
            this,
            cameraSelector,
            preview
        )

        //相机对焦控制
        val point =
            SurfaceOrientedMeteringPointFactory(1f, 1f).createPoint(0.5f, 0.5f)
        try {
            // Autofocus at the centre of the surface, since (0.5, 0.5) on a 1×1 factory is its
            // middle. The action cancels itself after one second.
            val meteringAction = FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF)
                .setAutoCancelDuration(1, TimeUnit.SECONDS)
                .build()
            camera.cameraControl.startFocusAndMetering(meteringAction)
        } catch (e: CameraInfoUnavailableException) {
            Logger.error("ERROR", "cannot access camera", e)
        }
    }


    private fun startVerify(): Unit {
        // Null when no preview frame is available yet; in that case no request is sent.
        var viewBitmap = binding.preview.bitmap
        viewBitmap?.apply {
            var pic = encodeBitmapToBase64(this)
            pic?.apply {
                Logger.d(TAG, "pic+++++++${this}")
                showLoadingDialog()
                // After 10000 ms (10 s) without a response, the dialog is dismissed.
                handler?.postDelayed({
                    dismissLoadingDialog()
                    handler?.removeCallbacksAndMessages(null)
                }, 10000)
                // Both callbacks clear the timeout first, so a late timer cannot dismiss the
                // result dialog.
                viewModel?.verifyFace(this, { result ->

                    handler?.removeCallbacksAndMessages(null)
                    // Any status other than 1, including a null result, shows the failure result.
                    // The activity stays open for another try.
                    if (result?.status != 1) {
                        loadingDialog?.showResult(result, object : DialogClickListener {
                            override fun onPositiveClick(dialog: DialogInterface) {
                                ReportTracker.reportFaceVerifyAlert("result", "no")
                            }

                            override fun onNegativeClick(dialog: DialogInterface) {
                            }

                            override fun onCancel(dialog: DialogInterface) {
                            }
                        })
                    } else {
                        // The config is changed before the dialog appears, so it holds even if the
                        // user leaves without pressing the button.
                        disableFaceVerifyMode()
                        // If the dialog was already released, the activity finishes at once.
                        // Otherwise it finishes when the user presses the positive button.
                        if (loadingDialog == null) returnResultAndFinish()
                        loadingDialog?.showResult(result, object : DialogClickListener {
                            override fun onPositiveClick(dialog: DialogInterface) {
                                ReportTracker.reportFaceVerifyAlert("result", "yes")
                                // With the dialog shown, RESULT_OK is set through this positive
                                // click on a successful result.
                                returnResultAndFinish()
                            }

                            override fun onNegativeClick(dialog: DialogInterface) {
                            }

                            override fun onCancel(dialog: DialogInterface) {
                            }
                        })
                    }
                }, { throwable ->
                    if (throwable != null) {
                        handler?.removeCallbacksAndMessages(null)
                        // runOnUiThread makes the toast show on the main thread, whatever thread
                        // calls back.
                        runOnUiThread {
                            ToastUtils.showError(throwable)
                        }

                    }
                    // Runs even when throwable is null. The reference is kept for reuse.
                    loadingDialog?.dismiss()
                })
            }
        }
    }

    fun disableFaceVerifyMode() {
        // Reads the JSON saved under key_mama_config. Nothing happens when parsing yields null or
        // the "config" object lacks face_verify_mode.
        val sharedPrefs = Mama.AppHost.getPreferences(MamaSharedPreferences.Config.name)
        val userConfig = JsonMapper.parse(
            sharedPrefs.getString("key_mama_config", null)
        )
        val mamaConfigObj = userConfig?.optJSONObject("config")
        if (mamaConfigObj?.opt("face_verify_mode") != null) {
            // For example, {"config":{"face_verify_mode":2}} is saved back as
            // {"config":{"face_verify_mode":-1}}.
            mamaConfigObj?.put(
                "face_verify_mode",
                -1
            )
            userConfig.put("config", mamaConfigObj)
            MamaConfig.saveConfig(userConfig.toString())
        }
    }

    private fun returnResultAndFinish() {
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Compresses at JPEG quality 100 and returns the Base64 text, or null on IOException.
     */
    fun encodeBitmapToBase64(bitmap: Bitmap): String? {
        var ret: String? = null
        var outputStream: ByteArrayOutputStream? = null
        try {
            outputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream.flush()
            outputStream.close()
            // ByteArrayOutputStream keeps its bytes after close, so toByteArray still returns the
            // full JPEG.
            val imageBytes = outputStream.toByteArray()
            // On API 26 and above, java.util's basic encoder emits one unbroken line. Below that,
            // android.util.Base64.DEFAULT inserts line breaks, so the sent text differs by
            // platform version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ret = Base64.getEncoder()
                    .encodeToString(imageBytes)
            } else {
                ret = android.util.Base64.encodeToString(imageBytes, android.util.Base64.DEFAULT)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                outputStream?.flush()
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        return ret
    }

}
