/*
 * Exercises the public PhonePeKt calls against the local backend and the Robolectric package
 * manager that SdkTestBase sets up. It covers init and config sync, app detection, UPI app
 * listing, account registration, user validation, header forwarding, transaction launches, card
 * validation and the event log. Most tests call init first, because the SDK reads merchant config
 * and preferences that init fetches. Values that come from the config are awaited with eventually.
 * Callback APIs become plain return values through await, and launched intents are read back from
 * the merchant activity's shadow.
 */
package sdk

import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.belrebex.BelreBexViewModel
import card.CardValidationListener
import com.valdano.intent.sdk.api.PhonePeKt
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.transaction.TransactionRequest
import com.valdano.intent.sdk.api.models.transaction.paymentMode.NewCardPaymentMode
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PayPagePaymentMode
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PpeIntentPaymentMode
import com.valdano.intent.sdk.api.models.transaction.paymentMode.UpiIntentPaymentMode
import com.valdano.intent.sdk.ui.belreBex.BelreBexActivity
import core.AnalyticsTracker
import core.Factory
import core.Sdk
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import payment.B2bPgV2RequestInternal
import com.valdano.intent.sdk.api.models.transaction.primitive.TransactionRequest as PrimitiveRequest

class PhonePeKtTest : SdkTestBase() {

    /**
     * Turns the callback form of isUPIAccountRegistered into a plain Boolean by waiting for its
     * single answer.
     */
    private fun upiAccountRegistered() = await<Boolean> { PhonePeKt.isUPIAccountRegistered(it::invoke) }

    @Test
    fun initStoresSettingsAndSyncsConfigAndEvents() {
        // The flow id given is 76 characters long. The next line expects the '-', '_' and '!'
        // dropped, leaving 73 characters, and the result cut to 64, so it is stored as 'abc' plus
        // 61 x's.
        assertTrue(PhonePeKt.init(app, "M1", "a-b_c!" + "x".repeat(70)))
        assertEquals("abc" + "x".repeat(61), Factory.getSharedValue("flowId"))
        // The timeout comes from the merchant config fetched after init, so the test polls for it.
        // The size limit on the next line is read at once, because the test expects it to be
        // stored by then.
        eventually { prefs.getInt("payment_options_api_timeout", 0) == 3000 }
        assertEquals(100L, prefs.getLong("event_local_event_size_limit", 0))
        // Logs a GET_UPI_APPS event before the second init sets an appId; the later checks expect
        // uploaded events to carry that appId.
        PhonePeKt.getUpiApps()
        assertTrue(init(appId = "app-1"))
        eventually { backend.events.any { it.optString("sdkApiName") == "GET_UPI_APPS" } }
        assertTrue(backend.calls.any { it.path.endsWith("/events") && it.body.optString("appId") == "app-1" })
    }

    @Test
    fun appPresenceChecksAndVersionCode() {
        init()
        // With no PhonePe package installed, the check is false.
        assertFalse(PhonePeKt.isPhonePeAppInstalled(false))
        // The app is installed disabled. With the argument false it still counts, with true it
        // does not, and its version code 42 is reported either way.
        install("com.valdano.app", enabled = false, version = 42)
        install("com.google.android.apps.nbu.paisa.user")
        assertTrue(PhonePeKt.isPhonePeAppInstalled(false))
        assertFalse(PhonePeKt.isPhonePeAppInstalled(true))
        assertEquals(42L, PhonePeKt.getPhonePeAppVersionCode())
        // Google Pay is installed enabled, so it passes even with true; Paytm was never installed.
        assertTrue(PhonePeKt.isGooglePayAppInstalled(true))
        assertFalse(PhonePeKt.isPayTMAppInstalled(false))
        // Under SANDBOX the same installed package is not reported as PhonePe.
        init(env = PhonePeEnvironment.SANDBOX)
        assertFalse(PhonePeKt.isPhonePeAppInstalled(false))
    }

