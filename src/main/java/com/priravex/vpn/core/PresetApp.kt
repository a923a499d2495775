package com.priravex.vpn.core

/** Предустановленное приложение: пакет и подпись. */
data class PresetApp(val packageName: String, val label: String)
