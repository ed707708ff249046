/*
 * Records SimpleCancellationFragment_GeneratedInjector as an entry point of the fragment
 * component, so that each SimpleCancellationFragment can receive its fields from that component.
 */
package torlavo;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

@AggregatedDeps(
    components = "dagger.hilt.android.components.FragmentComponent",
    entryPoints = "com.fenlebex.wpos6.simplecancellation.SimpleCancellationFragment_GeneratedInjector",
    modules = {}
)
public class _com_fenlebex_wpos6_simplecancellation_SimpleCancellationFragment_GeneratedInjector {
}
