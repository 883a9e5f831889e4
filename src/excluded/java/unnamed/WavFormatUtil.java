package unnamed;

public final class WavFormatUtil {

    /**
     * Returns the PCM encoding for the given format tag and bits per sample, or 0 if the encoding
     * is not supported.
     */
    public static int getPcmEncoding(int wFormatTag, int wBitsPerSample) {
        // Tags 1 and 0xFFFE are resolved by bit depth alone. Tag 3 is accepted only at 32 bits.
        // Everything else returns 0.
        switch (wFormatTag) {
            case 1:
            case 0xFFFE:
                return BuildInfo.getPcmEncoding(wBitsPerSample);
            case 3:
                if (wBitsPerSample == 32) {
                    return 4;
                }
                break;
            default:
                break;
        }
        return 0;
    }

}
