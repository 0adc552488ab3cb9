/*
 * Fetches a user's saved payment instruments for a host app and, when the user has not yet given
 * consent, links the account by launching an external app. The host first registers a provider, a
 * lifecycle coroutine scope and an activity result caller through the setters. getUserInstruments
 * runs its prechecks and then calls the instruments API. handleApiResponse either stores a consent
 * URI and asks the host to show a link button, or builds the instrument list, checks one-click and
 * UPI Lite eligibility and reports the result. linkPhonePe launches the stored URI, and
 * handleActivityResult re-fetches after a successful consent.
 */
package com.valdano.intent.sdk.api.ppeInstruments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.LifecycleCoroutineScope
import app.instruments.tasks.InstrumentsSyncCoroutine
import appcomm.OneClickPaymentRequest
import com.valdano.intent.sdk.api.MerchantAPI
import com.valdano.intent.sdk.api.ppeInstruments.contract.PhonePeUserAccountProvider
import com.valdano.intent.sdk.api.ppeInstruments.models.Instrument
import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode
import com.valdano.intent.sdk.api.ppeInstruments.models.LinkButtonHideReason
import com.valdano.intent.sdk.network.models.getInstruments.GetInstrumentsResponseNetwork
import common.ConfigStore as ConfigHolder
import app.model.JsonModel as JsonParser
import core.AnalyticsTracker as Analytics
import core.Sdk as Injector
import core.Factory as ViewModelFactory
import entrypoint.ApiEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import logging.Logger
import app.network.NetworkResponse as ApiResult
import network.GetInstrumentsApi
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import responses.ApiResponse
import responses.InstrumentMap
import apps.AppUtils as PackageUtils
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@Suppress("TooManyFunctions")
object PhonePeUserAccount {
    /**
     * Assigned only in getUserInstruments once its init checks pass, yet linkPhonePe,
     * isInvalidConsentUrl and queryOneClickPayStatus read it, so a getUserInstruments call must
     * have got that far before linkPhonePe runs.
     */
    internal lateinit var objectFactory: ViewModelFactory
    /**
     * Host callbacks are always reached through ?. so once this is unset, later results are
     * dropped without notice.
     */
    internal var phonePeUserAccountProvider: PhonePeUserAccountProvider? = null
    /**
     * Every host callback is launched on this scope, so a null scope also drops
     * callbacks even when a provider is set.
     */
    private var lifecycleCoroutineScope: LifecycleCoroutineScope? = null
    /**
     * Needed only by linkPhonePe; handleActivityResult receives its results.
     */
    private var activityResultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Set just before the consent intent is launched and cleared only in handleActivityResult, so
     * a launch that never returns a result blocks every later link attempt.
     */
    private val isLinkIntentInFlight = AtomicBoolean(false)
    /**
     * Kept so handleActivityResult can re-fetch instruments with the same token after consent is
     * granted.
     */
    internal var token: String = ""
    /**
     * Empty until a CONSENT_INTENT response arrives; an empty value counts as invalid, so
     * linkPhonePe then only hides the link button.
     */
    private var consentUri: String = ""

