/*
 * Declares the method through which Hilt's activity-level component injects the marked members of
 * a CardTransactionActivity; the component implements it and calls it while the activity is set
 * up.
 */
package com.fenlebex.wpos6.transaction;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = CardTransactionActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface CardTransactionActivity_GeneratedInjector {
  void injectCardTransactionActivity(CardTransactionActivity cardTransactionActivity);
}
