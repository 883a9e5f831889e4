/*
 * Classifies text by Unicode code point: hasNonEmojiCharacter walks the string one code point at a
 * time and returns true at the first one that falls outside the ranges isEmojiCodePoint accepts.
 */
package unnamed;

public final class EmojiUtils {
    public static boolean hasNonEmojiCharacter(CharSequence charSequence) {
        // Null gives false, and so does an empty string, because the loop never runs.
        if (charSequence == null) {
            return false;
        }
        String text = charSequence.toString();
        int length = text.length();
        for (int i = 0; i < length; ) {
            // codePointAt joins a surrogate pair into one value. For example, 128512 takes two
            // chars, matches 127232..128591, and advances i by 2.
            int codePoint = Character.codePointAt(text.toCharArray(), i);
            if (!isEmojiCodePoint(codePoint)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    public static boolean isEmojiCodePoint(int codePoint) {
        // Every range is inclusive and written in decimal. Anything below 128, such as "A" (65),
        // never matches, so plain ASCII makes hasNonEmojiCharacter return true.
        return (128 <= codePoint && codePoint <= 687) || (768 <= codePoint && codePoint <= 1023) || (1536 <= codePoint && codePoint <= 1791) || ((3072 <= codePoint && codePoint <= 3199) || ((7616 <= codePoint && codePoint <= 7679) || ((7680 <= codePoint && codePoint <= 7935) || ((8192 <= codePoint && codePoint <= 8351) || ((8400 <= codePoint && codePoint <= 8527) || ((8592 <= codePoint && codePoint <= 9215) || ((9312 <= codePoint && codePoint <= 9727) || ((9728 <= codePoint && codePoint <= 10223) || ((10496 <= codePoint && codePoint <= 10751) || ((11008 <= codePoint && codePoint <= 11263) || ((11360 <= codePoint && codePoint <= 11391) || ((11776 <= codePoint && codePoint <= 11903) || ((42128 <= codePoint && codePoint <= 42191) || ((57344 <= codePoint && codePoint <= 63743) || ((65024 <= codePoint && codePoint <= 65039) || ((65072 <= codePoint && codePoint <= 65103) || ((126976 <= codePoint && codePoint <= 127023) || ((127136 <= codePoint && codePoint <= 127231) || ((127232 <= codePoint && codePoint <= 128591) || ((128640 <= codePoint && codePoint <= 128767) || ((129296 <= codePoint && codePoint <= 129387) || (129408 <= codePoint && codePoint <= 129504))))))))))))))))))))));
    }
}
