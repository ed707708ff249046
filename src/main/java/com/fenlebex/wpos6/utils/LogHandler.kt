/*
 * Captures the device's logcat output into the in-memory logs string, then writes it
 * Base64-encoded to an external file and records matching metadata rows through LogsRepository.
 * The object keeps shared state: two entity records built by initEntities, the accumulated logs
 * text and the capture job. initEntities must run before any getter, setter or saveLogs, because
 * both entities are lateinit and reading them earlier throws. startCapturingLogs must run before
 * finishLogs for the cancel to reach a job, and saveLogs writes whatever logs holds at that
 * moment.
 */
package com.fenlebex.wpos6.utils

import android.content.Context
import android.util.Base64

import com.fenlebex.android.repository.RepositoryUtils
import com.fenlebex.android.repository.database.entities.LogEntity
import com.fenlebex.android.repository.database.entities.TransactionLogEntity
import com.fenlebex.android.repository.database.repository.LogsRepository
import com.fenlebex.android.repository.logs.TypeApplication
import com.fenlebex.android.repository.logs.storage.Storage
import com.fenlebex.repository.io.transaction.TransStatus
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos6.FenlebexPos

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object LogHandler {
    /**
     * Every capture job from launchJob runs on the IO dispatcher under this one scope.
     */
    val scope = CoroutineScope(Job() + Dispatchers.IO)
    private lateinit var logEntity: LogEntity
    private lateinit var transactionLogEntity: TransactionLogEntity
    var logs = ""
    var job: Job? = null

    fun initEntities(
        context: Context,
        controlNumber: String,
        date: Long,
        amount: String,
        storeId: Long,
        storeBranchId: Long
    ) {
        // The record starts as APPLICATION and not uploaded, with empty initDate and endDate;
        // saveLogs later sets logName.
        logEntity = LogEntity(
            controlNumber = controlNumber,
            deviceName = RepositoryUtils.deviceName,
            deviceOSVersion = RepositoryUtils.versionOS,
            applicationVersion = RepositoryUtils.getVersionApp(context),
            applicationName = TypeApplication.FENLEBEX.toString(),
            typeLog = "APPLICATION",
            serialNumber = FenlebexPos.SERIAL_NUMBER,
            storeId = storeId,
            storeBranchId = storeBranchId,
            userId = RepositoryUtils.getUserId(context),
            uploaded = false,
            initDate = "",
            endDate = "",
            dateTimeCreated = date,
        )
        // controlNumber is passed in two positions, and the empty strings are left for the setters
        // below to fill.
        transactionLogEntity = TransactionLogEntity(
            controlNumber,
            amount,
            date,
            "",
            "",
            "",
            "",
            controlNumber,
            "",
        )
    }

    fun getControlNumber(): String {
        return logEntity.controlNumber
    }

    fun setTypeLog_LogEntity(transactionResponse: TransactionResponse?) {
        // A null response resets typeLog to APPLICATION.
        if (transactionResponse == null) {
            logEntity.typeLog = "APPLICATION"
        } else {
            // Statuses A, NC and C leave typeLog unchanged; any other status value switches it to
            // TRANSACTIONAL.
            when (TransStatus.fromString(transactionResponse.transaction?.transStatus ?: "")) {
                TransStatus.A, TransStatus.NC, TransStatus.C -> {}
                else -> {
                    logEntity.typeLog = "TRANSACTIONAL"
                }
            }
        }
    }

    fun setLogName_LogEntity(logName: String) {
        logEntity.logName = logName
    }

    fun setData_TransactionLogEntity(transactionResponse: TransactionResponse?) {
        if (transactionResponse == null) {
            transactionLogEntity.transType = "TRANSACTIONAL"
        } else {
            // As above, A, NC and C leave the fields untouched; other statuses copy status, last
            // four digits and bin, using "" when the transaction or a field is null.
            when (TransStatus.fromString(transactionResponse.transaction?.transStatus ?: "")) {
                TransStatus.A, TransStatus.NC, TransStatus.C -> {}
                else -> {
                    transactionLogEntity.transType = transactionResponse.transaction?.transStatus ?: ""
                    transactionLogEntity.lastFourDigits = transactionResponse.transaction?.lastFourDigits ?: ""
                    transactionLogEntity.transType = transactionResponse.transaction?.transStatus ?: ""
                    transactionLogEntity.bin = transactionResponse.transaction?.cardBin ?: ""
                }
            }
        }
    }

    fun setBin_TransactionLogEntity(bin: String) {
        transactionLogEntity.bin = bin
    }

    fun setMovementType_TransactionLogEntity(movementType: String) {
        transactionLogEntity.movementType = movementType
    }

    fun saveLogs(context: Context, logsRepository: LogsRepository) {
        val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        val currentDate = dateFormat.format(Date())
        // With serial S1 and control number 123, the name is S1-123-day-month-year.log with
        // two-digit day and month.
        val transactionLogFileName = "${FenlebexPos.SERIAL_NUMBER}-${logEntity.controlNumber}-$currentDate.log"
        // This overwrites any name set earlier through setLogName_LogEntity.
        logEntity.logName = transactionLogFileName
        val fileB64 = getBase64(logs)
        // If Storage.getInstance() or externalStorage is null, the safe calls skip the file write,
        // but the database rows are still inserted.
        val file = Storage.getInstance()?.externalStorage?.getFile(context, transactionLogFileName)
        Storage.getInstance()?.externalStorage?.write(file, fileB64)
        // runBlocking makes the caller wait until both inserts finish, with the transaction row
        // inserted before the log row.
        runBlocking {
            logsRepository.insertTransactionLogEntity(transactionLogEntity)
            logsRepository.insertLogEntity(logEntity)
        }
    }

    fun getBase64(logsTosave: String): String {
        val data: ByteArray = logsTosave.toByteArray(Charsets.UTF_8)
        // Base64.DEFAULT output contains line breaks; "hi" encodes to aGk= followed by a newline.
        return Base64.encodeToString(data, Base64.DEFAULT)
    }

    fun startCapturingLogs() {
        logs = ""
        // job is assigned later on the main dispatcher, so it is not yet set when this method
        // returns.
        CoroutineScope(Dispatchers.IO).launch {
            CoroutineScope(Dispatchers.Main).launch {
                job = launchJob()
            }
        }
    }

    fun finishLogs() {
        CoroutineScope(Dispatchers.IO).launch {
            CoroutineScope(Dispatchers.Main).launch {
                // Cancellation takes effect only at the next ensureActive, that is, after logcat
                // emits another line.
                job?.cancel(CancellationException("End job"))
            }
        }
    }

    // Appends logcat output to logs, one line each, until the job is cancelled.
    private fun launchJob(): Job{
        return scope.launch {
            // The logcat process keeps streaming, so the loop ends only through cancellation or
            // end of the stream.
            val logcat = Runtime.getRuntime().exec("logcat")
            // The process is destroyed when the job ends, so no capture leaves one running.
            coroutineContext.job.invokeOnCompletion { logcat.destroy() }
            val logcatOutput = logcat.inputStream
            logcatOutput.bufferedReader().useLines { lines ->
                lines.forEach { line ->
                    logs += line + "\n"
                    // Once the job is cancelled this throws CancellationException, which ends
                    // useLines and closes the reader.
                    ensureActive()
                }
            }
        }
    }
}
