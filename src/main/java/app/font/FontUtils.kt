/*
 * Combines one class that implements several interfaces and picks its behaviour by kind with
 * static helpers for Android typefaces, a piecewise-linear table lookup, hex and UTF-8 byte
 * wrappers, and path building. loadTypeface first tries a weight-suffixed family through
 * createTypefaceWithWeight and keeps it only when it differs from the default typefaces; otherwise
 * it uses the bare family. Kind 7 skips that and goes to createTypeface instead.
 */
package app.font

import B3.w_2
import U2.r_2
import a3.J_2
import a3.V_2
import android.graphics.Typeface
import app.graphics.F_2
import app.graphics.H
import app.graphics.N_2
import java.io.File
import java.net.URI
import java.util.Locale
import k.o_2
import kotlin.math.absoluteValue
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign
import l3.C_2
import l3.m_2
import l3.n_2
import l3.x_2
import app.updater.UpdatePayloadParser
import app.tunnel.Connected
import app.tunnel.StateAwaitFilter
import app.tunnel.VpnCapabilityCheck
import w3.l_2

/**
 * kind selects behaviour: 7 changes loadTypeface, 20 changes toString, and the no-argument
 * constructor sets 6.
 */
class NoOpConfigurationAware(val kind: Int) : E1.c_2, N_2, o_2, p1.c_2 {

    constructor() : this(6) {
        K0.b_2()
        val config = K0.c_2()
        config.a = K0.a_2.a
        config.b = K0.a_2.b
        config.c = 0
    }

    override fun a(length: Long, quality: S0.k_2, color: S0.b_2): H = F_2(
        l_2.d(0L, length)
    )

    override fun b(menu: k.j_2, closing: Boolean) {
    }

    override fun c(config: E1.b_2): E1.d_2 {
        return F1.g_2(
            config.a,
            config.b,
            config.c,
            config.d,
            config.e
        )
    }

    override fun e(menu: k.j_2): Boolean {
        return false
    }

    /**
     * Never returns normally; the error passed in is rethrown to the caller.
     */
    override fun j(error: p1.b_2): Any? {
        throw error
    }

    /**
     * True only when J_2.j yields a Connected for a StateAwaitFilter built around html.
     */
    suspend fun loadFontAsync(markwon: V_2, html: VpnCapabilityCheck): Boolean =
        J_2.j(markwon, StateAwaitFilter(html, null)) is Connected

    fun loadTypeface(fontFamily: L0.m_2, fontWeight: L0.k_2, fontStyle: Int): Typeface {
        when (kind) {
            7 -> return createTypeface(fontFamily.d, fontWeight, fontStyle)
            else -> {
                // Picks a family variant by weight class (weight / 100)
                val name = when (fontWeight.e / 100) {
                    in 0..1 -> fontFamily.d + "-thin"
                    in 2..3 -> fontFamily.d + "-light"
                    // The weight class comes from integer division: 300 gives 3 and -light, 500
                    // gives -medium, and 900 gives -black, while 400, 600 and 700 keep the bare
                    // family name.
                    5 -> fontFamily.d + "-medium"
                    in 8..10 -> fontFamily.d + "-black"
                    else -> fontFamily.d
                }
                var typeface: Typeface? = null
                if (name.length != 0) {
                    val candidate = createTypefaceWithWeight(name, fontWeight, fontStyle)
                    // Android resolves an unknown family name to a default typeface, so a
                    // candidate equal to either default-style typeface counts as not found.
                    if (candidate != Typeface.create(Typeface.DEFAULT, U1.f_2.w(fontWeight, fontStyle)) &&
                        candidate != createTypefaceWithWeight(null, fontWeight, fontStyle)
                    ) {
                        typeface = candidate
                    }
                }
                return typeface ?: createTypefaceWithWeight(fontFamily.d, fontWeight, fontStyle)
            }
        }
    }

    override fun toString(): String {
        return when (kind) {
            20 -> "RectangleShape"
            else -> super.toString()
        }
    }

