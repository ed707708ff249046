package com.fenlebex.wpos6

import dagger.hilt.internal.GeneratedComponentManagerHolder
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class Wpos6ApplicationTest {
    @Test
    fun bootsTheHiltApplicationFromTheManifest() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is Wpos6Application)
        assertNotNull((app as GeneratedComponentManagerHolder).componentManager().generatedComponent())
    }
}
