/*
 * The envelope of every payment-backend reply: the JSON object { "data": … }.
 */
package com.fenlebex.repository.io

data class Message<T>(val data: T?)
