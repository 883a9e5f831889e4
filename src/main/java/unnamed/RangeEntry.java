/*
 * A named byte range [start, end] with an optional backing file. An end of -1 marks an open range,
 * and hasFile records whether a file was given.
 */
package unnamed;

import java.io.File;

public class RangeEntry implements Comparable<RangeEntry> {
    public final String name;
    public final long start;
    public final long end;
    public final boolean hasFile;
    public final File file;
    public final long length;

    public RangeEntry(String name, long start, long end, long length, File file) {
        this.name = name;
        this.start = start;
        this.end = end;
        this.hasFile = (file != null);
        this.file = file;
        this.length = length;
    }

    /**
     * Orders by name, then by start. The sign of the difference is taken without an int cast, so
     * starts 0 and 4294967296 compare as -1, where a truncating cast would give 0.
     */
    @Override
    public int compareTo(RangeEntry other) {
        int result;
        if ((!name.equals(other.name))) {
            result = name.compareTo(other.name);
        } else {
            long position = start - other.start;
            result = position == 0 ? 0 : (position < 0 ? -1 : 1);
        }
        return result;
    }

    public boolean isOpenEnded() {
        return end == -1;
    }

    public boolean isMissingFile() {
        return !hasFile;
    }

    @Override
    public String toString() {
        // Prints only start and end, for example "[0, -1]" for an open range.
        return new StringBuilder(44).append("[").append(start).append(", ").append(end).append("]").toString();
    }
}
