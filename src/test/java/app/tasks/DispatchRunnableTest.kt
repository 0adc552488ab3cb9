/*
 * Tests DispatchRunnable, built from three values and an opcode, by giving each opcode objects of
 * the types it expects and recording in got what reaches them. The opcode selects the work:
 * loading the emoji font for an InitCallback, or handing the second and third values to an
 * operation on the first, covering Firestore, Flutter plugin, map offline, lifecycle and
 * offline-region callback objects. TransportScheduler is checked alongside: it encodes an event
 * through its registered backend and stores it by way of its executor. schedule and loadFont each
 * wait for their executor to terminate before results are read. In every case tried, wrong value
 * types and an unknown opcode end in ClassCastException.
 */
package app.tasks

import android.content.Intent
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.*
import callbacks.InitCallback
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.*
import com.google.firebase.firestore.bundle.BundleReader
import com.google.firebase.firestore.core.*
import com.mapbox.common.*
import com.mapbox.maps.StylePackLoadProgress
import com.mapbox.maps.mapbox_maps.offline.*
import com.onesignal.core.internal.application.impl.ApplicationService
import devicefonts.EmojiFontProvider
import encoding.EventEncoderBackend
import fonts.FontProviders
import io.flutter.plugins.firebase.auth.GeneratedAndroidFirebaseAuth as Auth
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore as Fs
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin
import java.util.concurrent.*
import java.util.logging.Filter
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.offline.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import runtime.*
import transport.Priority

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val app = RuntimeEnvironment.getApplication()
    private val got = mutableListOf<Any?>()
    private fun see(vararg v: Any?) = got.addAll(v)
    /**
     * The helper takes the opcode first, but the constructor takes it third, after the first two
     * values. The runnable's run is called directly on the test thread.
     */
    private fun run(op: Int, a: Any?, b: Any?, c: Any?) = DispatchRunnable(a, b, op, c).run()

    private fun schedule(backend: Any?) = TransportScheduler().apply {
        // A null backend leaves cct unregistered, which is the missing-backend case.
        if (backend != null) backendRegistry["cct"] = backend
        // Scheduling failures are caught and recorded in got rather than failing the test, so a
        // test can check which exception each case produced.
        runCatching { schedule(TransportContext("cct"), Priority.DEFAULT, EventData("open", "1")) }.exceptionOrNull()?.let { see(it) }
        // Shutting the executor down and waiting up to nine seconds lets any submitted task finish
        // before the store is read.
        executor.run { shutdown(); assertTrue(awaitTermination(9, TimeUnit.SECONDS)) }
    }

    @Test
    fun encodedEventReachesStoreThroughExecutor() {
        // The backend encodes an event as name=payload, so the open event with payload 1 is stored
        // as the bytes of open=1.
        val scheduler = schedule(EventEncoderBackend { "${it.name}=${it.payload}".toByteArray() })
        assertEquals(listOf("open=1"), scheduler.store[TransportContext("cct")]!!.map { String(it) })
    }

    @Test
    fun missingOrNonEncodingBackendWarnsAndThrows() {
        // The filter copies each log message into got; see returns addAll's result for a single
        // value, so the record is still let through.
        TransportScheduler.logger.filter = Filter { see(it.message) }
        // null stands for no registered backend, and Any() for a backend that is not an encoder.
        for (backend in listOf(null, Any())) {
            val scheduler = schedule(backend)
            assertTrue(scheduler.store.isEmpty())
            // A taskCount of 0 shows the failure came before anything was submitted to the
            // executor.
            assertEquals(0L, scheduler.executor.taskCount)
        }
        TransportScheduler.logger.filter = null
        assertEquals("Transport backend 'cct' is not registered", got[0])
        assertTrue((got[1] as String).startsWith("Error scheduling event "))
        // Because filterIsInstance keeps order, the first exception belongs to the null backend
        // and the second to the non-encoding one.
        assertEquals(listOf(IllegalArgumentException::class, ClassCastException::class), got.filterIsInstance<Exception>().map { it::class })
    }

    /**
     * The load gets this single-thread pool as its third value. awaitTermination returns true only
     * if the load has shut the pool down.
     */
    private fun loadFont() = ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue()).also {
        // Opcode 1 loads the emoji font for the request and reports either the font bytes or the
        // failure to the callback.
        run(1, EmojiInitRequest(app), object : InitCallback {
            override fun onLoaded(font: ByteArray) { see(font) }
            override fun onFailed(error: Throwable) { see(error) }
        }, it)
        assertTrue(it.awaitTermination(9, TimeUnit.SECONDS))
    }

    @Test
    fun emojiFontComesFromRegisteredProvider() {
        // The provider is created under a test authority and made resolvable for
        // FontProviders.ACTION, so a query for that action finds it.
        val info = ProviderInfo().apply { authority = "fonts.test"; packageName = authority; name = EmojiFontProvider::class.java.name }
        Robolectric.buildContentProvider(EmojiFontProvider::class.java).create(info)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(FontProviders.ACTION), ResolveInfo().apply { providerInfo = info })
        loadFont()
        // The callback must receive exactly the bytes of the provider's FONT resource, and only
        // once.
        assertArrayEquals(EmojiFontProvider::class.java.getResourceAsStream(EmojiFontProvider.FONT)!!.readBytes(), got.single() as ByteArray)
    }

    @Test
    fun noFontProviderFailsOnceAndShutsPoolDown() {
        loadFont()
        // With no provider registered, the callback gets a single RuntimeException and no font;
        // loadFont has already asserted that the pool terminated.
        assertEquals("EmojiCompat font provider not available on this device.", (got.single() as RuntimeException).message)
    }

    @Test
    fun forwardingOpcodesHandOnTheirValues() {
        val container = FrameLayout(app)
        val child = View(app).also { container.addView(it); container.startViewTransition(it) }
        val effects = SpecialEffectsController()
        val effect = e_2(E0_2(Fragment(), effects))
        run(2, container, child, effect)
        // Opcode 2 leads the special effects controller to record the effect as finished.
        assertEquals(listOf(effect), effects.finished)
        // Opcode 3 is checked only for not throwing.
        run(3, E0_2(Fragment(), effects), E0_2(Fragment(), effects), n_2(true))

        val error = FirebaseFirestoreException("denied")
        val client = FirestoreClient()
        val bundle = LoadBundleTask()
        // One task source for each opcode that completes a task: 6, 7, 9, 16 and 20.
        val tcs = List(5) { TaskCompletionSource<Any?>() }
        val thrown = arrayOfNulls<Throwable>(1)
        val done = Semaphore(0)
        run(4, AsyncEventListener { v, e -> see(v, e) }, "snap", error)
        run(5, client, BundleReader(mapOf("a/1" to 7)), bundle)
        run(6, client, listOf("a/1", "a/2"), tcs[0])
        run(7, client, "a/1", tcs[1])
        run(8, Runnable { throw error }, thrown, done)
        run(9, Callable { 9 }, Executor { it.run() }, tcs[2])
        run(16, FlutterFirebaseCorePlugin(), FirebaseApp("main"), tcs[3])
        run(20, FlutterFirebaseMessagingPlugin(), mapOf("to" to 1), tcs[4])
        // Traced: opcode 5 must run first, because opcode 6 returns 7 for a/1, loaded from the
        // bundle, and null for a/2. Opcode 7 gives the single value, 7. Opcode 9 runs the callable
        // on the inline executor and gives 9. Opcode 16 gives the app's name. Opcode 20 passes the
        // map back.
        assertEquals(listOf(listOf(7, null), 7, 9, "main", mapOf("to" to 1)), tcs.map { it.task.result })
        // Opcode 8 runs the failing runnable, stores what it threw in the one-element array and
        // releases the semaphore once, even though the runnable failed.
        assertEquals(listOf(1, error, 1), listOf(bundle.loaded, thrown[0], done.availablePermits()))

        val offline = OfflineController()
        val tiles = TileStoreController()
        val p = listOf(StylePackLoadProgress(), TileRegionLoadProgress(), TileRegionEstimateProgress())
        run(11, offline, "s", p[0])
        run(12, tiles, "l", p[1])
        run(13, tiles, "e", p[2])
        // Opcodes 11 to 13 record each progress under its id: style packs in the offline
        // controller, and tile region loads and estimates in the tile store controller.
        assertEquals(listOf(mapOf("s" to p[0]), mapOf("l" to p[1], "e" to p[2])), listOf(offline.progress, tiles.progress))

        val fsApp = Fs.FirestorePigeonFirebaseApp("main")
        val result = Fs.Result<Any?> { see(it) }
        val service = ApplicationService()
        val request = Fs.PersistenceCacheIndexManagerRequest.DELETE_ALL_INDEXES
        // Opcode 10 takes a map entry, so the observer is wrapped in a one-entry map to obtain
        // one.
        run(10, mapOf(LifecycleMonitorAndroid.Observer { s, id -> see(s, id) } to 0).entries.first(), LifecycleMonitoringState.RESUMED, "u")
        run(14, service, Runnable { see("ran") }, service)
        run(15, Auth.AuthPigeonFirebaseApp("main"), Auth.Result<Any?> { see(it) }, true)
        run(17, fsApp, listOf("t1"), result)
        run(18, fsApp, request, result)
        run(19, fsApp, "key", result)
        // got holds, in call order, what reached each callback, handler or result: opcode 4's
        // value and error, opcode 10's state and id, opcode 14's runnable, opcode 15's flag, and
        // the second values of opcodes 17 to 19.
        assertEquals(listOf("snap", error, LifecycleMonitoringState.RESUMED, "u", "ran", true, listOf("t1"), request, "key"), got)
    }

    @Test
    fun offlineCallbacksGetTheirValueAndWrongTypesThrow() {
        val callback = object : OfflineManager.CreateOfflineRegionCallback, OfflineManager.GetOfflineRegionCallback,
            OfflineManager.ListOfflineRegionsCallback, OfflineManager.MergeOfflineRegionsCallback, OfflineRegion.OfflineRegionDeleteCallback {
            override fun onCreate(r: OfflineRegion) { see(r) }
            override fun onRegion(r: OfflineRegion) { see(r) }
            override fun onList(r: Array<OfflineRegion>) { see(r) }
            override fun onMerge(r: Array<OfflineRegion>) { see(r) }
            override fun onError(e: String) { see(e) }
        }
        val manager = OfflineManager()
        val region = OfflineRegion()
        val regions = arrayOf(region)
        // Opcodes 21 to 29 each pass the third value to one callback method. Strings reach
        // onError, so this list also shows which opcodes report errors: 21, 24, 26, 27 and 29.
        val thirds = listOf("e21", region, region, "e24", regions, "e26", "e27", regions, "e29")
        // Only opcode 29 acts on the region itself rather than on the manager.
        thirds.forEachIndexed { i, third -> run(21 + i, if (i == 8) region else manager, callback, third) }
        assertEquals(thirds, got)
        // Opcode 22 normally passes on a region, and a string there fails the cast.
        assertThrows(ClassCastException::class.java) { run(22, manager, callback, "not a region") }
        assertThrows(ClassCastException::class.java) { run(-1, manager, callback, "e") }
        // An Object array where opcode 8 took a Throwable array also fails with
        // ClassCastException.
        assertThrows(ClassCastException::class.java) { run(8, Runnable {}, arrayOf<Any?>(null), Semaphore(0)) }
    }
}
