/*
 * Holds CardTransactionViewModel's qualified class name as a string map key for the binds module,
 * and the typed field keeps the class from being stripped during shrinking.
 */
package com.fenlebex.wpos6.transaction;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
@DaggerGenerated
public final class CardTransactionViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.fenlebex.wpos6.transaction.CardTransactionViewModel";

  @KeepFieldType
  static CardTransactionViewModel keepFieldType;
}
