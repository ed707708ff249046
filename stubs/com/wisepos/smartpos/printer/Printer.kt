/*
 * Stand-in for the payment terminal's SDK (the device can't be had here): the terminal's printer.
 * The library only hands it out and calls none of its members, so it has none.
 */
package com.wisepos.smartpos.printer

class Printer internal constructor()