    @JvmStatic
    @MerchantAPI
    @Suppress("DEPRECATION")
    fun getUserInstruments(token: String) {
        // at least one of the setters not called
        if (lifecycleCoroutineScope == null ||
            phonePeUserAccountProvider == null
        ) {
            // The launcher is not required here because this path never launches an intent; the
            // failure goes only to analytics since the provider or scope may be missing.
            reportNotInitialized(ApiEntryPoint.SDK_GET_SAVED_INSTRUMENTS)
            return
        }

        // sdk not initialized
        if (ViewModelFactory.context == null) {
            // Unlike the check above, scope and provider exist here, so the host is told through
            // onInstrumentsReady.
            sendInstrumentsReadyCallback(InstrumentsResultCode.SDK_INIT_NOT_CALLED)
            return
        }

        //now we are ready to process on merchant call getInstruments
        Logger.d(null, "PhonePeUserAccount", "getUserInstruments called")
        addAnalyticsToEventBus(
            "SDK_API_CALLED",
            mapOf(
                "sdkApiName" to "SDK_GET_SAVED_INSTRUMENTS"
            )
        )

        // The only assignment of objectFactory; later methods rely on it.
        objectFactory = Injector.get()
        this.token = token
        // The token is also stored under KEY_PRIMER_TOKEN in ViewModelFactory, separate from the
        // copy kept in this object.
        ViewModelFactory.store(token, "KEY_PRIMER_TOKEN")

        // The config refresh runs on IO without being awaited, so the feature flag read below may
        // still come from the previous config.
        CoroutineScope(Dispatchers.IO).launch {
            objectFactory.get(ConfigHolder::class.java).refresh()
        }

        // The scheme depends on the sim build flag; isInvalidConsentUrl uses the same pair of
        // schemes.
        val uriSchema = if (!Injector.isSimBuild(objectFactory)) "ppe://linkinstruments" else "ppesim://linkinstruments"
        // Checks run in order and the first failure wins, with null meaning all passed; for
        // example, an empty token on a device without the app yields INVALID_TOKEN, not
        // APP_NOT_INSTALLED.
        val result = when {
            token.isEmpty() -> InstrumentsResultCode.INVALID_TOKEN
            !PackageUtils.isInstalled(ViewModelFactory.context, PackageUtils.packageName(objectFactory)) -> InstrumentsResultCode.APP_NOT_INSTALLED
            // A missing flag defaults to true, so the feature stays enabled unless config turns it
            // off.
            !objectFactory.get(ConfigHolder::class.java).settings.prefs().getBoolean("payment_options_is_enabled", true) -> InstrumentsResultCode.FEATURE_NOT_ENABLED
            else -> {
                val cManager =
                    ViewModelFactory.context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = cManager.activeNetworkInfo
                // A null activeNetworkInfo makes the safe call yield null, and the != true test
                // treats that as no network.
                if (activeNetwork?.isConnectedOrConnecting != true) {
                    InstrumentsResultCode.NETWORK_UNAVAILABLE
                } else {
                    val packageName = PackageUtils.packageName(objectFactory)
                    val uri = Uri.parse(uriSchema)
                    val intent = Intent()
                    intent.data = uri
                    intent.setPackage(packageName)
                    // The intent carries both the linkinstruments URI and the app's package, so
                    // only a handler inside that app counts; none means the installed app is too
                    // old.
                    if (PackageUtils.resolve(objectFactory, intent)
                            .isNullOrEmpty()
                    ) {
                        InstrumentsResultCode.OLD_APP
                    } else {
                        null
                    }
                }
            }
        }

        if (result != null) {
            Logger.d(null, "PhonePeUserAccount", "pre-checks failed with $result")
            sendInstrumentsReadyCallback(result)
            return
        }

        Logger.d(null, "PhonePeUserAccount", "pre-checks passed")
        //all preChecks passed, now fetch the saved instruments
        lifecycleCoroutineScope?.launch { InstrumentsSyncCoroutine(1)() }

    }

