/*
 * Exposes the SDK's merchant-facing entry points as static methods: setup, app-presence checks,
 * UPI and user lookups, transaction launch and card validation. init builds a Factory from the
 * caller's Context, stores it in Sdk.dataFactory, writes the merchant settings into it and starts
 * config and event sync in the background. The other methods reach shared state through
 * Sdk.factory() and Factory.context instead of taking it as arguments. Most public calls first
 * send an analytics event through AnalyticsTracker and swallow any failure, so tracking never
 * changes a result. Queries answer through the caller's callback, and transaction methods store
 * the token, record the start, then open BelreBexActivity.
 */
package com.valdano.intent.sdk.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.LifecycleCoroutineScope

import apps.AppUtils

import card.CardValidationListener
import card.CardValidator

import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.SDKType
import com.valdano.intent.sdk.api.models.transaction.TransactionRequest
import com.valdano.intent.sdk.api.models.transaction.paymentMode.NewCardPaymentMode
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PayPagePaymentMode
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PpeIntentPaymentMode
import com.valdano.intent.sdk.api.models.transaction.paymentMode.UpiIntentPaymentMode
import com.valdano.intent.sdk.ui.belreBex.BelreBexActivity

import common.ConfigStore

import constants.FlowType
import constants.PaymentApps

import core.AnalyticsTracker
import core.EventsManager
import core.Factory
import core.Sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import logging.Logger

import org.json.JSONException

import payment.B2bPgV2RequestInternal

import setup.SdkSetup

import tasks.ConfigSyncTask
import tasks.UpiAccountStatusTask
import tasks.UserValidationTask

import tracking.TransactionTracker

import util.LogUtils

import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

import com.valdano.intent.sdk.api.models.transaction.primitive.TransactionRequest as PrimitiveTransactionRequest

object PhonePeKt {

    @JvmStatic
    @JvmOverloads
    @MerchantAPI
    fun init(
        context: Context,
        merchantId: String,
        flowId: String,
        phonePeEnvironment: PhonePeEnvironment = PhonePeEnvironment.RELEASE,
        enableLogging: Boolean = false,
        appId: String? = null
    ): Boolean {
        return try {
            // The logger is replaced before the first log call, so enableLogging governs the
            // messages written by this call as well as by later ones.
            LogUtils.logger = Logger(enableLogging)
            LogUtils.d("InitHandler", "initializing SDK with mid = $merchantId, env = $phonePeEnvironment")
            val dataFactory = Factory(context)
            // The new Factory is published before SdkSetup.initialize and the background jobs
            // below run, so they work against this call's settings.
            Sdk.dataFactory = dataFactory
            // Emptied before the writes that follow, so entries left from an earlier init are not
            // mixed with the values written by this call.
            Factory.storage.data.clear()
            // only letters and digits are kept in the flow id
            val sanitizedFlowId = Regex("[^A-Za-z0-9]").replace(flowId, "")
            // The sanitized id is cut to its first 64 characters before being stored under
            // "flowId"; the other three values are stored exactly as passed, and appId may be
            // stored as null.
            dataFactory.write(sanitizedFlowId.take(64), "flowId")
            dataFactory.write(merchantId, "com.valdano.android.sdk.MerchantId")
            dataFactory.write(phonePeEnvironment, "merchantSdkEnv")
            dataFactory.write(appId, "com.valdano.android.sdk.AppId")
            // Reads back what was stored under "flowId", which can differ from the argument, and
            // logs an empty string if nothing is there.
            val savedFlowId = dataFactory.read("flowId") as String?
            LogUtils.d("InitHandler", "SDK initialized, flow id = " + (savedFlowId ?: ""))
            SdkSetup.initialize()
            // Started in its own IO coroutine that is not tied to any lifecycle; init returns
            // without waiting for the sync job to be scheduled.
            CoroutineScope(Dispatchers.IO).launch {
                Sdk.factory().get(EventsManager::class.java).scheduleEventsSyncJob()
            }
            // Config sync runs asynchronously with an empty callback, so its outcome never affects
            // the value init returns.
            Sdk.runAsync(dataFactory, ConfigSyncTask) { }
            // Events are synced during init only when appId is neither null nor empty; both null
            // and "" skip the sync.
            if (appId.isNullOrEmpty()) {
                LogUtils.d("InitHandler", "not syncing events in init")
            } else {
                CoroutineScope(Dispatchers.IO).launch {
                    Sdk.factory().get(EventsManager::class.java).syncEvents()
                }
            }
            true
        } catch (e: PhonePeInitException) {
            false
        }
    }

