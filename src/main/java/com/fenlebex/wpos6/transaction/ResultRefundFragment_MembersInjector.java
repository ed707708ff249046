/*
 * Fills the repository field of a ResultRefundFragment from a StoreConfigRepository provider.
 * injectMembers pulls one repository on each call and hands it to the static injectRepository,
 * which assigns the field directly.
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
public final class ResultRefundFragment_MembersInjector implements MembersInjector<ResultRefundFragment> {
  private final Provider<StoreConfigRepository> repositoryProvider;

  private ResultRefundFragment_MembersInjector(
      Provider<StoreConfigRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public void injectMembers(ResultRefundFragment instance) {
    injectRepository(instance, repositoryProvider.get());
  }

  public static MembersInjector<ResultRefundFragment> create(
      Provider<StoreConfigRepository> repositoryProvider) {
    return new ResultRefundFragment_MembersInjector(repositoryProvider);
  }

  /**
   * Writes the field by direct access, so it must stay non-private and keep the name recorded in
   * the annotation. Calling this again overwrites the earlier repository.
   */
  @InjectedFieldSignature("com.fenlebex.wpos6.transaction.ResultRefundFragment.repository")
  public static void injectRepository(ResultRefundFragment instance,
      StoreConfigRepository repository) {
    instance.repository = repository;
  }
}
