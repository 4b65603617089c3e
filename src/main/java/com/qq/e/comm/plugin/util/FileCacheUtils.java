/*
 * Names and places cached image files: one folder in the cache directory, and one name per URL.
 */
package com.qq.e.comm.plugin.util;

import com.priletec.ads.KKApplication;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileCacheUtils {
  /** The image folder in the app's cache; made when missing. */
  public static File getImageDir() {
    // Needs KKApplication.instance to be set; a failed mkdirs still returns the folder.
    File dir = new File(KKApplication.instance.getCacheDir(), "image");
    dir.mkdirs();
    return dir;
  }

  /** The MD5 of the URL in hex: the same URL always gets the same name. */
  public static String getFileName(String url) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
      // %032x keeps leading zeros, so every name is 32 hex digits.
      return String.format("%032x", new BigInteger(1, digest));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
