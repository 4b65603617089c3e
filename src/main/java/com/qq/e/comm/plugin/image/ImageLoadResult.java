/*
 * Immutable outcome of an image load, assembled through Builder: a movie or bitmap, the file it
 * came from, and whether the cache served it.
 */
package com.qq.e.comm.plugin.image;

import android.graphics.Bitmap;
import android.graphics.Movie;

import java.io.File;

public final class ImageLoadResult {
  private final Movie movie;
  private final Bitmap bitmap;
  private final boolean fromCache;
  private final File file;

  /**
   * Takes a snapshot of the builder, so later setter calls do not change a built result.
   */
  private ImageLoadResult(Builder builder) {
    movie = builder.movie;
    bitmap = builder.bitmap;
    fromCache = builder.fromCache;
    file = builder.file;
  }

  public Movie getMovie() {
    return movie;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public boolean isFromCache() {
    return fromCache;
  }

  public File getFile() {
    return file;
  }

  /**
   * Unset fields stay null or false; nothing checks that a movie or a bitmap was given.
   */
  public static final class Builder {
    private Movie movie;
    private Bitmap bitmap;
    private boolean fromCache;
    private File file;

    public Builder setMovie(Movie movie) {
      this.movie = movie;
      return this;
    }

    public Builder setBitmap(Bitmap bitmap) {
      this.bitmap = bitmap;
      return this;
    }

    public Builder setFromCache(boolean fromCache) {
      this.fromCache = fromCache;
      return this;
    }

    public Builder setFile(File file) {
      this.file = file;
      return this;
    }

    public ImageLoadResult build() {
      return new ImageLoadResult(this);
    }
  }
}
