/*
 * Declares lookups keyed by a FlowHolder subclass: an associated event class and an event count.
 */
package unnamed;

public interface EventCountResolver {

  Class resolveEventClass(Class<? extends com.zhihu.android.sugaradapter.FlowHolder> clazz);

  int getEventCount(Class<? extends com.zhihu.android.sugaradapter.FlowHolder> clazz);

}
