/*
 * Fills the repository field of a ResultTransactionFragment with a StoreConfigRepository.
 * injectMembers reads the provider once per call and passes the result to the static
 * injectRepository, which writes the field directly.
 */
package com.fenlebex.wpos6.transaction;

import com.fenlebex.android.repository.database.repository.StoreConfigRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
public final class ResultTransactionFragment_MembersInjector implements MembersInjector<ResultTransactionFragment> {
  private final Provider<StoreConfigRepository> repositoryProvider;

  private ResultTransactionFragment_MembersInjector(
      Provider<StoreConfigRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public void injectMembers(ResultTransactionFragment instance) {
    // The provider is read on every injection, so two fragments share one repository only if that
    // provider is scoped.
    injectRepository(instance, repositoryProvider.get());
  }

  public static MembersInjector<ResultTransactionFragment> create(
      Provider<StoreConfigRepository> repositoryProvider) {
    return new ResultTransactionFragment_MembersInjector(repositoryProvider);
  }

  /**
   * The field is assigned by direct access, so it must remain non-private under the name in the
   * annotation. Each call replaces any value set before.
   */
  @InjectedFieldSignature("com.fenlebex.wpos6.transaction.ResultTransactionFragment.repository")
  public static void injectRepository(ResultTransactionFragment instance,
      StoreConfigRepository repository) {
    instance.repository = repository;
  }
}
