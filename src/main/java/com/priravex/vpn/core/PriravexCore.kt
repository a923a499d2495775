package com.priravex.vpn.core

import android.content.Context

/** Process-wide core holding the repository and the VPN controller. */
interface PriravexCore {

    val repository: PriravexRepository

    val vpn: VpnController

    companion object {
        @Volatile private var instance: PriravexCore? = null

        /** Lazily builds (and caches) the core from [context]'s application context. */
        fun get(context: Context): PriravexCore =
            instance ?: synchronized(this) {
                // The second check inside the lock stops two racing callers from building two
                // cores.
                instance ?: createCore(context.applicationContext).also { instance = it }
            }
    }
}
