/*
 * Empty abstract base for effect types in this MVI package; it declares no members.
 */
package com.fenlebex.wpos6.mvi

abstract class Effect
