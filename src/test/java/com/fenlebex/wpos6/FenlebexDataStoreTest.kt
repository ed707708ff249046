/*
 * Checks that what FenlebexDataStore saves reaches the repositories the Hilt application hands out
 * through FenlebexPosDependencies, both for credentials and for the MSI configuration, along with
 * the rule that ties MSI plans to tips. Before each test, the store's static instance is cleared
 * so that getInstance builds a store for the current application and not one left over from an
 * earlier test.
 */
package com.fenlebex.wpos6

import com.fenlebex.android.repository.database.entities.MsiConfig
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FenlebexDataStoreTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read asks the current application's entry point instead of keeping one
     * captured when the test object was built.
     */
    private val repositories get() = EntryPointAccessors.fromApplication(app, FenlebexPosDependencies::class.java)

    @Before
    fun forgetTheInstanceOfAnEarlierApplication() = resetFenlebexDataStore()

    @Test
    fun savedCredentialsReachTheApplicationsRepositories() = runBlocking {
        FenlebexDataStore.getInstance(app).saveCredentials(7L, 70L, "key-7")

        // The store's own read-back and the repository's view must agree, with storeId 7 and
        // branch 70 exactly as passed to saveCredentials.
        assertEquals(70L, FenlebexDataStore.getInstance(app).getStoreUser()?.storeBranchId)
        val user = repositories.storeUserRepository().getStoreUser()!!
        assertEquals(listOf(7L, 70L), listOf(user.storeId, user.storeBranchId))
        assertEquals("key-7", user.apikey)
    }

    @Test
    fun noMsiConfigStoresEveryPlanOffAndTips() = runBlocking {
        // A null MsiConfig still leaves a stored config behind: MSI off, tips on, and a non-null
        // MsiConfig whose five plan flags are all off.
        FenlebexDataStore.getInstance(app).saveMsiConfig(null)

        val config = repositories.storeConfigRepository().getStoreConfig()!!
        assertFalse(config.isMsiEnable)
        assertTrue(config.isTipsEnable)
        val msi = config.msiConfig!!
        assertFalse(msi.is3MonthsEnable || msi.is6MonthsEnable || msi.is9MonthsEnable || msi.is12MonthsEnable || msi.is18MonthsEnable)
    }

    @Test
    fun onePlanOnTurnsMsiOnAndTipsOff() = runBlocking {
        // Only the third flag is set, and it reads back as is9MonthsEnable; one plan on is enough
        // to turn MSI on and tips off.
        FenlebexDataStore.getInstance(app).saveMsiConfig(MsiConfig(false, false, true, false, false))

        val config = repositories.storeConfigRepository().getStoreConfig()!!
        assertTrue(config.isMsiEnable)
        assertFalse(config.isTipsEnable)
        assertTrue(repositories.storeConfigRepository().getMsiConfig()!!.is9MonthsEnable)
    }
}

/** Robolectric keeps statics between tests while each test has a new application. */
fun resetFenlebexDataStore() {
    // Sets the private static INSTANCE to null by reflection, so the next getInstance builds a
    // fresh store; it must run before the store is used in a test.
    FenlebexDataStore::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
}
