/*
 * Writes info-level log lines prefixed with the caller's file name, line number and method name,
 * read from a fresh stack trace each time log runs; the three fields are overwritten on every call
 * and read right after by createLog, one call at a time.
 */
package com.fenlebex.wpos6.utils

import android.util.Log

/**
 * @Description 重写log工具类，主要有两个功能：
 * 1.添加调试信息；（调试信息包括：代码所在的文件名、行号、函数名称）
 * 2.输出调试信息
 *
 */
@Suppress("unused", "MemberVisibilityCanBePrivate")
object CLog {
    @Suppress("KotlinConstantConditions")
    private var reDebug: Boolean = 0 == 0

    private var className: String? = null // 类名

    private var methodName: String? = null//方法名

    private var lineNumber: Int = 0//行号

    //获取类名，方法名称，行号
    private fun getMethodNames() {
        val sElements = Throwable().stackTrace
        // Index 2 skips getMethodNames and log, so this is log's caller.
        className = sElements[2].fileName
        methodName = sElements[2].methodName
        lineNumber = sElements[2].lineNumber
    }

    @Suppress("SpellCheckingInspection")
    private fun createLog(log: String) =
        "($className:$lineNumber)[$methodName]$log"

    @Synchronized
    fun log(tag: String?, msg: String) {
        if (reDebug) {
            getMethodNames()
            val log = createLog(msg)
            Log.i(tag, log)
        }
    }

}
