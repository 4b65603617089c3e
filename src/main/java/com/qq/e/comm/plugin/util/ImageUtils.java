/*
 * Image helpers for loading from files: the view size with fallbacks, GIF detection and decoding
 * to a Movie, and bitmap decoding scaled down to a view.
 */
package com.qq.e.comm.plugin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class ImageUtils {

  public static final class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
      this.width = width;
      this.height = height;
    }

    public int getWidth() {
      return width;
    }

    public int getHeight() {
      return height;
    }
  }

  /** The view's measured size, or the defaults for a null or unmeasured view. */
  public static Size getViewSize(View view, int defaultWidth, int defaultHeight) {
    if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
      return new Size(defaultWidth, defaultHeight);
    }
    return new Size(view.getWidth(), view.getHeight());
  }

  /** A movie for a GIF file; null for any other file or when it won't decode. */
  public static Movie decodeMovie(File file) {
    byte[] header = new byte[4];
    try (InputStream in = new FileInputStream(file)) {
      // A file shorter than four bytes, or one without the GIF8 signature, is rejected before
      // Movie decoding.
      if (in.read(header) != 4 || !"GIF8".equals(new String(header, StandardCharsets.US_ASCII))) return null;
    } catch (IOException e) {
      return null;
    }
    return Movie.decodeFile(file.getAbsolutePath());
  }

  /** Decodes the file, scaled down by powers of two while it stays at least the view's size. */
  public static Bitmap decodeBitmap(File file, View view) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Defaults of 0 make a null or unmeasured view skip scaling and decode at full size.
    Size size = getViewSize(view, 0, 0);
    if (size.getWidth() > 0) {
      options.inJustDecodeBounds = true;
      // Reads only the dimensions; if they can't be read they stay negative, and the loop keeps
      // sample 1.
      BitmapFactory.decodeFile(file.getAbsolutePath(), options);
      int sample = 1;
      // Example: a 1000x800 file for a 200x150 view gives sample 4 and a 250x200 bitmap, since
      // halving again would drop the width to 125.
      while (options.outWidth / (sample * 2) >= size.getWidth()
          && options.outHeight / (sample * 2) >= size.getHeight()) {
        sample *= 2;
      }
      options.inJustDecodeBounds = false;
      options.inSampleSize = sample;
    }
    return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
  }
}
