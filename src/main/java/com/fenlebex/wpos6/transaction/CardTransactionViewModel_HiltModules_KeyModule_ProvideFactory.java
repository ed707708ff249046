/*
 * Supplies the boolean that enters CardTransactionViewModel into Hilt's view-model key set, which
 * the KeySet qualifier marks. get boxes the result of provide, and provide only delegates to
 * CardTransactionViewModel_HiltModules.KeyModule.
 */
package com.fenlebex.wpos6.transaction;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class CardTransactionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CardTransactionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CardTransactionViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The factory is stateless, so one instance serves all callers. The holder class delays building
   * it until create first runs, and JVM class initialization builds it only once.
   */
  private static final class InstanceHolder {
    static final CardTransactionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CardTransactionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
