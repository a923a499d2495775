package app.vpn.ui;

import G0.H;
import L0.k_2;
import L0.m_2;
import L0.q_2;
import com.priravex.vpn.core.ui.theme.PriravexColors;
import w3.d_2;

/**
 * Fixed text styles built once when the class loads. All use the dark colour except the label
 * style, which uses the muted one.
 */
public abstract class Typography {
    public static final H titleTextStyle;
    public static final H subtitleTextStyle;
    public static final H bodyTextStyle;
    public static final H captionTextStyle;
    public static final H labelTextStyle;
    public static final H buttonTextStyle;
    public static final H footnoteTextStyle;

    static {
        PriravexColors colors = PriravexColors.INSTANCE;
        long dark = colors.getDark_0d7_KjU();
        long fontSizeA = d_2.i0(40);
        long lineHeightA = d_2.i0(46);
        k_2 bold = k_2.k;
        // Each style pairs a font size with a slightly larger line height. Here 40 goes with 46,
        // six more.
        titleTextStyle = new H(dark, fontSizeA, bold, null, 0L, 0, lineHeightA, 16646136);
        long fontSizeB = d_2.i0(30);
        long lineHeightB = d_2.i0(36);
        subtitleTextStyle = new H(dark, fontSizeB, bold, null, 0L, 0, lineHeightB, 16646136);
        long fontSizeC = d_2.i0(22);
        long lineHeightC = d_2.i0(28);
        k_2 semiBold = k_2.j;
        bodyTextStyle = new H(dark, fontSizeC, semiBold, null, 0L, 0, lineHeightC, 16646136);
        long fontSizeD = d_2.i0(18);
        long lineHeightD = d_2.i0(25);
        k_2 medium = k_2.h;
        captionTextStyle = new H(dark, fontSizeD, medium, null, 0L, 0, lineHeightD, 16646136);
        long fontSizeE = d_2.i0(16);
        long lineHeightE = d_2.i0(20);
        k_2 normal = k_2.i;
        long muted = colors.getMuted_0d7_KjU();
        labelTextStyle = new H(muted, fontSizeE, normal, null, 0L, 0, lineHeightE, 16646136);
        long fontSizeF = d_2.i0(17);
        long lineHeightF = d_2.i0(24);
        m_2 fontFamily = q_2.c;
        // Only the button style passes a font family, and its last argument also differs from the
        // other styles.
        buttonTextStyle = new H(dark, fontSizeF, medium, fontFamily, 0L, 0, lineHeightF, 16646104);
        // Same size and weight as the body style, but the line height is 26 instead of 28.
        long fontSizeG = d_2.i0(22);
        long lineHeightG = d_2.i0(26);
        footnoteTextStyle = new H(dark, fontSizeG, semiBold, null, 0L, 0, lineHeightG, 16646136);
    }
}
