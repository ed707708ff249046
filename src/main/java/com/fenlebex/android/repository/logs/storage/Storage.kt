/*
 * Where log files are written: the process-wide Storage hands out the external storage, which
 * places files in the app-specific external "logs" directory and writes text to them.
 */
package com.fenlebex.android.repository.logs.storage

import android.content.Context

import java.io.File

class Storage private constructor() {

    val externalStorage: ExternalStorage = ExternalStorage()

    class ExternalStorage {
        /**
         * The file under the app-specific external "logs" directory, or null while no external
         * storage is mounted.
         */
        fun getFile(context: Context, fileName: String): File? =
            context.getExternalFilesDir(LOGS_DIRECTORY)?.let { File(it, fileName) }

        /**
         * Replaces the file's content; a null file writes nothing.
         */
        fun write(file: File?, content: String) {
            file?.writeText(content)
        }
    }

    companion object {
        private const val LOGS_DIRECTORY = "logs"
        private val INSTANCE = Storage()

        fun getInstance(): Storage = INSTANCE
    }
}
