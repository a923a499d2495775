/*
 * Converts a Subscription to and from any kotlinx.serialization format by hand, using a
 * five-element class descriptor whose element order fixes the indices 0 to 4 that both serialize
 * and deserialize rely on. Encoding writes each property at its index. Decoding reads elements in
 * whatever order the format delivers them, records each one in a bitmask, and rejects input that
 * lacks any of the five. Servers and user info are delegated to ServerSerializer and
 * UserInfoSerializer.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.config

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.throwMissingFieldException

/** Serializer for [Subscription]; every property is required. */
@OptIn(InternalSerializationApi::class)
object SubscriptionSerializer : KSerializer<Subscription> {
    /**
     * Element order here defines the indices used below; reordering or inserting an element
     * requires renumbering every encode and decode call in this object.
     */
    override val descriptor = buildClassSerialDescriptor("com.priravex.vpn.shared.Subscription") {
        element("status", SubscriptionStatus.serializer().descriptor)
        element("servers", ListSerializer(ServerSerializer).descriptor)
        element("message", String.serializer().nullable.descriptor)
        element<Long>("lastUpdatedEpochMs")
        element("userInfo", UserInfoSerializer.nullable.descriptor)
    }

    /**
     * Writes all five elements in index order; message and userInfo go through the nullable encode
     * call, so a null is handed to the format instead of the element being skipped.
     */
    override fun serialize(encoder: Encoder, value: Subscription) {
        encoder.encodeStructure(descriptor) {
            encodeSerializableElement(descriptor, 0, SubscriptionStatus.serializer(), value.status)
            encodeSerializableElement(descriptor, 1, ListSerializer(ServerSerializer), value.servers)
            encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.message)
            encodeLongElement(descriptor, 3, value.lastUpdatedEpochMs)
            encodeNullableSerializableElement(descriptor, 4, UserInfoSerializer, value.userInfo)
        }
    }

    override fun deserialize(decoder: Decoder): Subscription = decoder.decodeStructure(descriptor) {
        // Bit n of seen marks that element n was read, for example status sets 0x01 and
        // lastUpdatedEpochMs sets 0x08; a repeated key only sets its bit again.
        var seen = 0
        var status: SubscriptionStatus? = null
        var servers: List<Server>? = null
        var message: String? = null
        // Starts at 0 only as a placeholder; the check after the loop ensures the value actually
        // came from the input.
        var lastUpdated = 0L
        var userInfo: UserInfo? = null
        while (true) {
            // Loops until the format reports DECODE_DONE; any index outside 0 to 4 raises
            // UnknownFieldException.
            when (val index = decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    status = decodeSerializableElement(descriptor, 0, SubscriptionStatus.serializer(), status)
                    seen = seen or 0x01
                }
                1 -> {
                    servers = decodeSerializableElement(descriptor, 1, ListSerializer(ServerSerializer), servers)
                    seen = seen or 0x02
                }
                2 -> {
                    message = decodeNullableSerializableElement(descriptor, 2, String.serializer(), message)
                    seen = seen or 0x04
                }
                3 -> {
                    lastUpdated = decodeLongElement(descriptor, 3)
                    seen = seen or 0x08
                }
                4 -> {
                    userInfo = decodeNullableSerializableElement(descriptor, 4, UserInfoSerializer, userInfo)
                    seen = seen or 0x10
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // All five bits together give 0x1f; if message were absent, seen would be 0x1b, so the
        // check fails and throws even though message is nullable, meaning a null must appear
        // explicitly.
        if ((seen and 0x1f) != 0x1f) throwMissingFieldException(seen, 0x1f, descriptor)
        // The bit check has proved status and servers were assigned from non-nullable serializers,
        // so the !! assertions do not throw here.
        Subscription(
            status = status!!,
            servers = servers!!,
            message = message,
            lastUpdatedEpochMs = lastUpdated,
            userInfo = userInfo
        )
    }
}
