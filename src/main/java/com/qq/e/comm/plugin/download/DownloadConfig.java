/*
 * Immutable download settings, built once through Builder and read by FileDownloadTask for its
 * connection timeouts.
 */
package com.qq.e.comm.plugin.download;

public final class DownloadConfig {
  private final boolean resumable;
  private final int connectTimeout;
  private final int readTimeout;

  private DownloadConfig(Builder builder) {
    resumable = builder.resumable;
    connectTimeout = builder.connectTimeout;
    readTimeout = builder.readTimeout;
  }

  public int getConnectTimeout() {
    return connectTimeout;
  }

  public int getReadTimeout() {
    return readTimeout;
  }

  /**
   * Fields left unset stay false and 0, and a timeout of 0 makes HttpURLConnection wait without
   * limit.
   */
  public static final class Builder {
    private boolean resumable;
    private int connectTimeout;
    private int readTimeout;

    public Builder setResumable(boolean resumable) {
      this.resumable = resumable;
      return this;
    }

    public Builder setConnectTimeout(int connectTimeout) {
      this.connectTimeout = connectTimeout;
      return this;
    }

    public Builder setReadTimeout(int readTimeout) {
      this.readTimeout = readTimeout;
      return this;
    }

    /**
     * Copies the builder's current values, so the builder can change and build again without
     * affecting earlier configs.
     */
    public DownloadConfig build() {
      return new DownloadConfig(this);
    }
  }
}
