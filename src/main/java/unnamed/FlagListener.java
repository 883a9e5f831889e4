/*
 * Implementations receive the new on/off flag together with an index.
 */
package unnamed;

/**
 * 状态变化回调，外部需要实现该接口
 */
public interface FlagListener {
    void onChanged(boolean isOn ,int index);
}
