package unnamed;

import com.airbnb.lottie.model.DocumentData;

import java.util.List;

public class DocumentDataAnimation extends KeyframeListAnimation<DocumentData, DocumentData> {
  public DocumentDataAnimation(List<AnimationKeyframe<DocumentData>> list) {
    super(list);
  }

  /**
   * The text frame animation runs over this instance's own keyframe list.
   */
  @Override
  public TextFrameAnimation createAnimation() {
    return new TextFrameAnimation(this.keyframes);
  }
}
