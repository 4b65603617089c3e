// Replacement for Play's asset delivery (no registry serves Play Core): one pack's state.
package com.google.android.play.core.assetpacks;

/**
 * transferProgressPercentage here is bytes downloaded over total (512 of 2048 gives 25), not
 * Play's separate transfer phase.
 */
public class AssetPackState {
    private final String name;
    private final int status;
    private final long totalBytes;
    private final long bytesDownloaded;
    private final int errorCode;

    AssetPackState(String name, int status, long totalBytes, long bytesDownloaded, int errorCode) {
        this.name = name;
        this.status = status;
        this.totalBytes = totalBytes;
        this.bytesDownloaded = bytesDownloaded;
        this.errorCode = errorCode;
    }

    public String name() {
        return name;
    }

    public int status() {
        return status;
    }

    public long totalBytesToDownload() {
        return totalBytes;
    }

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    public int transferProgressPercentage() {
        return totalBytes == 0 ? 0 : (int) (bytesDownloaded * 100 / totalBytes);
    }

    public int errorCode() {
        return errorCode;
    }
}
