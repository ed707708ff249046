/*
 * Builds CardTransactionViewModel instances from six dependencies: the Application, a
 * SavedStateHandle, and the logs, store-user, store-config and refund repositories. create only
 * stores one provider for each. Each get pulls a value from every provider and passes them to
 * newInstance, which calls the view model's constructor in the same fixed order. Tests or other
 * callers that already hold the values can call newInstance directly and bypass the providers.
 */
package com.fenlebex.wpos6.transaction;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import com.fenlebex.android.repository.data.repository.RefundRepository;
import com.fenlebex.android.repository.database.repository.LogsRepository;
import com.fenlebex.android.repository.database.repository.StoreConfigRepository;
import com.fenlebex.android.repository.database.repository.StoreUserRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class CardTransactionViewModel_Factory implements Factory<CardTransactionViewModel> {
  /**
   * The six providers are fixed when the factory is built. None is invoked before get, so building
   * the factory does no repository or state work.
   */
  private final Provider<Application> appProvider;

  private final Provider<SavedStateHandle> handleProvider;

  private final Provider<LogsRepository> logsRepositoryProvider;

  private final Provider<StoreUserRepository> storeUserRepositoryProvider;

  private final Provider<StoreConfigRepository> storeConfigRepositoryProvider;

  private final Provider<RefundRepository> refundRepositoryProvider;

  private CardTransactionViewModel_Factory(Provider<Application> appProvider,
      Provider<SavedStateHandle> handleProvider, Provider<LogsRepository> logsRepositoryProvider,
      Provider<StoreUserRepository> storeUserRepositoryProvider,
      Provider<StoreConfigRepository> storeConfigRepositoryProvider,
      Provider<RefundRepository> refundRepositoryProvider) {
    this.appProvider = appProvider;
    this.handleProvider = handleProvider;
    this.logsRepositoryProvider = logsRepositoryProvider;
    this.storeUserRepositoryProvider = storeUserRepositoryProvider;
    this.storeConfigRepositoryProvider = storeConfigRepositoryProvider;
    this.refundRepositoryProvider = refundRepositoryProvider;
  }

  @Override
  public CardTransactionViewModel get() {
    // Providers are read left to right on every call, and each call builds a new view model. The
    // SavedStateHandle is whatever its provider yields at that moment, so every view model gets
    // the handle that is current when it is made.
    return newInstance(appProvider.get(), handleProvider.get(), logsRepositoryProvider.get(), storeUserRepositoryProvider.get(), storeConfigRepositoryProvider.get(), refundRepositoryProvider.get());
  }

  /**
   * Only wraps the providers, without checking or calling them. A provider that fails surfaces its
   * error later, when get runs.
   */
  public static CardTransactionViewModel_Factory create(Provider<Application> appProvider,
      Provider<SavedStateHandle> handleProvider, Provider<LogsRepository> logsRepositoryProvider,
      Provider<StoreUserRepository> storeUserRepositoryProvider,
      Provider<StoreConfigRepository> storeConfigRepositoryProvider,
      Provider<RefundRepository> refundRepositoryProvider) {
    return new CardTransactionViewModel_Factory(appProvider, handleProvider, logsRepositoryProvider, storeUserRepositoryProvider, storeConfigRepositoryProvider, refundRepositoryProvider);
  }

  /**
   * The argument order must match the constructor: app, handle, logs, store user, store config,
   * refund. Each type differs, so a swapped pair fails to compile rather than passing the wrong
   * object.
   */
  public static CardTransactionViewModel newInstance(Application app, SavedStateHandle handle,
      LogsRepository logsRepository, StoreUserRepository storeUserRepository,
      StoreConfigRepository storeConfigRepository, RefundRepository refundRepository) {
    return new CardTransactionViewModel(app, handle, logsRepository, storeUserRepository, storeConfigRepository, refundRepository);
  }
}
