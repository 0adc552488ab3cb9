package com.valdano.intent.sdk.api.ppeInstruments

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.lifecycle.lifecycleScope
import com.valdano.intent.sdk.api.ppeInstruments.contract.PhonePeUserAccountProvider
import com.valdano.intent.sdk.api.ppeInstruments.models.Instrument
import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode
import com.valdano.intent.sdk.api.ppeInstruments.models.LinkButtonHideReason
import core.AnalyticsTracker.Companion.KEY_EVENTS
import core.EventsManager
import core.Factory
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.apache.commons.io.MultiCallback
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import paymentapp.PaymentAppProvider
import sdk.SdkTestBase
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/** The merchant activity and the payment app around PhonePeUserAccount. */
class PhonePeUserAccountTest : SdkTestBase() {
    /**
     * The payment app's link activity. Clearing its intent filter makes the pre-check report
     * OLD_APP.
     */
    private val linkActivity = ComponentName("com.valdano.app", "com.valdano.app.LinkActivity")
    /**
     * A CopyOnWriteArrayList lets callbacks append while the test thread polls its size and copies
     * it.
     */
    private val calls = CopyOnWriteArrayList<String>()
    private lateinit var paymentApp: PaymentAppProvider
    private lateinit var activity: ComponentActivity

    private val provider = object : PhonePeUserAccountProvider {
        override fun onInstrumentsReady(resultCode: InstrumentsResultCode, instruments: List<Instrument>?, additionalInfo: String?) {
            // Each instrument is rendered as type=available, so a whole callback compares as one
            // string.
            calls += "ready $resultCode ${instruments?.map { it.getType() + "=" + it.isAvailable() }} $additionalInfo"
        }
        override fun showLinkButton() { calls += "show" }
        override fun hideLinkButton(reason: LinkButtonHideReason?) { calls += "hide $reason" }
        override fun onConsentGiven() { calls += "consent" }
    }

    @Before
    fun setUp() {
        init("MT") // a merchant without config, so the flags the tests set stay
        paymentApp = paymentApp()
        pm.addActivityIfNotPresent(linkActivity)
        pm.addIntentFilterForActivity(linkActivity, IntentFilter(Intent.ACTION_VIEW).apply {
            addDataScheme("ppe")
            addDataAuthority("linkinstruments", null)
        })
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        activity = controller.get()
        PhonePeUserAccount.setActivityResultCaller(activity)
        PhonePeUserAccount.setLifecycleCoroutineScope(activity.lifecycleScope)
        PhonePeUserAccount.setPhonePeUserAccountProvider(provider)
        // Start and resume come only after the registrations above. androidx accepts activity
        // result registrations only before the lifecycle reaches STARTED.
        controller.start().resume()
    }

    @After
    fun tearDown() {
        PhonePeUserAccount.unsetActivityResultCaller()
        PhonePeUserAccount.unsetLifecycleCoroutineScope()
        PhonePeUserAccount.unsetPhonePeUserAccountProvider()
    }

    /** The host's callbacks once n have arrived. */
    private fun callbacks(n: Int): List<String> {
        // Waits until at least n callbacks have been recorded, then returns a copy so that later
        // callbacks cannot change it.
        eventually { calls.size >= n }
        return calls.toList()
    }

    private fun fetch(token: String, n: Int = 1): List<String> {
        // Clearing first means the returned list holds only this fetch's callbacks.
        calls.clear()
        PhonePeUserAccount.getUserInstruments(token)
        return callbacks(n)
    }

    @Test
    fun setupAndPreChecks() {
        PhonePeUserAccount.unsetPhonePeUserAccountProvider()
        // With no provider set, the call logs exactly one SDK_ERROR event recording that the
        // provider is not initialised.
        val logged = events().size
        PhonePeUserAccount.getUserInstruments("T1")
        assertEquals(logged + 1, events().size)
        assertEquals("SDK_ERROR", events().last().getString("eventName"))
        assertEquals("false", events().last().getString("isPhonePeUserAccountProviderInitialized"))
        PhonePeUserAccount.setPhonePeUserAccountProvider(provider)

        Factory.context = null
        assertEquals(listOf("ready SDK_INIT_NOT_CALLED null null"), fetch("T1"))
        Factory.context = app
        assertEquals(listOf("ready INVALID_TOKEN null null"), fetch(""))
        prefs.edit().putBoolean("payment_options_is_enabled", false).commit()
        assertEquals(listOf("ready FEATURE_NOT_ENABLED null null"), fetch("T1"))
        prefs.edit().putBoolean("payment_options_is_enabled", true).commit()
        pm.clearIntentFilterForActivity(linkActivity)
        assertEquals(listOf("ready OLD_APP null null"), fetch("T1"))
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertEquals(listOf("ready NETWORK_UNAVAILABLE null null"), fetch("T1"))
        // The link filter and the network are still broken here. APP_NOT_INSTALLED winning shows
        // that the install check comes before the network check, just as NETWORK_UNAVAILABLE above
        // came before the link-filter check.
        pm.removePackage("com.valdano.app")
        assertEquals(listOf("ready APP_NOT_INSTALLED null null"), fetch("T1"))
    }

