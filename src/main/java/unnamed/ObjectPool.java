/*
 * Pool contract that acquires an instance and releases one or a batch.
 */
package unnamed;

public interface ObjectPool<T> {
    T acquire();

    boolean release(T instance);

    void releaseAll(T[] instances, int size);
}
