package torlavo;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

/**
 * Installs CardTransactionViewModel_HiltModules.KeyModule into the activity-retained component,
 * which survives configuration changes; this marker class holds no code or state.
 */
@AggregatedDeps(
    components = "dagger.hilt.android.components.ActivityRetainedComponent",
    modules = "com.fenlebex.wpos6.transaction.CardTransactionViewModel_HiltModules.KeyModule",
    entryPoints = {}
)
public class _com_fenlebex_wpos6_transaction_CardTransactionViewModel_HiltModules_KeyModule {
}
