/*
 * Keeps SimpleCancellationViewModel's qualified class name as a string key for the binds-module
 * map entry, and the typed field stops shrinking from removing that class.
 */
package com.fenlebex.wpos6.simplecancellation;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
@DaggerGenerated
public final class SimpleCancellationViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.fenlebex.wpos6.simplecancellation.SimpleCancellationViewModel";

  @KeepFieldType
  static SimpleCancellationViewModel keepFieldType;
}