    @JvmStatic
    @MerchantAPI
    fun linkPhonePe() {
        // at least one of the setters not called
        if (lifecycleCoroutineScope == null ||
            phonePeUserAccountProvider == null ||
            activityResultLauncher == null
        ) {
            // This path launches an intent, so the launcher is required as well.
            reportNotInitialized(ApiEntryPoint.LINK_SAVED_INSTRUMENTS_STARTED)
            return
        }

        Logger.d(null, "PhonePeUserAccount", "link ppe account called with $consentUri uri")
        addAnalyticsToEventBus(
            "SDK_API_CALLED",
            mapOf(
                "sdkApiName" to "LINK_SAVED_INSTRUMENTS_STARTED",
                "intentUri" to consentUri
            )
        )

        // validate the consentUri
        if (isInvalidConsentUrl(consentUri)) {
            // Also reached when no CONSENT_INTENT response has been received yet, because
            // consentUri is still empty.
            sendHideLinkButtonCallback(LinkButtonHideReason.INVALID_CONSENT_URL)
            return
        }

        // 1. create intent
        val packageName = PackageUtils.packageName(objectFactory)
        // The data URI and target package are set as in getUserInstruments, so resolution only
        // considers handlers inside the target app.
        val uri = Uri.parse(consentUri)
        val intent = Intent()
        intent.data = uri
        intent.setPackage(packageName)
        // 2. check if PPE has handler for this intent
        val isPhonePeAvailable = PackageUtils.resolve(objectFactory, intent)
        if (isPhonePeAvailable.isNullOrEmpty()) {
            sendHideLinkButtonCallback(LinkButtonHideReason.PPE_APP_NOT_FOUND_TO_HANDLE_INTENT)
            return
        }

        Logger.d(null, "PhonePeUserAccount", "all good in link method")
        // 3. check if intent is already in flight (duplicate intent check) and then launch the intent
        val isAlreadyInFlight = isLinkIntentInFlight.get()
        if (isAlreadyInFlight) {
            sendInstrumentsReadyCallback(InstrumentsResultCode.DUPLICATE_INTENT_LAUNCH,
                additionalInfo = consentUri)
            return
        }

        isLinkIntentInFlight.set(true)
        Logger.d(null, "PhonePeUserAccount", "launching intent to take consent")
        addAnalyticsToEventBus("PHONEPE_APP_LAUNCHED",
            mapOf("intentUri" to consentUri,
                "intentHost" to (intent.data?.host ?: ""),
                "intentSchema" to (intent.data?.scheme ?: "")))
        // The outcome arrives in handleActivityResult, which was bound to this launcher in
        // registerActivityResultLauncher.
        activityResultLauncher?.launch(intent)
    }

    @JvmStatic
    @MerchantAPI
    fun setActivityResultCaller(activityResultCaller: ActivityResultCaller) {
        Logger.d(null, "PhonePeUserAccount", "setActivityResultCaller called")
        addAnalyticsToEventBus(
            "SDK_API_CALLED",
            mapOf(
                "sdkApiName" to "SET_ACTIVITY_RESULT_CALLER"
            )
        )
        // AndroidX requires registerForActivityResult to be called before the caller's lifecycle
        // reaches STARTED, so hosts must call this setter early.
        registerActivityResultLauncher(activityResultCaller)
    }

    @JvmStatic
    @MerchantAPI
    fun setLifecycleCoroutineScope(
        lifecycleCoroutineScope: LifecycleCoroutineScope,
    ) {
        Logger.d(null, "PhonePeUserAccount", "setLifecycleCoroutineScope called")
        addAnalyticsToEventBus(
            "SDK_API_CALLED",
            mapOf(
                "sdkApiName" to "SET_LIFECYCLE_COROUTINE_SCOPE"
            )
        )
        this.lifecycleCoroutineScope = lifecycleCoroutineScope
    }

    @JvmStatic
    @MerchantAPI
    fun setPhonePeUserAccountProvider(phonePeUserAccountProvider: PhonePeUserAccountProvider) {
        Logger.d(null, "PhonePeUserAccount", "setPhonePeUserAccountProvider called")
        addAnalyticsToEventBus(
            "SDK_API_CALLED",
            mapOf(
                "sdkApiName" to "SET_PHONEPE_USER_ACCOUNT_PROVIDER"
            )
        )
        this.phonePeUserAccountProvider = phonePeUserAccountProvider
    }

    @JvmStatic
    @MerchantAPI
    fun unsetActivityResultCaller() {
        Logger.d(null, "PhonePeUserAccount", "unsetActivityResultCaller called")
        // After unregistering and nulling, linkPhonePe fails its init check until a caller is set
        // again.
        activityResultLauncher?.unregister()
        activityResultLauncher = null
    }

    @JvmStatic
    @MerchantAPI
    fun unsetLifecycleCoroutineScope() {
        Logger.d(null, "PhonePeUserAccount", "unsetLifecycleCoroutineScope called")
        // Callbacks dispatched after this point are skipped because the scope is null.
        lifecycleCoroutineScope = null
    }

    @JvmStatic
    @MerchantAPI
    fun unsetPhonePeUserAccountProvider() {
        Logger.d(null, "PhonePeUserAccount", "unsetPhonePeUserAccountProvider called")
        // Later results reach no host code, although analytics events are still sent.
        phonePeUserAccountProvider = null
    }

