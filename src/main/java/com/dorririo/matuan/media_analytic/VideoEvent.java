/*
 * Singleton in-memory log that timestamps each line and appends it to one of two size-capped
 * character buffers. Lines tagged VIDEO_EVENT go to videoLog, and every other tag goes to
 * otherLog. Callers reach it through getInstance, and reset swaps in empty buffers. PlaybackStats
 * and FixedSizeTreeMapWrapper hold playback and download figures and format them into a multi-line
 * text report.
 */
package com.dorririo.matuan.media_analytic;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import unnamed.DownloadInfo;
import unnamed.Logger;

public final class VideoEvent {

    /**
     * One SimpleDateFormat per thread, created on first use in logWithException, because a
     * SimpleDateFormat instance must not be shared across threads.
     */
    public static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<>();
    /**
     * Capacity counts characters, not bytes: 30 * 1024 = 30720 of the most recent VIDEO_EVENT
     * characters.
     */
    public RingBuffer videoLog = new RingBuffer(30 * 1024);
    /**
     * Keeps the 92160 most recent characters logged under any other tag.
     */
    public RingBuffer otherLog = new RingBuffer(90 * 1024);

    public VideoEvent() {
        new PlaybackStats();
    }

    /**
     * Lazy holder idiom: the instance is created when InstanceHolder is first initialised, under
     * the JVM's class-initialisation lock.
     */
    public static VideoEvent getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Replaces both buffers instead of clearing them, so all text logged before this call is gone
     * from videoLog and otherLog.
     */
    public void reset() {
        videoLog = new RingBuffer(30 * 1024);
        otherLog = new RingBuffer(90 * 1024);
        new PlaybackStats();
    }

    public void log(String tag, String msg) {
        logWithException(tag, msg, null);
    }

