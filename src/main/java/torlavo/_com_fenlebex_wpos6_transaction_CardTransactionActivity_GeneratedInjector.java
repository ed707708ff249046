/*
 * Records CardTransactionActivity_GeneratedInjector as an entry point of the activity component,
 * so that each CardTransactionActivity gets its fields from that component.
 */
package torlavo;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

@AggregatedDeps(
    components = "dagger.hilt.android.components.ActivityComponent",
    entryPoints = "com.fenlebex.wpos6.transaction.CardTransactionActivity_GeneratedInjector",
    modules = {}
)
public class _com_fenlebex_wpos6_transaction_CardTransactionActivity_GeneratedInjector {
}
