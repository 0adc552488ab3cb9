// Stands in for FlutterFire's Firestore plug-in.
package io.flutter.plugins.firebase.firestore

class GeneratedAndroidFirebaseFirestore {
    class FirestorePigeonFirebaseApp(val appName: String)

    enum class PersistenceCacheIndexManagerRequest { ENABLE_INDEX_AUTO_CREATION, DISABLE_INDEX_AUTO_CREATION, DELETE_ALL_INDEXES }

    /**
     * This stub's Result has only success, while FlutterFire's Pigeon-generated Result also has
     * error(Throwable), so nothing here can report a failure.
     */
    fun interface Result<T> {
        fun success(result: T)
    }
}

/** Each helper answers its result with the value it is handed. */
object FlutterFirebaseFirestorePlugin {
    private fun answer(result: GeneratedAndroidFirebaseFirestore.Result<*>, value: Any?) =
        (result as GeneratedAndroidFirebaseFirestore.Result<Any?>).success(value)

    fun H(app: GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp, ids: List<*>, result: GeneratedAndroidFirebaseFirestore.Result<*>) =
        answer(result, ids)

    fun y(
        app: GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp,
        request: GeneratedAndroidFirebaseFirestore.PersistenceCacheIndexManagerRequest,
        result: GeneratedAndroidFirebaseFirestore.Result<*>
    ) = answer(result, request)

    fun L(app: GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp, key: String, result: GeneratedAndroidFirebaseFirestore.Result<*>) =
        answer(result, key)
}
