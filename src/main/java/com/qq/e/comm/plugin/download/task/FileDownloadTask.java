/*
 * execute retries download up to maxAttempts times and stops at the first success. Each failed
 * attempt overwrites errorCode and errorMessage, so after a false result they describe the last
 * attempt.
 */
package com.qq.e.comm.plugin.download.task;

import com.qq.e.comm.plugin.download.DownloadConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file over HTTP. The body goes to a part file that is renamed on success,
 * so a failed download leaves no file behind.
 */
public class FileDownloadTask {
  /** The error code when the connection or the file fails, rather than the server. */
  public static final int ERROR_IO = -1;

  private final String url;
  private final File file;
  private final int maxAttempts;
  private final DownloadConfig config;
  /**
   * An HTTP status for a non-200 reply, and ERROR_IO otherwise; it stays 0, with a null message,
   * until an attempt fails.
   */
  private int errorCode;
  private String errorMessage;

  public FileDownloadTask(String url, File file, int maxAttempts, DownloadConfig config) {
    this.url = url;
    this.file = file;
    this.maxAttempts = maxAttempts;
    this.config = config;
  }

  /** Tries up to maxAttempts times; false when all fail, with getErrorCode saying why. */
  public boolean execute() {
    // Attempts follow each other at once, and any status, even 404, is retried; a maxAttempts of 0
    // or less returns false without trying.
    for (int attempt = 0; attempt < maxAttempts; attempt++) {
      if (download()) {
        return true;
      }
    }
    return false;
  }

  private boolean download() {
    File part = new File(file.getPath() + ".part");
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setConnectTimeout(config.getConnectTimeout());
      connection.setReadTimeout(config.getReadTimeout());
      int status = connection.getResponseCode();
      if (status != HttpURLConnection.HTTP_OK) {
        errorCode = status;
        errorMessage = "HTTP " + status;
        return false;
      }
      File dir = file.getParentFile();
      // A failure here is not checked; it shows up as an IOException from FileOutputStream below.
      if (dir != null) dir.mkdirs();
      try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
          out.write(buffer, 0, n);
        }
      }
      // Both streams are closed by now, so the part file is complete before it takes the final
      // name.
      if (!part.renameTo(file)) throw new IOException("Cannot rename " + part + " to " + file);
      return true;
    } catch (IOException e) {
      errorCode = ERROR_IO;
      errorMessage = String.valueOf(e);
      return false;
    } finally {
      // After a successful rename the part file is gone and this does nothing; after a failure it
      // removes the partial body.
      part.delete();
      if (connection != null) connection.disconnect();
    }
  }

  public int getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
