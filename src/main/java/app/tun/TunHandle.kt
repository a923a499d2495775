/*
 * Pairs a TUN descriptor number with its close action; the ParcelFileDescriptor constructor closes
 * that descriptor.
 */
package app.tun

import android.os.ParcelFileDescriptor

/** An open TUN interface: its descriptor, handed to the core, and how to close it. */
class TunHandle(val fd: Int, private val onClose: () -> Unit) {
    constructor(pfd: ParcelFileDescriptor) : this(pfd.fd, pfd::close)

    fun close() = onClose()
}
