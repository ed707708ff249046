/*
 * Stores the terminal's store credentials and its installment (MSI) settings through two
 * repositories taken from Hilt's application-level component. The class has a private constructor
 * and is not injected, so it fetches the repositories itself through an entry point. Callers reach
 * the single process-wide instance through getInstance. saveCredentials wraps the ids and key in a
 * StoreUser, and saveMsiConfig turns the optional MsiConfig into a StoreConfig. Every data method
 * is suspend and must run in a coroutine.
 */
package com.fenlebex.wpos6

import android.content.Context

import com.fenlebex.android.repository.database.entities.MsiConfig
import com.fenlebex.android.repository.database.entities.StoreConfig
import com.fenlebex.android.repository.database.entities.StoreUser
import com.fenlebex.android.repository.database.repository.StoreConfigRepository
import com.fenlebex.android.repository.database.repository.StoreUserRepository

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

class FenlebexDataStore private constructor(
    private val context: Context
) {

    /**
     * The entry point is resolved against the application, so Hilt's application component must
     * exist before getInstance is first called.
     */
    private val dependencies = EntryPointAccessors.fromApplication(
        context,
        FenlebexDataDependencies::class.java
    )

    private val storeUserRepository: StoreUserRepository = dependencies.storeUserRepository()
    private val storeConfigRepository: StoreConfigRepository = dependencies.storeConfigRepository()

    suspend fun saveCredentials(storeId: Long, storeBranchId: Long, apikey: String) {
        val storeUser = StoreUser(
            storeId = storeId,
            storeBranchId = storeBranchId,
            apikey = apikey
        )
        storeUserRepository.insertStoreUser(storeUser)
    }

    suspend fun saveMsiConfig(msiConfig: MsiConfig?) {
        // MSI counts as enabled if any one of the five plans is on. For example, a config with
        // only six months on gives true, and a null config gives false. A null input is stored as
        // an MsiConfig with all plans off, so the saved StoreConfig never holds a null msiConfig.
        val isMsiEnable =  if(msiConfig ==  null){
            false
        }else{ msiConfig.is3MonthsEnable ||
                msiConfig.is6MonthsEnable ||
                msiConfig.is9MonthsEnable ||
                msiConfig.is12MonthsEnable ||
                msiConfig.is18MonthsEnable
        }

        // Tips are only offered when no MSI plan is enabled
        val storeConfig = StoreConfig(
            isMsiEnable,
            !isMsiEnable,
            null,
            null,
            null,
            null,
            msiConfig = msiConfig ?: MsiConfig(false, false, false, false, false))

        storeConfigRepository.insertStoreConfig(storeConfig)
    }

    suspend fun getStoreUser(): StoreUser? {
        return storeUserRepository.getStoreUser()
    }

    companion object {
        @Volatile
        private var INSTANCE: FenlebexDataStore? = null

        fun getInstance(context: Context): FenlebexDataStore {
            // This is double-checked locking. Because INSTANCE is @Volatile, a thread that skips
            // the lock still sees the finished instance. The second null check inside the lock
            // stops a second instance when two threads race here.
            return INSTANCE ?: synchronized(this) {
                // The application context is kept instead of the caller's context, so the
                // singleton never holds on to an Activity.
                INSTANCE ?: FenlebexDataStore(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    /**
     * This entry point declares the repository accessors that Hilt generates on SingletonComponent
     * and that EntryPointAccessors.fromApplication returns.
     */
    @InstallIn(SingletonComponent::class)
    @EntryPoint
    interface FenlebexDataDependencies {
        fun storeUserRepository(): StoreUserRepository
        fun storeConfigRepository(): StoreConfigRepository
    }
}