    /**
     * With checkForPackageEnabled true the app must be both installed and enabled; &&
     * short-circuits, so the enabled check runs only when the package is installed.
     */
    @JvmStatic
    @MerchantAPI
    fun isPhonePeAppInstalled(checkForPackageEnabled: Boolean): Boolean {
        val dataFactory = Sdk.factory()
        if (checkForPackageEnabled) {
            return AppUtils.isAppInstalled(Factory.context, AppUtils.getPhonePePackageName(dataFactory)) &&
                Sdk.isPackageEnabled(Sdk.factory(), AppUtils.getPhonePePackageName(Sdk.factory()))
        } else {
            return AppUtils.isAppInstalled(Factory.context, AppUtils.getPhonePePackageName(dataFactory))
        }
    }

    @JvmStatic
    @MerchantAPI
    fun getPhonePeAppVersionCode(): Long {
        // The package name is resolved through the Factory and then passed to AppUtils to read
        // that package's version code.
        val packageName = AppUtils.getPhonePePackageName(Sdk.factory())
        return AppUtils.getAppVersionCode(Sdk.factory(), packageName)
    }

    /**
     * Same two-step check as isPhonePeAppInstalled, but the package name comes from the
     * googlePayPackageName field of the PaymentApps object held by the Factory. With
     * checkForPackageEnabled true, the result is true only when the package is both installed and
     * enabled.
     */
    @JvmStatic
    @MerchantAPI
    fun isGooglePayAppInstalled(checkForPackageEnabled: Boolean): Boolean {
        if (checkForPackageEnabled) {
            val dataFactory = Sdk.factory()
            val context = Factory.context
            val gpayPackage = dataFactory.get(PaymentApps::class.java).googlePayPackageName
            if (AppUtils.isAppInstalled(context, gpayPackage)) {
                val currentFactory = Sdk.factory()
                val packageName =
                    Sdk.factory().get(PaymentApps::class.java).googlePayPackageName
                if (Sdk.isPackageEnabled(currentFactory, packageName)) {
                    return true
                }
            }
            return false
        } else {
            val dataFactory = Sdk.factory()
            val context = Factory.context
            val gpayPackage = dataFactory.get(PaymentApps::class.java).googlePayPackageName
            return AppUtils.isAppInstalled(context, gpayPackage)
        }
    }

    /**
     * Same logic as isGooglePayAppInstalled, using the paytmPackageName field of PaymentApps
     * instead.
     */
    @JvmStatic
    @MerchantAPI
    fun isPayTMAppInstalled(checkForPackageEnabled: Boolean): Boolean {
        if (checkForPackageEnabled) {
            val dataFactory = Sdk.factory()
            val context = Factory.context
            val paytmPackage = dataFactory.get(PaymentApps::class.java).paytmPackageName
            if (AppUtils.isAppInstalled(context, paytmPackage)) {
                val currentFactory = Sdk.factory()
                val packageName =
                    Sdk.factory().get(PaymentApps::class.java).paytmPackageName
                if (Sdk.isPackageEnabled(currentFactory, packageName)) {
                    return true
                }
            }
            return false
        } else {
            val dataFactory = Sdk.factory()
            val context = Factory.context
            val paytmPackage = dataFactory.get(PaymentApps::class.java).paytmPackageName
            return AppUtils.isAppInstalled(context, paytmPackage)
        }
    }

    @JvmStatic
    @MerchantAPI
    fun getUpiApps(): List<UPIApplicationInfo>? {
        // Every analytics event in this object is built the same way: a string map is copied entry
        // by entry into an event created by AnalyticsTracker.
        val userInfo = mutableMapOf("sdkApiName" to "GET_UPI_APPS")
        try {
            val analyticsTracker = Sdk.factory().get(AnalyticsTracker::class.java)
            val event = analyticsTracker.createEvent("SDK_API_CALLED")
            for ((key, value) in userInfo) {
                event.put(value, key)
            }
            analyticsTracker.sendEvent(event)
        } catch (e: Exception) {
        }
        // Reached even when analytics fails, because the tracking block above catches every
        // Exception.
        return Sdk.getUpiApps(Sdk.factory())
    }

