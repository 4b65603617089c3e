/*
 * Tests ImageLoadTask against a local HTTP server that serves paths from an in-memory map and
 * counts requests per path. Each task runs on a worker thread that is joined, then the main looper
 * is idled, so results posted to the UI thread reach the shared listener. The listener records
 * results, failures as "code message" strings, and the thread of the last onLoaded. Tests also
 * reach the task's package-visible state: the static bitmapCache and loadingLocks, and each task's
 * url and cacheFile.
 */
package com.qq.e.comm.plugin.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.qq.e.comm.plugin.widget.MovieImageView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The native graphics mode gives real pixel data, so the PNG built in setUp can be encoded and
 * later decoded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadTaskTest {
    /**
     * Served as /a.gif. gifIntoMovieImageView expects its shown bitmap to be 1 pixel wide.
     */
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0,
            (byte) 0xff, (byte) 0xff, (byte) 0xff, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};
    private HttpServer server;
    /**
     * A path that is not in this map gets 404 with no body.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Lets tests prove that cache hits never reach the network.
     */
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();
    private final List<String> failures = new ArrayList<>();
    private final List<ImageLoadResult> results = new ArrayList<>();
    /**
     * Compared with the main looper's thread to tell direct delivery from UI-thread delivery.
     */
    private Thread listenerThread;
    private final ImageLoadListener listener = new ImageLoadListener() {
        @Override
        public void onLoaded(String url, ImageView view, ImageLoadResult result) {
            listenerThread = Thread.currentThread();
            results.add(result);
        }

        @Override
        public void onFailed(String url, int errorCode, Exception cause) {
            failures.add(errorCode + " " + cause.getMessage());
        }
    };

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port. url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.merge(path, 1, Integer::sum);
            byte[] body = files.get(path);
            // A length of -1 tells HttpServer to send no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // bitmapCache is static and would otherwise keep bitmaps from an earlier test, so each
        // test starts with an empty memory cache.
        ImageLoadTask.bitmapCache.evictAll();
        // An 8x6 bitmap, encoded as PNG. Tests check for its width of 8.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        files.put("/a.png", png.toByteArray());
        // Served with status 200 but cannot be decoded, which gives the 102 DecodeFailed failure.
        files.put("/junk.png", "not an image".getBytes());
        files.put("/a.gif", GIF);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the task on a worker thread, as the SDK does, then lets the UI thread deliver. */
    private void run(ImageLoadTask task) throws InterruptedException {
        // Joining first guarantees the download has finished. idle() then runs whatever the task
        // posted to the main looper.
        Thread worker = new Thread(task);
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ImageLoadTask task(String path, ImageView view, boolean noDecode, boolean notifyDirect) {
        // The last constructor argument is always null in these tests.
        return new ImageLoadTask(url(path), view, listener, noDecode, notifyDirect, null);
    }

    private static Bitmap shown(ImageView view) {
        // Assumes any drawable set is a BitmapDrawable. Returns null when the view was left
        // untouched.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void downloadsDecodesAndSetsTheView() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoadTask task = task("/a.png", view, false, false);
        run(task);
        ImageLoadResult result = results.get(0);
        assertFalse(result.isFromCache());
        assertEquals(8, result.getBitmap().getWidth());
        assertSame(result.getBitmap(), shown(view));
        // The cache file holds exactly the downloaded bytes.
        assertArrayEquals(files.get("/a.png"), Files.readAllBytes(task.cacheFile.toPath()));
    }

    @Test
    public void sameUrlComesFromMemoryThenFromTheFile() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        run(task("/a.png", view, false, false));
        run(task("/a.png", view, false, false));
        assertTrue(results.get(1).isFromCache());
        // The second run is served from memory and returns the very same Bitmap object.
        assertSame(results.get(0).getBitmap(), results.get(1).getBitmap());
        // Once memory is emptied, the third run decodes the file on disk. It is still marked as
        // from cache, and the server saw only one request over all three runs.
        ImageLoadTask.bitmapCache.evictAll();
        run(task("/a.png", view, false, false));
        assertTrue(results.get(2).isFromCache());
        assertEquals(8, results.get(2).getBitmap().getWidth());
        assertEquals(1, (int) requests.get("/a.png"));
    }

    @Test
    public void noDecodeGivesTheFileAlone() throws Exception {
        // No view and noDecode: the result carries only the file.
        run(task("/a.png", null, true, false));
        assertNull(results.get(0).getBitmap());
        assertTrue(results.get(0).getFile().isFile());
    }

    @Test
    public void failuresReachTheListener() throws Exception {
        run(task("/missing.png", null, false, false));
        run(task("/junk.png", null, false, false));
        // Failures arrive in run order: the 404 first, then the decode failure for the non-image
        // body.
        assertEquals(List.of("404 HTTP 404", "102 DecodeFailed"), failures);
        // A new task for the same URL is used only to find its cache file. A failed download must
        // leave no file there.
        assertFalse(task("/missing.png", null, false, false).cacheFile.exists());

        // A cached file that won't decode is dropped and fetched again.
        ImageLoadTask task = task("/a.png", null, false, false);
        // Corrupts the cache file before the first run. The task must discard it and download, so
        // the result is not from cache and exactly one request is made.
        Files.write(task.cacheFile.toPath(), "broken".getBytes());
        run(task);
        assertFalse(results.get(0).isFromCache());
        assertNotNull(results.get(0).getBitmap());
        assertEquals(1, (int) requests.get("/a.png"));
    }

    @Test
    public void waiterWhoseLockWasReplacedStillLoads() throws Exception {
        ImageLoadTask task = task("/a.png", null, false, false);
        Object first = new Object();
        // Pretends another download for this URL holds the lock object.
        ImageLoadTask.loadingLocks.put(task.url, first);
        Thread worker = new Thread(task);
        // Holding the lock's monitor makes the worker block when it synchronizes on that object.
        // The spin waits until it is in that state.
        synchronized (first) {
            worker.start();
            while (worker.getState() != Thread.State.BLOCKED) Thread.yield();
            // That download ends and a later one puts its own lock before the waiter gets in.
            ImageLoadTask.loadingLocks.put(task.url, new Object());
        }
        // Once the monitor is released, the worker enters a lock that is no longer the map's entry
        // and must still deliver a decoded result.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(results.get(0).getBitmap());
    }

    @Test
    public void notifyDirectCallsOnTheWorkerAndLeavesTheView() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        run(task("/a.png", view, false, true));
        assertNotNull(results.get(0).getBitmap());
        // With notifyDirect the listener runs on the worker thread itself.
        assertTrue(listenerThread != null && listenerThread != Looper.getMainLooper().getThread());
        // Direct delivery leaves setting the view to the caller.
        assertNull(shown(view));
    }

    @Test
    public void viewGivenAnotherUrlIsNotOverwritten() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoadTask first = task("/a.png", view, false, false);
        // This task is only built, never run, yet that is enough for the first task to leave the
        // view alone while still reporting its bitmap.
        task("/a.gif", view, false, false);
        run(first);
        assertNotNull(results.get(0).getBitmap());
        assertNull(shown(view));
    }

    @Test
    public void gifIntoMovieImageView() throws Exception {
        MovieImageView view = new MovieImageView(RuntimeEnvironment.getApplication());
        run(task("/a.gif", view, false, false));
        // Movie.decodeFile gives null here, so the GIF's first frame is shown as a bitmap.
        assertNull(results.get(0).getMovie());
        // The GIF still reaches the view, as a 1-pixel-wide bitmap.
        assertEquals(1, shown(view).getWidth());
    }
}
