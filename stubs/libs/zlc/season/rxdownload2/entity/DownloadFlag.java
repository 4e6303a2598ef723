// Stand-in for RxDownload2's DownloadFlag, written for this project from the app's calls (the app compares flags with 9992 and 9995).
package zlc.season.rxdownload2.entity;

public final class DownloadFlag {
    public static final int NORMAL = 9990;
    public static final int WAITING = 9991;
    public static final int STARTED = 9992;
    public static final int COMPLETED = 9995;
    public static final int FAILED = 9996;

    private DownloadFlag() {
    }
}