    /**
     * Answers through callback, which receives sendUpiAccountRegisteredResult's isRegistered &&
     * isShow. Traced paths: already registered gives true; app not installed gives false;
     * installed but the config flag is false gives isPackageEnabled; otherwise
     * UpiAccountStatusTask's answer r gives r && isPackageEnabled. Only the task path is
     * asynchronous, so the method can return before the callback fires.
     */
    @JvmStatic
    @MerchantAPI
    fun isUPIAccountRegistered(callback: ShowPhonePeCallback) {
        val userInfo = mutableMapOf("sdkApiName" to "IS_UPI_ACCOUNT_REGISTERED")
        try {
            val analyticsTracker = Sdk.factory().get(AnalyticsTracker::class.java)
            val event = analyticsTracker.createEvent("SDK_API_CALLED")
            for ((key, value) in userInfo) {
                event.put(value, key)
            }
            analyticsTracker.sendEvent(event)
        } catch (e: Exception) {
        }
        // A registration already known to Sdk settles the answer as true without checking
        // installation or running any task.
        if (Sdk.isRegistered(Sdk.factory())) {
            sendUpiAccountRegisteredResult(true, callback, true)
        } else {
            val dataFactory = Sdk.factory()
            if (AppUtils.isAppInstalled(Factory.context, AppUtils.getPhonePePackageName(dataFactory))) {
                // Computed once and reused by every later branch, so an installed but disabled
                // package can never yield true.
                val isPackageEnabled =
                    Sdk.isPackageEnabled(Sdk.factory(), AppUtils.getPhonePePackageName(Sdk.factory()))
                // The stored config flag defaults to true when the key is absent, so the
                // account-status task is the default path until config has stored false.
                if (Sdk.factory().get(ConfigStore::class.java).storage.getSharedPreferences()
                        .getBoolean("sdk_config_is_should_show_enabled", true)
                ) {
                    // Wraps result reporting: if sendUpiAccountRegisteredResult throws, the error
                    // message is sent as an SDK_ERROR event and the caller receives false instead.
                    val showResultCallback = ShowPhonePeCallback { show ->
                        try {
                            sendUpiAccountRegisteredResult(show, callback, isPackageEnabled)
                        } catch (e: Exception) {
                            val params = mutableMapOf("error" to e.message.orEmpty())
                            try {
                                val analyticsTracker =
                                    Sdk.factory().get(AnalyticsTracker::class.java)
                                val event = analyticsTracker.createEvent("SDK_ERROR")
                                for ((key, value) in params) {
                                    event.put(value, key)
                                }
                                analyticsTracker.sendEvent(event)
                            } catch (ignored: Exception) {
                            }
                            sendUpiAccountRegisteredResult(false, callback, false)
                        }
                    }
                    val currentFactory = Sdk.factory()
                    // Installation is checked again right before the task starts; if the package
                    // is gone by then, the wrapper reports false, because false &&
                    // isPackageEnabled is false.
                    if (AppUtils.isAppInstalled(Factory.context, AppUtils.getPhonePePackageName(currentFactory))) {
                        // The task's boolean goes through showResultCallback, so the caller
                        // receives task result && isPackageEnabled.
                        Sdk.runAsync(Sdk.factory(), UpiAccountStatusTask(Sdk.factory(), 1)) { isRegistered ->
                            showResultCallback.onResponse(isRegistered)
                        }
                    } else {
                        try {
                            val analyticsTracker = Sdk.factory().get(AnalyticsTracker::class.java)
                            analyticsTracker.sendEvent(analyticsTracker.createEvent("APP_NOT_INSTALLED"))
                        } catch (e: Exception) {
                        }
                        showResultCallback.onResponse(false)
                    }
                } else {
                    // With the config flag false, no task runs and the answer is simply whether
                    // the package is enabled.
                    sendUpiAccountRegisteredResult(true, callback, isPackageEnabled)
                }
            } else {
                try {
                    val analyticsTracker = Sdk.factory().get(AnalyticsTracker::class.java)
                    analyticsTracker.sendEvent(analyticsTracker.createEvent("APP_NOT_INSTALLED"))
                } catch (e: Exception) {
                }
                // Not installed: an APP_NOT_INSTALLED event is sent and the caller receives false.
                sendUpiAccountRegisteredResult(false, callback, false)
            }
        }
    }

