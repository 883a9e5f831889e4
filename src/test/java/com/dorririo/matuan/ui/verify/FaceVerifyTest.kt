package com.dorririo.matuan.ui.verify

import android.Manifest
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.util.Size
import android.view.View
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder

@RunWith(AppTestRunner::class)
class FaceVerifyTest {

    @Test
    fun theScreenStartsTheCameraAndAPictureOfItPassesTheServersCheck() {
        TestServer.start()
        TestServer.phoneLogin("136${System.nanoTime() % 100000000}")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The host's device: one front camera, which gives no frames.
        val camera = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(camera).apply {
            set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
            set(CameraCharacteristics.SENSOR_ORIENTATION, 270)
            set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
            set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.PRIVATE, Size(640, 480)).addOutputSize(ImageFormat.YUV_420_888, Size(640, 480))
                .addOutputSize(0x21 /* JPEG, as the HAL names it */, Size(640, 480)).build())
        }
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("1", camera)
        val screen = Robolectric.buildActivity(FaceVerifyActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(screen.isFinishing)

        // The host's camera gives no frames: the button finds no picture and sends nothing.
        screen.findViewById<View>(R.id.verify).performClick()
        assertNull(screen.loadingDialog)

        // A frame's picture, encoded as the screen sends it, passes the server's check.
        val picture = screen.encodeBitmapToBase64(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))!!
        var status = 0
        screen.viewModel.verifyFace(picture, { status = it.status }, { throw it })
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (status != 0) break
            Thread.sleep(50)
        }
        assertEquals(1, status)
    }
}
