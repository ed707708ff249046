/*
 * The application a log record comes from.
 */
package com.fenlebex.android.repository.logs

enum class TypeApplication {
    FENLEBEX
}
