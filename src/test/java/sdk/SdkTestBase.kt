/*
 * Sets up the Robolectric host for the SDK tests. Before each test it builds the Factory on the
 * test application, starts a fresh local Backend and points the SDK's base URL at it; after each
 * test it stops that backend. Helpers install shadow packages, register the payment app's
 * provider, create a merchant activity and call init with default merchant M1 in RELEASE.
 * Asynchronous results are awaited by polling with the main looper idled, and events are read from
 * the preferences log and from the backend's uploads together.
 */
package sdk

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED
import android.os.Looper
import androidx.activity.ComponentActivity
import app.storage.PreferencesAccess
import backend.Backend
import com.valdano.intent.sdk.api.PhonePeKt
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import core.AnalyticsTracker
import core.Factory
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import paymentapp.PaymentAppProvider

/** The host app's part: packages, the stand-ins, the merchant activity. */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTestBase {
    lateinit var app: Application
    lateinit var backend: Backend
    /**
     * Both are getters, so each use reads the current application's package manager and
     * preferences.
     */
    val pm get() = shadowOf(app.packageManager)
    val prefs get() = PreferencesAccess().getPreferences()

    @Before
    fun startStandIns() {
        app = RuntimeEnvironment.getApplication()
        // Factory is created on the application before any test calls init, and the property sends
        // every SDK request to this test's backend.
        Factory(app)
        backend = Backend()
        System.setProperty("valdano.sdk.baseUrl", backend.url)
    }

    @After
    fun stopStandIns() = backend.stop()

    /**
     * Every init here uses flow id flow-1 and passes false as the fifth argument; changing mid
     * makes the SDK load another merchant's config.
     */
    fun init(mid: String = "M1", appId: String? = null, env: PhonePeEnvironment = PhonePeEnvironment.RELEASE) =
        PhonePeKt.init(app, mid, "flow-1", env, false, appId)

    fun install(pkg: String, enabled: Boolean = true, version: Long = 1, upi: Boolean = false) {
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            longVersionCode = version
            // The enabled flag sits in ApplicationInfo and the version in longVersionCode; enable
            // can change that flag later.
            applicationInfo = ApplicationInfo().apply { packageName = pkg; this.enabled = enabled }
        })
        // A UPI app gets an activity with a VIEW filter on the upi scheme, so intent queries for
        // upi links resolve to it.
        if (upi) {
            val activity = ComponentName(pkg, "$pkg.Pay")
            pm.addActivityIfNotPresent(activity)
            pm.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("upi") })
        }
    }

    /** Installs the payment app and registers its app-comm provider. */
    fun paymentApp(): PaymentAppProvider {
        install("com.valdano.app")
        // Returns the provider so that tests can set hasUpiAccount.
        return Robolectric.setupContentProvider(PaymentAppProvider::class.java, "com.valdano.app.appcomm")
    }

    /**
     * Changes the package's enabled setting through the PackageManager API, overriding what
     * install set.
     */
    fun enable(pkg: String, enabled: Boolean) = app.packageManager.setApplicationEnabledSetting(
        pkg, if (enabled) COMPONENT_ENABLED_STATE_ENABLED else COMPONENT_ENABLED_STATE_DISABLED, 0
    )

    fun merchantActivity(): ComponentActivity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    /** Starts a call with a callback and waits for its one answer, running the main looper. */
    fun <T> await(start: ((T) -> Unit) -> Unit): T {
        val answers = mutableListOf<T>()
        start { answers.add(it) }
        eventually { answers.isNotEmpty() }
        // single() fails the test if the callback answered more than once.
        return answers.single()
    }

    fun eventually(check: () -> Boolean) {
        // Polls for up to 10 seconds, idling the main looper between checks so that posted
        // callbacks run; the final assertTrue re-runs the check, so a timeout fails the test.
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(check())
    }

    /** Events in the SDK's log and those already uploaded. */
    fun events(): List<JSONObject> =
        prefs.getString(AnalyticsTracker.KEY_EVENTS, null).orEmpty().split(AnalyticsTracker.SEPARATOR)
            .filter { it.isNotEmpty() }.map { JSONObject(it) } + backend.events

    /**
     * Returns the first event with that name whose value under key equals the given string, or
     * null.
     */
    fun event(name: String, key: String, value: String) =
        events().firstOrNull { it.optString("eventName") == name && it.optString(key) == value }
}
