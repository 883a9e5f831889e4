package unnamed;

public class AnimatedValue<T> {

  public final FrameValueInfo<T> valueHelper = new FrameValueInfo<>();

  public T currentValue = null;

  public AnimatedValue(T defaultValue) { currentValue = defaultValue; }

  /**
   * The base version ignores the frame info and returns the stored value. Overrides can compute a
   * value from it instead.
   */
  public T getCurrentValue(FrameValueInfo<T> valueCallback) {
    return currentValue;
  }

  public final void setAnimation(BaseValueAnimation<?, ?> animation) {
  }

  /**
   * One FrameValueInfo is reused for every call, so a callback must not keep it after returning.
   */
  public final T computeValue(
      float startFrame,
      float endFrame,
      T startValue,
      T endValue,
      float linearKeyframeProgress,
      float interpolatedKeyframeProgress,
      float overallProgress) {
    valueHelper.set(
        startFrame,
        endFrame,
        startValue,
        endValue,
        linearKeyframeProgress,
        interpolatedKeyframeProgress,
        overallProgress);
    return getCurrentValue(valueHelper);
  }
}
