/*
 * Installs SimpleCancellationViewModel_HiltModules.BindsModule into the view-model component so
 * its bindings are present when that view model is built; it declares no entry points.
 */
package torlavo;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

@AggregatedDeps(
    components = "dagger.hilt.android.components.ViewModelComponent",
    modules = "com.fenlebex.wpos6.simplecancellation.SimpleCancellationViewModel_HiltModules.BindsModule",
    entryPoints = {}
)
public class _com_fenlebex_wpos6_simplecancellation_SimpleCancellationViewModel_HiltModules_BindsModule {
}
