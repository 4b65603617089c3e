/*
 * A checked exception that carries a numeric error code next to its message.
 */
package com.qq.e.comm.plugin.download;

public class DownloadException extends Exception {
  private final int code;

  public DownloadException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
