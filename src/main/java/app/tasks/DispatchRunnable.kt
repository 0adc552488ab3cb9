/*
 * Packs an action and its three arguments into one Runnable, so the action can be handed to an
 * executor or queue and run later on that executor's thread. The integer opcode, fixed at
 * construction, picks a branch in run. Each branch casts first, second and third to the types it
 * expects and then acts on them. Only branches 0 (look up a backend, encode the event, schedule
 * the encoded result) and 1 (load an emoji font and report to a callback) hold their own logic.
 * The others hand the three values on, in order, to a helper called through a class name.
 */
package app.tasks

import transport.Priority

import runtime.EmojiInitRequest
import runtime.EventData
import runtime.TransportContext

import emoji.EmojiState
import emoji.InitListener

import fonts.FontProviders

import callbacks.InitCallback

import encoding.EventEncoderBackend

import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.E0_2
import androidx.fragment.app.e_2
import androidx.fragment.app.n_2

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.LoadBundleTask
import com.google.firebase.firestore.bundle.BundleReader
import com.google.firebase.firestore.core.AsyncEventListener
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.util.AsyncQueue
import com.mapbox.common.LifecycleMonitorAndroid
import com.mapbox.common.LifecycleMonitoringState
import com.mapbox.common.TileRegionEstimateProgress
import com.mapbox.common.TileRegionLoadProgress
import com.mapbox.maps.StylePackLoadProgress
import com.mapbox.maps.mapbox_maps.offline.OfflineController
import com.mapbox.maps.mapbox_maps.offline.TileStoreController
import com.onesignal.core.internal.application.impl.ApplicationService

import io.flutter.plugins.firebase.auth.FlutterFirebaseAuthUser
import io.flutter.plugins.firebase.auth.GeneratedAndroidFirebaseAuth
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.firestore.FlutterFirebaseFirestorePlugin
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin

import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Semaphore
import java.util.concurrent.ThreadPoolExecutor

import org.maplibre.android.offline.OfflineManager
import org.maplibre.android.offline.`OfflineManager$createOfflineRegion$1`
import org.maplibre.android.offline.`OfflineManager$getOfflineRegion$1`
import org.maplibre.android.offline.`OfflineManager$listOfflineRegions$1`
import org.maplibre.android.offline.`OfflineManager$mergeOfflineDatabaseFiles$1`
import org.maplibre.android.offline.OfflineRegion
import org.maplibre.android.offline.`OfflineRegion$delete$1`

/**
 * Runnable that performs one of several actions, chosen by [opcode], on the three captured values.
 */
