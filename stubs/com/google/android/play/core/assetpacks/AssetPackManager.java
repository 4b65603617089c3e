// Replacement for Play's asset delivery (no registry serves Play Core, and the Play Store can't be
// had). A local folder stands in for the store: the system property "assetpacks.store" names it
// and each folder in it is a pack. fetch copies a pack into the app's files on the main thread and
// reports its states to the listeners there; an installed pack is one whose assets folder exists.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike Play, which downloads packs from the store in the background, this stub copies folders
 * from a local store directory, and the copy runs on the main thread inside a posted task, so that
 * thread is busy until it ends. States go PENDING, then DOWNLOADING after each file, then
 * COMPLETED or FAILED with ERROR_INTERNAL; TRANSFERRING and WAITING_FOR_WIFI never occur. cancel
 * takes effect only while the pack is still PENDING, since the copy checks the state once before
 * it starts. States of packs that are not installed live in memory, so they reset when the process
 * restarts.
 */
public class AssetPackManager {
    public static final String STORE_PROPERTY = "assetpacks.store";
    public static final int PENDING = 1;
    public static final int DOWNLOADING = 2;
    public static final int COMPLETED = 4;
    public static final int FAILED = 5;
    public static final int CANCELED = 6;
    public static final int NOT_INSTALLED = 8;
    public static final int ERROR_PACK_UNAVAILABLE = -2;
    public static final int ERROR_INTERNAL = -100;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();
    /** Packs fetched, canceled or failed since start that are not installed. */
    private final Map<String, AssetPackState> states = new ConcurrentHashMap<>();

    AssetPackManager(Context context) {
        this.context = context;
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    private File storePack(String name) {
        return new File(System.getProperty(STORE_PROPERTY, "stubs/assetpacks"), name);
    }

    private File packDir(String name) {
        return new File(context.getFilesDir(), "assetpacks/" + name);
    }

    private File assetsDir(String name) {
        return new File(packDir(name), "assets");
    }

    /** Null for a pack that the store lacks and that is not installed. */
    private AssetPackState stateOf(String name) {
        if (assetsDir(name).isDirectory()) {
            long size = sizeOf(assetsDir(name));
            return new AssetPackState(name, COMPLETED, size, size, 0);
        }
        AssetPackState state = states.get(name);
        if (state != null) return state;
        File source = storePack(name);
        return source.isDirectory() ? new AssetPackState(name, NOT_INSTALLED, sizeOf(source), 0, 0) : null;
    }

    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        Map<String, AssetPackState> result = new LinkedHashMap<>();
        for (String name : packNames) {
            AssetPackState state = stateOf(name);
            if (state == null) {
                return Task.forException(new RuntimeExecutionException(ERROR_PACK_UNAVAILABLE, "Pack unavailable: " + name));
            }
            result.put(name, state);
        }
        return Task.forResult(new AssetPackStates(result));
    }

    public Task<AssetPackStates> fetch(List<String> packNames) {
        Map<String, AssetPackState> result = new LinkedHashMap<>();
        for (String name : packNames) {
            AssetPackState state = stateOf(name);
            if (state == null) {
                state = new AssetPackState(name, FAILED, 0, 0, ERROR_PACK_UNAVAILABLE);
                publish(state);
            } else if (state.status() != COMPLETED && state.status() != PENDING && state.status() != DOWNLOADING) {
                state = new AssetPackState(name, PENDING, state.totalBytesToDownload(), 0, 0);
                publish(state);
                mainHandler.post(() -> download(name));
            }
            result.put(name, state);
        }
        return Task.forResult(new AssetPackStates(result));
    }

    public AssetPackStates cancel(List<String> packNames) {
        Map<String, AssetPackState> result = new LinkedHashMap<>();
        for (String name : packNames) {
            AssetPackState state = stateOf(name);
            if (state == null) continue;
            if (state.status() == PENDING || state.status() == DOWNLOADING) {
                state = new AssetPackState(name, CANCELED, state.totalBytesToDownload(), 0, 0);
                publish(state);
            }
            result.put(name, state);
        }
        return new AssetPackStates(result);
    }

    public Task<Void> removePack(String packName) {
        deleteTree(packDir(packName));
        states.remove(packName);
        return Task.forResult(null);
    }

    public AssetPackLocation getPackLocation(String packName) {
        File assets = assetsDir(packName);
        return assets.isDirectory() ? new AssetPackLocation(assets.getAbsolutePath()) : null;
    }

    /** Answers Activity.RESULT_OK (-1) for the OK button and RESULT_CANCELED (0) for the other. */
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        Task<Integer> task = new Task<>();
        new AlertDialog.Builder(activity)
                .setMessage("Download the asset packs over mobile data?")
                .setPositiveButton("OK", (dialog, which) -> task.setResult(Activity.RESULT_OK))
                .setNegativeButton("Cancel", (dialog, which) -> task.setResult(Activity.RESULT_CANCELED))
                .setCancelable(false)
                .show();
        return task;
    }

    private void publish(AssetPackState state) {
        states.put(state.name(), state);
        mainHandler.post(() -> {
            for (AssetPackStateUpdateListener listener : listeners) listener.onStateUpdate(state);
        });
    }

    /** Copies the pack into a part folder, then renames it to assets. A cancel before the copy stops it. */
    private void download(String name) {
        AssetPackState pending = states.get(name);
        if (pending == null || pending.status() != PENDING) return;
        long total = pending.totalBytesToDownload();
        File part = new File(packDir(name), "assets.part");
        deleteTree(part);
        try {
            long done = copyTree(storePack(name), part, name, total, 0);
            if (!part.renameTo(assetsDir(name))) throw new IOException("rename failed: " + part);
            publish(new AssetPackState(name, COMPLETED, total, done, 0));
        } catch (IOException e) {
            deleteTree(part);
            publish(new AssetPackState(name, FAILED, total, 0, ERROR_INTERNAL));
        }
    }

    private long copyTree(File from, File to, String name, long total, long done) throws IOException {
        if (!to.isDirectory() && !to.mkdirs()) throw new IOException("mkdirs failed: " + to);
        File[] children = from.listFiles();
        if (children == null) throw new IOException("unreadable: " + from);
        for (File child : children) {
            File target = new File(to, child.getName());
            if (child.isDirectory()) {
                done = copyTree(child, target, name, total, done);
                continue;
            }
            try (InputStream in = new FileInputStream(child); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                }
            }
            publish(new AssetPackState(name, DOWNLOADING, total, done, 0));
        }
        return done;
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) return file.length();
        long size = 0;
        for (File child : children) size += sizeOf(child);
        return size;
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteTree(child);
        }
        file.delete();
    }
}
