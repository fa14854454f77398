// Stand-in for the Google Play services Task API (com.google.android.gms.tasks), which cannot be
// fetched here; only the members this project calls.
package com.google.android.gms.tasks

fun interface OnSuccessListener<in T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

/**
 * Always complete when created: a null [exception] means success with [result]. Listeners run at
 * once on the calling thread, and only the one matching the outcome runs.
 */
class Task<T> internal constructor(private val result: T?, private val exception: Exception?) {

    /**
     * Real Play services Tasks call listeners later, on the main thread.
     */
    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        if (exception == null) {
            @Suppress("UNCHECKED_CAST")
            listener.onSuccess(result as T)
        }
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        exception?.let { listener.onFailure(it) }
        return this
    }
}
