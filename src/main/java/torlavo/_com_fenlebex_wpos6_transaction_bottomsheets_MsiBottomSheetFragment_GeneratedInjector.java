package torlavo;

import dagger.hilt.processor.internal.aggregateddeps.AggregatedDeps;

/**
 * Records MsiBottomSheetFragment_GeneratedInjector as an entry point of the fragment component,
 * which lets an MsiBottomSheetFragment get its StoreConfigRepository injected from that component.
 */
@AggregatedDeps(
    components = "dagger.hilt.android.components.FragmentComponent",
    entryPoints = "com.fenlebex.wpos6.transaction.bottomsheets.MsiBottomSheetFragment_GeneratedInjector",
    modules = {}
)
public class _com_fenlebex_wpos6_transaction_bottomsheets_MsiBottomSheetFragment_GeneratedInjector {
}
