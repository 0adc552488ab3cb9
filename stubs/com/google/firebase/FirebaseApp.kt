// Stands in for Firebase's FirebaseApp.
package com.google.firebase

/** A Firebase app, known by its name. */
class FirebaseApp(val name: String)
