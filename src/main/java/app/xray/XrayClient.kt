/*
 * Wraps the libXray bridge behind a small JSON protocol: every call sends a method and payload
 * object to LibXray.invoke, then checks the JSON reply for success before returning its data
 * field. start hands over the TUN descriptor, then setConfig runs the core through that same call
 * path, and isRunning reads the core's state object.
 */
package app.xray

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import libXray.DialerController
import libXray.LibXray

/** The calls into the Xray core; [core] protects the core's own sockets from the VPN. */
class XrayClient(val core: DialerController) {
    /** Hands the TUN descriptor to the core; call before [setConfig]. */
    fun start(fd: Int) = LibXray.setTunFd(fd)

    /** Runs the core on the given config JSON; throws when the core refuses it. */
    fun setConfig(json: String) {
        call("runXray", json)
    }

    /**
     * Fails if the core reports an error, if the data is not a JSON object, or if it has no
     * running field, through the cast and the not-null assertion.
     */
    fun isRunning(): Boolean =
        (call("getXrayState", null) as JsonObject)["running"]!!.jsonPrimitive.boolean

    /** Invokes [method] on the core; returns its data, throws its error. */
    fun call(method: String, payload: String?): Any? {
        val request = buildJsonObject {
            put("method", method)
            put("payload", payload)
        }
        val response = Json.parseToJsonElement(LibXray.invoke(request.toString())).jsonObject
        // A missing or false success field counts as failure; the core's error text is used when
        // present, else a message naming the method, e.g. "xray runXray failed".
        if (response["success"]?.jsonPrimitive?.boolean != true) {
            throw IllegalStateException(response["error"]?.jsonPrimitive?.content ?: "xray $method failed")
        }
        return response["data"]
    }
}