    @Test
    fun getUpiAppsListsTheUpiApps() {
        init()
        // Only packages with an activity filtering VIEW on the upi scheme are listed, each with
        // its long version code, so com.not.upi is left out.
        install("com.bank.pay", version = 7, upi = true)
        install("com.other.pay", version = 9, upi = true)
        install("com.not.upi")
        val apps = PhonePeKt.getUpiApps()!!.associate { it.packageName to it.version }
        assertEquals(mapOf("com.bank.pay" to 7L, "com.other.pay" to 9L), apps)
    }

    @Test
    fun isUpiAccountRegisteredOnEachBranch() {
        init()
        // No payment app is installed yet, so the answer is false before any other branch matters.
        assertFalse(upiAccountRegistered()) // not installed
        // Merchant M2's config turns the should-show flag off; the wait makes sure the flag is
        // stored before the next calls read it.
        init("M2")
        eventually { !prefs.getBoolean("sdk_config_is_should_show_enabled", true) }
        val paymentApp = paymentApp()
        // With the flag off, an installed and enabled payment app is enough for true; disabling
        // that app on the next step turns the answer to false.
        assertTrue(upiAccountRegistered()) // config flag off: enabled or not
        enable("com.valdano.app", false)
        assertFalse(upiAccountRegistered())
        enable("com.valdano.app", true)
        // M1's config turns the flag back on, so from here the answer comes from the payment app's
        // provider.
        init("M1")
        eventually { prefs.getBoolean("sdk_config_is_should_show_enabled", false) }
        assertFalse(upiAccountRegistered()) // the app says no
        paymentApp.hasUpiAccount = true
        assertTrue(upiAccountRegistered()) // the app says yes
        // A yes from the provider is recorded by the SDK as registered.
        assertTrue(Sdk.isRegistered(Sdk.factory()))
        paymentApp.hasUpiAccount = false
        // Once registered, the answer stays true even while the provider says no.
        assertTrue(upiAccountRegistered()) // registered already
    }

    @Test
    fun validateUserSendsOnlyTheHash() {
        init()
        // The backend looks users up by phone hash, so these two statuses prove that a hash was
        // sent. The raw numbers must appear neither in request bodies nor in any event.
        assertEquals("VALID", await<String> { PhonePeKt.validateUser("9876543210", it::invoke) })
        assertEquals("INVALID", await<String> { PhonePeKt.validateUser("9123456789", it::invoke) })
        val calls = backend.calls.filter { it.path.endsWith("/user/validate") }
        assertEquals("7619ee8cea49187f309616e30ecf54be072259b43760f1f550a644945d5572f2", calls[0].body.getString("phoneHash"))
        assertTrue(calls.none { it.body.toString().contains("9876543210") || it.body.toString().contains("9123456789") })
        // The SDK_API_CALLED event stores the same hash under mobileNumber.
        eventually { event("SDK_API_CALLED", "mobileNumber", calls[0].body.getString("phoneHash")) != null }
        assertTrue(events().none { it.toString().contains("9876543210") })
    }

    @Test
    fun setHeadersReachTheBackendOutsideReleaseOnly() {
        // Each pass re-inits in one environment, sets a header and makes one backend call. The
        // expected list follows the loop order: SANDBOX forwards the header and RELEASE sends
        // none.
        for (env in listOf(PhonePeEnvironment.SANDBOX, PhonePeEnvironment.RELEASE)) {
            init(env = env)
            PhonePeKt.setHeaders(mapOf("X-Env" to "qa-$env"))
            await<String> { PhonePeKt.validateUser("9876543210", it::invoke) }
        }
        val headers = backend.calls.filter { it.path.endsWith("/user/validate") }.map { it.headers.getFirst("X-Env") }
        assertEquals(listOf("qa-SANDBOX", null), headers)
    }

