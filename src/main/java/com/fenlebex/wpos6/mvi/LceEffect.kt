/*
 * Two-case sealed result in which Content and Error both carry a packet of T, with no loading
 * case.
 */
package com.fenlebex.wpos6.mvi

sealed class LceEffect<T> {
    data class Content<T>(val packet: T) : LceEffect<T>()
    data class Error<T>(val packet: T) : LceEffect<T>()
}
