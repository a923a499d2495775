/*
 * Maps resource names to int ids for the app module. The ids are split into four nested holders by
 * resource kind: text, drawables, raw files and colors. Callers write references such as
 * AppResources.string.app_name. Nothing is computed here: each member is a static int set by its
 * own initializer when its holder class is first loaded, and each holder loads separately from the
 * others. The error_ string ids include the targets of the CoreErrors keys once their dots become
 * underscores. For example, "error.tunnel.blocked" becomes error_tunnel_blocked.
 */
package com.priravex.vpn.core;

/**
 * Resource ids of the app module.
 */
public final class AppResources {
    /**
     * The private constructor keeps the outer class a pure namespace with no instance state, so
     * only its nested holders are ever used.
     */
    private AppResources() {}

    /**
     * Holds the ids of text resources, grouped by name prefix. The lowercase holder name matches
     * the resource type name, so a reference like string.home_title reads the same as the resource
     * name it stands for.
     */
    public static final class string {
        /**
         * Blocks instantiation, because the holder is only a scope for static fields.
         */
        private string() {}

        /**
         * These fields are not final, so they are not compile-time constants. They cannot be case
         * labels in a switch, and callers read the field at run time instead of having the number
         * inlined into their own class. A changed value here is seen by callers without
         * recompiling them.
         */
        public static int advanced_dns_applied = 2131558427;
        public static int advanced_dns_hint = 2131558428;
        public static int advanced_dns_servers = 2131558429;
        public static int advanced_fragment_description = 2131558430;
        public static int advanced_fragment_enable = 2131558431;
        public static int advanced_fragment_interval = 2131558432;
        public static int advanced_fragment_length = 2131558433;
        public static int advanced_invalid_dns = 2131558434;
        public static int advanced_invalid_range = 2131558435;
        public static int advanced_log_debug = 2131558436;
        public static int advanced_log_error = 2131558437;
        public static int advanced_log_info = 2131558438;
        public static int advanced_log_none = 2131558439;
        public static int advanced_log_warning = 2131558440;
        public static int advanced_mux_concurrency = 2131558441;
        public static int advanced_mux_decrease = 2131558442;
        public static int advanced_mux_description = 2131558443;
        public static int advanced_mux_enable = 2131558444;
        public static int advanced_mux_increase = 2131558445;
        public static int advanced_reset = 2131558446;
        public static int advanced_reset_confirm = 2131558447;
        public static int advanced_section_dns = 2131558448;
        public static int advanced_section_fragment = 2131558449;
        public static int advanced_section_logging = 2131558450;
        public static int advanced_section_mux = 2131558451;
        /**
         * The ids are not contiguous: advanced_section_mux is 2131558451 and app_name is
         * 2131558453, skipping one. Look each id up by its field name, and never derive one id
         * from a neighbour by adding or subtracting.
         */
        public static int app_name = 2131558453;
        public static int button_connect = 2131558454;
        public static int button_disconnect = 2131558455;
        public static int button_stop_blocking = 2131558456;
        public static int bypass_clear = 2131558457;
        public static int bypass_empty = 2131558458;
        public static int bypass_entry_count = 2131558459;
        public static int bypass_entry_none = 2131558460;
        public static int bypass_entry_preset = 2131558461;
        public static int bypass_entry_preset_plus = 2131558462;
        public static int bypass_helper = 2131558463;
        public static int bypass_in_preset = 2131558464;
        public static int bypass_loading = 2131558465;
        public static int bypass_lockdown_warning = 2131558466;
        public static int bypass_no_results = 2131558467;
        public static int bypass_preset_installed = 2131558468;
        public static int bypass_preset_subtitle = 2131558469;
        public static int bypass_preset_title = 2131558470;
        public static int bypass_search_hint = 2131558471;
        public static int bypass_section_apps = 2131558472;
        public static int bypass_title = 2131558473;
        /**
         * There is another jump here, from bypass_title at 2131558473 to 2131558481. This is
         * further proof that field order and id adjacency carry no meaning.
         */
        public static int cd_back = 2131558481;
        public static int cd_close = 2131558482;
        public static int cd_help = 2131558483;
        public static int cd_refresh = 2131558484;
        public static int cd_selected = 2131558485;
        // Common
        public static int common_cancel = 2131558488;
        /**
         * These two fields sit under the Common heading, but their ids are far above
         * common_cancel. The numbers go up to 2131558616 here and then drop back to 2131558494 at
         * the first error id. The headings group fields by name, not by id order.
         */
        public static int nav_home = 2131558616;
        public static int nav_settings = 2131558617;
        public static int notif_channel_name = 2131558620;
        // Errors
        public static int error_all_servers_unreachable = 2131558494;
        public static int error_disabled = 2131558495;
        public static int error_empty_response = 2131558496;
        public static int error_expired = 2131558497;
        public static int error_generic = 2131558498;
        public static int error_invalid_response = 2131558499;
        public static int error_invalid_url = 2131558500;
        public static int error_limited = 2131558501;
        public static int error_network_failure = 2131558502;
        /**
         * error_no_server (2131558503) and error_no_servers (2131558504) differ by one letter but
         * are separate ids. CoreErrors.NO_SERVER and CoreErrors.NO_SUBSCRIPTION each point at a
         * different one of them.
         */
        public static int error_no_server = 2131558503;
        public static int error_no_servers = 2131558504;
        public static int error_tunnel_blocked = 2131558505;
        public static int error_tunnel_config = 2131558506;
        public static int error_tunnel_failed = 2131558507;
        /**
         * This id is separate from error_no_server above. The tunnel_ fields correspond to keys
         * with the "error.tunnel." prefix, such as the two tunnel keys in CoreErrors, rather than
         * the plain "error." ones.
         */
        public static int error_tunnel_no_server = 2131558508;
        public static int error_tunnel_permission_denied = 2131558509;
        public static int error_tunnel_revoked = 2131558510;
        public static int error_tunnel_stopped = 2131558511;
        public static int error_tunnel_subscription_ended = 2131558512;
        public static int error_tunnel_timeout = 2131558513;
        public static int error_tunnel_tun2socks = 2131558514;
        public static int error_tunnel_tun_establish = 2131558515;
        public static int error_tunnel_unreachable = 2131558516;
        public static int error_tunnel_xray_start = 2131558517;
        public static int help_diagnostics_subject = 2131558528;
        public static int help_email = 2131558529;
        public static int help_email_copied = 2131558530;
        public static int help_subtitle = 2131558531;
        public static int help_telegram = 2131558532;
        public static int help_title = 2131558533;
        // Home
        public static int home_days_left = 2131558534;
        public static int home_expires = 2131558535;
        public static int home_latency_unknown = 2131558536;
        public static int home_loading = 2131558537;
        public static int home_manage_subscription = 2131558538;
        public static int home_no_server_selected = 2131558539;
        public static int home_of_traffic = 2131558540;
        public static int home_open_bot = 2131558541;
        public static int home_ping_hint = 2131558542;
        public static int home_pinging = 2131558543;
        public static int home_refresh_hint = 2131558544;
        public static int home_retry = 2131558545;
        public static int home_server_selected = 2131558546;
        public static int home_support = 2131558547;
        public static int home_tap_to_connect = 2131558548;
        public static int home_title = 2131558549;
        public static int home_website = 2131558550;
        /**
         * The import_ ids continue the home_ numbering without a gap. The next heading then jumps
         * to 2131558621.
         */
        public static int import_clipboard_invalid = 2131558551;
        public static int import_confirm_action = 2131558552;
        public static int import_confirm_message = 2131558553;
        public static int import_confirm_title = 2131558554;
        public static int import_failed = 2131558555;
        public static int import_invalid = 2131558556;
        // Onboarding
        public static int onboarding_clipboard_empty = 2131558621;
        public static int onboarding_continue = 2131558622;
        public static int onboarding_importing = 2131558623;
        public static int onboarding_no_link = 2131558624;
        public static int onboarding_open_bot = 2131558625;
        public static int onboarding_paste = 2131558626;
        public static int onboarding_subtitle = 2131558627;
        public static int onboarding_title = 2131558628;
        public static int onboarding_url_hint = 2131558629;
        // Routing mode
        public static int routing_global = 2131558632;
        public static int routing_global_description = 2131558633;
        public static int routing_smart = 2131558634;
        public static int routing_smart_description = 2131558635;
        /**
         * The servers_ fields sit under the Routing mode heading but have their own prefix. Their
         * ids continue upward from routing_smart_description.
         */
        public static int servers_auto = 2131558638;
        public static int servers_empty_subtitle = 2131558639;
        public static int servers_empty_title = 2131558640;
        public static int servers_error = 2131558641;
        public static int servers_expired_contact_support = 2131558642;
        public static int servers_expired_renew = 2131558643;
        public static int servers_expired_subtitle = 2131558644;
        public static int servers_expired_title = 2131558645;
        public static int servers_latency_ms = 2131558646;
        public static int servers_no_subscription_url = 2131558647;
        public static int servers_ok = 2131558648;
        public static int servers_title = 2131558649;
        // Settings
        public static int settings_advanced = 2131558650;
        public static int settings_advanced_subtitle = 2131558651;
        public static int settings_advanced_title = 2131558652;
        public static int settings_always_on = 2131558653;
        public static int settings_always_on_android = 2131558654;
        public static int settings_always_on_android_description = 2131558655;
        public static int settings_always_on_description = 2131558656;
        public static int settings_app_version = 2131558657;
        public static int settings_direct_sites_add = 2131558658;
        public static int settings_direct_sites_count = 2131558659;
        public static int settings_direct_sites_empty = 2131558660;
        /**
         * These four settings_direct_sites_error_ ids cover duplicate, empty, invalid and
         * over-limit input. They are distinct from the error_ group above and are not targets of
         * any CoreErrors key.
         */
        public static int settings_direct_sites_error_duplicate = 2131558661;
        public static int settings_direct_sites_error_empty = 2131558662;
        public static int settings_direct_sites_error_invalid = 2131558663;
        public static int settings_direct_sites_error_limit = 2131558664;
        public static int settings_direct_sites_helper = 2131558665;
        public static int settings_direct_sites_hint = 2131558666;
        public static int settings_direct_sites_remove = 2131558667;
        public static int settings_direct_sites_title = 2131558668;
        public static int settings_error = 2131558669;
        public static int settings_kill_switch = 2131558670;
        public static int settings_kill_switch_description = 2131558671;
        public static int settings_kill_switch_hint = 2131558672;
        public static int settings_language_changed = 2131558673;
        public static int settings_language_restart = 2131558674;
        public static int settings_language_system = 2131558675;
        public static int settings_load_servers = 2131558676;
        public static int settings_loading = 2131558677;
        public static int settings_manage_subscription = 2131558678;
        public static int settings_manage_subscription_subtitle = 2131558679;
        public static int settings_mode_description = 2131558680;
        public static int settings_ok = 2131558681;
        public static int settings_open_vpn_settings = 2131558682;
        public static int settings_paste_new = 2131558683;
        public static int settings_privacy_note = 2131558684;
        public static int settings_privacy_policy = 2131558685;
        public static int settings_privacy_policy_subtitle = 2131558686;
        public static int settings_remove_confirm_action = 2131558687;
        public static int settings_remove_confirm_message = 2131558688;
        public static int settings_remove_confirm_title = 2131558689;
        public static int settings_remove_subscription = 2131558690;
        public static int settings_remove_subscription_subtitle = 2131558691;
        public static int settings_routing_mode = 2131558692;
        public static int settings_section_about = 2131558693;
        public static int settings_section_advanced = 2131558694;
        public static int settings_section_language = 2131558695;
        public static int settings_section_links = 2131558696;
        public static int settings_section_protection = 2131558697;
        public static int settings_section_routing = 2131558698;
        public static int settings_section_subscription = 2131558699;
        public static int settings_servers_loaded = 2131558700;
        public static int settings_subscription_active = 2131558701;
        public static int settings_subscription_host = 2131558702;
        public static int settings_subscription_inactive = 2131558703;
        public static int settings_subscription_servers = 2131558704;
        public static int settings_subscription_url = 2131558705;
        public static int settings_support = 2131558706;
        public static int settings_support_subtitle = 2131558707;
        public static int settings_terms_of_service = 2131558708;
        public static int settings_terms_of_service_subtitle = 2131558709;
        public static int settings_title = 2131558710;
        public static int settings_version_value = 2131558711;
        public static int settings_website = 2131558712;
        // Status
        public static int status_connected_to = 2131558717;
        public static int status_connecting = 2131558718;
        public static int status_disconnecting = 2131558719;
        public static int status_error = 2131558720;
        public static int status_failed = 2131558721;
        public static int status_not_connected = 2131558722;
        public static int status_protected = 2131558723;
        /**
         * The tab_ ids follow the Status group with no heading. They are separate ids from
         * nav_home and nav_settings even where the names overlap.
         */
        public static int tab_home = 2131558726;
        public static int tab_servers = 2131558727;
        public static int tab_settings = 2131558728;
    }

