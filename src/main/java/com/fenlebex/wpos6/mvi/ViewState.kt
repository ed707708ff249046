/*
 * Empty abstract base for view state types; it declares no members.
 */
package com.fenlebex.wpos6.mvi

abstract class ViewState
