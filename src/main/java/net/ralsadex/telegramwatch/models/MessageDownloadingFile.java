package net.ralsadex.telegramwatch.models;

/**
 * Progress counters for one file download, all starting at zero with downloading inactive.
 */
public class MessageDownloadingFile {
    public long lastStepDownloadSize = 0;
    public long expectedSize = 0;
    public long downloadedSize = 0;
    public boolean isDownloadingActive = false;



}