    /**
     * Answers through callback with a status string from UserValidityStatus or UserValidationTask.
     * A known registration answers at once, otherwise the hashed number is checked asynchronously,
     * and any failure while starting that check answers with getValidityStatus(false).
     */
    @JvmStatic
    @MerchantAPI
    fun validateUser(phoneNumber: String, callback: UserValidityCallback) {

        // the phone number is sent as a SHA-256 hex digest, in the event as in the lookup
        val hashedPhoneNumber = String.format(
            "%064x", BigInteger(
                1, MessageDigest.getInstance("SHA-256")
                    .digest(phoneNumber.toByteArray(StandardCharsets.UTF_8))
            )
        )
        // Merged into userInfo below, so the SDK_API_CALLED event carries both sdkApiName and
        // mobileNumber, the hashed one.
        val params = mapOf("mobileNumber" to hashedPhoneNumber)
        val userInfo = mutableMapOf("sdkApiName" to "VALIDATE_USER")
        if (!params.isEmpty()) {
            userInfo.putAll(params)
        }
        try {
            val analyticsTracker = Sdk.factory().get(AnalyticsTracker::class.java)
            val event = analyticsTracker.createEvent("SDK_API_CALLED")
            for ((key, value) in userInfo) {
                event.put(value, key)
            }
            analyticsTracker.sendEvent(event)
        } catch (e: Exception) {
        }
        // The return keeps a registered user from also triggering the network task, so the
        // callback fires exactly once on this path.
        if (Sdk.isRegistered(Sdk.factory())) {
            sendValidateUserResult(
                UserValidityStatus.getValidityStatus(true),
                callback
            )
            return
        }
        try {
            val dataFactory = Sdk.factory()
            val taskFactory = Sdk.factory()
            // Only the hash leaves this method; the callback receives the task's status string
            // unchanged through sendValidateUserResult.
            Sdk.runAsync(
                dataFactory,
                UserValidationTask(taskFactory, hashedPhoneNumber)
            ) { status ->
                sendValidateUserResult(status, callback)
            }
        } catch (e: java.lang.Exception) {
            // Reached if starting the task throws; the error is tracked and the caller
            // still gets exactly one answer, the status for false.
            val errorParams = mutableMapOf("error" to e.message.orEmpty())
            try {
                val analyticsTracker = Sdk.factory().get(AnalyticsTracker::class.java)
                val event = analyticsTracker.createEvent("SDK_ERROR")
                for ((key, value) in errorParams) {
                    event.put(value, key)
                }
                analyticsTracker.sendEvent(event)
            } catch (ignored: Exception) {
            }
            val status =
                UserValidityStatus.getValidityStatus(false)
            sendValidateUserResult(status, callback)
        }
    }

    /**
     * Sends both flags as strings in the result event, then passes their conjunction to the
     * caller; for example isShow true with isRegistered false gives false.
     */
    private fun sendUpiAccountRegisteredResult(
        isShow: Boolean,
        callback: ShowPhonePeCallback,
        isRegistered: Boolean
    ) {
        val params =
            mapOf(
                "show" to isShow.toString(),
                "isRegistered" to isRegistered.toString()
            )
        try {
            val analyticsTracker = Sdk.factory().get(AnalyticsTracker::class.java)
            val event = analyticsTracker.createEvent("IS_UPI_ACC_REG_SDK_RESULT_SENT")
            for ((key, value) in params) {
                event.put(value, key)
            }
            analyticsTracker.sendEvent(event)
        } catch (e: Exception) {
        }
        callback.onResponse(isRegistered && isShow)
    }

    /**
     * Tracks the status under "result" and forwards it to the callback without change, even if
     * tracking fails.
     */
    private fun sendValidateUserResult(
        userStatus: String,
        callback: UserValidityCallback
    ) {
        val params = mapOf("result" to userStatus)
        try {
            val analyticsTracker = Sdk.factory().get(AnalyticsTracker::class.java)
            val event = analyticsTracker.createEvent("VALIDATE_USER_SDK_RESULT_SENT")
            for ((key, value) in params) {
                event.put(value, key)
            }
            analyticsTracker.sendEvent(event)
        } catch (e: Exception) {
        }
        callback.onResponse(userStatus)
    }

