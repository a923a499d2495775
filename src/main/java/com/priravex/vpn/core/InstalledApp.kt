/*
 * Pairs a package name with a label.
 */
package com.priravex.vpn.core

data class InstalledApp(val packageName: String, val label: String)
