/*
 * Builds SimpleCancellationViewModel instances for Dagger. create stores a provider for the
 * Application and one for the StoreUserRepository. Each get pulls one value from each provider and
 * hands them, in that order, to newInstance, which calls the constructor directly.
 */
package com.fenlebex.wpos6.simplecancellation;

import android.app.Application;

import com.fenlebex.android.repository.database.repository.StoreUserRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SimpleCancellationViewModel_Factory implements Factory<SimpleCancellationViewModel> {
  private final Provider<Application> appProvider;

  private final Provider<StoreUserRepository> storeUserRepositoryProvider;

  private SimpleCancellationViewModel_Factory(Provider<Application> appProvider,
      Provider<StoreUserRepository> storeUserRepositoryProvider) {
    this.appProvider = appProvider;
    this.storeUserRepositoryProvider = storeUserRepositoryProvider;
  }

  @Override
  public SimpleCancellationViewModel get() {
    // Both providers are read on every call, so each get yields a new view model. The dependencies
    // are shared between view models only when their providers are scoped.
    return newInstance(appProvider.get(), storeUserRepositoryProvider.get());
  }

  public static SimpleCancellationViewModel_Factory create(Provider<Application> appProvider,
      Provider<StoreUserRepository> storeUserRepositoryProvider) {
    return new SimpleCancellationViewModel_Factory(appProvider, storeUserRepositoryProvider);
  }

  public static SimpleCancellationViewModel newInstance(Application app,
      StoreUserRepository storeUserRepository) {
    return new SimpleCancellationViewModel(app, storeUserRepository);
  }
}
