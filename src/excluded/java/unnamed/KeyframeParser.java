/*
 * Parses a keyframed shape value from a JsonReader into an AnimatableKeyframeValue, passing
 * KeyframeListParser the screen scale and ShapeValueParser.
 */
package unnamed;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public class KeyframeParser {

  public static AnimatableKeyframeValue parse(
      JsonReader reader, AnimationComposition composition)
      throws IOException {
    // peek does not consume the token, so the list parser still starts at the value and learns
    // whether it opens as an object.
    boolean isObject = reader.peek() == JsonReader.Token.BEGIN_OBJECT;
    return new AnimatableKeyframeValue(
        composition,
        KeyframeListParser.parse(
            reader,
            composition,
            ScreenUtils.scale(),
            ShapeValueParser.INSTANCE,
            isObject));
  }
}
