/*
 * Converts presentation timestamps to microseconds and shifts them so the first sample lands on a
 * chosen start time. The first adjusted timestamp fixes the offset and wakes any threads waiting
 * on this object; later timestamps reuse that offset. Before adjusting, unwrapTimestamp picks the
 * wrap count nearest the last seen timestamp. After reset, the next timestamp fixes a fresh
 * offset, and setFirstSampleUs may only be called while no timestamp has been seen.
 */
package unnamed;

public final class PtsTimestampAdjuster {
    private static final long MAX_PTS_PLUS_ONE = 0x200000000L;

    private static final long TIME_UNSET = -9223372036854775807L;

    /**
     * Multiplies before dividing so truncation happens only once; for example, 90000 ticks give
     * 1000000 us and 45000 give 500000.
     */
    public static long ptsToUs(long pts) {
        return pts * 1000000L / 90000L;
    }

    public static long usToPts(long us) {
        return us * 90000L / 1000000L;
    }

    public volatile long lastPts = TIME_UNSET;

    public long firstSampleUs;

    /**
     * 时间戳偏移(单位：微秒)
     */
    public long timestampOffsetUs;

    public PtsTimestampAdjuster(long firstSampleUs) {
        setFirstSampleUs(firstSampleUs);
    }

    public long adjustTimestamp(long pts) {
        if (pts == TIME_UNSET) {
            return TIME_UNSET;
        }
        if (lastPts != TIME_UNSET) {
            lastPts = pts;
        } else {
            // Long.MAX_VALUE means no start time was requested, so the offset keeps its existing
            // value.
            if (firstSampleUs != Long.MAX_VALUE) {
                timestampOffsetUs = firstSampleUs - pts;
            }
            synchronized (this) {
                lastPts = pts;
                notifyAll();
            }
        }
        return pts + timestampOffsetUs;
    }

    public long unwrapTimestamp(long timeUs) {
        if (timeUs == TIME_UNSET) {
            return TIME_UNSET;
        }
        if (lastPts != TIME_UNSET) {
            long lastPts = usToPts(this.lastPts);
            // Example: a last value of 8589934000 gives (8589934000 + 4294967296) / 8589934592 =
            // 1, so an input of 100 is tried as 100 and as 8589934692, and the latter, only 692
            // away, is chosen.
            long closestWrapCount = (lastPts + (MAX_PTS_PLUS_ONE / 2)) / MAX_PTS_PLUS_ONE;
            long ptsWrapBelow = timeUs + (MAX_PTS_PLUS_ONE * (closestWrapCount - 1));
            long ptsWrapAbove = timeUs + (MAX_PTS_PLUS_ONE * closestWrapCount);
            timeUs =
                    Math.abs(ptsWrapBelow - lastPts) < Math.abs(ptsWrapAbove - lastPts)
                            ? ptsWrapBelow
                            : ptsWrapAbove;
        }
        return adjustTimestamp(ptsToUs(timeUs));
    }

    public long getFirstSampleUs() {
        return firstSampleUs;
    }

    public long getAdjustedLastTimestampUs() {
        return lastPts != TIME_UNSET
                ? (lastPts + timestampOffsetUs)
                : (firstSampleUs != Long.MAX_VALUE ? firstSampleUs : TIME_UNSET);
    }

    public long getTimestampOffsetUs() {
        return firstSampleUs == Long.MAX_VALUE
                ? 0
                : (lastPts == TIME_UNSET ? TIME_UNSET : timestampOffsetUs);
    }

    public void reset() {
        lastPts = TIME_UNSET;
    }

    public synchronized void setFirstSampleUs(long firstSampleTimestampUs) {
        Assertions.checkState(lastPts == TIME_UNSET);
        this.firstSampleUs = firstSampleTimestampUs;
    }
}
