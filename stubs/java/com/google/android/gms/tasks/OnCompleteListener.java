// Stand-in for Google Play services' task listener (com.google.android.gms.tasks), not rebuilt:
// only what the push code calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
