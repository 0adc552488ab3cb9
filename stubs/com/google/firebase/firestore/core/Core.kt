// Stands in for Cloud Firestore's client and its listener wrapper.
package com.google.firebase.firestore.core

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.LoadBundleTask
import com.google.firebase.firestore.bundle.BundleReader

/** Wraps a snapshot listener; [a] hands a value and an error to it. */
class AsyncEventListener(val listener: (Any?, FirebaseFirestoreException?) -> Unit) {
    companion object {
        fun a(wrapper: AsyncEventListener, value: Any?, error: FirebaseFirestoreException) =
            wrapper.listener(value, error)
    }
}

/** A Firestore client with its local documents by path. */
class FirestoreClient(val documents: MutableMap<String, Any?> = mutableMapOf()) {
    companion object {
        /** Loads the reader's documents into the client and tells the task how many. */
        fun c(client: FirestoreClient, reader: BundleReader, task: LoadBundleTask) {
            client.documents.putAll(reader.documents)
            task.loaded = reader.documents.size
        }

        /** Completes the source with the documents at those paths (null for each one missing). */
        fun e(client: FirestoreClient, paths: List<*>, source: TaskCompletionSource<*>) =
            (source as TaskCompletionSource<Any?>).setResult(paths.map { client.documents[it] })

        /** Completes the source with the document at that path (null when missing). */
        fun i(client: FirestoreClient, path: String, source: TaskCompletionSource<*>) =
            (source as TaskCompletionSource<Any?>).setResult(client.documents[path])
    }
}
