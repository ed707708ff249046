/*
 * Maps each transaction outcome to a fixed integer code, from APPROVED at 0 to
 * OPERATION_IN_PROGRESS at 7.
 */
package com.fenlebex.wpos6.model

/***
 * Enum para retornar los distintos errores por cada transacción
 */
enum class TransactionResult(val value: Int) {
    APPROVED(0),
    ERROR(1),
    ONLINE_DECLINED(2),
    INVALID(3),
    OFFLINE_DECLINED(4),
    UNSUCCESSFUL_OPERATION(5),
    BLOCKED_CARD(6),
    OPERATION_IN_PROGRESS(7)
}
