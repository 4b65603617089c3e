/*
 * Immutable holder for a decoding result; the public constructors allow at most one of the two to
 * be set.
 */
package com.qq.e.comm.plugin.image;

import android.graphics.Bitmap;
import android.graphics.Movie;

/**
 * A decoded image: empty, a bitmap or a movie.
 */
public final class DecodedImage {
  private final Bitmap bitmap;
  private final Movie movie;

  public DecodedImage() {
    this(null, null);
  }

  public DecodedImage(Bitmap bitmap) {
    this(bitmap, null);
  }

  public DecodedImage(Movie movie) {
    this(null, movie);
  }

  private DecodedImage(Bitmap bitmap, Movie movie) {
    this.bitmap = bitmap;
    this.movie = movie;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public Movie getMovie() {
    return movie;
  }

  /**
   * False for both the bitmap form and the empty form.
   */
  public boolean isMovie() {
    return movie != null;
  }
}