    /**
     * Writes "time  tag  msg" and, if e is given, a second line with the same timestamp and
     * Logger.formatThrowable(e). Any exception while formatting or appending is printed and
     * swallowed, so logging never throws to the caller.
     */
    public void logWithException(String tag, String msg, Exception e) {
        try {

            RingBuffer ringBuffer;
            // TextUtils.equals accepts null, so a null tag is routed to otherLog.
            if (TextUtils.equals("VIDEO_EVENT", tag)) {
                ringBuffer = this.videoLog;
            } else {
                ringBuffer = this.otherLog;
            }
            SimpleDateFormat instance = VideoEvent.dateFormat.get();
            if (instance == null) {
                // Month-day and time down to milliseconds; Locale.CHINA fixes the digit formatting
                // regardless of the device locale.
                instance = new SimpleDateFormat("MM-dd HH:mm:ss.SS", Locale.CHINA);
                VideoEvent.dateFormat.set(instance);
            }
            String format = instance.format(System.currentTimeMillis());
            ringBuffer.append(format).append("  ").append(tag).append("  ").append(msg).append("\n");
            if (e == null) {
                return;
            }
            ringBuffer.append(format).append("  ").append(Logger.formatThrowable(e)).append("\n");
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public static class InstanceHolder {
        public static final VideoEvent instance = new VideoEvent();

        public static VideoEvent getInstance() {
            return InstanceHolder.instance;
        }
    }

    /**
     * Bounded character log backed by a LinkedList<Character>; append is synchronized on the
     * buffer, and each call locks separately.
     */
    public static class RingBuffer {
        public LinkedList<Character> chars;
        public int capacity;

        public RingBuffer(int capacity) {
            this.capacity = capacity;
            this.chars = new LinkedList<>();
        }

        // Keeps only the most recent characters, dropping the oldest ones once full.
        public synchronized RingBuffer append(String s) {
            // A null or empty string, or a zero capacity, leaves the buffer unchanged.
            if (TextUtils.isEmpty(s) || capacity == 0) {
                return this;
            }
            char[] charArray = s.toCharArray();
            // A string at least as long as capacity replaces the whole buffer with its last
            // capacity characters; e.g. capacity 4 and "abcdef" copy indices 6-4+0=2 through 5,
            // keeping c,d,e,f.
            if (charArray.length >= capacity) {
                LinkedList<Character> chars = this.chars;
                chars.clear();
                for (int i = 0; i < capacity; ++i) {
                    chars.addLast(charArray[charArray.length - capacity + i]);
                }
            } else {
                // Shorter strings go in one character at a time, popping the head whenever full;
                // e.g. capacity 4 holding a,b,c plus "xy" adds x, pops a, adds y, giving b,c,x,y.
                for (char ch : charArray) {
                    if (chars.size() >= capacity) {
                        chars.pop();
                    }
                    chars.addLast(ch);
                }
            }
            return this;
        }
    }

    public class PlaybackStats {
        public FixedSizeTreeMapWrapper speedMap;
        public String currentUrl;
        public int currentDuration;
        public int downloadedPercent;
        public long downloadedBits;
        public long sourceLength;
        public int maxRenderSpeed;
        public int minRenderSpeed;
        public int avgRenderSpeed;
        public int totalDuration;
        public DownloadInfo downloadInfo;
        public FixedSizeTreeMapWrapper decodeMap;
        public FixedSizeTreeMapWrapper frameDecodeMap;
        public long connectTime;

        public PlaybackStats() {
            this.speedMap = new FixedSizeTreeMapWrapper(10);
            this.decodeMap = new FixedSizeTreeMapWrapper(10);
            this.frameDecodeMap = new FixedSizeTreeMapWrapper(10);
            // Starts at the largest int, so any real sample is smaller; with no samples the report
            // prints 2147483647.
            this.minRenderSpeed = Integer.MAX_VALUE;
        }

        /**
         * Report order: duration, the three map dumps, render speeds, then the download line, or
         * "source already cached" when currentUrl is null or empty.
         */
        public String toString() {

            String maxRenderSpeedArrayStr = "maxRenderSpeedArray = " + this.speedMap.toString();
            String maxRenderDecodeArrayStr = "maxRenderDecodeArray = " + this.decodeMap.toString();
            String maxRenderFrameDecodeArrayStr = "maxRenderFrameDecodeArray = " + this.frameDecodeMap.toString();
            double avgSpeed = 0;
            double max = 0;
            double min = 0;
            if (this.downloadInfo != null) {
                // Average KB/s is bytes*1000/(1024*ms); e.g. 2048000 bytes over 1000 ms gives
                // 2000.0. The double division gives Infinity or NaN for zero elapsed time instead
                // of throwing.
                avgSpeed = this.downloadInfo.bytes * 1000.0 / (1024.0 * this.downloadInfo.elapsedMillis);
                max = this.downloadInfo.maxSpeed;
                min = this.downloadInfo.minSpeed;
            }
            String downloadStr = "source already cached";

            if (!TextUtils.isEmpty(this.currentUrl)) {
                // %g prints the speeds with six significant digits, e.g. 2000.0 becomes 2000.00.
                downloadStr = String.format(Locale.CHINA, "currentUrl = %s \ndownloadedPercent = %d, " +
                                "downloaded bits = %d" +
                                "source length = %d , connectTime = %d downloaded avgSpeed = %g, maxSpeed = %g, minSpeed = %g",
                        this.currentUrl, this.downloadedPercent,
                        this.downloadedBits, this.sourceLength, this.connectTime,
                        avgSpeed,
                        max,
                        min
                );
            }
            String renderSpeedStr = String.format(Locale.CHINA, "maxRenderSpeed = %d," +
                    "minRenderSpeed = %d," +
                    "avgRenderSpeed = %d", this.maxRenderSpeed, this.minRenderSpeed,
                    this.avgRenderSpeed);

            String durationStr = String.format(Locale.CHINA, "videoDuration = [%d/%d]",
                    this.currentDuration,
                    this.totalDuration);
            return durationStr + "\n" +
                    maxRenderSpeedArrayStr + "\n" + maxRenderDecodeArrayStr + "\n" + maxRenderFrameDecodeArrayStr + "\n" + renderSpeedStr + "\n" + downloadStr + "\n";

        }

    }

    /**
     * Integer-to-integer map that toString renders as {key-value,...}.
     */
    public class FixedSizeTreeMapWrapper {
        public TreeMap<Integer, Integer> values = new TreeMap<Integer, Integer>() {
            @Override
            public Comparator<? super Integer> comparator() {
                return new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return o2 - o1;
                    }
                };
            }
        };

        public FixedSizeTreeMapWrapper(int maxSize) {
        }

        @Override
        public synchronized String toString() {
            // Copies into a naturally ordered TreeMap, so keys print in ascending order, e.g.
            // {1-5,3-2}; an empty map prints {}.
            TreeMap<Integer, Integer> sortSpeedMap = new TreeMap<>();
            sortSpeedMap.putAll(this.values);
            Set<Map.Entry<Integer, Integer>> entries = sortSpeedMap.entrySet();
            StringBuilder stringBuilder = new StringBuilder("{");
            Iterator<Map.Entry<Integer, Integer>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Integer> next = iterator.next();
                stringBuilder.append(next.getKey());
                stringBuilder.append("-");
                stringBuilder.append(next.getValue());
                // The comma goes only between entries, so there is no trailing comma.
                if (iterator.hasNext()) {
                    stringBuilder.append(",");
                }
            }

            stringBuilder.append("}");
            return stringBuilder.toString();
        }

    }
}
