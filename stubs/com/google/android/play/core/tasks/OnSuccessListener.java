// Replacement for Play Core's tasks (no registry serves Play Core).
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
