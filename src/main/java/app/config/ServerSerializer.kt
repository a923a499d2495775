/*
 * Serializes Server by hand for kotlinx.serialization, using a six-element descriptor: name,
 * address, port, proto, shareLink and latency, where only latency is optional. serialize writes
 * the elements by index. deserialize reads them in whatever order the decoder yields and records
 * each one in a bitmask, then fails if any of the five required ones is missing. The descriptor,
 * both methods and childSerializers must all use the same index for each element.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.config

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

object ServerSerializer : GeneratedSerializer<Server> {
    /**
     * The serial name and the order of addElement calls fix the format. The second argument marks
     * latency as the only optional element.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.priravex.vpn.shared.Server", this, 6).apply {
            addElement("name", false)
            addElement("address", false)
            addElement("port", false)
            addElement("proto", false)
            addElement("shareLink", false)
            addElement("latency", true)
        }

    override fun serialize(
        encoder: Encoder,
        value: Server,
    ) {
        val descriptor = this.descriptor
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.name)
        output.encodeStringElement(descriptor, 1, value.address)
        output.encodeIntElement(descriptor, 2, value.port)
        // Proto goes through its own serializer, which childSerializers also lists at index 3.
        output.encodeSerializableElement(descriptor, 3, Proto.serializer(), value.proto)
        output.encodeStringElement(descriptor, 4, value.shareLink)
        // A null latency is left out unless the encoder asks for defaults, and deserialize then
        // leaves it null.
        if (output.shouldEncodeElementDefault(descriptor, 5) || value.latency != null) {
            output.encodeNullableSerializableElement(descriptor, 5, Int.serializer(), value.latency)
        }
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): Server {
        val descriptor = this.descriptor
        val composite = decoder.beginStructure(descriptor)
        var name: String? = null
        var address: String? = null
        // 0 is a placeholder. Whether port was actually read is recorded in the mask seen, not in
        // this value.
        var port = 0
        var proto: Proto? = null
        var shareLink: String? = null
        var latency: Int? = null
        // Bit n is set once element n has been read. All five required elements give 31, and
        // adding latency gives 63. A required element left unread fails the mask check.
        var seen = 0
        var decoding = true
        while (decoding) {
            // A value of -1 ends the loop. A repeated key overwrites the earlier value and sets
            // the same mask bit again.
            when (val index = composite.decodeElementIndex(descriptor)) {
                -1 -> decoding = false
                0 -> {
                    name = composite.decodeStringElement(descriptor, 0)
                    seen = seen or 1
                }
                1 -> {
                    address = composite.decodeStringElement(descriptor, 1)
                    seen = seen or 2
                }
                2 -> {
                    port = composite.decodeIntElement(descriptor, 2)
                    seen = seen or 4
                }
                3 -> {
                    proto = composite.decodeSerializableElement(
                        descriptor,
                        3,
                        Proto.serializer(),
                        proto,
                    )
                    seen = seen or 8
                }
                4 -> {
                    shareLink = composite.decodeStringElement(descriptor, 4)
                    seen = seen or 16
                }
                5 -> {
                    latency = composite.decodeNullableSerializableElement(
                        descriptor,
                        5,
                        Int.serializer(),
                        latency,
                    )
                    seen = seen or 32
                }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        // A body without shareLink gives seen 15, and 15 and 31 is 15, so this throws and names
        // the missing field. The latency bit, 32, is masked out.
        if ((seen and 31) != 31) throwMissingFieldException(seen, 31, descriptor)
        // These non-null assertions hold because the mask check above confirmed that bits 0 to 4
        // are set.
        return Server(name!!, address!!, port, proto!!, shareLink!!, latency)
    }

    /**
     * The array order must match the descriptor indices, and latency's entry is nullable to fit
     * its Int? type.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val intSerializer = Int.serializer()
        return arrayOf(
            String.serializer(),
            String.serializer(),
            intSerializer,
            Proto.serializer(),
            String.serializer(),
            intSerializer.nullable,
        )
    }
}
