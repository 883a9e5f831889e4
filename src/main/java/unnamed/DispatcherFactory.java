package unnamed;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Dispatcher;

/** OkHttp dispatchers whose threads carry the given name. */
public final class DispatcherFactory
{
  private DispatcherFactory()
  {
  }

  public static Dispatcher create(final String name)
  {
    final AtomicInteger count = new AtomicInteger();
    return new Dispatcher(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
        new SynchronousQueue<>(), runnable -> {
          final Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
          thread.setDaemon(false);
          return thread;
        }));
  }
}
