/*
 * Fills the storeConfigRepository field of an MsiBottomSheetFragment. The create method wraps a
 * provider of StoreConfigRepository, and injectMembers asks that provider for an instance on each
 * call and passes it to the static field setter.
 */
package com.fenlebex.wpos6.transaction.bottomsheets;

import com.fenlebex.android.repository.database.repository.StoreConfigRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class MsiBottomSheetFragment_MembersInjector implements MembersInjector<MsiBottomSheetFragment> {
  private final Provider<StoreConfigRepository> storeConfigRepositoryProvider;

  private MsiBottomSheetFragment_MembersInjector(
      Provider<StoreConfigRepository> storeConfigRepositoryProvider) {
    this.storeConfigRepositoryProvider = storeConfigRepositoryProvider;
  }

  @Override
  public void injectMembers(MsiBottomSheetFragment instance) {
    // The provider's get method runs on every injection, so whether fragments share one repository
    // depends on how that provider is scoped, not on this class.
    injectStoreConfigRepository(instance, storeConfigRepositoryProvider.get());
  }

  public static MembersInjector<MsiBottomSheetFragment> create(
      Provider<StoreConfigRepository> storeConfigRepositoryProvider) {
    return new MsiBottomSheetFragment_MembersInjector(storeConfigRepositoryProvider);
  }

  // The field is assigned directly from another class in the same package, so the field must not
  // be private for this setter to compile.
  @InjectedFieldSignature("com.fenlebex.wpos6.transaction.bottomsheets.MsiBottomSheetFragment.storeConfigRepository")
  public static void injectStoreConfigRepository(MsiBottomSheetFragment instance,
      StoreConfigRepository storeConfigRepository) {
    instance.storeConfigRepository = storeConfigRepository;
  }
}
