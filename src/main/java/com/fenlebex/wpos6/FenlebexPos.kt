/*
 * Starts the card terminal for the library. A Builder takes the context and the config listener,
 * and init then, on a background thread: starts the terminal's SDK, loads the EMV configuration
 * (res/raw/emv_config, read through SAXParserUtils) into it unless this version of it is already
 * loaded, sets SERIAL_NUMBER from the device and takes the stored user's API key. It then calls
 * the listener once, with onWposFinishConfig, or with onWposErrorConfig when any step fails. The
 * API key is held for the whole process and is read and set through any Builder.
 */
package com.fenlebex.wpos6

import android.content.Context

import com.fenlebex.repository.api.ApiKeyInterceptor
import com.fenlebex.wpos6.utils.SAXParserUtils
import com.wisepos.smartpos.WisePosSdk

import dagger.hilt.android.EntryPointAccessors

import java.io.InputStream

import kotlinx.coroutines.runBlocking

class FenlebexPos private constructor(
    private val context: Context?,
    private var configListener: WposConfigListener?
) {

    fun setConfigListener(listener: WposConfigListener) {
        configListener = listener
    }

    /**
     * Returns at once; the listener is called later on another thread, so a caller may block its
     * own thread waiting for it. Starts run one at a time.
     */
    fun init() {
        val listener = configListener
        Thread {
            try {
                synchronized(FenlebexPos) {
                    val sdk = WisePosSdk.getInstance()
                    sdk.initPosSdk()
                    loadEmvConfig(requireNotNull(context) { "FenlebexPos needs a context" }, sdk)
                    SERIAL_NUMBER = sdk.device.serialNumber
                    // The stored user's API key goes on every backend request from now on.
                    val storeUserRepository = EntryPointAccessors.fromApplication(
                        context, FenlebexPosDependencies::class.java
                    ).storeUserRepository()
                    runBlocking { storeUserRepository.getStoreUser() }?.let { Builder().setApiKey(it.apikey) }
                    initialized = true
                }
            } catch (e: Exception) {
                initialized = false
                listener?.onWposErrorConfig(e)
                return@Thread
            }
            listener?.onWposFinishConfig()
        }.start()
    }

    /**
     * The terminal keeps its EMV configuration, so it is loaded only when the version last loaded
     * on this device differs from BuildConfig.EMV_CONFIG_VERSION.
     */
    private fun loadEmvConfig(context: Context, sdk: WisePosSdk) {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        if (preferences.getInt(EMV_CONFIG_VERSION, -1) == BuildConfig.EMV_CONFIG_VERSION) return
        // Each getter gets its own stream: it reads it only while its list is still empty.
        fun read(section: (InputStream) -> List<String>) =
            context.resources.openRawResource(R.raw.emv_config).use { section(it).toList() }
        sdk.transProcess.loadEmvConfig(
            read(SAXParserUtils::getAidList),
            read(SAXParserUtils::getCapkList),
            read(SAXParserUtils::getDefaultParameters)
        )
        preferences.edit().putInt(EMV_CONFIG_VERSION, BuildConfig.EMV_CONFIG_VERSION).apply()
    }

    class Builder {
        private var context: Context? = null
        private var configListener: WposConfigListener? = null

        val apiKey: String?
            get() = Companion.apiKey

        fun setApiKey(key: String?) {
            Companion.apiKey = key
            ApiKeyInterceptor.setApiKey(key)
        }

        fun context(c: Context) = apply { context = c.applicationContext }

        /** The listener of the built instance; a later one replaces an earlier one. */
        fun addConfigListener(l: WposConfigListener) = apply { configListener = l }

        fun build() = FenlebexPos(context, configListener)
    }

    interface WposConfigListener {
        fun onWposFinishConfig()
        fun onWposErrorConfig(e: Exception)
    }

    companion object {
        private const val PREFERENCES = "fenlebex_pos"
        private const val EMV_CONFIG_VERSION = "emv_config_version"

        /** The terminal's serial number, "" until a start succeeds. */
        @Volatile
        var SERIAL_NUMBER: String = ""

        @Volatile
        private var initialized = false

        @Volatile
        private var apiKey: String? = null

        fun isPosSdkInitialized(): Boolean = initialized
    }
}
