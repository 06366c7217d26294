/* Stand-in for Google Play services (tasks): the outcome of a Play services call, a result or an exception. */
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * The calls here finish before they return, so every Task is complete when it is made (see
 * Tasks) and a listener added to it is called at once, on the caller's thread. The Activity of the
 * Activity-scoped forms only bounds how long a listener is kept, which does not matter then.
 */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    /** The result; a failed task throws a RuntimeException around its exception. */
    public TResult getResult() {
        if (exception != null) {
            // Play services throws a RuntimeExecutionException here, where this stub throws a
            // plain RuntimeException.
            throw new RuntimeException(exception);
        }
        return result;
    }

    /** The result; a failed task throws its exception as is when it is an X. */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception != null && exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        return getResult();
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            // Runs at once on the caller's thread, while Play services posts the call to the main
            // thread.
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(listener);
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return addOnFailureListener(listener);
    }
}
