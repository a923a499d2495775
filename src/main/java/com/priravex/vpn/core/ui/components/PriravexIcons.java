/*
 * Exposes drawable resource ids for the app's icons through one shared instance. Each id is read
 * from R.drawable into a private static field when the class initializes, and each getter returns
 * its field unchanged, so repeated calls yield the same int. The private constructor leaves
 * INSTANCE as the only object, and callers reach the ids as PriravexIcons.INSTANCE.getShield() and
 * so on.
 */
package com.priravex.vpn.core.ui.components;

import com.priravex.vpn.core.R;

public final class PriravexIcons {
    /**
     * The only instance; the getters are instance methods, so callers go through it even though
     * the fields are static.
     */
    public static final PriravexIcons INSTANCE = new PriravexIcons();
    public static final int $stable = 0;
    /**
     * Field names match the getter names without the get prefix, so ShieldSlash backs
     * getShieldSlash; a new icon needs both a field here and a getter below.
     */
    private static final int Logo = R.drawable.ic_logo;
    private static final int Shield = R.drawable.ic_cv_shield;
    private static final int ShieldSlash = R.drawable.ic_cv_shield_slash;
    private static final int Lock = R.drawable.ic_cv_lock;
    private static final int Exclaim = R.drawable.ic_cv_exclaim;
    private static final int Close = R.drawable.ic_cv_close;
    private static final int Check = R.drawable.ic_cv_check;
    private static final int ArrowBack = R.drawable.ic_cv_arrow_back;
    private static final int ChevronRight = R.drawable.ic_cv_chevron_right;
    private static final int ArrowOutward = R.drawable.ic_cv_arrow_outward;
    private static final int Send = R.drawable.ic_cv_send;
    private static final int Paste = R.drawable.ic_cv_paste;
    private static final int Tune = R.drawable.ic_cv_tune;
    private static final int Globe = R.drawable.ic_cv_globe;
    private static final int Help = R.drawable.ic_cv_help;
    private static final int Doc = R.drawable.ic_cv_doc;
    private static final int Email = R.drawable.ic_cv_email;
    private static final int Wrench = R.drawable.ic_cv_wrench;
    private static final int Minus = R.drawable.ic_cv_minus;
    private static final int Plus = R.drawable.ic_cv_plus;
    private static final int Delete = R.drawable.ic_cv_delete;
    private static final int Sync = R.drawable.ic_cv_sync;
    private static final int Refresh = R.drawable.ic_cv_refresh;
    private static final int Warning = R.drawable.ic_cv_warning;

    /**
     * Private so no second instance can be made; INSTANCE is created during class initialization.
     */
    private PriravexIcons() {
    }

    /**
     * Getters return raw resource ids, which are meant to be passed to PriravexIcon as its resource
     * argument.
     */
    public final int getArrowBack() {
        return ArrowBack;
    }

    public final int getArrowOutward() {
        return ArrowOutward;
    }

    public final int getCheck() {
        return Check;
    }

    public final int getChevronRight() {
        return ChevronRight;
    }

    public final int getClose() {
        return Close;
    }

    public final int getDelete() {
        return Delete;
    }

    public final int getDoc() {
        return Doc;
    }

    public final int getEmail() {
        return Email;
    }

    public final int getExclaim() {
        return Exclaim;
    }

    public final int getGlobe() {
        return Globe;
    }

    public final int getHelp() {
        return Help;
    }

    public final int getLock() {
        return Lock;
    }

    public final int getLogo() {
        return Logo;
    }

    public final int getMinus() {
        return Minus;
    }

    public final int getPaste() {
        return Paste;
    }

    public final int getPlus() {
        return Plus;
    }

    public final int getRefresh() {
        return Refresh;
    }

    public final int getSend() {
        return Send;
    }

    public final int getShield() {
        return Shield;
    }

    public final int getShieldSlash() {
        return ShieldSlash;
    }

    public final int getSync() {
        return Sync;
    }

    public final int getTune() {
        return Tune;
    }

    public final int getWarning() {
        return Warning;
    }

    public final int getWrench() {
        return Wrench;
    }
}
