package unnamed;

public final class EmojiUtils {
    public static boolean hasNonEmojiCharacter(CharSequence charSequence) {
        if (charSequence == null) {
            return false;
        }
        String charSequence2 = charSequence.toString();
        int length = charSequence2.length();
        // Steps by code point so a surrogate pair is checked as one character. Null and empty
        // input return false.
        for (int i = 0; i < length; ) {
            int codePoint = Character.codePointAt(charSequence2.toCharArray(), i);
            if (!isEmojiCodePoint(codePoint)) {
                // Stops at the first code point outside the ranges.
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    public static boolean isEmojiCodePoint(int i) {
        // All bounds are inclusive. Anything outside these ranges, including ASCII below 128,
        // counts as non-emoji.
        return (128 <= i && i <= 687) || (768 <= i && i <= 1023) || (1536 <= i && i <= 1791) || ((3072 <= i && i <= 3199) || ((7616 <= i && i <= 7679) || ((7680 <= i && i <= 7935) || ((8192 <= i && i <= 8351) || ((8400 <= i && i <= 8527) || ((8592 <= i && i <= 9215) || ((9312 <= i && i <= 9727) || ((9728 <= i && i <= 10223) || ((10496 <= i && i <= 10751) || ((11008 <= i && i <= 11263) || ((11360 <= i && i <= 11391) || ((11776 <= i && i <= 11903) || ((42128 <= i && i <= 42191) || ((57344 <= i && i <= 63743) || ((65024 <= i && i <= 65039) || ((65072 <= i && i <= 65103) || ((126976 <= i && i <= 127023) || ((127136 <= i && i <= 127231) || ((127232 <= i && i <= 128591) || ((128640 <= i && i <= 128767) || ((129296 <= i && i <= 129387) || (129408 <= i && i <= 129504))))))))))))))))))))));
    }
}
