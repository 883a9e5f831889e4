/*
 * Static helpers that take an ExoPlayer metadata entry. Both return null for every entry, so
 * callers must handle null.
 */
package unnamed;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.Metadata;

public final class MetadataEntryUtil {
  public static byte[] getRawBytes(Metadata.Entry entry) {
    return null;
  }

  public static Format getFormat(Metadata.Entry entry) {
    return null;
  }
}
