package unnamed;

import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;

/**
 * A {@link UpstreamSource.Factory} that produces {@link CachedUpstreamSource} instances.
 */
@Deprecated
public final class CacheDataSourceFactory implements UpstreamSource.Factory {

    public final Cache cache;
    public final UpstreamSource.Factory upstreamFactory;
    public final UpstreamSource.Factory cacheReadFactory;
    public final WriteSink.Factory cacheWriteFactory;
    public final int flags;
    public final CachedUpstreamSource.ListenerFactory eventListenerFactory;
    public final CacheEventHandler eventListener;

    /**
     * Constructs a {@link CacheDataSourceFactory} using a
     * {@link FileDataSource.Factory} as the cache read factory.
     *
     * @param cache The cache.
     * @param upstreamFactory The factory from which to obtain {@link UpstreamSource} instances for
     *                        reading data from the upstream source.
     * @param flags Flags passed to {@link CachedUpstreamSource}.
     */
    public CacheDataSourceFactory(Cache cache, UpstreamSource.Factory upstreamFactory, int flags) {
        this(
                cache,
                upstreamFactory,
                new FileDataSource.Factory(),
                createCacheSinkFactory(cache),
                flags,
                /* eventListenerFactory= */ null);
    }

    /**
     * Constructs a {@link CacheDataSourceFactory}.
     *
     * @param cache The cache.
     * @param upstreamFactory The factory from which to obtain {@link UpstreamSource} instances for
     *                        reading data from the upstream source.
     * @param cacheReadFactory The factory from which to obtain {@link UpstreamSource} instances for
     *                         reading data from the cache.
     * @param cacheWriteFactory The factory from which to obtain {@link WriteSink} instances for
     *                          writing data to the cache. May be null.
     * @param flags Flags passed to {@link CachedUpstreamSource}.
     * @param eventListenerFactory Passed to {@link CachedUpstreamSource}.
     */
    public CacheDataSourceFactory(
            Cache cache,
            UpstreamSource.Factory upstreamFactory,
            UpstreamSource.Factory cacheReadFactory,
            WriteSink.Factory cacheWriteFactory,
            int flags,
            CachedUpstreamSource.ListenerFactory eventListenerFactory) {
        this(
                cache,
                upstreamFactory,
                cacheReadFactory,
                cacheWriteFactory,
                flags,
                eventListenerFactory,
                /* eventListener= */ null);
    }

    /**
     * Constructs a {@link CacheDataSourceFactory}.
     *
     * @param cache The cache.
     * @param upstreamFactory The factory from which to obtain {@link UpstreamSource} instances for
     *                        reading data from the upstream source.
     * @param cacheReadFactory The factory from which to obtain {@link UpstreamSource} instances for
     *                         reading data from the cache.
     * @param cacheWriteFactory The factory from which to obtain {@link WriteSink} instances for
     *                          writing data to the cache. May be null.
     * @param flags Flags passed to {@link CachedUpstreamSource}.
     * @param eventListenerFactory Passed to {@link CachedUpstreamSource}.
     * @param eventListener Passed to {@link CachedUpstreamSource}.
     */
    public CacheDataSourceFactory(
            Cache cache,
            UpstreamSource.Factory upstreamFactory,
            UpstreamSource.Factory cacheReadFactory,
            WriteSink.Factory cacheWriteFactory,
            int flags,
            CachedUpstreamSource.ListenerFactory eventListenerFactory,
            CacheEventHandler eventListener) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
        this.cacheReadFactory = cacheReadFactory;
        this.cacheWriteFactory = cacheWriteFactory;
        this.flags = flags;
        this.eventListenerFactory = eventListenerFactory;
        this.eventListener = eventListener;
    }

    private static CacheDataSink.Factory createCacheSinkFactory(Cache cache) {
        CacheDataSink.Factory cacheWriteDataSinkFactory = new CacheDataSink.Factory();
        cacheWriteDataSinkFactory.setCache(cache);
        return cacheWriteDataSinkFactory;
    }

    @Override
    public CachedUpstreamSource createDataSource() {
        return new CachedUpstreamSource(
                cache,
                upstreamFactory.createDataSource(),
                cacheReadFactory.createDataSource(),
                cacheWriteFactory == null ? null : cacheWriteFactory.createSink(),
                flags,
                eventListenerFactory,
                eventListener);
    }
}
