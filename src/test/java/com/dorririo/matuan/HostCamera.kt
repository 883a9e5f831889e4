package com.dorririo.matuan

import android.Manifest
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.util.ReflectionHelpers

/**
 * The host's camera, as a device has one: a front camera that the app may use, which gives no
 * frames, and the texture that a device's renderer gives each laid-out TextureView (a camera
 * preview draws into it), which Robolectric does not.
 */
object HostCamera {

    fun add() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val camera = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(camera).apply {
            set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
            set(CameraCharacteristics.SENSOR_ORIENTATION, 270)
            set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
            set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
            // Sizes up to the host's small display, which bounds a preview's.
            val sizes = StreamConfigurationMapBuilder.newBuilder()
            for (format in intArrayOf(ImageFormat.PRIVATE, ImageFormat.YUV_420_888, 0x21 /* JPEG, as the HAL names it */)) {
                sizes.addOutputSize(format, Size(640, 480)).addOutputSize(format, Size(320, 240))
            }
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build())
        }
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("1", camera)
    }

    /** Gives each laid-out TextureView under [view] that has none its texture, as a device's first draw does. */
    fun giveTextures(view: View) {
        if (view is TextureView && view.isAttachedToWindow && view.width > 0 && !view.isAvailable) {
            val texture = SurfaceTexture(false)
            ReflectionHelpers.setField(view, "mSurface", texture)
            view.surfaceTextureListener?.onSurfaceTextureAvailable(texture, view.width, view.height)
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { giveTextures(view.getChildAt(it)) }
    }
}
