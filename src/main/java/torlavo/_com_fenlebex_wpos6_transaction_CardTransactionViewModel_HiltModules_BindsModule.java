package torlavo;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

/**
 * Installs CardTransactionViewModel_HiltModules.BindsModule into the view-model component so its
 * bindings exist when that view model is built; it declares no entry points.
 */
@AggregatedDeps(
    components = "dagger.hilt.android.components.ViewModelComponent",
    modules = "com.fenlebex.wpos6.transaction.CardTransactionViewModel_HiltModules.BindsModule",
    entryPoints = {}
)
public class _com_fenlebex_wpos6_transaction_CardTransactionViewModel_HiltModules_BindsModule {
}