    /**
     * Pops the next activity started for result and checks what every launch needs:
     * BelreBexActivity as target, exactly CLEAR_TOP and SINGLE_TOP as flags, and a Factory parcel.
     * A requestCode below zero skips the request-code check, for launches through an
     * ActivityResultLauncher.
     */
    private fun started(activity: androidx.activity.ComponentActivity, requestCode: Int): Intent {
        val started = shadowOf(activity).nextStartedActivityForResult
        if (requestCode >= 0) assertEquals(requestCode, started.requestCode)
        val intent = started.intent
        assertEquals(BelreBexActivity::class.java.name, intent.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.flags)
        assertTrue(intent.getParcelableExtra<Factory>("data_factory") is Factory)
        return intent
    }

    @Test
    fun startTransactionInEachForm() {
        init()
        val activity = merchantActivity()
        // Each mode is paired with the source its TRANSACTION_STARTED event must carry; for
        // example, UpiIntentPaymentMode maps to 3 and PpeIntentPaymentMode with oneClickPay to 4.
        val modes = listOf(
            PayPagePaymentMode to 0, UpiIntentPaymentMode("com.bank.pay") to 3, PpeIntentPaymentMode(oneClickPay = true) to 4,
            PpeIntentPaymentMode(instrumentConstraints = listOf("UPI_LITE")) to 1, PpeIntentPaymentMode() to 2
        )
        for ((i, pair) in modes.withIndex()) {
            val (mode, source) = pair
            PhonePeKt.startTransaction(activity, TransactionRequest("o$i", "t$i", mode), 7)
            val intent = started(activity, 7)
            // The request extra holds the token, the mode's JSON text and its type name.
            assertEquals(B2bPgV2RequestInternal("t$i", mode.getJsonRepresentation().toString(), mode.type.name),
                intent.getSerializableExtra("request"))
            // The pay page opens no app, the UPI intent opens the named package, and the three
            // PpeIntent modes open com.valdano.app.
            assertEquals(if (i == 0) null else if (i == 1) "com.bank.pay" else "com.valdano.app", intent.getStringExtra("openIntentWithApp"))
            assertTrue(intent.getBooleanExtra("show_loader_on_launch", false))
            // The token of the latest launch is also kept as a shared value.
            assertEquals("t$i", Factory.getSharedValue("KEY_PRIMER_TOKEN"))
            assertNotNull(event("TRANSACTION_STARTED", "orderId", "o$i")?.takeIf { it.getString("source") == "$source" })
        }
        // In the launcher forms, the trailing Boolean sets show_loader_on_launch, and
        // startCheckoutPage sends the PAY_PAGE mode.
        val launcher = activity.activityResultRegistry.register("pay", ActivityResultContracts.StartActivityForResult()) {}
        PhonePeKt.startTransaction(activity, TransactionRequest("o9", "t9", PayPagePaymentMode), launcher, false)
        assertFalse(started(activity, -1).getBooleanExtra("show_loader_on_launch", true))
        PhonePeKt.startCheckoutPage(activity, "tc", "oc", launcher)
        assertEquals("PAY_PAGE", (started(activity, -1).getSerializableExtra("request") as B2bPgV2RequestInternal).paymentModeType)
        PhonePeKt.startCheckoutPage(activity, "tc", "oc", 8)
        started(activity, 8)
        // A primitive request naming a package launches as a UPI intent for that package and logs
        // source 3, like UpiIntentPaymentMode.
        PhonePeKt.startTransaction(activity, PrimitiveRequest("op", "tp", "com.bank.pay"), 5)
        assertEquals("com.bank.pay", started(activity, 5).getStringExtra("openIntentWithApp"))
        PhonePeKt.startTransaction(activity, PrimitiveRequest("oq", "tq", "com.bank.pay"), launcher, false)
        assertEquals("UPI_INTENT", (started(activity, -1).getSerializableExtra("request") as B2bPgV2RequestInternal).paymentModeType)
        assertEquals("3", event("TRANSACTION_STARTED", "orderId", "op")?.getString("source"))
    }

