/*
 * Appends the log and transaction-log records that LogHandler writes at the end of a transaction.
 * The calls suspend and run on the IO dispatcher.
 */
package com.fenlebex.android.repository.database.repository

import android.content.ContentValues

import com.fenlebex.android.repository.database.RepositoryDatabase
import com.fenlebex.android.repository.database.entities.LogEntity
import com.fenlebex.android.repository.database.entities.TransactionLogEntity

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * This class only appends: it reads, updates and deletes no rows, and each call writes one row.
 */
@Singleton
class LogsRepository @Inject constructor(private val database: RepositoryDatabase) {

    /**
     * The call returns once the row is written. An insert that SQLite rejects, such as one with a
     * missing NOT NULL column or a misspelled key, throws SQLException out of this call.
     */
    suspend fun insertLogEntity(log: LogEntity) {
        withContext(Dispatchers.IO) {
            val values = ContentValues().apply {
                // The keys are the log table's column names from RepositoryDatabase.onCreate and
                // must match them exactly.
                put("control_number", log.controlNumber)
                put("device_name", log.deviceName)
                put("device_os_version", log.deviceOSVersion)
                put("application_version", log.applicationVersion)
                put("application_name", log.applicationName)
                put("type_log", log.typeLog)
                put("serial_number", log.serialNumber)
                put("store_id", log.storeId)
                put("store_branch_id", log.storeBranchId)
                put("user_id", log.userId)
                // The Boolean is bound as 1 or 0 in the INTEGER column.
                put("uploaded", log.uploaded)
                put("init_date", log.initDate)
                put("end_date", log.endDate)
                put("date_time_created", log.dateTimeCreated)
                // logName defaults to an empty string, which still satisfies the column's NOT
                // NULL.
                put("log_name", log.logName)
            }
            // insertOrThrow throws on failure instead of returning -1 as insert does; the row id
            // it returns is not used.
            database.writableDatabase.insertOrThrow("log", null, values)
        }
    }

    suspend fun insertTransactionLogEntity(transactionLog: TransactionLogEntity) {
        withContext(Dispatchers.IO) {
            val values = ContentValues().apply {
                put("control_number", transactionLog.controlNumber)
                put("amount", transactionLog.amount)
                // The Long date goes into an INTEGER column as it is.
                put("date", transactionLog.date)
                put("trans_type", transactionLog.transType)
                put("last_four_digits", transactionLog.lastFourDigits)
                put("bin", transactionLog.bin)
                put("movement_type", transactionLog.movementType)
                put("reference_number", transactionLog.referenceNumber)
                put("response_code", transactionLog.responseCode)
            }
            // The same failure rule holds as for the log insert: a rejected row throws and nothing
            // is written.
            database.writableDatabase.insertOrThrow("transaction_log", null, values)
        }
    }
}