    /**
     * Holds the ids of drawable resources, using the same non-final static int scheme as the
     * string holder. Nothing here links a drawable id to any string id.
     */
    public static final class drawable {
        /**
         * Blocks instantiation, because the holder is only a scope for its static fields.
         */
        private drawable() {}

        public static int ic_cv_arrow_back = 2131165286;
        public static int ic_cv_arrow_outward = 2131165287;
        public static int ic_cv_check = 2131165288;
        public static int ic_cv_chevron_right = 2131165289;
        public static int ic_cv_close = 2131165290;
        public static int ic_cv_delete = 2131165291;
        public static int ic_cv_doc = 2131165292;
        public static int ic_cv_email = 2131165293;
        public static int ic_cv_exclaim = 2131165294;
        public static int ic_cv_globe = 2131165295;
        public static int ic_cv_help = 2131165296;
        public static int ic_cv_lock = 2131165297;
        public static int ic_cv_minus = 2131165298;
        public static int ic_cv_paste = 2131165299;
        public static int ic_cv_plus = 2131165300;
        public static int ic_cv_refresh = 2131165301;
        public static int ic_cv_send = 2131165302;
        public static int ic_cv_shield = 2131165303;
        public static int ic_cv_shield_slash = 2131165304;
        public static int ic_cv_sync = 2131165305;
        public static int ic_cv_tune = 2131165306;
        public static int ic_cv_warning = 2131165307;
        public static int ic_cv_wrench = 2131165308;
        /**
         * The launcher background is not in this holder. It lives in color as
         * ic_launcher_background, so code that needs all launcher parts has to read two holders.
         */
        public static int ic_launcher_foreground = 2131165309;
        public static int ic_launcher_monochrome = 2131165310;
        public static int ic_logo = 2131165311;
    }

    /**
     * Holds the ids of raw resources. It has a single entry, which is looked up by name like every
     * other id.
     */
    public static final class raw {
        private raw() {}

        public static int keep = 2131492864;
    }

    /**
     * Holds the ids of color resources, again as non-final static ints.
     */
    public static final class color {
        private color() {}

        public static int cream = 2131034156;
        public static int dark = 2131034157;
        /**
         * This is the color counterpart of the two launcher drawables in the drawable holder.
         */
        public static int ic_launcher_background = 2131034168;
        public static int yellow = 2131034207;
    }
}
