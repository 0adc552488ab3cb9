/*
 * Runs one of several background SDK jobs, chosen by the constructor index, when the instance is
 * invoked: syncing saved instruments, running an EventsTask variant, trimming the locally stored
 * event log, or pushing events to the server. The instruments sync fetches a token, calls the
 * saved-instruments API, reports failures through the instruments-ready callback, and logs start
 * and result analytics events. Errors from logging are swallowed, so they never stop the sync.
 */
package app.instruments.tasks

import app.api.SdkApi
import core.AnalyticsTracker as EventLogger
import core.Sdk as PpeHelper
import responses.ApiResponse
import common.ConfigStore as EventLimitProvider
import app.model.JsonModel
import app.storage.PreferencesAccess
import app.util.SdkUtils
import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount
import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class InstrumentsSyncCoroutine(private val switchIndex: Int) {
    suspend operator fun invoke() {
        // Index 0 syncs on the caller's context and 1 syncs on the IO dispatcher. Indexes 2 to 4
        // run EventsTask 0, 1 or 2 on the main dispatcher, 5 checks the local event limit, and any
        // other value, including negatives, syncs events with the server.
        when (switchIndex) {
            0 -> syncInstruments()
            1 -> withContext(Dispatchers.IO) { syncInstruments() }
            2 -> withContext(Dispatchers.Main) { sendEventsTask(0) }
            3 -> withContext(Dispatchers.Main) { sendEventsTask(1) }
            4 -> withContext(Dispatchers.Main) { sendEventsTask(2) }
            5 -> checkEventSizeLimit()
            else -> syncEventsApi()
        }
    }

    private suspend fun syncInstruments() {
        val token = SdkApi.fetchToken(PhonePeUserAccount.objectFactory)
        
        // Without a usable token the API call cannot be made, so the caller is told about the
        // communication failure and no analytics events are logged.
        if (token == null || token.isBlank()) {
            PhonePeUserAccount.sendInstrumentsReadyCallback(InstrumentsResultCode.APP_COMM_FAILED)
            return
        }

        // Logging the start of the instruments API call
        try {
            val logger = PpeHelper.getObjectFactory().get(EventLogger::class.java)
            logger.logEvent(logger.createEvent("SAVED_INSTRUMENTS_API_CALL_STARTED"))
        } catch (e: Exception) {
            // Failed to log start event
        }

        val response = PhonePeUserAccount.startGetInstrumentsApiCall(token)
        // A null response is treated as a timeout: the callback gets API_TIME_OUT and the result
        // event records status FAILED.
        val eventMetaMap: Map<String, String> = if (response == null) {
            SdkUtils.log(null, "PhonePeUserAccount", "api timeout")
            PhonePeUserAccount.sendInstrumentsReadyCallback(InstrumentsResultCode.API_TIME_OUT)
            mapOf("status" to "FAILED")
        } else {
            SdkUtils.log(null, "PhonePeUserAccount", "reading response")
            val responseBody = response.body
            val objectFactory = PhonePeUserAccount.objectFactory
            val apiResponse = JsonModel.fromJson(responseBody, objectFactory, ApiResponse::class.java)
            val responseStatus = PhonePeUserAccount.handleApiResponse(apiResponse, response)
            // A null status from handleApiResponse is recorded as an empty string, so the map
            // always holds exactly one entry.
            mapOf("status" to (responseStatus ?: ""))
        }

        // Logging the result of the instruments API call
        try {
            val logger = PpeHelper.getObjectFactory().get(EventLogger::class.java)
            val builder = logger.createEvent("SAVED_INSTRUMENTS_API_CALL_RESULT")
            // Each status entry becomes one parameter on the result event before it is logged.
            for ((key, value) in eventMetaMap) {
                builder.putParam(value, key)
            }
            logger.logEvent(builder)
        } catch (e: Exception) {
            // Failed to log result event
        }
    }

    private suspend fun sendEventsTask(index: Int) {
        EventsTask(index).invoke()
    }

    private suspend fun checkEventSizeLimit() {
        PpeHelper.ensureInitialized()
        try {
            val prefs = PpeHelper.getObjectFactory().get(PreferencesAccess::class.java).getPreferences()

            // The stored events form one string, and a null or blank value skips the check
            // entirely.
            val events = prefs.getString("1bca992e", null)
            if (!events.isNullOrBlank()) {
                val eventLimitManager = PpeHelper.getObjectFactory().get(EventLogger::class.java).objectFactory
                    .get(EventLimitProvider::class.java)
                // With no stored limit, the limit defaults to 100 events.
                val eventLimit = eventLimitManager.storage.getPreferences().getLong("event_local_event_size_limit", 100L)
                var count = 0
                if (events.isNotBlank()) {
                    // stored events are separated by "@%#", so there is one more event than separators
                    count = 1
                    var lastIndex = 0
                    // This counts the separators, for example "a@%#b@%#c" has two separators and
                    // gives a count of 3, and the search resumes just past each match.
                    while (true) {
                        val index = events.indexOf("@%#", lastIndex, false)
                        if (index == -1) break
                        count++
                        lastIndex = index + 3
                    }
                }
                // The test is strictly greater than, so with the default limit the flush happens
                // only at 101 or more events.
                if (count > eventLimit) {
                    // flushing all events as limit exceeded
                    SdkUtils.log(null, "PpeInternal", "flushing all events")
                    val editor = PpeHelper.getObjectFactory().get(PreferencesAccess::class.java).getPreferences().edit()
                    // clear() removes every entry in these preferences, not only the events
                    // string, and commit() writes the change synchronously before the flush event
                    // is logged.
                    editor.clear()
                    editor.commit()

                    try {
                        val logger = PpeHelper.getObjectFactory().get(EventLogger::class.java)
                        logger.logEvent(logger.createEvent("SDK_EVENTS_FLUSHED"))
                    } catch (e: Exception) {
                        // Failed to log events flushed event
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure while reading or clearing preferences is only logged, so this job never
            // throws to its caller.
            SdkUtils.log(e, "PpeInternal", "failure while checking local event size limit")
        }
    }

    /**
     * Failures in the event upload are logged and swallowed in the same way.
     */
    private suspend fun syncEventsApi() {
        try {
            SdkUtils.log(null, "PpeInternal", "syncing events")
            val eventLogger = PpeHelper.getObjectFactory().get(EventLogger::class.java)
            eventLogger.syncEvents()
        } catch (e: Exception) {
            SdkUtils.log(e, "PpeInternal", "failure in event api")
        }
    }
}
