package unnamed;

import android.media.ExifInterface;

import java.io.IOException;
import java.util.Objects;

/**
 * Class contains a set of api to interactive with {@link android.media.ExifInterface}
 */
public final class ExifHelper {

    public static ExifInterface createExifInterface(final String filename) throws IOException {
        // Fails here with this message rather than inside ExifInterface.
        Objects.requireNonNull(filename, "filename should not be null");
        return new ExifInterface(filename);
    }

}
