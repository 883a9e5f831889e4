package unnamed;

import com.google.android.exoplayer2.drm.ExoMediaCrypto;

import java.util.UUID;

/**
 * Holds the scheme UUID, session data and secure-decoder flag. Fields are stored as given, and the
 * array is not copied, so later changes by the caller show through.
 */
public final class DrmSessionCrypto implements ExoMediaCrypto {

  /** Whether the device is an Amazon AFTM or AFTB model. */
  public static final boolean isAmazonFireTv = "Amazon".equals(mk1.c)
      && ("AFTM".equals(mk1.d) || "AFTB".equals(mk1.d));

  public final UUID uuid;
  public final byte[] sessionData;
  public final boolean requiresSecureDecoder;

  /**
   * @param uuid The {@link UUID} of the content protection scheme.
   * @param sessionData Drm session data.
   * @param requiresSecureDecoder Whether a secure decoder is required.
   */
  public DrmSessionCrypto(UUID uuid, byte[] sessionData, boolean requiresSecureDecoder) {
    this.uuid = uuid;
    this.sessionData = sessionData;
    this.requiresSecureDecoder = requiresSecureDecoder;
  }

}
