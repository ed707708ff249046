/*
 * Empty abstract base for result effect types; it declares no members.
 */
package com.fenlebex.wpos6.mvi

abstract class ResultEffect
