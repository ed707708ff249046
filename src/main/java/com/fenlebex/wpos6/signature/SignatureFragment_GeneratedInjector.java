/*
 * Declares the hook through which Hilt's fragment-level component fills the injected members of a
 * SignatureFragment instance when the component calls injectSignatureFragment.
 */
package com.fenlebex.wpos6.signature;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = SignatureFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface SignatureFragment_GeneratedInjector {
  void injectSignatureFragment(SignatureFragment signatureFragment);
}