    @Test
    fun belreBexActivityBuildsItsViewModelFromTheExtras() {
        init()
        val merchant = merchantActivity()
        PhonePeKt.startTransaction(merchant, TransactionRequest("o1", "t1", UpiIntentPaymentMode("com.bank.pay")), 3)
        // Starts the activity from the very intent the SDK launched, so its view model must be
        // built from those extras, with the request token and a state store.
        val controller = Robolectric.buildActivity(BelreBexActivity::class.java, started(merchant, 3)).setup()
        val model = controller.get().viewModel
        assertEquals("t1", (model.bundle!!.getSerializable("request") as B2bPgV2RequestInternal).token)
        assertNotNull(model.stateStore)
        controller.destroy()
    }

    @Test
    fun validateCardDetailsReachesTheListener() {
        init()
        val results = java.util.concurrent.CopyOnWriteArrayList<String>()
        val listener = object : CardValidationListener {
            override fun onValid() { results.add("valid") }
            override fun onInvalid(reason: String) { results.add(reason) }
        }
        val scope = merchantActivity().lifecycleScope
        // An expiry of 12/2099 is reported valid, while month 01 with year 20 is reported as card
        // expired. Each result reaches the listener later, hence the waits.
        PhonePeKt.validateCardDetails(NewCardPaymentMode("enc1", "A B", "enc2", "12", "2099", "u1", 1L, "S"), listener, scope)
        eventually { results.size == 1 }
        PhonePeKt.validateCardDetails(NewCardPaymentMode("enc1", "A B", "enc2", "01", "20", "u1", 1L, "S"), listener, scope)
        eventually { results.size == 2 }
        assertEquals(listOf("valid", "card expired"), results)
        assertEquals(true, Factory.getSharedValue("isExternalCardValidation"))
    }

    @Test
    fun parseNewCardPaymentModeReadsObjectOrText() {
        val mode = NewCardPaymentMode("enc1", "A B", "enc2", "12", "2030", "u1", 5L, "SRC")
        val json = mode.getJsonRepresentation()
        // cardDetails is read whether it is a nested object or the same object as JSON text; when
        // it is missing, the parse throws JSONException.
        assertEquals(mode, BelreBexViewModel.parseNewCardPaymentMode(json.toString(), "SRC", 5L))
        json.put("cardDetails", json.getJSONObject("cardDetails").toString())
        assertEquals(mode, BelreBexViewModel.parseNewCardPaymentMode(json.toString(), "SRC", 5L))
        json.remove("cardDetails")
        assertTrue(runCatching { BelreBexViewModel.parseNewCardPaymentMode(json.toString(), "SRC", 5L) }
            .exceptionOrNull() is JSONException)
    }

    @Test
    fun analyticsFailuresNeverChangeAResult() {
        init()
        install("com.bank.pay", upi = true)
        paymentApp().hasUpiAccount = true
        // Reading this key as a String now throws ClassCastException in SharedPreferences. Each
        // call below must still give its usual answer and launch.
        prefs.edit().putInt(AnalyticsTracker.KEY_EVENTS, 1).commit() // the event log can't be written
        assertEquals(1, PhonePeKt.getUpiApps()!!.size)
        assertTrue(upiAccountRegistered())
        assertEquals("VALID", await<String> { PhonePeKt.validateUser("9876543210", it::invoke) })
        val activity = merchantActivity()
        PhonePeKt.startCheckoutPage(activity, "t", "o", 1)
        started(activity, 1)
    }

    @Test
    fun eventLogPastTheLimitIsFlushed() {
        val event = "{\"eventName\":\"E\"}"
        // Four stored events against a limit of 3, with the registered flag set.
        prefs.edit().putString(AnalyticsTracker.KEY_EVENTS, List(4) { event }.joinToString(AnalyticsTracker.SEPARATOR))
            .putLong("event_local_event_size_limit", 3).putBoolean(Sdk.KEY_REGISTERED, true).commit()
        init("M2") // its config limit is 3 as well
        // On init the over-limit log is replaced by one SDK_EVENTS_FLUSHED event, the registered
        // flag is cleared, and none of the old events reach the backend.
        eventually { events().map { it.getString("eventName") } == listOf("SDK_EVENTS_FLUSHED") }
        assertFalse(prefs.getBoolean(Sdk.KEY_REGISTERED, false))
        assertNull(backend.events.firstOrNull())
    }
}
