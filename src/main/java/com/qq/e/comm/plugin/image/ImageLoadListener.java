/*
 * Callbacks for an image load: either the result with its view, or an error code and its cause.
 */
package com.qq.e.comm.plugin.image;

import android.widget.ImageView;

public interface ImageLoadListener {
  void onLoaded(String url, ImageView view, ImageLoadResult result);

  void onFailed(String url, int errorCode, Exception cause);
}
