/*
 * Immutable screen state, replaced by copies; the defaults mean no pending intent or effect.
 */
package com.fenlebex.wpos6.signature

data class SignatureViewState(
    val dataBinding: SignatureDataBinding = SignatureDataBinding(),
    val nextIntent: SignatureIntent = SignatureIntent.NoIntent,
    val effect: SignatureEffect = SignatureEffect.DoNotEffect,
)
