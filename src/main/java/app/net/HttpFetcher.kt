/*
 * Makes one OkHttp GET per open call. A non-2xx response is closed before HttpStatusException is
 * thrown. A successful one hands its body stream to StreamHandle, with an unknown length of -1
 * turned into null; VerifiedMetadataSource closes that handle with use.
 */
package app.net

import app.updater.HttpStatusException
import app.updater.StreamHandle
import okhttp3.OkHttpClient
import okhttp3.Request

/** GETs a URL with the app's User-Agent; a status outside 2xx throws [HttpStatusException]. */
class HttpFetcher(private val client: OkHttpClient, private val userAgent: String) {
    fun open(url: String): StreamHandle {
        val request = Request.Builder().url(url).header("User-Agent", userAgent).build()
        val response = client.newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            throw HttpStatusException(response.code)
        }
        return StreamHandle(response.body.byteStream(), response.body.contentLength().takeIf { it >= 0 })
    }
}
