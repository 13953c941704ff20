package kr.co.fenrirex.setopupdater.data

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat

object AppMonitor {
    /** The installed package's version code, or null when [packageId] is not installed. */
    fun installedVersionCode(context: Context, packageId: String): Int? = try {
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(packageId, 0)).toInt()
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
