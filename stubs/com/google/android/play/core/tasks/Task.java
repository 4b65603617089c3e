// Replacement for Play Core's tasks (no registry serves Play Core): a result that completes once,
// with a value or with a RuntimeExecutionException. Listeners added after completion run at once.
package com.google.android.play.core.tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners run synchronously on the thread that completes the task or adds them, whereas Play
 * Core's tasks post them to the main thread.
 */
public class Task<T> {
    private boolean complete;
    private T result;
    private RuntimeExecutionException exception;
    private final List<OnCompleteListener<T>> completeListeners = new ArrayList<>();
    private final List<OnSuccessListener<? super T>> successListeners = new ArrayList<>();

    public static <T> Task<T> forResult(T result) {
        Task<T> task = new Task<>();
        task.setResult(result);
        return task;
    }

    public static <T> Task<T> forException(RuntimeExecutionException exception) {
        Task<T> task = new Task<>();
        task.exception = exception;
        task.complete();
        return task;
    }

    public void setResult(T result) {
        this.result = result;
        complete();
    }

    private void complete() {
        complete = true;
        for (OnCompleteListener<T> listener : completeListeners) listener.onComplete(this);
        if (exception == null) {
            for (OnSuccessListener<? super T> listener : successListeners) listener.onSuccess(result);
        }
        completeListeners.clear();
        successListeners.clear();
    }

    public T getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw exception;
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (complete) {
            listener.onComplete(this);
        } else {
            completeListeners.add(listener);
        }
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (!complete) {
            successListeners.add(listener);
        } else if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }
}
