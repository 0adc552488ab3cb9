// Stands in for FlutterFire's auth plug-in.
package io.flutter.plugins.firebase.auth

class GeneratedAndroidFirebaseAuth {
    class AuthPigeonFirebaseApp(val appName: String)

    fun interface Result<T> {
        fun success(result: T)
    }
}

object FlutterFirebaseAuthUser {
    /** Answers [result] with [flag]. */
    fun F(app: GeneratedAndroidFirebaseAuth.AuthPigeonFirebaseApp, result: GeneratedAndroidFirebaseAuth.Result<*>, flag: Boolean?) =
        (result as GeneratedAndroidFirebaseAuth.Result<Any?>).success(flag)
}
