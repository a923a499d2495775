// Stand-in for libXray, the gomobile binding of the Xray core: a native library that no registry serves.
// It parses and checks the config JSON it is asked to run, keeps the running state, the TUN descriptor
// and the DNS server, and serves each local SOCKS inbound of the running config (SOCKS5 CONNECT, sent
// out directly). It does not read the TUN.
package libXray

import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** Protects the core's own sockets from the VPN (VpnService.protect). */
fun interface DialerController {
    fun protectFd(fd: Int): Boolean
}

object LibXray {
    @Volatile var running = false
        private set
    /** The config the core runs, or null. */
    @Volatile var config: JsonObject? = null
        private set
    @Volatile var tunFd = -1
        private set
    @Volatile var dns: String? = null
        private set
    private val listeners = mutableListOf<Pair<ServerSocket, Thread>>()

    /** Takes `{"method": name, "payload": text}`, answers `{"success": bool, "data": .., "error": ..}`. */
    @JvmStatic
    fun invoke(request: String): String = synchronized(this) {
        val answer = runCatching {
            val req = Json.parseToJsonElement(request).jsonObject
            when (val method = req["method"]?.jsonPrimitive?.content) {
                "runXray" -> run(req["payload"]!!.jsonPrimitive.content)
                "stopXray" -> stop()
                "getXrayState" -> buildJsonObject { put("running", running) }
                else -> error("unknown method $method")
            }
        }
        buildJsonObject {
            put("success", answer.isSuccess)
            answer.onSuccess { put("data", it) }
            answer.onFailure { put("error", it.message ?: it.toString()) }
        }.toString()
    }

    @JvmStatic
    fun setTunFd(fd: Int) {
        tunFd = fd
    }

    @JvmStatic
    fun setDNS(controller: DialerController, server: String) {
        require(server.substringAfterLast(':').toIntOrNull() != null) { "bad DNS server $server" }
        dns = server
    }

    /** What a wedged core does: it keeps running but stops answering on its inbounds. */
    fun stall() = synchronized(this) { closeListeners() }

    private fun run(text: String): JsonElement {
        val cfg = Json.parseToJsonElement(text).jsonObject
        val outbounds = cfg["outbounds"]!!.jsonArray.map { it.jsonObject }
        require(outbounds.isNotEmpty()) { "no outbounds" }
        val tags = outbounds.map { it["protocol"]!!.jsonPrimitive.content; it["tag"]?.jsonPrimitive?.content }
        val inbounds = cfg["inbounds"]?.jsonArray?.map { it.jsonObject }.orEmpty()
        for (inbound in inbounds) {
            if (inbound["protocol"]!!.jsonPrimitive.content == "tun") require(tunFd >= 0) { "no TUN descriptor" }
            else require(inbound["port"]!!.jsonPrimitive.int in 1..65535) { "bad inbound port" }
        }
        cfg["routing"]?.jsonObject?.get("rules")?.jsonArray?.forEach { rule ->
            rule.jsonObject["outboundTag"]?.jsonPrimitive?.content?.let { require(it in tags) { "no outbound $it" } }
        }
        stop()
        inbounds.filter { it["protocol"]!!.jsonPrimitive.content == "socks" }.forEach { listen(it["port"]!!.jsonPrimitive.int) }
        config = cfg
        running = true
        return JsonNull
    }

    private fun stop(): JsonElement {
        closeListeners()
        running = false
        config = null
        return JsonNull
    }

    private fun closeListeners() {
        // The port is free again only once the accepting thread has left accept().
        listeners.forEach { (server, acceptor) -> server.close(); acceptor.join() }
        listeners.clear()
    }

    private fun listen(port: Int) {
        // Binds loopback whatever the inbound's listen field says, while Xray binds that address
        // and all interfaces when it is absent.
        val server = ServerSocket().apply { reuseAddress = true; bind(java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port)) }
        listeners += server to thread(isDaemon = true) {
            while (true) {
                val client = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { runCatching { client.use { socks(it) } } }
            }
        }
    }

    /** SOCKS5 without authentication: CONNECT only, relayed directly. */
    private fun socks(client: Socket) {
        val input = client.getInputStream()
        val out = client.getOutputStream()
        require(input.read() == 5)
        input.readNBytes(input.read())
        // Always chooses no authentication, whatever methods the client offers and even for an
        // inbound set to password auth, which Xray enforces.
        out.write(byteArrayOf(5, 0))
        val head = input.readNBytes(4)
        val host = when (head[3].toInt()) {
            1 -> InetAddress.getByAddress(input.readNBytes(4)).hostAddress
            3 -> String(input.readNBytes(input.read()))
            else -> InetAddress.getByAddress(input.readNBytes(16)).hostAddress
        }
        val port = (input.read() shl 8) or input.read()
        // Any command but CONNECT gets reply 7, so UDP ASSOCIATE fails here even on an inbound
        // with udp enabled, where Xray would serve it.
        if (head[1].toInt() != 1) return out.write(byteArrayOf(5, 7, 0, 1, 0, 0, 0, 0, 0, 0))
        Socket(host, port).use { remote ->
            out.write(byteArrayOf(5, 0, 0, 1, 0, 0, 0, 0, 0, 0))
            thread(isDaemon = true) { pipe(input, remote.getOutputStream()) }
            pipe(remote.getInputStream(), out)
        }
    }

    private fun pipe(from: InputStream, to: OutputStream) {
        runCatching { from.copyTo(to) }
    }
}
