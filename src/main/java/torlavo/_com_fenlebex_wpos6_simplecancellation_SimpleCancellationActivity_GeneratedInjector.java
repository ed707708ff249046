/*
 * Records SimpleCancellationActivity_GeneratedInjector as an entry point of the activity
 * component, so that each SimpleCancellationActivity can receive its fields from that component.
 */
package torlavo;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

@AggregatedDeps(
    components = "dagger.hilt.android.components.ActivityComponent",
    entryPoints = "com.fenlebex.wpos6.simplecancellation.SimpleCancellationActivity_GeneratedInjector",
    modules = {}
)
public class _com_fenlebex_wpos6_simplecancellation_SimpleCancellationActivity_GeneratedInjector {
}
