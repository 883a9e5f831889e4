/*
 * Creates an ImageWriter with a chosen format by calling ImageWriter.newInstance(Surface, int,
 * int) through reflection, with the Method looked up once in the static initializer.
 */
package unnamed;

import android.media.ImageWriter;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import androidx.core.util.Preconditions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ImageWriterCompat {

    public static Method newInstanceMethod;

    static {
        try {
            newInstanceMethod = ImageWriter.class.getMethod("newInstance", Surface.class, int.class, int.class);
        } catch (NoSuchMethodException e) {
            Log.i("ImageWriterCompatApi26", "Unable to initialize via reflection.", e);
        }
    }

    public static ImageWriter newImageWriter(Surface surface, int maxImages, int format) {
        ReflectiveOperationException cause = null;
        // Below API 26 no call is attempted and the RuntimeException is thrown with a null cause;
        // on newer versions a reflection failure becomes its cause.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Object invoke = newInstanceMethod.invoke(null, surface, maxImages, format);
                // A null result fails here with a NullPointerException instead of being returned.
                Preconditions.checkNotNull(invoke);
                return (ImageWriter)invoke;
            } catch (IllegalAccessException | InvocationTargetException e) {
                cause = e;
            }
        }
        throw new RuntimeException(
                "Unable to invoke newInstance(Surface, int, int) via reflection.", cause);
    }

}
