/*
 * Converts colour spaces in both directions between Android's ColorSpace and the app's
 * ColorSpaceSpec. Sixteen named spaces map one to one onto ColorSpace.Named entries. Other RGB
 * spaces are rebuilt from their primaries, white point, range and transfer functions, and anything
 * else becomes sRGB. The forward direction matches on spec equality and the reverse one on the
 * platform id, so a named spec comes back from a round trip as the same constant.
 */
package app.graphics

import android.graphics.ColorSpace
import app.colorspace.ColorSpaceSpec
import app.colorspace.NamedColorSpaces
import app.colorspace.RgbColorSpaceSpec
import app.colorspace.TransferSpec
import app.colorspace.WhitePointSpec

/**
 * Конверсия между платформенным [ColorSpace] и платформо-независимым [ColorSpaceSpec].
 */

// region ColorSpace <-> ColorSpaceSpec

internal fun ColorSpaceSpec.toColorSpace(): ColorSpace = when (this) {
    // Именованные пространства — через платформенные константы
    NamedColorSpaces.SRGB -> ColorSpace.get(ColorSpace.Named.SRGB)
    // Named constants are checked before the RgbColorSpaceSpec branch, so a spec equal to one of
    // them resolves to the shared platform instance instead of a newly built ColorSpace.Rgb.
    NamedColorSpaces.ACES -> ColorSpace.get(ColorSpace.Named.ACES)
    NamedColorSpaces.ACESCG -> ColorSpace.get(ColorSpace.Named.ACESCG)
    NamedColorSpaces.ADOBE_RGB -> ColorSpace.get(ColorSpace.Named.ADOBE_RGB)
    NamedColorSpaces.BT2020 -> ColorSpace.get(ColorSpace.Named.BT2020)
    NamedColorSpaces.BT709 -> ColorSpace.get(ColorSpace.Named.BT709)
    NamedColorSpaces.CIE_LAB -> ColorSpace.get(ColorSpace.Named.CIE_LAB)
    NamedColorSpaces.CIE_XYZ -> ColorSpace.get(ColorSpace.Named.CIE_XYZ)
    NamedColorSpaces.DCI_P3 -> ColorSpace.get(ColorSpace.Named.DCI_P3)
    NamedColorSpaces.DISPLAY_P3 -> ColorSpace.get(ColorSpace.Named.DISPLAY_P3)
    NamedColorSpaces.EXTENDED_SRGB -> ColorSpace.get(ColorSpace.Named.EXTENDED_SRGB)
    NamedColorSpaces.LINEAR_EXTENDED_SRGB -> ColorSpace.get(ColorSpace.Named.LINEAR_EXTENDED_SRGB)
    NamedColorSpaces.LINEAR_SRGB -> ColorSpace.get(ColorSpace.Named.LINEAR_SRGB)
    NamedColorSpaces.NTSC_1953 -> ColorSpace.get(ColorSpace.Named.NTSC_1953)
    NamedColorSpaces.PRO_PHOTO_RGB -> ColorSpace.get(ColorSpace.Named.PRO_PHOTO_RGB)
    NamedColorSpaces.SMPTE_C -> ColorSpace.get(ColorSpace.Named.SMPTE_C)

    is RgbColorSpaceSpec -> {
        // This local whitePoint shadows the spec property from here on and holds the array form
        // that the platform constructors take.
        val whitePoint = whitePoint.toArray()
        // For a parametric transfer, the spec's a to f and gamma are passed to TransferParameters,
        // whose constructor lists the exponent last.
        val transferParams = transfer?.let {
            ColorSpace.Rgb.TransferParameters(it.a, it.b, it.c, it.d, it.e, it.f, it.gamma)
        }
        if (transferParams != null) {
            ColorSpace.Rgb(name, primaries, whitePoint, transferParams)
        } else {
            // Without parameters, the space is built from lambdas that call the spec's own oetf
            // and eotf on every conversion, and the spec's min and max set the component range.
            ColorSpace.Rgb(
                name, primaries, whitePoint,
                { x -> this.oetf(x) },
                { x -> this.eotf(x) },
                min, max,
            )
        }
    }

    else -> ColorSpace.get(ColorSpace.Named.SRGB)
}

/**
 * Platform named spaces carry their ColorSpace.Named ordinal as id, so the id alone is enough to
 * identify them.
 */
internal fun ColorSpace.toColorSpaceSpec(): ColorSpaceSpec = when (id) {
    ColorSpace.Named.SRGB.ordinal -> NamedColorSpaces.SRGB
    ColorSpace.Named.ACES.ordinal -> NamedColorSpaces.ACES
    ColorSpace.Named.ACESCG.ordinal -> NamedColorSpaces.ACESCG
    ColorSpace.Named.ADOBE_RGB.ordinal -> NamedColorSpaces.ADOBE_RGB
    ColorSpace.Named.BT2020.ordinal -> NamedColorSpaces.BT2020
    ColorSpace.Named.BT709.ordinal -> NamedColorSpaces.BT709
    ColorSpace.Named.CIE_LAB.ordinal -> NamedColorSpaces.CIE_LAB
    ColorSpace.Named.CIE_XYZ.ordinal -> NamedColorSpaces.CIE_XYZ
    ColorSpace.Named.DCI_P3.ordinal -> NamedColorSpaces.DCI_P3
    ColorSpace.Named.DISPLAY_P3.ordinal -> NamedColorSpaces.DISPLAY_P3
    ColorSpace.Named.EXTENDED_SRGB.ordinal -> NamedColorSpaces.EXTENDED_SRGB
    ColorSpace.Named.LINEAR_EXTENDED_SRGB.ordinal -> NamedColorSpaces.LINEAR_EXTENDED_SRGB
    ColorSpace.Named.LINEAR_SRGB.ordinal -> NamedColorSpaces.LINEAR_SRGB
    ColorSpace.Named.NTSC_1953.ordinal -> NamedColorSpaces.NTSC_1953
    ColorSpace.Named.PRO_PHOTO_RGB.ordinal -> NamedColorSpaces.PRO_PHOTO_RGB
    ColorSpace.Named.SMPTE_C.ordinal -> NamedColorSpaces.SMPTE_C
    else -> if (this is ColorSpace.Rgb) {
        // Other RGB spaces are copied field by field. params is null when the platform space uses
        // non-parametric transfer functions.
        val params = transferParameters
        val white = whitePoint
        RgbColorSpaceSpec(
            name = name,
            primaries = primaries,
            whitePoint = if (white.size == 3) {
                // A three-element white point is treated as XYZ and projected to chromaticity with
                // x = X/(X+Y+Z) and y = Y/(X+Y+Z). For D65 (0.9505, 1.0, 1.0888) the sum is
                // 3.0393, which gives x ≈ 0.3127 and y ≈ 0.3290.
                val sum = white[0] + white[1] + white[2]
                WhitePointSpec(white[0] / sum, white[1] / sum)
            } else {
                // Two elements are already xy coordinates and are used as they are.
                WhitePointSpec(white[0], white[1])
            },
            rToXyz = transform,
            min = getMinValue(0),
            max = getMaxValue(0),
            transfer = params?.let {
                // These arguments are positional with g first, the opposite order from
                // TransferParameters above, so the two orders must be kept in step.
                TransferSpec(it.g, it.a, it.b, it.c, it.d, it.e, it.f)
            },
            platformId = id,
            oetf = { x -> this.oetf.applyAsDouble(x) },
            eotf = { x -> this.eotf.applyAsDouble(x) },
        )
    } else {
        // Non-RGB spaces without a named id all become sRGB, so their identity is not kept.
        NamedColorSpaces.SRGB
    }
}