    @JvmStatic
    @MerchantAPI
    fun getSDKVersion(): String {
        // A fixed literal, not read from build metadata at run time.
        return "5.2.0"
    }

    @JvmStatic
    @MerchantAPI
    fun setAdditionalInfo(sdkType: SDKType) {
    }

    /**
     * Headers are stored only when the environment is not RELEASE; in RELEASE this call changes
     * nothing. The map is stored under "FEATURE_ENV_NETWORK_HEADERS" as given.
     */
    @JvmStatic
    @MerchantAPI
    fun setHeaders(headerMap: Map<String, String>) {
        val env = Sdk.getEnvironment(Sdk.factory())
        if (env != PhonePeEnvironment.RELEASE) {
            Sdk.factory().write(headerMap, "FEATURE_ENV_NETWORK_HEADERS")
        }
    }

    /**
     * Wraps the order in a TransactionRequest with PayPagePaymentMode, passing orderId before
     * token, and starts it through the requestCode variant.
     */
    @JvmStatic
    @MerchantAPI
    @Throws(JSONException::class)
    fun startCheckoutPage(
        activity: Activity,
        token: String,
        orderId: String,
        requestCode: Int
    ) {
        startTransaction(
            activity,
            TransactionRequest(orderId, token, PayPagePaymentMode),
            requestCode
        )
    }

    /**
     * Launcher variant of the checkout page; the loader flag keeps its default of true.
     */
    @JvmStatic
    @MerchantAPI
    @Throws(JSONException::class)
    fun startCheckoutPage(
        context: Context,
        token: String,
        orderId: String,
        activityResultLauncher: ActivityResultLauncher<Intent>
    ) {
        startTransaction(
            context,
            TransactionRequest(orderId, token, PayPagePaymentMode),
            activityResultLauncher
        )
    }