class DispatchRunnable(
    val first: Any?,
    val second: Any?,
    val opcode: Int,
    val third: Any?
) : Runnable {

    /**
     * Shortcut for the scheduling branch: it always stores opcode 0 and puts scheduler, context
     * and event into first, second and third, which is the order branch 0 reads them back in.
     */
    constructor(
        scheduler: TransportScheduler,
        context: TransportContext,
        priority: Priority,
        event: EventData
    ) : this(scheduler, context, 0, event)

    /**
     * Runs one branch per call. The casts at the top of each branch sit outside any try, so a
     * value of the wrong type makes run throw to whoever runs it. Only the work after the casts in
     * branches 0 and 1 is guarded.
     */
    public override fun run() {
        when (opcode) {
            // Work moves from the calling thread to the scheduler's executor: the lookup and
            // encoding run here, and only the encoded result is queued.
            0 -> {
                val scheduler = first as TransportScheduler
                val context = second as TransportContext
                // The backend name comes from the context, so two events with different contexts
                // can go to different backends in the same registry.
                val backendName = context.backendName
                val event = third as EventData
                val log = TransportScheduler.logger
                try {
                    // A null result means no backend is registered under that name.
                    val backend = scheduler.backendRegistry.get(backendName)
                    // With no backend, the warning is followed by the exception below, and nothing
                    // reaches the executor.
                    if (backend == null) {
                        val message = "Transport backend '$backendName' is not registered"
                        log.warning(message)
                        throw IllegalArgumentException(message)
                    } else {
                        // Encoding runs on this thread, before anything is queued. If the backend
                        // is not an EventEncoderBackend, or encode throws, control jumps to the
                        // catch below and nothing is scheduled.
                        val encoded = (backend as EventEncoderBackend).encode(event)
                        val executor = scheduler.executor
                        // The follow-up task carries the encoded form, not the raw event, so the
                        // next stage never encodes again.
                        val task = SchedulingRunnable(scheduler, context, 0, encoded)
                        executor.execute(task)
                    }
                } catch (e: Exception) {
                    // Exceptions are logged and then thrown on to whoever runs this. If the
                    // exception has no message, the text becomes "Error scheduling event null".
                    log.warning("Error scheduling event " + e.message)
                    throw e
                }
            }
            // Branch 1 sets up emoji font loading with a caller-supplied pool and reports the
            // outcome through the callback.
            1 -> {
                val request = first as EmojiInitRequest
                val callback = second as InitCallback
                val executor = third as ThreadPoolExecutor
                try {
                    // A null factory is turned into an exception here, so a missing provider
                    // reaches the callback through the same catch as any other failure.
                    val factory = FontProviders.create(request.context)
                    if (factory == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    // The loader must be an EmojiState, otherwise the cast fails inside the try
                    // and goes to the failure path.
                    val state = factory.loader as EmojiState
                    // The pool is assigned while holding the state's lock, so other code that
                    // synchronizes on the same lock sees the new executor.
                    synchronized(state.lock) {
                        state.executor = executor
                    }
                    // Loading starts only after the executor is set. The listener gets the same
                    // callback and pool, so later results go to the same place.
                    factory.loader.load(InitListener(callback, executor))
                } catch (e: Throwable) {
                    // On any failure (no provider, wrong loader type, or a throw from load) the
                    // callback hears of it once and the pool is shut down.
                    // ThreadPoolExecutor.shutdown accepts no new tasks but lets tasks already
                    // queued finish.
                    callback.onFailed(e)
                    executor.shutdown()
                }
            }
            2 -> {
                // Branch 2 takes a container, a child view and a third value, in that order.
                val container = first as ViewGroup
                val specialEffectsController = third as e_2
                // The view's transition is ended on the container before the third value is passed
                // to the call on the next line.
                container.endViewTransition(second as View)
                specialEffectsController.c.a.c(specialEffectsController)
            }
            3 -> {
                val from = first as E0_2
                val to = second as E0_2
                val options = third as n_2
                // Branch 3 reads a fragment from each of the first two values and a flag from the
                // third.
                val inFragment = from.c_2
                val outFragment = to.c_2
                val isPop = options.o
                // When the flag is true, the callback is read from the second value's fragment;
                // otherwise it is read from the first value's.
                if (isPop) {
                    outFragment.getEnterTransitionCallback()
                } else {
                    inFragment.getEnterTransitionCallback()
                }
            }
            4 -> {
                // From here on, each branch forwards first, second and third, unchanged and in
                // that order, to the named helper.
                val asyncEventListener = first as AsyncEventListener
                // The second value is passed without a cast, so any value, null included, goes
                // through. A plain `as` on the third value means a null there makes run throw.
                val value = second
                val firebaseFirestoreException = third as FirebaseFirestoreException
                AsyncEventListener.a(asyncEventListener, value, firebaseFirestoreException)
            }
            5 -> {
                val firestoreClient = first as FirestoreClient
                val bundleReader = second as BundleReader
                val loadBundleTask = third as LoadBundleTask
                FirestoreClient.c(firestoreClient, bundleReader, loadBundleTask)
            }
            6 -> {
                val firestoreClient = first as FirestoreClient
                // A cast to List<*> checks only that the value is a List; its elements are not
                // checked.
                val documentsToQuery = second as List<*>
                val tcs = third as TaskCompletionSource<*>
                FirestoreClient.e(firestoreClient, documentsToQuery, tcs)
            }
            7 -> {
                val firestoreClient = first as FirestoreClient
                val indexId = second as String
                val tcs = third as TaskCompletionSource<*>
                FirestoreClient.i(firestoreClient, indexId, tcs)
            }
            8 -> {
                val runnable = first as Runnable
                // Arrays keep their element type at run time, so this cast checks for an array of
                // Throwable, not just any array.
                val executionException = second as Array<Throwable?>
                val semaphore = third as Semaphore
                AsyncQueue.b(runnable, executionException, semaphore)
            }
            9 -> {
                val callable = first as Callable<*>
                val shutdownExecutor = second as Executor
                val tcs = third as TaskCompletionSource<*>
                AsyncQueue.c(callable, shutdownExecutor, tcs)
            }
            10 -> {
                // Only the Map.Entry type is checked here; the key and value types are not.
                val monitor = first as Map.Entry<*, *>
                val newState = second as LifecycleMonitoringState
                val userId = third as String
                LifecycleMonitorAndroid.d(monitor, newState, userId)
            }
            11 -> {
                val controller = first as OfflineController
                val styleURI = second as String
                val progress = third as StylePackLoadProgress
                OfflineController.i(controller, styleURI, progress)
            }
            12 -> {
                val controller = first as TileStoreController
                val tileRegionId = second as String
                val progress = third as TileRegionLoadProgress
                TileStoreController.r(controller, tileRegionId, progress)
            }
            13 -> {
                val controller = first as TileStoreController
                val tileRegionId = second as String
                val progress = third as TileRegionEstimateProgress
                TileStoreController.s(controller, tileRegionId, progress)
            }
            14 -> {
                val service = first as ApplicationService
                val listener = second as Runnable
                // The same ApplicationService may be passed as both first and third; the branch
                // only requires that each value has that type.
                val self = third as ApplicationService
                ApplicationService.b(service, listener, self)
            }
            15 -> {
                val appPigeonFirebaseApp = first as GeneratedAndroidFirebaseAuth.AuthPigeonFirebaseApp
                val signInAnonymouslyCallback = second as GeneratedAndroidFirebaseAuth.Result<*>
                // The nullable cast lets a null third value through in this branch, unlike the
                // non-null casts in most other branches.
                val flag = third as Boolean?
                FlutterFirebaseAuthUser.F(appPigeonFirebaseApp, signInAnonymouslyCallback, flag)
            }
            16 -> {
                val plugin = first as FlutterFirebaseCorePlugin
                // The FirebaseApp and the completion source are passed on as received; this branch
                // does not complete the source itself.
                val firebaseApp = second as FirebaseApp
                val tcs = third as TaskCompletionSource<*>
                FlutterFirebaseCorePlugin.n(plugin, firebaseApp, tcs)
            }
            17 -> {
                val appPigeonFirebaseApp = first as GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp
                // The cast checks only that the value is a List, whatever its element type.
                val transactionId = second as List<*>
                val result = third as GeneratedAndroidFirebaseFirestore.Result<*>
                FlutterFirebaseFirestorePlugin.H(appPigeonFirebaseApp, transactionId, result)
            }
            18 -> {
                val appPigeonFirebaseApp = first as GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp
                // Each of branches 17 to 19 takes the same app type in first and a Result in
                // third; only the middle value's type differs.
                val settings = second as GeneratedAndroidFirebaseFirestore.PersistenceCacheIndexManagerRequest
                val result = third as GeneratedAndroidFirebaseFirestore.Result<*>
                FlutterFirebaseFirestorePlugin.y(appPigeonFirebaseApp, settings, result)
            }
            19 -> {
                val appPigeonFirebaseApp = first as GeneratedAndroidFirebaseFirestore.FirestorePigeonFirebaseApp
                val persistenceKey = second as String
                val result = third as GeneratedAndroidFirebaseFirestore.Result<*>
                FlutterFirebaseFirestorePlugin.L(appPigeonFirebaseApp, persistenceKey, result)
            }
            20 -> {
                val plugin = first as FlutterFirebaseMessagingPlugin
                val arguments = second as Map<*, *>
                val tcs = third as TaskCompletionSource<*>
                // As in the other branches that take a TaskCompletionSource, the source is only
                // forwarded from here.
                FlutterFirebaseMessagingPlugin.p(plugin, arguments, tcs)
            }
            21 -> {
                // Branches 21 to 28 come in pairs, two per OfflineManager helper class. Each pair
                // calls two different helpers on that class, and the third value's type differs
                // between the two branches of a pair.
                val offlineManager = first as OfflineManager
                val options = second as OfflineManager.CreateOfflineRegionCallback
                // In this branch the third value must be a String, while the next branch expects
                // an OfflineRegion. Putting a value of one type under the other's opcode throws
                // ClassCastException.
                val offlineRegion = third as String
                `OfflineManager$createOfflineRegion$1`.a(offlineManager, options, offlineRegion)
            }
            22 -> {
                val offlineManager = first as OfflineManager
                val callback = second as OfflineManager.CreateOfflineRegionCallback
                val offlineRegion = third as OfflineRegion
                `OfflineManager$createOfflineRegion$1`.b(offlineManager, callback, offlineRegion)
            }
            23 -> {
                val offlineManager = first as OfflineManager
                val callback = second as OfflineManager.GetOfflineRegionCallback
                val result = third as OfflineRegion
                `OfflineManager$getOfflineRegion$1`.a(offlineManager, callback, result)
            }
            24 -> {
                val offlineManager = first as OfflineManager
                val result = second as OfflineManager.GetOfflineRegionCallback
                val errorMessage = third as String
                `OfflineManager$getOfflineRegion$1`.c(offlineManager, result, errorMessage)
            }
            25 -> {
                val offlineManager = first as OfflineManager
                val callback = second as OfflineManager.ListOfflineRegionsCallback
                // This cast checks that the array holds OfflineRegion elements.
                val regions = third as Array<OfflineRegion>
                `OfflineManager$listOfflineRegions$1`.a(offlineManager, callback, regions)
            }
            26 -> {
                val offlineManager = first as OfflineManager
                val callback = second as OfflineManager.ListOfflineRegionsCallback
                val error = third as String
                `OfflineManager$listOfflineRegions$1`.b(offlineManager, callback, error)
            }
            27 -> {
                val offlineManager = first as OfflineManager
                val error = second as OfflineManager.MergeOfflineRegionsCallback
                val regions = third as String
                // The opcodes here are reversed compared with the earlier pairs: 27 calls the
                // helper b and 28 calls a.
                `OfflineManager$mergeOfflineDatabaseFiles$1`.b(offlineManager, error, regions)
            }
            28 -> {
                val offlineManager = first as OfflineManager
                val callback = second as OfflineManager.MergeOfflineRegionsCallback
                val regions = third as Array<OfflineRegion>
                `OfflineManager$mergeOfflineDatabaseFiles$1`.a(offlineManager, callback, regions)
            }
            else -> {
                // Every opcode not listed above lands here, including 29 and any negative value.
                // An unexpected opcode therefore shows up as a cast failure on the first value
                // rather than as an unknown-opcode error.
                val offlineRegion = first as OfflineRegion
                val callback = second as OfflineRegion.OfflineRegionDeleteCallback
                val error = third as String
                // This is the only branch whose first value is an OfflineRegion rather than an
                // OfflineManager.
                `OfflineRegion$delete$1`.b(offlineRegion, callback, error)
            }
        }
    }
}