    //--------------------------------------------------------private methods------------------------------------------------------------//
    internal suspend fun startGetInstrumentsApiCall(token: String) = withTimeoutOrNull(
        objectFactory.get(ConfigHolder::class.java).settings.prefs().getInt("payment_options_api_timeout", 3000).toLong()
    ) {
        // This block is passed to withTimeoutOrNull together with payment_options_api_timeout
        // from prefs, which is 3000 when absent, as a Long.
        objectFactory.get(GetInstrumentsApi::class.java).fetch(token)
    }

    /**
     * Returns FAILED only for an UNKNOWN type; a CONSENT_INTENT with a bad URL still returns
     * SUCCESS after reporting INVALID_API_RESPONSE to the host.
     */
    internal suspend fun handleApiResponse(response: ApiResponse, apiResult: ApiResult): String {
        val responseType = try {
            // A missing type becomes an empty string, which valueOf rejects with
            // IllegalArgumentException, so missing and unrecognized names both map to UNKNOWN.
            GetInstrumentsResponseNetwork.Type.valueOf(response.get("type") as String? ?: "")
        } catch (e: IllegalArgumentException) {
            GetInstrumentsResponseNetwork.Type.UNKNOWN
        }
        when (responseType) {
            GetInstrumentsResponseNetwork.Type.CONSENT_INTENT -> {
                Logger.d(null, "PhonePeUserAccount", "consent not granted type")
                // The field is overwritten even when the new URL is invalid, so a later
                // linkPhonePe sees that value and hides the link button.
                consentUri = response.get("intentUrl") as String? ?: ""
                if (isInvalidConsentUrl(consentUri)) {
                    Logger.d(null, "PhonePeUserAccount", "invalid consent url")
                    sendInstrumentsReadyCallback(InstrumentsResultCode.INVALID_API_RESPONSE,
                        additionalInfo = apiResult.message)
                } else {
                    Logger.d(null, "PhonePeUserAccount",
                        "all good in getUserInstruments(consent not given), giving callback to show link button")
                    addAnalyticsToEventBus(
                        "SDK_MERCHANT_CALLBACK_SENT",
                        mapOf(
                            "merchantCallbackName" to "SHOW_LINK_BUTTON"
                        )
                    )
                    // This branch sends no onInstrumentsReady; the host learns the outcome only
                    // through showLinkButton.
                    lifecycleCoroutineScope?.launch { phonePeUserAccountProvider?.showLinkButton() }
                }
            }
            // buildInstrumentsResult sends its own success and hide-button callbacks.
            GetInstrumentsResponseNetwork.Type.SAVED_INSTRUMENTS -> buildInstrumentsResult(response)
            GetInstrumentsResponseNetwork.Type.UNKNOWN -> {
                Logger.d(null, "PhonePeUserAccount", "unexpected type in response")
                sendInstrumentsReadyCallback(InstrumentsResultCode.INVALID_API_RESPONSE,
                    additionalInfo = "${apiResult.code}, ${apiResult.message}")
                return "FAILED"
            }
        }
        return "SUCCESS"
    }

