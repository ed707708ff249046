/*
 * Empty abstract base for result intent types; it declares no members.
 */
package com.fenlebex.wpos6.mvi

abstract class ResultIntent
