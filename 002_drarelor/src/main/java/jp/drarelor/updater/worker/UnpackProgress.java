/*
 * Snapshot of unzip progress published by the unpack worker: the current entry name (null in the
 * first snapshot), the entry position against the entry count, and bytes written against the sum
 * of declared entry sizes. The constructor takes the processed count before the total count.
 */
package jp.drarelor.updater.worker;

public class UnpackProgress {

    private int entryCount;
    private String entryName;
    private int progressEntryCount;
    private long progressBytes;
    private long totalSize;
    public UnpackProgress(String entryName,
            int progressEntryCount, int entryCount,
            long progressBytes, long totalSize) {
        this.entryName = entryName;
        this.progressEntryCount = progressEntryCount;
        this.entryCount = entryCount;
        this.progressBytes = progressBytes;
        this.totalSize = totalSize;
    }
    public int getEntryCount() {
        return entryCount;
    }
    public String getEntryName() {
        return entryName;
    }
    public int getProgressEntryCount() {
        return progressEntryCount;
    }
    public long getTotalSize() {
        return totalSize;
    }
    public long getProgressBytes() {
        return progressBytes;
    }
}
