/*
 * What a card transaction does: a sale (AUTH) or the search for a refund (REFUND). value is the
 * EMV transaction type (tag 9C) the terminal is given, written as two decimal digits: 00 and 20.
 */
package com.fenlebex.commons.contract.transactional

enum class TerminalTransactionType(val value: Int) {
    AUTH(0),
    REFUND(20)
}
