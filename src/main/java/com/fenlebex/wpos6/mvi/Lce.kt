/*
 * Three-state wrapper in which Loading holds nothing, while Content and Error each carry a packet
 * of T.
 */
package com.fenlebex.wpos6.mvi

sealed class Lce<T> {
    class Loading<T> : Lce<T>()
    data class Content<T>(val packet: T) : Lce<T>()
    data class Error<T>(val packet: T) : Lce<T>()
}
