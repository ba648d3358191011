/*
 * Carries progress as downloaded and total amounts, both kept as longs.
 */
package app.downloader;

public class ProgressInfo {

    public long downloaded;
    public long total;

    public ProgressInfo(long downloaded, long total) {
        this.downloaded = downloaded;
        this.total = total;
    }
}
