/*
 * Draws a Movie frame by frame at the top-left corner, and falls back to ImageView drawing when no
 * movie is set.
 */
package com.qq.e.comm.plugin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * An ImageView that plays the Movie given to setMovie, looping.
 */
public class MovieImageView extends ImageView {
  private Movie movie;
  private long startTime;

  public MovieImageView(Context context) {
    super(context);
  }

  public void setMovie(Movie movie) {
    this.movie = movie;
    startTime = SystemClock.uptimeMillis();
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (movie == null) {
      super.onDraw(canvas);
      return;
    }
    int duration = movie.duration();
    // Example: with a 1000 ms duration, 2500 ms after setMovie the frame at 500 is drawn; a
    // duration of 0 keeps the first frame.
    movie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - startTime) % duration) : 0);
    movie.draw(canvas, 0, 0);
    invalidate();
  }
}
