package com.priravex.vpn.core;

/**
 * Error keys shared between the core and the UI. Each key matches the string
 * resource of the same name with dots replaced by underscores.
 */
public final class CoreErrors {

    public static final CoreErrors INSTANCE = new CoreErrors();

    private CoreErrors() {}

    public static final int $stable = 0;

    /**
     * The key names no_servers, so it resolves to error_no_servers, not to a no_subscription
     * resource.
     */
    public static final String NO_SUBSCRIPTION = "error.no_servers";

    /**
     * Resolves to error_invalid_url: the dot becomes an underscore.
     */
    public static final String IMPORT_INVALID = "error.invalid_url";

    public static final String NO_SERVER = "error.no_server";

    /** The kill switch is blocking traffic. */
    public static final String KILL_SWITCH_BLOCKING = "error.tunnel.blocked";

    /** The subscription has ended. */
    public static final String SUBSCRIPTION_ENDED = "error.tunnel.subscription_ended";
}
