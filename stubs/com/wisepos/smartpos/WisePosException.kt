/*
 * Stand-in for the payment terminal's SDK (the device can't be had here): the exception its calls
 * throw. The stand-in throws it when the terminal's services can't be started.
 */
package com.wisepos.smartpos

class WisePosException(message: String) : Exception(message)
