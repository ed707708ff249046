/*
 * Closed set of payload-free singleton effects, so when-expressions over them can be exhaustive.
 */
package com.fenlebex.wpos6.signature

sealed class SignatureEffect{
    object DoNotEffect: SignatureEffect()
    object ErrorVoucher : SignatureEffect()
    object SuccessVoucher : SignatureEffect()
    object SuccessSignature: SignatureEffect()
    object ErrorSignature: SignatureEffect()
}
