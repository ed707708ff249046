/*
 * Builds SignatureViewModel instances for Dagger. create wraps a StoreUserRepository provider
 * once, and each get asks that provider for a repository and passes it to newInstance, which calls
 * the view model's constructor.
 */
package com.fenlebex.wpos6.signature;

import com.fenlebex.android.repository.database.repository.StoreUserRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SignatureViewModel_Factory implements Factory<SignatureViewModel> {
  private final Provider<StoreUserRepository> storeUserRepositoryProvider;

  private SignatureViewModel_Factory(Provider<StoreUserRepository> storeUserRepositoryProvider) {
    this.storeUserRepositoryProvider = storeUserRepositoryProvider;
  }

  @Override
  public SignatureViewModel get() {
    // The provider is consulted on every get, so a new view model is built each time, and it
    // shares a repository with others only if that provider is scoped.
    return newInstance(storeUserRepositoryProvider.get());
  }

  public static SignatureViewModel_Factory create(
      Provider<StoreUserRepository> storeUserRepositoryProvider) {
    return new SignatureViewModel_Factory(storeUserRepositoryProvider);
  }

  public static SignatureViewModel newInstance(StoreUserRepository storeUserRepository) {
    return new SignatureViewModel(storeUserRepository);
  }
}
