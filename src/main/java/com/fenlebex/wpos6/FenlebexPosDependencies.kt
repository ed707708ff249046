/*
 * A Hilt entry point on the application-level SingletonComponent that exposes the store user and
 * store config repositories to code that cannot take them by constructor injection.
 */
package com.fenlebex.wpos6

import com.fenlebex.android.repository.database.repository.StoreConfigRepository
import com.fenlebex.android.repository.database.repository.StoreUserRepository

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@InstallIn(SingletonComponent::class)
@EntryPoint
interface FenlebexPosDependencies {
    fun storeUserRepository(): StoreUserRepository
    fun storeConfigRepository(): StoreConfigRepository
}
