package com.priravex.vpn.core.ui.components;

import com.priravex.vpn.core.R;

/**
 * Holds drawable resource ids from the generated R class. Renaming or removing a drawable breaks
 * the matching field at build time.
 */
public final class PriravexIcons {
    /**
     * This is the only instance, because the constructor is private.
     */
    public static final PriravexIcons INSTANCE = new PriravexIcons();
    public static final int $stable = 0;
    /**
     * Logo uses ic_logo, while every other icon uses an ic_cv_ drawable.
     */
    public static final int Logo = R.drawable.ic_logo;
    public static final int Shield = R.drawable.ic_cv_shield;
    public static final int ShieldSlash = R.drawable.ic_cv_shield_slash;
    public static final int Lock = R.drawable.ic_cv_lock;
    public static final int Exclaim = R.drawable.ic_cv_exclaim;
    public static final int Close = R.drawable.ic_cv_close;
    public static final int Check = R.drawable.ic_cv_check;
    public static final int ArrowBack = R.drawable.ic_cv_arrow_back;
    public static final int ChevronRight = R.drawable.ic_cv_chevron_right;
    public static final int ArrowOutward = R.drawable.ic_cv_arrow_outward;
    public static final int Send = R.drawable.ic_cv_send;
    public static final int Paste = R.drawable.ic_cv_paste;
    public static final int Tune = R.drawable.ic_cv_tune;
    public static final int Globe = R.drawable.ic_cv_globe;
    public static final int Help = R.drawable.ic_cv_help;
    public static final int Doc = R.drawable.ic_cv_doc;
    public static final int Email = R.drawable.ic_cv_email;
    public static final int Wrench = R.drawable.ic_cv_wrench;
    public static final int Minus = R.drawable.ic_cv_minus;
    public static final int Plus = R.drawable.ic_cv_plus;
    public static final int Delete = R.drawable.ic_cv_delete;
    public static final int Sync = R.drawable.ic_cv_sync;
    public static final int Refresh = R.drawable.ic_cv_refresh;
    public static final int Warning = R.drawable.ic_cv_warning;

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
