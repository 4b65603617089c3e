/*
 * Wraps the Play asset pack manager behind IAssetPackManager as one lazily created instance, and
 * re-posts every asynchronous result through a Handler to the looper of the thread that started
 * the call, so callbacks run on that thread. Download requests go through requestDownload, which
 * shares one registered DownloadStatusListener across fetches and records each requested name in
 * pendingPacks. When state updates with status 4, 5 or 0 empty that set, the shared listener is
 * unregistered and cleared, and the next request registers a fresh one. Status queries attach
 * completion listeners to getPackStates tasks, which turn AssetPackStates into per-pack updates or
 * parallel result arrays.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class AssetPackManagerWrapper implements IAssetPackManager {
    /**
     * Set by getInstance; the nested listeners reach the wrapper only through this static field,
     * so it must be set before any of them receives an event.
     */
    private static AssetPackManagerWrapper instance = null;
    private AssetPackManager packManager = null;
    /**
     * Names passed to requestDownload that have not yet reported status 4, 5 or 0; read and
     * changed only while synchronized on instance.
     */
    private HashSet<String> pendingPacks = null;
    /**
     * The listener shared by requestDownload calls; null while no such fetch is tracked, then
     * created and registered on the first request.
     */
    private DownloadStatusListener listener = null;

    /**
     * Forwards each pack state update to a set of callbacks on one fixed looper, and also drives
     * the wrapper's pending-pack bookkeeping.
     */
    private static final class DownloadStatusListener implements AssetPackStateUpdateListener {
        /**
         * A HashSet, so a callback added twice is still notified only once per update.
         */
        private HashSet<IAssetPackManagerDownloadStatusCallback> callbacks = new HashSet<>();
        private Looper looper = null;

        /**
         * Uses the looper of the thread constructing the listener, so every update it forwards is
         * delivered on that thread.
         */
        public DownloadStatusListener(IAssetPackManagerDownloadStatusCallback callback) {
            this(callback, Looper.myLooper());
        }

        public DownloadStatusListener(IAssetPackManagerDownloadStatusCallback callback, Looper looper) {
            super();
            this.callbacks.add(callback);
            this.looper = looper;
        }

        /**
         * The runnable gets a shallow copy, so a callback added while a post is queued does not
         * change the set being iterated on the target thread; the cast is unchecked because clone
         * returns Object.
         */
        @SuppressWarnings("unchecked")
        private static Set<IAssetPackManagerDownloadStatusCallback> copyCallbacks(HashSet<IAssetPackManagerDownloadStatusCallback> callbacks) {
            return (Set<IAssetPackManagerDownloadStatusCallback>) callbacks.clone();
        }

        /**
         * Synchronized on the listener, so addCallback cannot change the set while it is copied.
         */
        private synchronized void onPackStateChanged(AssetPackState state) {
            // Status 4, 5 or 0 removes the pack from pendingPacks; any other status leaves it
            // tracked. This runs for every DownloadStatusListener, including those made by
            // registerDownloadListener.
            if (state.status() == 4 || state.status() == 5 || state.status() == 0) {
                synchronized (AssetPackManagerWrapper.instance) {
                    AssetPackManagerWrapper.instance.pendingPacks.remove(state.name());
                    // Stop listening once no requested pack is still in progress
                    if (AssetPackManagerWrapper.instance.pendingPacks.isEmpty()) {
                        // Unregisters the shared listener, which is not necessarily this one;
                        // clearing the field makes the next requestDownload register a new
                        // listener.
                        AssetPackManagerWrapper.instance.unregisterListener(AssetPackManagerWrapper.instance.listener);
                        AssetPackManagerWrapper.instance.listener = null;
                    }
                }
            }

            // The bookkeeping above still runs before this early return, even with no callbacks.
            if (this.callbacks.size() == 0) {
                return;
            }

            // Each update becomes one runnable on the stored looper carrying the name, status,
            // total and downloaded bytes, progress percentage and error code.
            new Handler(this.looper).post(new StatusUpdateRunnable(DownloadStatusListener.copyCallbacks(this.callbacks), state.name(), state.status(), state.totalBytesToDownload(), state.bytesDownloaded(), state.transferProgressPercentage(), state.errorCode()));
        }

        /**
         * Lets later requestDownload calls join the listener already registered; synchronized
         * against the copy made in onPackStateChanged.
         */
        public final synchronized void addCallback(IAssetPackManagerDownloadStatusCallback callback) {
            this.callbacks.add(callback);
        }

        public final void onStateUpdate(AssetPackState state) {
            this.onPackStateChanged(state);
        }
    }

    /**
     * Turns the result code of the cellular data confirmation into a boolean on the caller's
     * looper; it is added only as a success listener, so a failed task produces no callback.
     */
    private static final class MobileDataConfirmationListener implements OnSuccessListener<Integer> {
        private IAssetPackManagerMobileDataConfirmationCallback callback = null;
        private Looper looper = null;

        public MobileDataConfirmationListener(IAssetPackManagerMobileDataConfirmationCallback callback) {
            super();
            this.callback = callback;
            this.looper = Looper.myLooper();
        }

        private void postConfirmation(Integer resultCode) {
            if (this.callback == null) {
                return;
            }

            // Only Activity.RESULT_OK counts as granted; RESULT_CANCELED or any other code gives
            // false.
            boolean granted = resultCode == Activity.RESULT_OK;
            new Handler(this.looper).post(new ConfirmationRunnable(this.callback, granted));
        }

        public final void onSuccess(Integer resultCode) {
            this.postConfirmation(resultCode);
        }

        private static final class ConfirmationRunnable implements Runnable {
            private IAssetPackManagerMobileDataConfirmationCallback callback = null;
            private boolean granted;

            ConfirmationRunnable(IAssetPackManagerMobileDataConfirmationCallback callback, boolean granted) {
                super();
                this.callback = callback;
                this.granted = granted;
            }

            @Override
            public final void run() {
                this.callback.onMobileDataConfirmationResult(this.granted);
            }
        }
    }

    /**
     * Handles the one-pack state query made by queryPackDownloadStatus: a finished or failed pack
     * is reported once, while a pack still in progress is handed to requestDownload so the same
     * callback follows the rest of its download.
     */
    private static final class PackDownloadQueryListener implements OnCompleteListener<AssetPackStates> {
        private IAssetPackManagerDownloadStatusCallback callback = null;
        private Looper looper = null;
        private String packName = null;

        public PackDownloadQueryListener(IAssetPackManagerDownloadStatusCallback callback, String packName) {
            super();
            this.callback = callback;
            this.looper = Looper.myLooper();
            this.packName = packName;
        }

        /**
         * Byte progress is inferred rather than read: downloaded equals totalBytes when status is
         * 4, otherwise 0, and progress is always 0. With totalBytes 1000, status 4 reports 1000 of
         * 1000 and any other status reports 0 of 1000.
         */
        private void postStatus(String name, int status, int errorCode, long totalBytes) {
            long bytesDownloaded = status == 4 ? totalBytes : 0;
            new Handler(this.looper).post(new StatusUpdateRunnable(Collections.singleton(this.callback), name, status, totalBytes, bytesDownloaded, 0, errorCode));
        }

        public final void onComplete(Task<AssetPackStates> task) {
            AssetPackStates result = null;
            try {
                // getResult throws RuntimeExecutionException when the task failed; the pack is
                // then reported with status 0, that exception's error code and zero bytes.
                result = task.getResult();
            } catch (RuntimeExecutionException exception) {
                this.postStatus(this.packName, 0, exception.getErrorCode(), 0);
                return;
            }

            Map<String, AssetPackState> states = result.packStates();
            // An empty result posts nothing, so the callback hears nothing about this pack.
            if (states.size() == 0) {
                return;
            }

            Iterator<AssetPackState> iterator = states.values().iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    return;
                }

                AssetPackState state = iterator.next();
                // Packs still in progress are fetched and followed by the shared listener
                if ((state.errorCode() == 0) && (state.status() != 4) && (state.status() != 5) && (state.status() != 0)) {
                    // Adds this callback to the shared listener with this query's looper and
                    // starts a fetch, so later updates for the pack come from
                    // DownloadStatusListener and not from here.
                    AssetPackManagerWrapper.instance.requestDownload(state.name(), this.callback, this.looper);
                    continue;
                }
                // The byte total comes from the whole result, not from this state.
                this.postStatus(state.name(), state.status(), state.errorCode(), result.totalBytes());
            }
        }
    }

    /**
     * Answers queryPackStates in one batch: parallel arrays of names, statuses and error codes
     * plus a byte total, posted to the caller's looper.
     */
    private static final class PackStatesQueryListener implements OnCompleteListener<AssetPackStates> {
        private IAssetPackManagerStatusQueryCallback callback = null;
        private Looper looper = null;
        private String[] packNames = null;

        public PackStatesQueryListener(IAssetPackManagerStatusQueryCallback callback, String[] packNames) {
            super();
            this.callback = callback;
            this.looper = Looper.myLooper();
            this.packNames = packNames;
        }

        public final void onComplete(Task<AssetPackStates> task) {
            AssetPackStates result = null;
            // With no callback nobody can be told, so the task result is not even read.
            if (this.callback == null) {
                return;
            }

            try {
                result = task.getResult();
            } catch (RuntimeExecutionException exception) {
                String message = exception.getMessage();
                String[] names = this.packNames;
                int count = names.length;
                int index = 0;
                String[] failedNames = null;
                int[] failedStatuses = null;
                int[] failedErrorCodes = null;

                String name;
                // Report only the pack named in the error, if any
                for (int i = 0; i < count; ++i) {
                    name = names[i];
                    // A pack counts as named when its name is a substring of the message, so the
                    // first listed match wins: with names {"a", "ab"} and a message containing
                    // "ab", "a" is reported.
                    if (!message.contains(name)) {
                        continue;
                    }
                    failedNames = new String[1];
                    failedNames[0] = name;
                    failedStatuses = new int[1];
                    failedStatuses[0] = 0;
                    failedErrorCodes = new int[1];
                    failedErrorCodes[0] = exception.getErrorCode();
                    // Posts a one-entry result with zero bytes and returns, so the other requested
                    // packs get no entry at all.
                    new Handler(this.looper).post(new StatusResultRunnable(this.callback, 0, failedNames, failedStatuses, failedErrorCodes));
                    return;
                }

                // No name matched: every requested pack is reported in request order with status 0
                // and the same error code.
                names = this.packNames;
                int[] statuses = new int[names.length];
                int[] errorCodes = new int[names.length];
                while (true) {
                    if (index >= this.packNames.length) {
                        new Handler(this.looper).post(new StatusResultRunnable(this.callback, 0, this.packNames, statuses, errorCodes));
                        return;
                    }

                    statuses[index] = 0;
                    errorCodes[index] = exception.getErrorCode();
                    ++index;
                }
            }

            // The arrays follow the map's iteration order rather than the order of packNames, and
            // hold only the packs the result contains.
            Map<String, AssetPackState> states = result.packStates();
            int count = states.size();
            String[] names = new String[count];
            int[] statuses = new int[count];
            int[] errorCodes = new int[count];
            Iterator<AssetPackState> iterator = states.values().iterator();

            int index = 0;
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }

                AssetPackState state = iterator.next();
                names[index] = state.name();
                statuses[index] = state.status();
                errorCodes[index] = state.errorCode();
                ++index;
            }

            // result.totalBytes() is passed in the position StatusResultRunnable stores as
            // bytesDownloaded and hands to onStatusResult.
            new Handler(this.looper).post(new StatusResultRunnable(this.callback, result.totalBytes(), names, statuses, errorCodes));
        }

        private static final class StatusResultRunnable implements Runnable {
            private long bytesDownloaded;
            private IAssetPackManagerStatusQueryCallback callback;
            private int[] errorCodes;
            private String[] packNames;
            private int[] statuses;

            StatusResultRunnable(IAssetPackManagerStatusQueryCallback callback, long bytesDownloaded, String[] packNames, int[] statuses, int[] errorCodes) {
                super();
                this.callback = callback;
                this.bytesDownloaded = bytesDownloaded;
                this.packNames = packNames;
                this.statuses = statuses;
                this.errorCodes = errorCodes;
            }

            @Override
            public final void run() {
                this.callback.onStatusResult(this.bytesDownloaded, this.packNames, this.statuses, this.errorCodes);
            }
        }
    }

    /**
     * Delivers one state update to each callback in its set: a snapshot copy when posted by
     * DownloadStatusListener, or a single-element set when posted by PackDownloadQueryListener.
     */
    private static final class StatusUpdateRunnable implements Runnable {
        private Set<IAssetPackManagerDownloadStatusCallback> callbacks = null;
        private long bytesDownloaded;
        private int errorCode;
        private String packName = null;
        private int progress;
        private int status;
        private long totalBytes;

        StatusUpdateRunnable(Set<IAssetPackManagerDownloadStatusCallback> callbacks, String packName, int status, long totalBytes, long bytesDownloaded, int progress, int errorCode) {
            super();
            this.callbacks = callbacks;
            this.packName = packName;
            this.status = status;
            this.totalBytes = totalBytes;
            this.bytesDownloaded = bytesDownloaded;
            this.progress = progress;
            this.errorCode = errorCode;
        }

        @Override
        public final void run() {
            Iterator<IAssetPackManagerDownloadStatusCallback> iterator = this.callbacks.iterator();
            while (iterator.hasNext()) {
                iterator.next().onStatusUpdate(this.packName, this.status, this.totalBytes, this.bytesDownloaded, this.progress, this.errorCode);
            }
        }
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private AssetPackManagerWrapper(Context context) {
        super();
        // Rejects a second instance; getInstance constructs only while instance is null.
        if (AssetPackManagerWrapper.instance != null) {
            throw new RuntimeException("AssetPackManagerWrapper should be created only once. Use getInstance() instead.");
        }

        this.packManager = AssetPackManagerFactory.getInstance(context);
        this.pendingPacks = new HashSet<>();
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static IAssetPackManager getInstance(Context context) {
        if (AssetPackManagerWrapper.instance == null) {
            AssetPackManagerWrapper.instance = new AssetPackManagerWrapper(context);
        }

        return AssetPackManagerWrapper.instance;
    }

    private void requestDownload(String packName, IAssetPackManagerDownloadStatusCallback callback, Looper looper) {
        // Holding the wrapper's lock makes choosing or extending the listener, recording the pack
        // and starting the fetch one step relative to onPackStateChanged clearing the listener.
        synchronized (AssetPackManagerWrapper.instance) {
            if (this.listener == null) {
                // The first callback's looper becomes the listener's, so callbacks added later
                // through addCallback are also notified on that looper, not their own.
                this.listener = new DownloadStatusListener(callback, looper);
                this.packManager.registerListener(this.listener);
            } else {
                this.listener.addCallback(callback);
            }

            this.pendingPacks.add(packName);
            // Starts a fetch for this single name each time, even if it is already in
            // pendingPacks.
            this.packManager.fetch(Collections.singletonList(packName));
        }
    }

    @Override
    public final void cancelPacks(String[] packNames) {
        this.packManager.cancel(Arrays.asList(packNames));
    }

    @Override
    public final String getPackPath(String packName) {
        AssetPackLocation location = this.packManager.getPackLocation(packName);
        if (location == null) {
            // An empty string, never null, signals that the manager returned no location for the
            // pack.
            return "";
        }

        return location.assetsPath();
    }

    @Override
    public final void queryPackDownloadStatus(String[] packNames, IAssetPackManagerDownloadStatusCallback callback) {
        int count = packNames.length;
        int i;
        for (i = 0; i < count; ++i) {
            // One task per name, so each pack resolves and reports on its own, and a failure for
            // one leaves the others untouched.
            this.packManager.getPackStates(Collections.singletonList(packNames[i])).addOnCompleteListener(new PackDownloadQueryListener(callback, packNames[i]));
        }
    }

    @Override
    public final void queryPackStates(String[] packNames, IAssetPackManagerStatusQueryCallback callback) {
        // One task for all names, so the callback gets a single batch answer, even when the task
        // fails.
        this.packManager.getPackStates(Arrays.asList(packNames)).addOnCompleteListener(new PackStatesQueryListener(callback, packNames));
    }

    @Override
    public final Object registerDownloadListener(IAssetPackManagerDownloadStatusCallback callback) {
        // The callback runs on the caller's looper; the returned object is the token
        // unregisterListener expects.
        DownloadStatusListener downloadListener = new DownloadStatusListener(callback);
        this.packManager.registerListener(downloadListener);
        return downloadListener;
    }

    @Override
    public final void removePack(String packName) {
        this.packManager.removePack(packName);
    }

    @Override
    public final void showMobileDataConfirmation(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback) {
        this.packManager.showCellularDataConfirmation(activity).addOnSuccessListener(new MobileDataConfirmationListener(callback));
    }

    @Override
    public final void unregisterListener(Object downloadListener) {
        // Objects not created by this class are ignored without error.
        if (!(downloadListener instanceof DownloadStatusListener)) {
            return;
        }

        this.packManager.unregisterListener(((DownloadStatusListener) downloadListener));
    }
}
