package app.config

/** A server, setting or link that no Xray config can be built from. */
class ConfigException(message: String) : Exception(message)

/** The Xray JSON that [ProxyConfigBuilder.buildConfig] made. */
data class ConfigResult(val config: String)
