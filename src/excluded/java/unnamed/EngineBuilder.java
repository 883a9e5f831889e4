/*
 * Builds the pk0 object from optional components. Each field may be set beforehand, and build
 * fills every null one with a default. Sizes for bitmapPool, arrayPool and memoryCache come from
 * memorySizeCalculator, so it is filled first. The engine is then made from memoryCache,
 * diskCacheFactory and the executors. build stores its defaults back into the fields, so a second
 * call reuses the same instances.
 */
package unnamed;

import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class EngineBuilder {
    /**
     * Handed to pk0 by reference, so changes to this map after build remain visible through the
     * same object.
     */
    public final Map<Class<?>, vk0<?, ?>> transitionOptions = new ak<>();
    public cp0 sourceExecutor;
    public cp0 diskCacheExecutor;
    public zo0 memoryCache;
    public pn0 engine;
    public cp0 animationExecutor;
    public ap0 memorySizeCalculator;
    /**
     * Set only through setMemoryCategory and passed to the ys0 constructor as is, null if never
     * set.
     */
    public ys0.b memoryCategory;
    public so0.a diskCacheFactory;

    public io0 bitmapPool;
    public fo0 arrayPool;
    /**
     * Each call to S returns a new tt0, so callers never share one instance.
     */
    public pk0.a requestOptionsFactory = new pk0.a() {
        @Override
        public tt0 S() {
            return new tt0();
        }
    };
    public qs0 connectivityMonitorFactory;
    public boolean activeResourceDisabled;
    public boolean loggingRequestOrigins;
    public List<st0<Object>> defaultRequestListeners;
    public boolean imageDecoderEnabled;
    /**
     * Passed unchanged to pk0, with 4 as the value when nothing else is set.
     */
    public int logLevel = 4;

    public void setMemoryCategory(ys0.b memoryCategory) {
        this.memoryCategory = memoryCategory;
    }

    public pk0 build(Context context) {
        if ((sourceExecutor == null)) {
            sourceExecutor = cp0.g();
        }

        if ((diskCacheExecutor == null)) {
            diskCacheExecutor = cp0.e();
        }

        if ((animationExecutor == null)) {
            animationExecutor = cp0.c();
        }

        if (memorySizeCalculator == null) {
            memorySizeCalculator = new ap0.a(context).a();
        }

        if (connectivityMonitorFactory == null) {
            connectivityMonitorFactory = new ss0();
        }

        // A size above zero picks oo0 with that size. Zero or less, for example b() returning 0,
        // picks jo0.
        if (bitmapPool == null) {
            int bitmapPoolSize = memorySizeCalculator.b();
            if ((bitmapPoolSize > 0)) {
                bitmapPool = new oo0(bitmapPoolSize);
            } else {
                bitmapPool = new jo0();
            }
        }

        if ((arrayPool == null)) {
            arrayPool = new no0(memorySizeCalculator.a());
        }

        if ((memoryCache == null)) {
            memoryCache = new yo0(memorySizeCalculator.d());
        }

        if (diskCacheFactory == null) {
            diskCacheFactory = new xo0(context);
        }

        // Built after every component it takes, so none of its arguments are null defaults still
        // waiting to be filled.
        if ((engine == null)) {
            engine =
                    new pn0(
                            memoryCache,
                            diskCacheFactory,
                            diskCacheExecutor,
                            sourceExecutor, cp0.h(), animationExecutor,
                            activeResourceDisabled);
        }

        // The list is wrapped, not copied, so later changes through the caller's original
        // reference still show. A null list becomes an empty list.
        if ((defaultRequestListeners == null)) {
            defaultRequestListeners = Collections.emptyList();
        } else {
            defaultRequestListeners = Collections.unmodifiableList(defaultRequestListeners);
        }

        ys0 builder = new ys0(memoryCategory);

        return
                new pk0(
                        context,
                        engine,
                        memoryCache,
                        bitmapPool,
                        arrayPool,
                        builder,
                        connectivityMonitorFactory,
                        logLevel,
                        requestOptionsFactory,
                        transitionOptions,
                        defaultRequestListeners,
                        loggingRequestOrigins,
                        imageDecoderEnabled);
    }
}
