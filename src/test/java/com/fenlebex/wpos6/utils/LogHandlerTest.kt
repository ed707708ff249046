/*
 * Checks that LogHandler.saveLogs writes the captured text as a Base64 file named from the serial
 * number, control number and date. It also checks that the file and the sale are recorded in the
 * log and transaction_log tables.
 */
package com.fenlebex.wpos6.utils

import android.util.Base64
import com.fenlebex.android.repository.database.RepositoryDatabase
import com.fenlebex.android.repository.database.repository.LogsRepository
import com.fenlebex.android.repository.logs.storage.Storage
import com.fenlebex.wpos6.FenlebexPos
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LogHandlerTest {
    @Test
    fun saveLogsWritesTheBase64FileAndItsRows() {
        val app = RuntimeEnvironment.getApplication()
        val database = RepositoryDatabase(app)
        // Set before initEntities and saveLogs because the serial starts the file name and fills
        // serial_number.
        FenlebexPos.SERIAL_NUMBER = "SN9"
        LogHandler.initEntities(app, "CN1", 1000L, "10.00", 3L, 4L)
        LogHandler.logs = "captured line"

        LogHandler.saveLogs(app, LogsRepository(database))

        val name = "SN9-CN1-${SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())}.log"
        val file = Storage.getInstance().externalStorage.getFile(app, name)!!
        assertEquals("captured line", String(Base64.decode(file.readText(), Base64.DEFAULT)))
        database.readableDatabase.rawQuery("SELECT log_name, serial_number, store_id FROM log", null).use {
            it.moveToFirst()
            // store_id 3 comes from the 3L given to initEntities.
            assertEquals(listOf(name, "SN9", "3"), listOf(it.getString(0), it.getString(1), it.getString(2)))
        }
        database.readableDatabase.rawQuery("SELECT control_number, amount FROM transaction_log", null).use {
            it.moveToFirst()
            // transaction_log keeps the CN1 control number and the 10.00 amount given to
            // initEntities.
            assertEquals(listOf("CN1", "10.00"), listOf(it.getString(0), it.getString(1)))
        }
        database.close()
    }
}
