package app.vpn.state

/** The keys of the values that [Repository] keeps across starts. */
enum class MetaKey { SubscriptionUrl, Subscription, SelectedServer, XrayConfig, ConnectMeta, AllServers }
