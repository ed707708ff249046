/*
 * Supplies the boolean that enters SimpleCancellationViewModel into Hilt's view-model key set,
 * which the KeySet qualifier marks. get boxes the result of provide, and provide defers entirely
 * to SimpleCancellationViewModel_HiltModules.KeyModule.
 */
package com.fenlebex.wpos6.simplecancellation;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class SimpleCancellationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SimpleCancellationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SimpleCancellationViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The factory holds no state, so one instance serves all callers. The holder class delays
   * building it until create first runs, and the JVM builds it only once.
   */
  private static final class InstanceHolder {
    static final SimpleCancellationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SimpleCancellationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
