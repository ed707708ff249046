/*
 * Declares the Hilt entry point installed in every fragment component, whose single method fills
 * the injectable fields of an MsiBottomSheetFragment from that fragment's dependency graph.
 */
package com.fenlebex.wpos6.transaction.bottomsheets;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = MsiBottomSheetFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface MsiBottomSheetFragment_GeneratedInjector {
  void injectMsiBottomSheetFragment(MsiBottomSheetFragment msiBottomSheetFragment);
}