    /**
     * Starts a payment whose result comes back to activity.onActivityResult with requestCode.
     * Order of steps: store the token, start an event sync, pick the source value from the payment
     * mode, record the start with TransactionTracker, then build and start the Intent for
     * BelreBexActivity.
     */
    @JvmStatic
    @MerchantAPI
    @Throws(JSONException::class)
    fun startTransaction(
        activity: Activity,
        request: TransactionRequest,
        requestCode: Int
    ) {
        LogUtils.d(
            "PhonePeKt",
            "starting transaction with request = $request"
        )
        // Taken once so the tracker and the Intent extras share the same Factory.
        val dataFactory = Sdk.factory()

        // store the token in the data factory
        Sdk.factory().write(request.token, "KEY_PRIMER_TOKEN")
        // Fire-and-forget; the transaction starts without waiting for the sync.
        CoroutineScope(Dispatchers.IO).launch {
            Sdk.factory().get(EventsManager::class.java).syncEvents()
        }
        // The default 2 survives only for a PpeIntentPaymentMode whose JSON has oneClickPay false
        // and an empty instrumentConstraints. Traced: UpiIntent gives 3; Ppe with oneClickPay true
        // gives 4; Ppe with instrumentConstraints non-empty gives 1; Ppe with null JSON gives 0;
        // any other mode, for example PayPage, gives 0.
        var source = 2
        when (request.paymentMode) {
            is UpiIntentPaymentMode -> {
                source = 3
            }

            is PpeIntentPaymentMode -> {
                val jsonRepresentation = request.paymentMode.getJsonRepresentation()
                if (jsonRepresentation != null) {
                    if (jsonRepresentation.optBoolean("oneClickPay")) {
                        source = 4
                    } else {
                        val instrument = jsonRepresentation.optString("instrumentConstraints")
                        // org.json's optString returns "" for a missing key, so a missing key and
                        // an empty value both leave source at 2.
                        if (!instrument.isNullOrEmpty()) {
                            source = 1
                        }
                    }
                } else {
                    source = 0
                }
            }

            else -> {
                source = 0
            }
        }
        // The third argument is the target package: targetApp for a UPI intent, the package from
        // getPhonePePackageName for a Ppe intent, and null for other modes; the same choice is
        // made again for openIntentWithApp.
        TransactionTracker.trackTransactionStarted(
            dataFactory,
            request.orderId,
            when (request.paymentMode) {
                is UpiIntentPaymentMode -> {
                    request.paymentMode.targetApp
                }
                is PpeIntentPaymentMode -> {
                    AppUtils.getPhonePePackageName(dataFactory)
                }
                else -> { null }
            },
            request.paymentMode.type.name,
            request.toString(),
            FlowType.PG_PAY_V2,
            source
        )

        LogUtils.d("BelreBexV2Impl", "preparing intent")
        // Calling toString on a null JSON representation yields the text "null" through Kotlin's
        // nullable toString, so the request data is built even when a mode has no JSON.
        val transactionRequestData =
            B2bPgV2RequestInternal(
                request.token,
                request.paymentMode.getJsonRepresentation().toString(),
                request.paymentMode.type.name
            )

        val openIntentWithApp = when (request.paymentMode) {
            is UpiIntentPaymentMode -> {
                request.paymentMode.targetApp
            }
            is PpeIntentPaymentMode -> {
                AppUtils.getPhonePePackageName(dataFactory)
            }
            else -> { null }
        }
        // The extras carry the Factory as a Parcelable, the request as a Serializable, the target
        // package, which may be null, and the loader flag, which is always true in this
        // requestCode variant.
        val bundle = Bundle().apply {
            putParcelable("data_factory", dataFactory)
            putSerializable("request", transactionRequestData)
            putString("openIntentWithApp", openIntentWithApp)
            putBoolean("show_loader_on_launch", true)

        }
        val intent = Intent(activity, BelreBexActivity::class.java).apply {
            putExtras(bundle)
            // With CLEAR_TOP and SINGLE_TOP, an existing BelreBexActivity at the top of the task
            // receives the Intent in onNewIntent; if it is lower in the back stack, the activities
            // above it are finished.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }

        LogUtils.d(
            "PhonePeKt",
            "starting activity with $requestCode request code"
        )

        activity.startActivityForResult(intent, requestCode)
    }

    @JvmStatic
    @MerchantAPI
    @Throws(JSONException::class)
    fun startTransaction(
        context: Context,
        request: TransactionRequest,
        activityResultLauncher: ActivityResultLauncher<Intent>,
        shouldShowLoaderOnLaunch: Boolean = true
    ) {
        LogUtils.d(
            "PhonePeKt",
            "starting transaction with request = $request"
        )
        val dataFactory = Sdk.factory()

        // store the token in the data factory
        Sdk.factory().write(request.token, "KEY_PRIMER_TOKEN")
        CoroutineScope(Dispatchers.IO).launch {
            Sdk.factory().get(EventsManager::class.java).syncEvents()
        }
        var source = 2
        when (request.paymentMode) {
            is UpiIntentPaymentMode -> {
                source = 3
            }

            is PpeIntentPaymentMode -> {
                val jsonRepresentation = request.paymentMode.getJsonRepresentation()
                if (jsonRepresentation != null) {
                    if (jsonRepresentation.optBoolean("oneClickPay")) {
                        source = 4
                    } else {
                        val instrument = jsonRepresentation.optString("instrumentConstraints")
                        if (!instrument.isNullOrEmpty()) {
                            source = 1
                        }
                    }
                } else {
                    source = 0
                }
            }

            else -> {
                source = 0
            }
        }
        TransactionTracker.trackTransactionStarted(
            dataFactory,
            request.orderId,
            when (request.paymentMode) {
                is UpiIntentPaymentMode -> {
                    request.paymentMode.targetApp
                }
                is PpeIntentPaymentMode -> {
                    AppUtils.getPhonePePackageName(dataFactory)
                }
                else -> { null }
            },
            request.paymentMode.type.name,
            request.toString(),
            FlowType.PG_PAY_V2,
            source
        )

        LogUtils.d("BelreBexV2Impl", "preparing intent")
        val transactionRequestData =
            B2bPgV2RequestInternal(
                request.token,
                request.paymentMode.getJsonRepresentation().toString(),
                request.paymentMode.type.name
            )

        val openIntentWithApp = when (request.paymentMode) {
            is UpiIntentPaymentMode -> {
                request.paymentMode.targetApp
            }
            is PpeIntentPaymentMode -> {
                AppUtils.getPhonePePackageName(dataFactory)
            }
            else -> { null }
        }
        val bundle = Bundle().apply {
            putParcelable("data_factory", dataFactory)
            putSerializable("request", transactionRequestData)
            putString("openIntentWithApp", openIntentWithApp)
            // Uses the caller's flag where the requestCode variant always passes true.
            putBoolean("show_loader_on_launch", shouldShowLoaderOnLaunch)
        }
        val intent = Intent(context, BelreBexActivity::class.java).apply {
            putExtras(bundle)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }

        LogUtils.d(
            "PhonePeKt",
            "starting activity with activityResultLauncher"
        )

        // The result arrives in the callback registered with activityResultLauncher, not in
        // onActivityResult.
        activityResultLauncher.launch(intent)
    }

    /**
     * Primitive request variant: the token is stored and events are synced as in the other
     * variants, but tracking and Intent building go to LogUtils.trackTransaction and
     * LogUtils.prepareIntent.
     */
    @JvmStatic
    @MerchantAPI
    fun startTransaction(
        activity: Activity,
        request: PrimitiveTransactionRequest,
        requestCode: Int
    ) {
        LogUtils.d(
            "PhonePeKt",
            "starting transaction with order id = " + request.orderId + " and targetAppPackageName = " +
                request.targetAppPackageName
        )
        val dataFactory = Sdk.factory()

        // store the token in the data factory
        Sdk.factory().write(request.token, "KEY_PRIMER_TOKEN")
        CoroutineScope(Dispatchers.IO).launch {
            Sdk.factory().get(EventsManager::class.java).syncEvents()
        }
        LogUtils.trackTransaction(dataFactory, request)
        // Passes true where the launcher variant passes shouldShowLoaderOnLaunch.
        val intent = LogUtils.prepareIntent(activity, dataFactory, request, true)
        LogUtils.d(
            "PhonePeKt",
            "starting activity with $requestCode request code"
        )
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Launcher form of the primitive request flow; its result goes to the launcher's callback, and
     * Java callers must pass all four arguments.
     */
    @JvmStatic
    @MerchantAPI
    fun startTransaction(
        context: Context,
        request: PrimitiveTransactionRequest,
        activityResultLauncher: ActivityResultLauncher<Intent>,
        shouldShowLoaderOnLaunch: Boolean = true
    ) {
        LogUtils.d(
            "PhonePeKt",
            "starting transaction with order id = " + request.orderId + " and targetAppPackageName = " +
                request.targetAppPackageName
        )
        val dataFactory = Sdk.factory()

        // store the token in the data factory
        Sdk.factory().write(request.token, "KEY_PRIMER_TOKEN")
        CoroutineScope(Dispatchers.IO).launch {
            Sdk.factory().get(EventsManager::class.java).syncEvents()
        }
        LogUtils.trackTransaction(dataFactory, request)
        val intent = LogUtils.prepareIntent(context, dataFactory, request, shouldShowLoaderOnLaunch)
        LogUtils.d(
            "PhonePeKt",
            "starting activity with activityResultLauncher"
        )
        activityResultLauncher.launch(intent)
    }

    /**
     * Sends an SDK_API_CALLED event, sets the external validation flag, then runs
     * CardValidator.validate on Dispatchers.IO inside lifecycleScope, so the work is cancelled
     * when that lifecycle is destroyed. Results reach the caller only through listener.
     */
    @JvmStatic
    @MerchantAPI
    fun validateCardDetails(
        newCardPaymentMode: NewCardPaymentMode,
        listener: CardValidationListener,
        lifecycleScope: LifecycleCoroutineScope
    ) {
        LogUtils.d(
            "PhonePeKt",
            "Validating card details for new card payment mode: $newCardPaymentMode"
        )

        val userInfo = mutableMapOf("sdkApiName" to "VALIDATE_CARD_DETAILS")
        try {
            val analyticsTracker = Sdk.factory().get(AnalyticsTracker::class.java)
            val event = analyticsTracker.createEvent("SDK_API_CALLED")
            for ((key, value) in userInfo) {
                event.put(value, key)
            }
            analyticsTracker.sendEvent(event)
        } catch (e: Exception) {
        }

        // Written before the coroutine is launched, so the flag is already in the Factory when
        // CardValidator.validate runs.
        Sdk.factory().write(true, "isExternalCardValidation")
        // Captured before launch so the coroutine works with the same Factory this call wrote the
        // flag into.
        val dataFactory = Sdk.factory()
        lifecycleScope.launch(Dispatchers.IO) {
            CardValidator.validate(newCardPaymentMode, dataFactory, true, listener)
        }
    }
}
