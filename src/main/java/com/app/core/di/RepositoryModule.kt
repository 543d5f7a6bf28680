/*
 * Hilt module that maps each repository interface to its concrete class, so code injecting the
 * interface receives that class. Being @Binds, it adds no wrapper object, and each implementation
 * must be injectable on its own.
 */
package com.app.core.di

import com.app.features.repository.AchievementRepository
import com.app.features.repository.AppRepository
import com.app.features.repository.AuthRepository
import com.app.features.repository.PlaylistRepository
import com.app.features.repository.SessionsRepository
import com.app.features.repository.YoutubeRepository

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Binds each repository interface to its implementation. The local database (HarmonyDatabase)
 * and NetworkHandler are injected through their own @Inject constructors.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    /**
     * This module declares no scope, so each binding takes whatever scope the implementation class
     * declares. An unscoped implementation is created anew for every injection.
     */
    @Binds
    abstract fun bindAuthRepository(repository: AuthRepository.Network): AuthRepository.INetwork

    @Binds
    abstract fun bindYoutubeRepository(repository: YoutubeRepository.NetworkDatabase): YoutubeRepository.INetworkDatabase

    @Binds
    abstract fun bindSessionsRepository(repository: SessionsRepository.NetworkDatabase): SessionsRepository.INetworkDatabase

    @Binds
    abstract fun bindPlaylistRepository(repository: PlaylistRepository.NetworkDatabase): PlaylistRepository.INetworkDatabase

    @Binds
    abstract fun bindAppRepository(repository: AppRepository.Network): AppRepository.INetwork

    @Binds
    abstract fun bindAchievementRepository(repository: AchievementRepository.Local): AchievementRepository.ILocal
}
