/*
 * One application log record: who wrote it (device, OS, app, serial number, store, user), when,
 * its type (APPLICATION or TRANSACTIONAL), the name of the log file and whether it was uploaded.
 */
package com.fenlebex.android.repository.database.entities

data class LogEntity(
    val controlNumber: String,
    val deviceName: String,
    val deviceOSVersion: String,
    val applicationVersion: String,
    val applicationName: String,
    var typeLog: String,
    val serialNumber: String,
    val storeId: Long,
    val storeBranchId: Long,
    val userId: String,
    val uploaded: Boolean,
    val initDate: String,
    val endDate: String,
    val dateTimeCreated: Long,
    var logName: String = ""
)
