/*
 * Registers FenlebexPosDependencies as an entry point on the singleton component, adding no modules,
 * so app-scoped bindings are reachable through it.
 */
package torlavo;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

@AggregatedDeps(
    components = "dagger.hilt.components.SingletonComponent",
    entryPoints = "com.fenlebex.wpos6.FenlebexPosDependencies",
    modules = {}
)
public class _com_fenlebex_wpos6_FenlebexPosDependencies {
}
