package unnamed;

import androidx.camera.core.CameraControl;

/**
 * Provides access to a {@link androidx.camera.core.CameraControl} instance.
 */
public interface CameraControlProvider {
  /** Returns the camera control. */
  CameraControl getCameraControl();
}