    /**
     * Turns the response into Instrument objects, upgrades availability after up to two app
     * eligibility queries, then reports success and hides the link button.
     */
    @Suppress("MagicNumber")
    private suspend fun buildInstrumentsResult(response: ApiResponse) {
        Logger.d(null, "PhonePeUserAccount", "saved instr type")
        // Cached instruments from the response are used when present; otherwise instrumentList is
        // parsed and cached with setInstruments. In the mapping, type, title, logoUrl and priority
        // are hard casts, while a missing available flag becomes false.
        val instrumentList = (response.getInstruments() ?: run {
            val instrumentList: MutableList<InstrumentMap> = ArrayList()
            val instrumentArray = response.get("instrumentList") as JSONArray?
            val jsonArray = if ((instrumentArray?.length() ?: 0) > 0) instrumentArray else null
            jsonArray?.let {
                for (i in 0 until jsonArray.length()) {
                    // An element whose read throws JSONException is skipped, so one bad entry does
                    // not drop the whole list.
                    val jsonObject = try {
                        jsonArray[i] as JSONObject
                    } catch (e: JSONException) {
                        null
                    }
                    if (jsonObject != null) {
                        // Each object is re-serialized and parsed with the response's own parse
                        // config into an InstrumentMap.
                        val key = JsonParser.fromJson(jsonObject.toString(), response.getParseConfig(), InstrumentMap::class.java)
                        instrumentList.add(key)
                    }
                }
            }
            response.setInstruments(instrumentList)
            instrumentList
        }).map { instrumentMap ->
            Instrument(
                instrumentMap.get("type") as String,
                instrumentMap.get("title") as String,
                instrumentMap.get("subTitle") as String?,
                instrumentMap.get("logoUrl") as String,
                instrumentMap.get("available") as Boolean? ?: false,
                (instrumentMap.get("priority") as Number).toInt(),
                instrumentMap.get("networkLogoUrl") as String?,
                instrumentMap.get("bankCode") as String?,
                instrumentMap.get("id") as String?,
                instrumentMap.get("metaInfo"),
                instrumentMap.get("subType") as String?
            )
        }.toMutableList()

        // Stays the parsed list unless an eligibility query below succeeds.
        var newInstrumentList: List<Instrument> = instrumentList
        //assess the OCP Eligibility only if required
        var isOcpPayPossible: Boolean
        var isUpiLitePossible: Boolean
        //First Upi Lite Eligibility check call
        if (!Injector.isSimBuild(objectFactory)) {
            // Queried only in non-sim builds with a positive amountToCheckForUpiLite and a
            // non-blank subEntityId; for example, an amount of 0 gives false without any app call.
            if ((response.header.get("amountToCheckForUpiLite") as Int? ?: 0) > 0 && !(response.header.get("subEntityId") as String?).isNullOrBlank()) {
                isUpiLitePossible = queryOneClickPayStatus(
                    response.header.get("subEntityId") as String? ?: "",
                    (response.header.get("amountToCheckForUpiLite") as Int? ?: 0).toLong()
                )
            } else {
                isUpiLitePossible = false
            }
        } else {
            isUpiLitePossible = false
        }

        // The second query uses amountToCheck and runs only when UPI Lite was found not possible.
        if (!isUpiLitePossible) {
            //Second Upi Eligibility Call
            if (!Injector.isSimBuild(objectFactory)) {
                if ((response.header.get("amountToCheck") as Int? ?: 0) > 0 && !(response.header.get("subEntityId") as String?).isNullOrBlank()) {
                    isOcpPayPossible = queryOneClickPayStatus(
                        response.header.get("subEntityId") as String? ?: "",
                        (response.header.get("amountToCheck") as Int? ?: 0).toLong()
                    )
                } else {
                    isOcpPayPossible = false
                }
            } else {
                isOcpPayPossible = false
            }
        } else {
            // When UPI Lite is possible, the one-click flag takes the same true value and the
            // second query is skipped.
            isOcpPayPossible = isUpiLitePossible
        }

        Logger.d(null, "PhonePeUserAccount", "isOcpPayPossible = $isOcpPayPossible, isUpiLitePossible ${isUpiLitePossible}")

        if (isOcpPayPossible || isUpiLitePossible) {
            // The lambda never returns null, so mapNotNull keeps every entry; availability is only
            // ever switched to true here, never to false.
            newInstrumentList = newInstrumentList.mapNotNull { instr ->
                var mOcp = instr
                // With both flags true, every ONE_CLICK_PAY and UPI_LITE entry is replaced by its
                // updateAvailability(true) result.
                if (instr.getType() == "ONE_CLICK_PAY" && isOcpPayPossible) {
                    Logger.d(null, "PhonePeUserAccount", "update OCP instrument")
                    instr.updateAvailability(true).also { mOcp = it }
                } else if (instr.getType() == "UPI_LITE" && isUpiLitePossible) {
                    Logger.d(null, "PhonePeUserAccount", "update UpiLite instrument")
                    instr.updateAvailability(true).also { mOcp = it }
                }
                mOcp
            }
        }

        // The host gets the instruments first and the CONSENT_GRANTED hide callback second, so it
        // can update its list before the link button goes away.
        sendInstrumentsReadyCallback(InstrumentsResultCode.SUCCESS, newInstrumentList, appCommRequired = true)

        //as soon as instruments are fetched, send callback to host app
        sendHideLinkButtonCallback(LinkButtonHideReason.CONSENT_GRANTED)
    }

