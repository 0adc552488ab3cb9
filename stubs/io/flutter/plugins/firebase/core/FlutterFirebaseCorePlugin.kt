// Stands in for FlutterFire's core plug-in.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp

class FlutterFirebaseCorePlugin {
    companion object {
        /** Completes [source] with the app's name. */
        fun n(plugin: FlutterFirebaseCorePlugin, app: FirebaseApp, source: TaskCompletionSource<*>) =
            (source as TaskCompletionSource<Any?>).setResult(app.name)
    }
}
