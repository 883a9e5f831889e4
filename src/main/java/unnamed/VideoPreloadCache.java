/*
 * Downloads the start of videos into one disk cache ahead of playback, and builds ExoPlayer media
 * sources that read through that same cache so that preloaded bytes can be served at play time.
 * One process-wide instance is created by initialize and returned by getInstance. preload stores
 * only the latest request under a lock and starts or wakes one background thread. That thread
 * takes the request, clears it, writes the first 320 KB unless that range is already cached, and
 * then waits on the lock until preload interrupts it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ContextProvider;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.melsania.framework.exception.ServiceNotFoundException;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheWriter;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.PriorityTaskManager;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;


public final class VideoPreloadCache
{

  /**
   * Replaced by every call to initialize and read by getInstance.
   */
  private static VideoPreloadCache instance;
  /**
   * Only decides whether initialize logs a warning; it is never reset.
   */
  private static volatile boolean initialized;

  private final PriorityTaskManager priorityTaskManager;

  /**
   * Volatile so that preload sees the current thread; a new thread is made only when none exists
   * or the last one has terminated.
   */
  private volatile Thread preloadThread;

  /**
   * Guards the pending-request fields below and is also the monitor the preload thread waits on.
   */
  private final Object lock;

  /**
   * Shared by playback and preloading, so bytes written under a cache key are reused when playback
   * asks for the same key.
   */
  private final SimpleCache cache;
  private final OkHttpClient httpClient;
  private final HttpDataSource.RequestProperties requestProperties;
  private static PreloadErrorListener errorListener;

  /**
   * These fields hold the one pending preload request; a null uri means none is pending, and the
   * task clears them once it takes a request.
   */
  private volatile String cacheKey;
  private volatile Uri uri;
  private volatile long position;
  private volatile PreloadParams preloadParams;
  private volatile VideoRequest preloadRequest;

  /**
   * Extra interceptors run after CommonInterceptor in array order; a null array or null entries
   * are skipped.
   */
  public VideoPreloadCache(final File cacheDirectory, final long cacheSize, final HttpDataSource.RequestProperties requestProperties, final Interceptor... interceptors)
  {
    priorityTaskManager = new PriorityTaskManager();
    lock = new Object();

    final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    builder.dispatcher(DispatcherFactory.create("DataSourceCache"));
    // Connect, read and write each time out after 5 seconds.
    builder.connectTimeout(5000L, TimeUnit.MILLISECONDS);
    builder.readTimeout(5000L, TimeUnit.MILLISECONDS);
    builder.writeTimeout(5000L, TimeUnit.MILLISECONDS);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
    {
      // The monitoring's event wrapper factory (none until the app starts it) reports the events.
      builder.eventListenerFactory(call -> {
        final EventWrapperFactory factory = Tracker.getInstance().getEventWrapperFactory();
        return factory != null ? factory.createHttpEventWrapper(call) : EventListener.NONE;
      });
    }
    builder.addInterceptor(new CommonInterceptor());
    if (interceptors != null)
    {
      for (final Interceptor interceptor : interceptors)
      {
        if (interceptor != null)
          builder.addInterceptor(interceptor);
      }
    }
    httpClient = builder.build();
    this.requestProperties = requestProperties;
    // Once the total exceeds cacheSize bytes, the evictor removes the least recently used cached
    // spans.
    cache = new SimpleCache(cacheDirectory, new LeastRecentlyUsedCacheEvictor(cacheSize));

    priorityTaskManager.add(0);
    priorityTaskManager.add(100);
  }

  /**
   * A repeated call only logs a warning and still builds a new instance that replaces the current
   * one.
   */
  public static void initialize(final File cacheDirectory, final long cacheSize, final HttpDataSource.RequestProperties requestProperties, final Interceptor... interceptors)
  {
    if (initialized)
    {
      XlogHelper.logWarn("DataSourceCache", "DataSourceCache has already been initialized! "
              + "`DataSourceCache.initialize(...)` should only be called 1 single time to avoid memory leaks!");
    }
    else
    {
      initialized = true;
    }

    instance = new VideoPreloadCache(cacheDirectory, cacheSize, requestProperties, interceptors);
  }

  /**
   * Throws NullPointerException with this message if initialize has never run.
   */
  public static VideoPreloadCache getInstance()
  {
    return Objects.requireNonNull(instance, "DataSourceCache was not initialized!");
  }

  public static MediaSource createMediaSource(final VideoRequest request,
      final PreloadParams params,
      final TransferListener listener,
      final RequestErrorListener errorListener)
  {
    String uriString = request.getUrl();
    try
    {
      // When no UrlHandler service is registered, the exception leaves the raw URL unchanged.
      final UrlHandler urlHandler = AppUtils.getService(UrlHandler.class);
      uriString = urlHandler.convert(uriString, 0);
    }
    catch (final ServiceNotFoundException ignored)
    {
    }
    final Uri uri = Uri.parse(uriString);

    final MediaSourceTag tag = new MediaSourceTag(uri, request);
    final DataSource.Factory dataSourceFactory = getInstance().buildDataSourceFactory(request.getPosition(),
        params,
        listener,
        errorListener,
        false);

    final VideoExtractorsFactory extractorsFactory = new VideoExtractorsFactory();

    final ProgressiveMediaSource.Factory builder = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory);
    // Without a custom key, ExoPlayer derives the cache key from the URI, so preloads only match
    // when both sides use the same key.
    if (!TextUtils.isEmpty(request.getCacheKey()))
      builder.setCustomCacheKey(request.getCacheKey());

    builder.setTag(tag);
    builder.setLoadErrorHandlingPolicy(new LoadErrorPolicy());
    return builder.createMediaSource(uri);
  }

  /**
   * Chain from outside in: DefaultDataSource, then CacheDataSource over the shared cache, then the
   * app's HTTP source on the shared OkHttp client.
   */
  private DataSource.Factory buildDataSourceFactory(final long position,
      final PreloadParams params,
      final TransferListener transferListener,
      final RequestErrorListener errorListener,
      final boolean isPreload)
  {
    final AppHttpDataSourceFactory upstreamDataSourceFactory = new AppHttpDataSourceFactory(httpClient,
        requestProperties,
        position,
        params,
        transferListener,
        null,
        errorListener);

    final CacheDataSourceFactory cacheDataSourceFactory = new CacheDataSourceFactory(cache,
        upstreamDataSourceFactory,
        2);

    // DefaultDataSource serves local schemes such as file, asset and content itself and sends
    // every other URI through the cache chain.
    return new DefaultDataSourceFactory(
        ContextProvider.get(),
        null,
        cacheDataSourceFactory);
  }

  /**
   * Latest request wins: if preload is called twice before the thread picks up the first request,
   * the second overwrites it and only the second is downloaded.
   */
  @SuppressLint("NewThread")
  public void preload(final VideoRequest request, final PreloadParams params)
  {
    String uriString = request.getUrl();
    try
    {
      final UrlHandler urlHandler = AppUtils.getService(UrlHandler.class);
      uriString = urlHandler.convert(uriString, 1);
    }
    catch (final ServiceNotFoundException ignored)
    {
    }

    final Uri uri = Uri.parse(uriString);
    // Written together under the lock so the task never reads fields from two different requests.
    synchronized (lock)
    {
      this.uri = uri;
      position = request.getPosition();
      cacheKey = request.getCacheKey();
      preloadParams = params;
      preloadRequest = request;
    }

    // A running thread is woken up from its wait to pick up the new request
    if (preloadThread != null && preloadThread.getState() != Thread.State.TERMINATED)
    {
      // Interrupting ends lock.wait with InterruptedException; if the thread is downloading
      // instead, it finds uri set afterwards and loops without waiting.
      preloadThread.interrupt();
    }
    else
    {
      preloadThread = new Thread(new PreloadTask(), "VideoPreloadThread");
      preloadThread.start();
    }
  }

  /**
   * Loops forever and never exits on its own.
   */
  public class PreloadTask implements Runnable
  {

    @Override
    public void run()
    {
      do
      {
        DataSpec dataSpec = null;
        boolean isCache = false;
        DataSource dataSource = null;
        VideoRequest request = null;

        synchronized (lock)
        {
          if (uri != null)
          {
            // 320 * 1024 = 327,680 bytes, counted from offset 0.
            final long length = 320 * 1024L;//320K
            dataSpec = new DataSpec(uri, 0L, length, cacheKey);
            request = preloadRequest;
            // Built inside the lock so it uses this request's position and params before they are
            // cleared.
            dataSource = buildDataSourceFactory(
                position,
                preloadParams,
                null,
                new RequestErrorListener(preloadRequest),
                true).createDataSource();

            // When the whole 327,680-byte range is already cached, the download is skipped.
            isCache = cache.isCached(cacheKey, 0L, length);
          }

          // Clearing marks the request as taken, so it is not downloaded again and the wait check
          // below sees that nothing is pending.
          uri = null;
          position = -1L;
          cacheKey = null;
          preloadParams = null;
        }

        if (dataSpec != null && !isCache)
          try
          {
            // The download's requests are recorded for the video, and the record reported after.
            Tracker.getInstance().track(request != null ? request.getMediaId() : 0L, dataSpec.uri.toString());
            new CacheWriter(new CacheDataSource(cache, dataSource),
                dataSpec,
                null,
                null).cache();
          }
          catch (Throwable e)
          {
            e.printStackTrace();
            // Only IOExceptions mark the URL as failed; every throwable is printed and passed to
            // the listener if one is set.
            if (e instanceof IOException)
            {
              FailedUrlTracker.getInstance().markFailed(dataSpec.uri.toString());
            }
            if (VideoPreloadCache.errorListener != null)
              errorListener.onError(e);
          }
          finally
          {
            // Runs in finally so the record is reported whether the download succeeded or failed.
            Tracker.getInstance().report(dataSpec.uri.toString());
          }

        synchronized (lock)
        {
          // Waits only if no new request arrived during the download. preload wakes the thread by
          // interrupting it rather than by calling notify.
          if (uri == null)
          {
            try
            {
              lock.wait();
            }
            catch (final InterruptedException ignored)
            {
            }
          }
        }
      }
      while (true);
    }
  }
}
