// Replacement for Play Core's tasks (no registry serves Play Core).
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
