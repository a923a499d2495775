package app.config

/** Wall-clock source: a reference to [System.currentTimeMillis]. */
val currentTimeMillis: () -> Long = System::currentTimeMillis
