/*
 * Keeps SignatureViewModel's qualified class name as a string key for the key-module entry; the
 * typed field keeps that class from being stripped when shrinking.
 */
package com.fenlebex.wpos6.signature;

import dagger.internal.DaggerGenerated;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
@DaggerGenerated
public final class SignatureViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.fenlebex.wpos6.signature.SignatureViewModel";

  @KeepFieldType
  static SignatureViewModel keepFieldType;
}
