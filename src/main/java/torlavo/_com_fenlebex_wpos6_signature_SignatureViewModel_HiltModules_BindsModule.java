/*
 * Installs SignatureViewModel_HiltModules.BindsModule into the view-model component so its
 * bindings are available when that view model is built; it declares no entry points.
 */
package torlavo;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

@AggregatedDeps(
    components = "dagger.hilt.android.components.ViewModelComponent",
    modules = "com.fenlebex.wpos6.signature.SignatureViewModel_HiltModules.BindsModule",
    entryPoints = {}
)
public class _com_fenlebex_wpos6_signature_SignatureViewModel_HiltModules_BindsModule {
}
