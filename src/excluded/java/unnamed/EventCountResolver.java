package unnamed;

/**
 * Maps stat event classes to a resolved class and a count.
 */
public interface EventCountResolver {

  Class resolveEventClass(Class<? extends StatEvent> clazz);

  int getEventCount(Class<? extends StatEvent> clazz);

}
