/*
 * Declares the method through which Hilt's fragment-level component injects the marked members of
 * a CardTransactionFragment; the component implements it and calls it while the fragment is
 * attached.
 */
package com.fenlebex.wpos6.transaction;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = CardTransactionFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface CardTransactionFragment_GeneratedInjector {
  void injectCardTransactionFragment(CardTransactionFragment cardTransactionFragment);
}
