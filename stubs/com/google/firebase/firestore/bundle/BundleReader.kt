// Stands in for Cloud Firestore's bundle reader.
package com.google.firebase.firestore.bundle

/** A bundle as read: its documents by path. */
class BundleReader(val documents: Map<String, Any?>)
