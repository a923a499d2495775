/*
 * Closeable pairing an input stream with an optional size; closing closes the stream.
 */
package app.updater

import java.io.Closeable
import java.io.InputStream

class StreamHandle(
    val stream: InputStream,
    val size: Long?,
) : Closeable {
    override fun close() = stream.close()
}
