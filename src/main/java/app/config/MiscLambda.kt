/*
 * A single function object that runs one of eleven unrelated behaviours, picked by the mode fixed
 * at construction. The payload and the argument are cast to whatever that mode expects. A caller
 * that pairs a mode with the wrong payload or argument type gets a ClassCastException at
 * invocation, not at construction. Modes 5, 6, 8 and the fallback branch return a value. The other
 * modes exist only for their side effects and return Unit. Any mode above 9 lands in the last
 * branch.
 */
package app.config

import M.ComposeState
import M.MutableState
import M1.getSignatureDigest
import M1.sizeOf
import O2.JsonDsl
import android.content.Context
import android.os.Build
import app.updater.ArchiveFacts
import app.updater.UpdateInstaller
import app.vpn.ui.ImportViewModel
import com.priravex.vpn.core.AppSettings
import com.priravex.vpn.core.ui.theme.PriravexColors
import app.graphics.GraphicsLayerScope
import h0.DrawScope
import i3.a_2
import i3.f_2
import k3.S_2
import l3.JsonArrayBuilder
import v2.b_2
import w3.packOffset
import java.io.File
import java.util.ArrayList

internal class MiscLambda : Function1<Any?, Any?> {
    private final val mode: Int

    private final val payload: Any?

    public constructor(mode: Int, payload: Any?) {
        this.mode = mode
        this.payload = payload
    }

    public override operator fun invoke(p1: Any?): Any? = when (mode) {0 -> {
        // Mode 0 adds each string of the payload list to the array in list order.
        // RoutingRulesLambda uses it to fill a rule's "domain" array with prefixed hosts.
        val path = p1 as JsonArrayBuilder
        val list = payload as ArrayList<String>
        list.forEach { domain ->
            JsonDsl.addString(path, domain)
        }
        Unit
    }
    1 -> {
        val dest = p1 as DrawScope
        val matrix = payload as b_2
        val count = matrix.e
        // Squares are laid out on the shorter side of the canvas. For example, a minDimension of
        // 300 with count 25 gives cell 12, so a hit at column 3, row 2 is drawn at (36, 24) with
        // size 12.6.
        val cell = dest.size.minDimension / count
        for (row in 0 until count) {
            for (column in 0 until count) {
                // Columns map to x and rows to y, so the matrix is queried as (column, row).
                if (matrix.a(column, row)) {
                    // Slight overlap so neighbouring cells leave no gaps
                    val cellSize = 0.6f + cell
                    dest.drawRect(
                        color = PriravexColors.dark,
                        topLeft = packOffset(column * cell, row * cell),
                        size = sizeOf(cellSize, cellSize),
                    )
                }
            }
        }
        Unit
    }
    2 -> {
        val scaleSet = p1 as GraphicsLayerScope
        val factor = payload as ComposeState<Float>
        // The state's current float is read twice and handed to both c and e, so both receive the
        // same value.
        val factorX = (factor.value as Number).toFloat()
        scaleSet.c(factorX)
        scaleSet.e(
            (factor.value as Number).toFloat(),
        )
        Unit
    }
    3 -> {
        // Mode 3 copies the incoming text into the string state, and mode 4 forwards it to the
        // import view model.
        val query = p1 as String
        (payload as MutableState<String>).value = query
        Unit
    }
    4 -> {
        val it = p1 as String
        (payload as ImportViewModel).submitImport(it)
        Unit
    }
    5 -> {
        val settings = p1 as AppSettings
        val mode = payload as RoutingMode
        // The settings object itself is untouched; the copy with only routingMode replaced is the
        // return value.
        settings.copy(
            routingMode = mode,
        )
    }
    6 -> {
        val file = p1 as File
        val info = (payload as Context).getPackageManager()
        val archivePath = file.absolutePath
        val sdkInt = Build.VERSION.SDK_INT
        // API 28 and later query the archive with a different flag set than older releases.
        val packageInfoFlags = if (sdkInt >= 28) 134217792 else 64
        val path = info.getPackageArchiveInfo(archivePath, packageInfoFlags)
        // A null result, meaning the package manager could not read the file as an archive, makes
        // the mode return null instead of ArchiveFacts.
        if (path == null) {
            null
        }
 else {
            // The long version code exists only from API 28; older releases widen the deprecated
            // Int field.
            val versionCode = if (sdkInt >= 28) {
                path.getLongVersionCode()
            } else {
                @kotlin.Suppress(names = ["DEPRECATION"])
                path.versionCode.toLong()
            }
            ArchiveFacts(path.packageName, versionCode, path.getSignatureDigest())
        }
    }
    7 -> {
        val id = p1 as Int
        (payload as UpdateInstaller).pendingId = id
        Unit
    }
    8 -> {
        val i = p1 as Int
        val descriptor = payload as f_2
        val stringBuilder = StringBuilder()
        // Joins entry i of e with the c() result of f[i], separated by ": ". The fallback branch
        // does the same using g(index).
        stringBuilder.append(descriptor.e[i])
        stringBuilder.append(": ")
        stringBuilder.append(descriptor.f[i].c())
        stringBuilder.toString()
    }
    9 -> {
        // Mode 9 only checks the argument's type and returns Unit.
        p1 as a_2
        Unit
    }
    else -> {
        val index = p1 as Int
        val descriptor = payload as S_2
        val stringBuilder = StringBuilder()
        stringBuilder.append(descriptor.e[index])
        stringBuilder.append(": ")
        stringBuilder.append(descriptor.g(index).c())
        stringBuilder.toString()
    }
    }
}
