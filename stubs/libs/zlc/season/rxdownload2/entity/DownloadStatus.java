// Stand-in for RxDownload2's DownloadStatus, written for this project from the app's calls (percent, percentNumber).
package zlc.season.rxdownload2.entity;

import java.util.Locale;

/** Bytes downloaded so far out of the total (total <= 0 when unknown). */
public class DownloadStatus {
    private final long downloadSize;
    private final long totalSize;

    public DownloadStatus(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    /** Like "5.25%". */
    public String getPercent() {
        double p = totalSize > 0 ? downloadSize * 100.0 / totalSize : 0;
        return String.format(Locale.US, "%.2f%%", p);
    }

    /** Whole percent, 0 to 100. */
    public long getPercentNumber() {
        return totalSize > 0 ? Math.min(100, downloadSize * 100 / totalSize) : 0;
    }
}
