package app.vpn.ui;

/**
 * Layout sizes stored as plain floats, with no unit attached.
 */
public abstract class Dimens {
    public static final float logoSize = 58;
    public static final float iconSize = 32;
    public static final float smallGap = 7;
    public static final float padding = 16;
}
