/*
 * Declares the method through which Hilt's fragment-level component injects the marked members of
 * a ResultRefundFragment; the component implements it and calls it on attach.
 */
package com.fenlebex.wpos6.transaction;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = ResultRefundFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface ResultRefundFragment_GeneratedInjector {
  void injectResultRefundFragment(ResultRefundFragment resultRefundFragment);
}
