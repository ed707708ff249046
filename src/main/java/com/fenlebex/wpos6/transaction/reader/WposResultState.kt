/*
 * Empty abstract supertype that the card-read outcome states extend.
 */
package com.fenlebex.wpos6.transaction.reader

abstract class WposResultState
