/*
 * Inserts b into cameraConfig under CameraConfig.USE_CASE_OPTION and returns the insertOption
 * result.
 */
package unnamed;

import androidx.camera.core.UseCase;

public final class UseCaseUtilsKt {
    public static UseCase.b withUseCase(CameraConfig cameraConfig, UseCase.b b) {
        return cameraConfig.insertOption(CameraConfig.USE_CASE_OPTION, b);
    }
}
