/*
 * Facts about the device and the app that log records carry: the device name, the OS version, the
 * app's version and the device's user id.
 */
package com.fenlebex.android.repository

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings

object RepositoryUtils {
    val deviceName: String = "${Build.MANUFACTURER} ${Build.MODEL}"

    val versionOS: String = Build.VERSION.RELEASE

    fun getVersionApp(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    @SuppressLint("HardwareIds")
    fun getUserId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
