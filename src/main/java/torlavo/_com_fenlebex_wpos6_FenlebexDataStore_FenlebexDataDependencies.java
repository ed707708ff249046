/*
 * Registers FenlebexDataStore.FenlebexDataDependencies as an entry point on the singleton component,
 * contributing no modules, so app-wide bindings can be read through it.
 */
package torlavo;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

@AggregatedDeps(
    components = "dagger.hilt.components.SingletonComponent",
    entryPoints = "com.fenlebex.wpos6.FenlebexDataStore.FenlebexDataDependencies",
    modules = {}
)
public class _com_fenlebex_wpos6_FenlebexDataStore_FenlebexDataDependencies {
}
