// Stands in for FlutterFire's messaging plug-in.
package io.flutter.plugins.firebase.messaging

import com.google.android.gms.tasks.TaskCompletionSource

class FlutterFirebaseMessagingPlugin {
    companion object {
        /** Completes [source] with the arguments. */
        fun p(plugin: FlutterFirebaseMessagingPlugin, arguments: Map<*, *>, source: TaskCompletionSource<*>) =
            (source as TaskCompletionSource<Any?>).setResult(arguments)
    }
}
