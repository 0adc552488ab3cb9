// Stands in for Cloud Firestore's exception and bundle-loading task.
package com.google.firebase.firestore

class FirebaseFirestoreException(message: String) : Exception(message)

/** The loading of a bundle; [loaded] is how many documents it loaded, null while it runs. */
class LoadBundleTask {
    @Volatile var loaded: Int? = null
}
