/*
 * Installs SignatureViewModel_HiltModules.KeyModule into the activity-retained component, which
 * survives configuration changes; this marker class itself holds no code or state.
 */
package torlavo;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

@AggregatedDeps(
    components = "dagger.hilt.android.components.ActivityRetainedComponent",
    modules = "com.fenlebex.wpos6.signature.SignatureViewModel_HiltModules.KeyModule",
    entryPoints = {}
)
public class _com_fenlebex_wpos6_signature_SignatureViewModel_HiltModules_KeyModule {
}