    @Test
    fun linkWithConsent() {
        // With every pre-check passing and no consent yet, the only callback asks the host to show
        // the link button.
        assertEquals(listOf("show"), fetch("T1"))
        PhonePeUserAccount.linkPhonePe()
        val sent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("com.valdano.app", sent.`package`)
        // The token travels as the query of the link URI sent to the payment app's package.
        assertEquals("ppe://linkinstruments?token=T1", sent.dataString)
        // A second link while the first is pending is refused as DUPLICATE_INTENT_LAUNCH, with the
        // pending URI as additional info.
        PhonePeUserAccount.linkPhonePe()
        assertEquals("ready DUPLICATE_INTENT_LAUNCH null ppe://linkinstruments?token=T1", calls.last())
        shadowOf(activity).receiveResult(sent, Activity.RESULT_CANCELED, null)
        // A cancelled result hides the button with no reason.
        assertEquals("hide null", calls.last())
        // MultiCallback, the merged callback class, is an ActivityResultCallback reaching handleActivityResult
        PhonePeUserAccount.linkPhonePe()
        // RESULT_OK with a Status extra of LIMIT_REACHED maps to hiding the button with
        // CONSENT_LIMIT_BREACHED.
        MultiCallback(0).onActivityResult(ActivityResult(Activity.RESULT_OK, Intent().putExtra("Status", "LIMIT_REACHED")))
        assertEquals("hide CONSENT_LIMIT_BREACHED", calls.last())

        calls.clear()
        PhonePeUserAccount.linkPhonePe()
        // The payment app's consent answer, built for the backend URL and the sent URI, produces
        // the consent callback, then the instrument list, then the hide.
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, paymentApp.consent(backend.url, sent.data!!))
        // the payment app allows no one-click amount for S1, so ONE_CLICK_PAY and UPI_LITE stay off
        assertEquals(
            listOf("consent", "ready SUCCESS [ONE_CLICK_PAY=false, UPI_LITE=false, CARD=true] null", "hide CONSENT_GRANTED"),
            callbacks(3)
        )
    }

    @Test
    fun oneClickAmountWithinLimit() {
        // Consent is given up front, so the fetch goes straight to SUCCESS and never asks to show
        // the button.
        paymentApp.consent(backend.url, Uri.parse("ppe://linkinstruments?token=T1"))
        paymentApp.oneClickLimits["S1"] = 1000 // UPI Lite's 200 is within, so both become available
        assertEquals(
            listOf("ready SUCCESS [ONE_CLICK_PAY=true, UPI_LITE=true, CARD=true] null", "hide CONSENT_GRANTED"),
            fetch("T1", 2)
        )
    }

    @Test
    fun badAnswers() {
        val path = "/apis/pg/payments/v2/sdk/saved-instruments"
        val route = backend.routes.getValue(path)
        val answered = AtomicBoolean()
        // Wraps the real route to record whether it ever answered.
        backend.routes[path] = { answered.set(true); route(it) }
        prefs.edit().putInt("payment_options_api_timeout", 100).commit()
        backend.delayMs = 1500
        // A timeout of 100 against a 1500 ms backend delay makes the call give up long before the
        // answer comes.
        assertEquals(listOf("ready API_TIME_OUT null null"), fetch("T1"))
        assertFalse(answered.get()) // cut off while the backend still holds its answer
        backend.delayMs = 0
        // Removing the pref drops the short timeout for the rest of the test.
        prefs.edit().remove("payment_options_api_timeout").commit()
        backend.routes[path] = { 502 to "<html>Bad Gateway</html>" }
        // A non-JSON error body is reported as the status code and reason phrase.
        assertEquals(listOf("ready INVALID_API_RESPONSE null 502, Bad Gateway"), fetch("T1"))
        backend.routes[path] = route
        // The real route answers T9 with 401, and T2 with an OK response that the SDK still
        // rejects.
        assertEquals(listOf("ready INVALID_API_RESPONSE null 401, Unauthorized"), fetch("T9"))
        assertEquals(listOf("ready INVALID_API_RESPONSE null OK"), fetch("T2"))
        calls.clear()
        PhonePeUserAccount.linkPhonePe()
        // After these failed fetches, linking has no consent URL, so it hides the button with
        // INVALID_CONSENT_URL and starts no activity.
        assertEquals(listOf("hide INVALID_CONSENT_URL"), calls)
    }

    @Test
    fun eventLogUploadAndLimitFlush() = runBlocking {
        // The invalid-token fetch logs an event; syncEvents uploads it, and the stored queue is
        // empty afterwards.
        fetch("")
        EventsManager().syncEvents()
        assertTrue(backend.events.any { it.optString("resultCodeStr") == "INVALID_TOKEN" })
        assertEquals("", prefs.getString(KEY_EVENTS, null))

        // Three stored events joined by @%# against a limit of 2 puts the queue over the limit.
        prefs.edit().putLong("event_local_event_size_limit", 2).putString(KEY_EVENTS, "{}@%#{}@%#{}").commit()
        // withTimeoutOrNull stops the job after 500 ms. By then the over-limit queue has been
        // replaced by a single SDK_EVENTS_FLUSHED event.
        withTimeoutOrNull(500) { EventsManager().scheduleEventsSyncJob() }
        assertEquals("SDK_EVENTS_FLUSHED", JSONObject(prefs.getString(KEY_EVENTS, null)!!).getString("eventName"))
        // The default passed to getLong is also 100, so this holds whether the limit was reset to
        // 100 or removed.
        assertEquals(100L, prefs.getLong("event_local_event_size_limit", 100))
    }
}
