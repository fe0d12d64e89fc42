/*
 * Builds a one-line description of the host app, the SDK and the device, with parts split by " |
 * ", shaped as "App (scheme) versionName#versionCode | BCSDK ... | Android release#buildId,
 * model". getDeviceInfo reads the app name and version from the PackageManager, takes the scheme
 * from its argument or from the shared UI repository, and ends with getDeviceModelName.
 */
package at.privatra.sdk.ui

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import at.privatra.sdk.token.BCLog
import at.privatra.sdk.ui.business.BCUIIRepository

internal object BCUtilDeviceInfo {
    private fun getDeviceModelName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // When the model already starts with the manufacturer, only the model is used, with its
        // first letter upper-cased: maker "foo" with model "foo X1" gives "Foo X1", and maker
        // "Foo" with model "X1" gives "Foo X1". Pipes become spaces so they don't clash with the
        // separators.
        return if (model.startsWith(manufacturer)) {
            Character.toUpperCase(model[0]).toString() + model.substring(1).replace("\\|".toRegex(), " ")
        } else {
            "$manufacturer $model".replace("\\|".toRegex(), " ")
        }
    }

    fun getDeviceInfo(context: Context, customAppScheme: String? = null): String {
        val applicationInfo = context.applicationInfo
        val stringId = applicationInfo.labelRes
        // A labelRes of 0 means there is no string resource, so the non-localized label is used
        // instead.
        val appName = if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(stringId)
        var appVersionName: String? = null
        var appVersionCode = 0
        val pm = context.packageManager
        try {
            // On NameNotFoundException the name stays null and the code stays 0, which show up as
            // "null#0" in the result.
            appVersionName = pm.getPackageInfo(context.packageName, 0).versionName
            appVersionCode = pm.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            BCLog.e("BCUtilDeviceInfo", "Failed to get app version name and/or code.")
        }
        // With no scheme passed and no repository created yet, getInstance throws, and the scheme
        // falls back to an empty string.
        val appScheme = customAppScheme ?: try {
            BCUIIRepository.getInstance().appScheme
        } catch (e: Exception) {
            ""
        }

        return StringBuilder()
                .append("$appName ($appScheme) $appVersionName#$appVersionCode")
                .append(" | ")
                .append("BCSDK 5.2.5#50205")
                .append(" | ")
                .append("Android ${Build.VERSION.RELEASE}#build${Build.ID}")
                .append(", ")
                .append(getDeviceModelName())
                .toString()
    }
}
