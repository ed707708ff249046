/*
 * Installs SimpleCancellationViewModel_HiltModules.KeyModule into the activity-retained component,
 * which survives configuration changes; the marker class itself has no code or state.
 */
package torlavo;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

@AggregatedDeps(
    components = "dagger.hilt.android.components.ActivityRetainedComponent",
    modules = "com.fenlebex.wpos6.simplecancellation.SimpleCancellationViewModel_HiltModules.KeyModule",
    entryPoints = {}
)
public class _com_fenlebex_wpos6_simplecancellation_SimpleCancellationViewModel_HiltModules_KeyModule {
}
