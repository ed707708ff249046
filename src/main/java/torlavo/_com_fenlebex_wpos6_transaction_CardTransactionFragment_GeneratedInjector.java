/*
 * Records CardTransactionFragment_GeneratedInjector as an entry point of the fragment component,
 * so that each CardTransactionFragment gets its fields from that component.
 */
package torlavo;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

@AggregatedDeps(
    components = "dagger.hilt.android.components.FragmentComponent",
    entryPoints = "com.fenlebex.wpos6.transaction.CardTransactionFragment_GeneratedInjector",
    modules = {}
)
public class _com_fenlebex_wpos6_transaction_CardTransactionFragment_GeneratedInjector {
}
