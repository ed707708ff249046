/*
 * Keeps SimpleCancellationViewModel's qualified class name as a string key for the key-module
 * entry, and the typed field stops shrinking from removing that class.
 */
package com.fenlebex.wpos6.simplecancellation;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
@DaggerGenerated
public final class SimpleCancellationViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.fenlebex.wpos6.simplecancellation.SimpleCancellationViewModel";

  @KeepFieldType
  static SimpleCancellationViewModel keepFieldType;
}
