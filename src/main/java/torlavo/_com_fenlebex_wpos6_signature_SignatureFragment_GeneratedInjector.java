/*
 * Records SignatureFragment_GeneratedInjector as an entry point of the fragment component, which
 * lets each SignatureFragment receive field injection from that component.
 */
package torlavo;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

@AggregatedDeps(
    components = "dagger.hilt.android.components.FragmentComponent",
    entryPoints = "com.fenlebex.wpos6.signature.SignatureFragment_GeneratedInjector",
    modules = {}
)
public class _com_fenlebex_wpos6_signature_SignatureFragment_GeneratedInjector {
}
