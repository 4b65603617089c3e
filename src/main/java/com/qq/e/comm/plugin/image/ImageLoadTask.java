/*
 * Loads one image URL into an ImageView, or only into a file, as a Runnable. run first waits
 * briefly if another task is downloading the same URL. It then tries the in-memory bitmap cache,
 * then the cached file, and only then downloads under a per-URL lock and decodes. All tasks share
 * the static loadingLocks, which hold one lock per URL being downloaded, and bitmapCache, which
 * holds soft references keyed by URL and view size. Results and failures reach the listener either
 * on the running thread or through the UI thread, together with the view update.
 */
package com.qq.e.comm.plugin.image;

import android.graphics.Bitmap;
import android.graphics.Movie;
import android.util.LruCache;
import android.widget.ImageView;

import com.bun.miitmdid.R;
import com.qq.e.comm.plugin.download.DownloadConfig;
import com.qq.e.comm.plugin.download.DownloadException;
import com.qq.e.comm.plugin.download.task.FileDownloadTask;
import com.qq.e.comm.plugin.stat.StatParams;
import com.qq.e.comm.plugin.stat.StatReporter;
import com.qq.e.comm.plugin.util.FileCacheUtils;
import com.qq.e.comm.plugin.util.ImageUtils;
import com.qq.e.comm.plugin.util.ThreadUtils;
import com.qq.e.comm.plugin.widget.MovieImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public final class ImageLoadTask implements Runnable {

  public static final ConcurrentHashMap<String, Object> loadingLocks = new ConcurrentHashMap<>();
  public static final DownloadConfig requestOptions = new DownloadConfig.Builder().setResumable(false).setConnectTimeout(10000).setReadTimeout(
      10000)
      .build();
  /**
   * An LruCache without a sizeOf override counts entries, so at most five bitmaps are kept, and
   * the soft references also let the GC clear them under memory pressure.
   */
  public static final LruCache<String, SoftReference<Bitmap>> bitmapCache = new LruCache<>(5);
  public final String url;
  public final WeakReference<ImageView> viewRef;
  public final ImageLoadListener listener;
  public final File cacheFile;
  public final boolean noDecode;
  public final boolean notifyDirect;

  public ImageLoadTask(String url, ImageView view, ImageLoadListener listener, boolean noDecode,
      boolean notifyDirect, Bitmap placeholder) {
    this.url = url;
    // The placeholder is shown at once unless the view's tag already marks it as bound to this
    // URL; the same tag later decides whether a decoded bitmap may replace what the view shows.
    this.applyBitmap(view, placeholder);
    this.viewRef = new WeakReference<>(view);
    this.listener = listener;
    this.cacheFile = new File(FileCacheUtils.getImageDir(), FileCacheUtils.getFileName(url));
    this.noDecode = noDecode;
    this.notifyDirect = notifyDirect;
  }

  @Override
  public void run() {
    this.waitForLock();
    if (!this.noDecode) {
      Bitmap cachedBitmap = this.getCachedBitmap();
      if (cachedBitmap != null) {
        DecodedImage result = new DecodedImage(cachedBitmap);
        this.deliver(result, true);
        return;
      }
    }

    // Downloads when no cached file exists, or when tryLocalLoad finds that file undecodable and
    // has deleted it; a decode exception or OOM on a cached file is reported and returns true, so
    // no download follows.
    if(!cacheFile.exists() || !this.tryLocalLoad(true)){
      // putIfAbsent hands back the lock already there, so concurrent tasks for one URL end up on
      // the same lock object.
      Object created = new Object();
      Object lock = loadingLocks.putIfAbsent(this.url, created);
      if (lock == null) lock = created;

      synchronized (lock) {
        try{
          try{
            this.downloadFile();
            this.tryLocalLoad(false);
          }catch(DownloadException downloadException){
            this.notifyFailure(downloadException.getCode(), downloadException);
          }
        }finally{
          // Runs on success and failure alike, so tasks blocked in waitForLock wake at once
          // instead of waiting out the 5 s.
          loadingLocks.remove(this.url);
          lock.notifyAll();
        }
      }
    }
  }

  /**
   * Returns false only for an undecodable cached file, after deleting it, so run downloads a fresh
   * copy; every other path has already delivered a result or a failure. Failures pass 101 for
   * OutOfMemoryError and 102 for any other decode failure.
   */
  private boolean tryLocalLoad(boolean fromCache) {
    if (this.noDecode) {
      this.deliver(new DecodedImage(), fromCache);
    } else {
      try{
        DecodedImage decoded = this.decodeImage();
        if(decoded != null){
          this.deliver(decoded, fromCache);
        }else{
          if(fromCache){
            cacheFile.delete();
            return false;
          }
          this.notifyFailure(102, new Exception("DecodeFailed"));
        }
      }catch(OutOfMemoryError oom){
        this.notifyFailure(101, new Exception(oom));
      }catch (Exception e){
        this.notifyFailure(102, new Exception("DecodeFailed"));
      }
    }

    return true;
  }

  private String cacheKey() {
    // Keys carry the view's size, for example url_200_100, since decodeBitmap is given the view;
    // the same URL shown at another size decodes again.
    ImageUtils.Size size = ImageUtils.getViewSize(this.viewRef.get(), 0, 0);
    return this.url + "_" + size.getWidth() + "_" + size.getHeight();
  }

  private Bitmap getCachedBitmap() {
    String key = this.cacheKey();
    SoftReference<Bitmap> ref = bitmapCache.get(key);
    Bitmap cached = ref != null ? ref.get() : null;
    // A cleared soft reference or a recycled bitmap counts as a miss, and its entry is dropped.
    if (cached != null && !cached.isRecycled()) {
      return cached;
    } else {
      bitmapCache.remove(key);
      return null;
    }
  }

  private DecodedImage decodeImage() throws OutOfMemoryError {
    // A movie is tried first; only plain bitmaps enter the memory cache, so movies are decoded
    // from the file each time.
    Movie movie = ImageUtils.decodeMovie(this.cacheFile);
    if (movie != null) {
      return new DecodedImage(movie);
    } else {
      Bitmap bitmap = ImageUtils.decodeBitmap(this.cacheFile, this.viewRef.get());
      if (bitmap != null) {
        bitmapCache.put(this.cacheKey(), new SoftReference<>(bitmap));
        return new DecodedImage(bitmap);
      } else {
        return null;
      }
    }
  }

  // Waits up to 5 s while another task is downloading the same URL.
  private void waitForLock() {
    Object lock = loadingLocks.get(this.url);
    if (lock != null) {
      synchronized (lock) {
        // Re-checks under the monitor. The owner may have removed the entry and notified, or a
        // later download may have put its own lock, between the first get and entering
        // synchronized; waiting on this lock then would cost the full 5 s.
        Object current = loadingLocks.get(this.url);
        if (current == lock) {
          try{
            lock.wait(5000L);
          }catch(InterruptedException iex){
          }
        }
      }
    }
  }

  private void downloadFile() throws DownloadException {
    FileDownloadTask downloader = new FileDownloadTask(this.url, this.cacheFile, 1, requestOptions);
    // Event 1402201 is reported before each download, with 1 for noDecode tasks; on failure
    // 1402202 carries the error code and URL, and the thrown DownloadException is reported by run.
    StatReporter.report(1402201, null, this.noDecode ? 1 : 0);
    if (downloader.execute()) {
      return;
    }

    StatParams params = new StatParams();
    params.put("rs", this.url);
    StatReporter.reportWithParams(1402202, null, downloader.getErrorCode(), params);
    throw new DownloadException(downloader.getErrorCode(), downloader.getErrorMessage());
  }

  private void deliver(final DecodedImage result, final boolean fromCache) {
    // With a listener, notifyDirect calls it on the running thread and leaves the view untouched;
    // without one, the flag has no effect and the UI-thread path runs.
    if (this.notifyDirect && this.listener != null) {
      ImageLoadResult loadResult = this.buildResult(result, fromCache);
      ImageView view = this.viewRef.get();
      this.listener.onLoaded(this.url, view, loadResult);
    } else {
      ThreadUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          ImageView view = viewRef.get();
          applyResult(view, result);
          if (listener != null) {
            ImageLoadResult loadResult = buildResult(result, fromCache);
            listener.onLoaded(url, view, loadResult);
          }
        }
      });
    }

  }

  private ImageLoadResult buildResult(DecodedImage result, boolean fromCache) {
    return new ImageLoadResult.Builder().setMovie(result.getMovie()).setBitmap(result.getBitmap()).setFromCache(fromCache).setFile(this.cacheFile).build();
  }

  private void applyBitmap(ImageView view, Bitmap bitmap) {
    if (view != null) {
      Object tag = view.getTag(R.style.AlertDialog_AppCompat_Light);
      if (tag != null && tag.equals(this.url)) {
        return;
      }

      view.setImageBitmap(bitmap);
      view.setTag(R.style.AlertDialog_AppCompat_Light, this.url);
    }

  }

  private void applyResult(ImageView view, DecodedImage result) {
    if (view != null) {
      // Movies go only to a MovieImageView and are set without the tag check; a bitmap is set only
      // if the view is still tagged with this URL, so a view rebound to another URL keeps its new
      // image.
      if (result.isMovie() && view instanceof MovieImageView) {
        ((MovieImageView) view).setMovie(result.getMovie());
      } else if (result.getBitmap() != null) {
        Object tag = view.getTag(R.style.AlertDialog_AppCompat_Light);
        if (tag != null && tag.equals(this.url)) {
          view.setImageBitmap(result.getBitmap());
        }
      }
    }

  }

  private void notifyFailure(final int errorCode, final Exception cause) {
    if (this.notifyDirect && this.listener != null) {
      this.listener.onFailed(this.url, errorCode, cause);
    } else {
      ThreadUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (listener != null) {
            listener.onFailed(url, errorCode, cause);
          }
        }
      });
    }
  }
}
