/*
 * Holds the subscription state, the server list, the selected server id and the app settings as
 * state flows, backed by a key-value store and a settings storage. Server ids are share links
 * throughout. At construction a coroutine restores cached data, and awaitLoaded lets callers wait
 * for that step. Import, refresh, removal and whileSubscribed run under one mutex. Import and
 * refresh fetch through safeFetch, and a successful result passes through adopt, which reconciles
 * the selection, persists the data and republishes servers with measured latencies overlaid.
 */
package com.priravex.vpn.core

import app.config.HostNormalizer
import app.config.Server
import app.config.Subscription
import app.config.SubscriptionStatus
import app.config.failure
import grouping.groupOf
import app.vpn.state.MetaKey
import app.vpn.state.Repository
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.serialization.json.Json
import java.net.URI
import java.util.concurrent.CancellationException

class RealRepository(
    private val store: Repository,
    private val fetcher: SubscriptionFetcher,
    internal val prober: ServerProber,
    private val settingsStorage: SettingsStorage,
    private val scope: CoroutineScope,
) : PriravexRepository {

    private val _subscription = MutableStateFlow<SubscriptionState>(SubscriptionState.Loading)
    private val _servers = MutableStateFlow<List<Server>>(emptyList())
    private val _selected = MutableStateFlow<String?>(null)
    private val _settings = MutableStateFlow(SettingsCodec.load(settingsStorage))
    /**
     * Latencies are kept apart from baseServers, so each republish after a refresh or import
     * re-applies earlier measurements to servers whose share link is unchanged.
     */
    private val latencies = MutableStateFlow<Map<String?, Int>>(emptyMap())
    private val mutex = Mutex()

    override val subscription: StateFlow<SubscriptionState> = _subscription
    override val servers: StateFlow<List<Server>> = _servers
    override val selectedServerId: StateFlow<String?> = _selected
    override val settings: StateFlow<AppSettings> = _settings

    override fun selectServer(serverId: String) {
        // Ids not in the current list are ignored. A manual pick turns auto server off, so
        // effectiveServer returns exactly this server. The store write is launched rather than
        // awaited, so the call does not suspend.
        if (baseServers.none { it.shareLink == serverId }) return
        _selected.value = serverId
        if (_settings.value.autoServer) updateSettings { it.copy(autoServer = false) }
        scope.launch { store.put(MetaKey.SelectedServer, serverId) }
    }

    override fun updateSettings(transform: (AppSettings) -> AppSettings) {
        // The transform may run more than once if another thread changes settings between the read
        // and the swap. directSites is normalized on every write, and the value saved is the one
        // actually stored.
        val updated = _settings.updateAndGet { current ->
            val s = transform(current)
            s.copy(directSites = HostNormalizer.normalizeHosts(s.directSites))
        }
        SettingsCodec.save(settingsStorage, updated)
    }

    /** Compare-and-set loop that returns the value that was stored. */
    private inline fun <T> MutableStateFlow<T>.updateAndGet(transform: (T) -> T): T {
        while (true) {
            val current = value
            val next = transform(current)
            if (compareAndSet(current, next)) return next
        }
    }

    private val loaded = CompletableDeferred<Unit>()
    suspend fun awaitLoaded() { loaded.await() }

    override fun checkImport(raw: String): ImportCheck = SubscriptionImport.check(raw)

    override suspend fun importSubscription(raw: String): SubscriptionState {
        val check = SubscriptionImport.check(raw)
        // Bad input returns an error without taking the mutex or touching the published state.
        if (check !is ImportCheck.Ok) return SubscriptionState.Error("error.invalid_url")
        return mutex.withLock {
            // The previous state is kept so that a failed import restores what was shown before,
            // instead of leaving Loading in place.
            val previous = _subscription.value
            _subscription.value = SubscriptionState.Loading
            val result = safeFetch(check.url)
            if (result.status == SubscriptionStatus.error) {
                _subscription.value = previous
                SubscriptionState.Error(result.message ?: "error.no_servers")
            } else {
                // The URL is persisted only after a successful fetch, so a failed import never
                // replaces the stored subscription.
                store.put(MetaKey.SubscriptionUrl, check.url)
                adopt(result, check.host)
            }
        }
    }

    override suspend fun refresh(): SubscriptionState = mutex.withLock {
        val url = store.get(MetaKey.SubscriptionUrl)
        if (url.isNullOrEmpty()) {
            val none = SubscriptionState.None
            _subscription.value = none
            return@withLock none
        }
        val result = safeFetch(url)
        if (result.status == SubscriptionStatus.error) {
            val error = SubscriptionState.Error(result.message ?: "error.no_servers")
            // Refresh failure keeps cached servers; only a bare subscription with nothing to show errors out
            if (baseServers.isEmpty()) _subscription.value = error
            return@withLock error
        }
        adopt(result, hostOf(url))
    }

    override suspend fun removeSubscription() {
        mutex.withLock {
            listOf(
                MetaKey.SubscriptionUrl, MetaKey.Subscription,
                MetaKey.SelectedServer, MetaKey.XrayConfig, MetaKey.ConnectMeta, MetaKey.AllServers,
            ).forEach { key -> store.remove(key) }
            baseServers = emptyList()
            latencies.value = emptyMap()
            _servers.value = emptyList()
            _selected.value = null
            _subscription.value = SubscriptionState.None
        }
    }

    override suspend fun measureLatency() {
        // A snapshot is taken and probing runs outside the mutex, so a refresh during measurement
        // can change baseServers. The known-set filter below handles servers removed in the
        // meantime.
        val targets = baseServers
        if (targets.isEmpty()) return
        // Every server gets its own async, but at most six probes run at once. With ten servers,
        // six probe while four wait for a permit.
        val gate = Semaphore(6)
        val results = coroutineScope {
            targets.map { s -> async { s.shareLink to gate.withPermit { prober.probe(s) } } }.awaitAll()
        }
        val known = targets.map { s -> s.shareLink }.toSet()
        val probed = results.mapNotNull { (id, ms) -> ms?.let { id to it } }.toMap()
        // Drop latencies of servers no longer listed, then overlay the fresh results
        latencies.value = latencies.value.filterKeys { it in known } + probed
        _servers.update { list -> list.map { s -> s.copy(latency = latencies.value[s.shareLink] ?: s.latency) } }
    }

    private var baseServers: List<Server> = emptyList()

    init {
        // This init follows the declarations of loaded and baseServers, so both are initialized
        // before the load coroutine touches them.
        scope.launch { loadFromStore() }
    }

    /** Loads cached subscription, servers and selection from the store. */
    private suspend fun loadFromStore() {
        try {
            val url = store.get(MetaKey.SubscriptionUrl)
            if (url.isNullOrEmpty()) { _subscription.value = SubscriptionState.None; return }
            val json = store.get(MetaKey.Subscription)
            val cached = if (json != null) decodeSubscription(json) else null
            if (cached == null) {
                _subscription.value = SubscriptionState.Loading
                // loaded is completed before the network refresh so that awaitLoaded does not wait
                // on the fetch. The later complete in finally then has no effect.
                loaded.complete(Unit)
                refresh()
                return
            }
            baseServers = cached.servers
            _selected.value = reconcileSelection(store.get(MetaKey.SelectedServer))
            publishServers()
            _subscription.value = SubscriptionState.Loaded(cached, hostOf(url))
        } finally {
            loaded.complete(Unit)
        }
    }

    /**
     * Keeps the stored id if it is still listed, otherwise takes the first server, and gives null
     * on an empty list. With stored id "x" and servers [a, b], the result is a.
     */
    private fun reconcileSelection(stored: String?): String? =
        baseServers.find { it.shareLink == stored }?.shareLink
            ?: baseServers.firstOrNull()?.shareLink

    /**
     * Corrupt or incompatible JSON yields null, which loadFromStore treats as no cache and answers
     * with a refresh.
     */
    private fun decodeSubscription(blob: String): Subscription? =
        runCatching { Json.decodeFromString(Subscription.serializer(), blob) }.getOrNull()

    /**
     * Takes a freshly imported/fetched [subscription], stores it and publishes servers/selection.
     * Returns the new [SubscriptionState.Loaded].
     */
    private suspend fun adopt(subscription: Subscription, host: String): SubscriptionState {
        baseServers = subscription.servers
        // The in-memory selection takes priority over the stored one, so a pick whose write is
        // still pending survives a refresh.
        val sel = reconcileSelection(_selected.value ?: store.get(MetaKey.SelectedServer))
        _selected.value = sel
        store.put(MetaKey.SelectedServer, sel)
        store.put(MetaKey.Subscription, Json.encodeToString(Subscription.serializer(), subscription))
        publishServers()
        val state = SubscriptionState.Loaded(subscription, host)
        _subscription.value = state
        return state
    }

    /** Republishes _servers from baseServers + latencies (used after load/refresh/import). */
    private fun publishServers() {
        val lat = latencies.value
        _servers.value = baseServers.map { s -> s.copy(latency = lat[s.shareLink] ?: s.latency) }
    }

    /** The selected server, or with auto server on the lowest-latency server of the same group. */
    fun effectiveServer(): Server? {
        val selected = selectedServer() ?: return null
        if (!_settings.value.autoServer) return selected
        // Only servers in the same group that have a measured latency compete. With peers at 120
        // ms and 45 ms, the 45 ms server wins. If none has been measured, the selection is
        // returned.
        val group = groupOf(selected)
        val best = _servers.value
            .filter { groupOf(it) == group && it.latency != null }
            .minByOrNull { it.latency!! }
        return best ?: selected
    }

    fun selectedServer(): Server? {
        val id = _selected.value
        // If the id is missing or unknown this falls back to the first server, so the result can
        // differ from selectedServerId.
        return _servers.value.firstOrNull { it.shareLink == id } ?: _servers.value.firstOrNull()
    }

    /** Reads the stored subscription URL. */
    suspend fun subscriptionUrl(): String? = store.get(MetaKey.SubscriptionUrl)

    /** Runs [block] with the subscription URL read and mutex held; returns null if no sub. */
    suspend fun <T> whileSubscribed(block: suspend () -> T): T? = mutex.withLock {
        val url = store.get(MetaKey.SubscriptionUrl)
        if (url.isNullOrEmpty()) null else block()
    }

    /**
     * Any other exception becomes a failure subscription carrying the network key, so callers only
     * need to check its status.
     */
    private suspend fun safeFetch(url: String): Subscription = try {
        fetcher.fetch(url)
    } catch (e: CancellationException) {
        throw e // don't swallow structured-concurrency cancellation
    } catch (e: Exception) {
        Subscription.failure("error.network_failure")
    }

    private fun hostOf(url: String): String =
        runCatching { URI(url).host?.lowercase() }.getOrNull() ?: ""
}