    companion object {

        @JvmStatic
        fun getFloatTable(): FloatArray {
            // The array is created once; every call, including the first, returns the same shared
            // 91-slot array held in r.s_2.s.
            var table = r.s_2.s
            if (table == null) {
                table = FloatArray(91)
                r.s_2.s = table
            }
            return table
        }

        @JvmStatic
        fun isNotClassFile(path: w_2): Boolean {
            // Ensures class initialization
            C3.e_2.e
            return !r_2.a0(path.b(), ".class", true)
        }

        @JvmStatic
        fun lookupInterpolated(value: Float, points: FloatArray, values: FloatArray): Float {
            val abs = value.absoluteValue
            val signum = value.sign
            val ix = points.binarySearch(abs)
            return if (ix >= 0) {
                signum * values[ix]
            } else {
                // binarySearch encodes a miss as -(insertion + 1), so lowerIndex is the point just
                // below abs.
                val insertionIndex = -(ix + 1)
                val lowerIndex = insertionIndex - 1
                // Past the last point the curve extends along a line through the origin: with last
                // point 4 and value 40, input -8 gives 40 / 4 * -8 = -80.
                if (lowerIndex >= points.size - 1) {
                    val lastPoint = points[points.size - 1]
                    val lastValue = values[points.size - 1]
                    if (lastPoint != 0.0f) lastValue / lastPoint * value else 0.0f
                } else {
                    val x0: Float
                    val x1: Float
                    val y0: Float
                    val y1: Float
                    // Below the first point the segment starts at the origin: with first point 1
                    // and value 10, input 0.5 gives 5.
                    if (lowerIndex == -1) {
                        x1 = points[0]
                        y1 = values[0]
                        x0 = 0.0f
                        y0 = 0.0f
                    } else {
                        x0 = points[lowerIndex]
                        x1 = points[insertionIndex]
                        y0 = values[lowerIndex]
                        y1 = values[insertionIndex]
                    }
                    val proportion =
                        if (x0 == x1) 0.0f else (abs - x0) / (x1 - x0)
                    // Example: points [1, 2, 4], values [10, 20, 40] and value -3 give lowerIndex
                    // 1 and proportion 0.5, so the result is -1 * (20 * 0.5 + 20) = -30.
                    signum * ((y1 - y0) * max(0.0f, min(1.0f, proportion)) + y0)
                }
            }
        }

        @JvmStatic
        fun createTypeface(
            name: String?,
            weight: L0.k_2,
            style: Int
        ): Typeface {
            // Plain style, weight L0.k_2.g and no family name short-circuit to Typeface.DEFAULT.
            if (L0.i_2.a(style, 0)
                && weight == L0.k_2.g &&
                (name == null || name.isEmpty()))
                return Typeface.DEFAULT
            val nameTypeface = if (name == null) Typeface.DEFAULT
            else Typeface.create(
                name, Typeface.NORMAL
            )
            // This overload takes the numeric weight and an italic flag, and it exists from
            // Android API 28 onward.
            return Typeface.create(
                nameTypeface, weight.e,
                L0.i_2.a(style, 1)
            )
        }

        @JvmStatic
        fun createTypefaceWithWeight(
            fontFamilyName: String?,
            fontWeight: L0.k_2,
            fontStyle: Int
        ): Typeface {
            if (L0.i_2.a(fontStyle, 0) &&
                fontWeight == L0.k_2.g &&
                (fontFamilyName == null || fontFamilyName.isEmpty())) {
                return Typeface.DEFAULT
            }

            // Unlike createTypeface, the weight is folded by U1.f_2.w into a single style value,
            // and an empty family name falls through to defaultFromStyle.
            val style = U1.f_2.w(fontWeight, fontStyle)

            return if (fontFamilyName != null && fontFamilyName.isNotEmpty()) {
                Typeface.create(fontFamilyName, style)
            } else {
                Typeface.defaultFromStyle(style)
            }
        }

        @JvmStatic
        fun decodeHex(hex: String): B3.j_2 {
            // Each byte takes two characters, so an odd length is rejected; a four-character
            // string yields two bytes.
            if (hex.length % 2 != 0) {
                throw IllegalArgumentException("Unexpected hex string: $hex")
            }
            val size = hex.length / 2
            val bytes = ByteArray(size)
            for (i in 0 until size) {
                val index = i * 2
                // The first character of the pair gives the high four bits and the second is added
                // below them; toByte keeps the low eight bits.
                val high = C3.b_2.a(hex[index]) shl 4
                bytes[i] = (C3.b_2.a(hex[index + 1]) + high).toByte()
            }
            return B3.j_2(bytes)
        }

        @JvmStatic
        fun encodeUtf8(text: String): B3.j_2 {
            val bytes = text.toByteArray(U2.a_2.a)
            val byteString = B3.j_2(bytes)
            // The wrapper keeps the text it was encoded from in g.
            byteString.g = text
            return byteString
        }

        @JvmStatic
        fun toPath(path: String, flag: Boolean): w_2 {
            // Ensures class initialization
            C3.c_2.a
            // C3.c_2.d builds the w_2 from a fresh buffer holding the path text.
            val buffer = B3.g_2()
            buffer.N(path)
            return C3.c_2.d(buffer, flag)
        }

        @JvmStatic
        fun fromFile(file: File): w_2 {
            // Ensures class initialization
            w_2.f
            return toPath(file.toString(), false)
        }

    }
}
