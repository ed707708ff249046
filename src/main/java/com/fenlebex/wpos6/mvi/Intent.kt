/*
 * Empty abstract base for intent types; it declares no members, so subclasses carry all data.
 */
package com.fenlebex.wpos6.mvi

abstract class Intent
