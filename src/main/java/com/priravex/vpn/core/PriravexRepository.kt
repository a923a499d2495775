/*
 * Declares the repository contract: read-only StateFlows publish the subscription, its servers,
 * the selection and the settings, and the methods change them, with network-bound work declared
 * suspend.
 */
package com.priravex.vpn.core

import app.config.Server
import kotlinx.coroutines.flow.StateFlow

/**
 * App-wide repository for the subscription, its servers, the selected server
 * and the settings.
 */
interface PriravexRepository {
    val subscription: StateFlow<SubscriptionState>
    val servers: StateFlow<List<Server>>
    val selectedServerId: StateFlow<String?>
    val settings: StateFlow<AppSettings>

    suspend fun importSubscription(raw: String): SubscriptionState

    fun checkImport(raw: String): ImportCheck

    suspend fun refresh(): SubscriptionState

    fun selectServer(serverId: String)

    fun updateSettings(transform: (AppSettings) -> AppSettings)

    suspend fun measureLatency()

    suspend fun removeSubscription()
}
