/*
 * Declares the method through which Hilt's fragment-level component injects the marked members of
 * a ResultTransactionFragment; the component implements it and calls it when attaching.
 */
package com.fenlebex.wpos6.transaction;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = ResultTransactionFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface ResultTransactionFragment_GeneratedInjector {
  void injectResultTransactionFragment(ResultTransactionFragment resultTransactionFragment);
}
