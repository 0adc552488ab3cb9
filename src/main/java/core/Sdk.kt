/*
 * SDK-wide helpers: the factory set by init, the environment and flags read from it, package
 * checks, background tasks and the app-comm call to the payment app.
 */
package core

import android.content.Intent
import android.net.Uri
import app.storage.PreferencesAccess
import apps.AppUtils
import com.valdano.intent.sdk.api.PhonePeInitException
import com.valdano.intent.sdk.api.UPIApplicationInfo
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import setup.SdkSetup
import tasks.SdkTask
import util.LogUtils

object Sdk {
    /** The key of the flag UpiAccountStatusTask sets once the payment app says yes. */
    const val KEY_REGISTERED = "upi_account_registered"
    const val KEY_USE_O_BEARER = "use_o_bearer"

    @JvmStatic
    @Volatile
    var dataFactory: Factory? = null

    @JvmStatic
    fun factory(): Factory = dataFactory ?: throw PhonePeInitException("init not called")

    @JvmStatic
    fun get() = factory()

    @JvmStatic
    fun getObjectFactory() = factory()

    @JvmStatic
    fun ensureInitialized() {
        if (!SdkSetup.initialized) throw PhonePeInitException("init not called")
    }

    @JvmStatic
    fun getEnvironment(f: Factory) = f.read("merchantSdkEnv") as PhonePeEnvironment? ?: PhonePeEnvironment.RELEASE

    @JvmStatic
    fun isSimBuild(f: Factory) = getEnvironment(f) == PhonePeEnvironment.STAGE_SIMULATOR

    @JvmStatic
    fun useOBearer(f: Factory) = prefs(f).getBoolean(KEY_USE_O_BEARER, false)

    @JvmStatic
    fun isRegistered(f: Factory) = prefs(f).getBoolean(KEY_REGISTERED, false)

    @JvmStatic
    fun isPackageEnabled(f: Factory, packageName: String): Boolean = try {
        Factory.context!!.packageManager.getApplicationInfo(packageName, 0).enabled
    } catch (e: Exception) {
        false
    }

    /** The apps that handle a upi://pay view intent. */
    @JvmStatic
    fun getUpiApps(f: Factory): List<UPIApplicationInfo> {
        val pm = Factory.context!!.packageManager
        return AppUtils.resolve(f, Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay"))).map {
            val packageName = it.activityInfo.packageName
            UPIApplicationInfo(packageName, it.loadLabel(pm).toString(), AppUtils.getAppVersionCode(f, packageName))
        }
    }

    /** Runs the task on IO and hands its result to the callback on the main thread. */
    @JvmStatic
    fun <T> runAsync(f: Factory, task: SdkTask<T>, callback: (T) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val result = task.run(f)
            withContext(Dispatchers.Main) { callback(result) }
        }
    }

    /**
     * App-comm: calls the provider the payment app exports (authority: its package + ".appcomm")
     * and hands its JSON answer, or null when the app does not answer, to the callback.
     */
    @JvmStatic
    fun post(f: Factory, request: AppCommRequest, callback: (String?) -> Unit) {
        val answer = try {
            val uri = Uri.parse("content://" + AppUtils.getPhonePePackageName(f) + ".appcomm")
            Factory.context!!.contentResolver.call(uri, request.method, null, request.extras())?.getString("response")
        } catch (e: Exception) {
            LogUtils.d("Sdk", "app-comm failed: $e")
            null
        }
        callback(answer)
    }

    private fun prefs(f: Factory) = f.get(PreferencesAccess::class.java).getPreferences()
}
