// Stand-in for Google Play services' Task (com.google.android.gms.tasks), not rebuilt: a task
// that is already complete; a listener added to it is told at once. Only what the push code calls.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        // Calls the listener at once on the caller's thread, unlike Play services.
        listener.onComplete(this);
        return this;
    }
}
