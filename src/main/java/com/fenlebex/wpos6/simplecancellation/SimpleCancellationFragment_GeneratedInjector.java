/*
 * Declares the method through which Hilt's fragment-level component injects the marked members of
 * a SimpleCancellationFragment; the component supplies the implementation and calls it when the
 * fragment attaches.
 */
package com.fenlebex.wpos6.simplecancellation;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = SimpleCancellationFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface SimpleCancellationFragment_GeneratedInjector {
  void injectSimpleCancellationFragment(SimpleCancellationFragment simpleCancellationFragment);
}
