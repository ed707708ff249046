package torlavo;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

/**
 * Records ResultTransactionFragment_GeneratedInjector as an entry point of the fragment component,
 * so that each ResultTransactionFragment can receive its fields from that component.
 */
@AggregatedDeps(
    components = "dagger.hilt.android.components.FragmentComponent",
    entryPoints = "com.fenlebex.wpos6.transaction.ResultTransactionFragment_GeneratedInjector",
    modules = {}
)
public class _com_fenlebex_wpos6_transaction_ResultTransactionFragment_GeneratedInjector {
}