    private fun registerActivityResultLauncher(activityResultCaller: ActivityResultCaller) {
        // Results from any launch on this launcher go to handleActivityResult through the method
        // reference.
        activityResultLauncher =
            activityResultCaller.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::handleActivityResult)
    }

    /**
     * Records which of the three handles were null as true or false strings, so the failing setup
     * is visible in analytics.
     */
    private fun reportNotInitialized(entryPoint: ApiEntryPoint) = addAnalyticsToEventBus(
        "SDK_ERROR",
        mapOf(
            "error" to "phonePeUserAccountNotInitialized",
            "phonePeUserAccountFailureEntryPoint" to entryPoint.name,
            "isLifecycleCoroutineScopeInitialized" to (lifecycleCoroutineScope != null).toString(),
            "isPhonePeUserAccountProviderInitialized" to (phonePeUserAccountProvider != null).toString(),
            "isActivityResultLauncherInitialized" to (activityResultLauncher != null).toString()
        )
    )

    @JvmStatic
    fun onActivityResult(result: ActivityResult) = handleActivityResult(result)

    private fun handleActivityResult(result: ActivityResult) {
        // Cleared first, whatever the result, so a new link attempt can start even when consent
        // failed.
        isLinkIntentInFlight.set(false)
        Logger.d(null, "PhonePeUserAccount", "got result from ppe app")
        addAnalyticsToEventBus(
            "PHONEPE_APP_RETURNED_RESULT",
            mapOf(
                "resultCodeStr" to "${result.resultCode}",
                "resultData" to (result.data?.extras?.getString("Status") ?: "")
            )
        )
        // RESULT_OK with Status SUCCESS re-fetches; RESULT_OK with any other status hides with
        // CONSENT_LIMIT_BREACHED; any other code hides with a null reason and sends no callback
        // analytics.
        if (result.resultCode == Activity.RESULT_OK) {
            val message = result.data?.extras?.getString("Status")
            if (message == "SUCCESS") {
                addAnalyticsToEventBus(
                    "SDK_MERCHANT_CALLBACK_SENT",
                    mapOf(
                        "merchantCallbackName" to "ON_CONSENT_GIVEN"
                    )
                )
                lifecycleCoroutineScope?.launch { phonePeUserAccountProvider?.onConsentGiven() }
                // The re-fetch goes through all of getUserInstruments' prechecks again, so any of
                // its callbacks can follow onConsentGiven.
                getUserInstruments(
                    token
                )
            } else {
                sendHideLinkButtonCallback(LinkButtonHideReason.CONSENT_LIMIT_BREACHED)
            }
        } else {
            // consent flow did not return RESULT_OK
            lifecycleCoroutineScope?.launch { phonePeUserAccountProvider?.hideLinkButton(null) }
        }
    }

    /**
     * Analytics are sent even when the provider or scope is missing and the host callback is
     * skipped.
     */
    private fun sendHideLinkButtonCallback(reason: LinkButtonHideReason) {
        Logger.d(null, "PhonePeUserAccount", "sending hide link button callback with hide reason = ${reason.name}")

        addAnalyticsToEventBus(
            "SDK_MERCHANT_CALLBACK_SENT",
            mapOf(
                "merchantCallbackName" to "HIDE_LINK_BUTTON",
                "hideReason" to reason.name
            )
        )

        lifecycleCoroutineScope?.launch {
            phonePeUserAccountProvider?.hideLinkButton(reason)
        }
    }

    internal fun sendInstrumentsReadyCallback(
        resultCode: InstrumentsResultCode,
        instruments: List<Instrument>? = null,
        additionalInfo: String? = null,
        appCommRequired: Boolean? = null
    ) {
        Logger.d(
            null, "PhonePeUserAccount",
            "sending instruments ready callback with code = $resultCode, instrumentsSize = ${instruments?.size}, " +
                "additionalInfo = $additionalInfo"
        )
        // For example, ONE_CLICK_PAY available, UPI_LITE unavailable and a card available give
        // size 3, enabled 2, ocp true, upiLite false; if a type repeats, the last entry decides
        // its flag.
        var enabledInstruments = 0
        var ocp = false
        var upiLite = false
        instruments?.forEach {
            if (it.isAvailable()) enabledInstruments++
            if (it.getType() == "ONE_CLICK_PAY") ocp = it.isAvailable()
            if (it.getType() == "UPI_LITE") upiLite = it.isAvailable()
        }
        addAnalyticsToEventBus(
            "SDK_MERCHANT_CALLBACK_SENT",
            mapOf(
                "merchantCallbackName" to "ON_INSTRUMENTS_READY",
                "resultCodeStr" to resultCode.name,
                "instrumentsSizeStr" to "${instruments?.size ?: 0}",
                "enabledInstrumentsSizeStr" to enabledInstruments.toString(),
                "additionalInfo" to (additionalInfo ?: ""),
                "ocpEnabledStr" to ocp.toString(),
                "upiLiteEnabledStr" to upiLite.toString(),
                "appCommRequiredForOCP" to (appCommRequired ?: false).toString()
            )
        )
        lifecycleCoroutineScope?.launch {
            phonePeUserAccountProvider?.onInstrumentsReady(resultCode, instruments, additionalInfo)
        }
    }

    /**
     * Every exception is swallowed, so analytics problems never interrupt the payment flow or its
     * callbacks.
     */
    private fun addAnalyticsToEventBus(eventName: String, data: Map<String, String>) {
        try {
            val analytics = Injector.get().get(Analytics::class.java)
            val event = analytics.createEvent(eventName)
            for ((key, value) in data) {
                event.put(value, key)
            }
            analytics.send(event)
        } catch (e: Exception) {
            // analytics failures are ignored
        }
    }

    /**
     * Checks if the provided consent URL is invalid by ensuring it conforms to the expected schema.
     *
     * This function validates the `consentUri` against the expected SDK URI scheme, depending on whether
     * a simulated environment (`isSimBuild`) is active or not.
     *
     * Returns `true` if the URL is empty or does not start with the required URI scheme:
     *  - `ppesim://linkinstruments` if `isSimBuild` is true or
     *  - `ppe://linkinstruments` otherwise.
     *
     * Returns `false` if the URL matches the expected scheme.
     *
     * @return `true` if the consent URL is invalid, `false` otherwise.
     */
    private fun isInvalidConsentUrl(consentUri: String): Boolean {
        if(consentUri.isEmpty() ||
            !(Injector.isSimBuild(objectFactory).not() && consentUri.startsWith("ppe://linkinstruments")) &&
            !(Injector.isSimBuild(objectFactory) && consentUri.startsWith("ppesim://linkinstruments"))
        ){
            return true
        }
        return false
    }

    private suspend fun queryOneClickPayStatus(subEntityId: String, amount: Long): Boolean {
        val requestBuilder = OneClickPaymentRequest(objectFactory, subEntityId, amount)
        // The coroutine stays suspended until Injector.post calls back, and the callback's string
        // is returned as the app response.
        val appResponse = suspendCoroutine<String?> { cont ->
            Injector.post(objectFactory, requestBuilder) { result ->
                cont.resume(result)
            }
        }
        return try {
            // A null response becomes an empty string, which JSONObject rejects, and a missing
            // response field becomes 0; both give false. For example, 6 and 4 equals 4 gives true,
            // while 3 and 4 equals 0 gives false; a non-numeric value throws and is caught as
            // false.
            val result = JSONObject(appResponse ?: "").optString("response", "0").toInt()
            //Check the 3rd bit
            result and 4 == 4
        } catch (e: Exception) {
            Logger.d(e, "OneClickPaymentCheckAppCommMethod", "not able to read app response")
            false
        }
    }

}
