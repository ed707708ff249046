package torlavo;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

/**
 * Records ResultRefundFragment_GeneratedInjector as an entry point of the fragment component, so
 * that each ResultRefundFragment gets its fields from that component.
 */
@AggregatedDeps(
    components = "dagger.hilt.android.components.FragmentComponent",
    entryPoints = "com.fenlebex.wpos6.transaction.ResultRefundFragment_GeneratedInjector",
    modules = {}
)
public class _com_fenlebex_wpos6_transaction_ResultRefundFragment_GeneratedInjector {
}
