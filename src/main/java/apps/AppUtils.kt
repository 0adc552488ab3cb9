/*
 * Package checks: installation, the payment app's package, version codes and intent handlers.
 */
package apps

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import core.Factory
import core.Sdk

object AppUtils {
    @JvmStatic
    fun isAppInstalled(context: Context?, packageName: String): Boolean = try {
        context!!.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: Exception) {
        false
    }

    @JvmStatic
    fun isInstalled(context: Context?, packageName: String) = isAppInstalled(context, packageName)

    /** The payment app's package for the configured environment. */
    @JvmStatic
    fun getPhonePePackageName(f: Factory): String = when (val env = Sdk.getEnvironment(f)) {
        PhonePeEnvironment.RELEASE -> "com.valdano.app"
        else -> "com.valdano.app." + env.name.lowercase()
    }

    @JvmStatic
    fun packageName(f: Factory) = getPhonePePackageName(f)

    /** The version code, -1 when the package is not installed. */
    @JvmStatic
    fun getAppVersionCode(f: Factory, packageName: String): Long = try {
        Factory.context!!.packageManager.getPackageInfo(packageName, 0).longVersionCode
    } catch (e: Exception) {
        -1L
    }

    @JvmStatic
    fun resolve(f: Factory, intent: Intent): List<ResolveInfo> =
        Factory.context!!.packageManager.queryIntentActivities(intent, 0)
}
