/*
 * Holds SignatureViewModel's fully qualified class name as a string map key; the typed field keeps
 * that class from being stripped when the app is shrunk.
 */
package com.fenlebex.wpos6.signature;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
@DaggerGenerated
public final class SignatureViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.fenlebex.wpos6.signature.SignatureViewModel";

  @KeepFieldType
  static SignatureViewModel keepFieldType;
}
