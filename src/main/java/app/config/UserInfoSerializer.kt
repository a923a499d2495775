/*
 * Converts a UserInfo to and from any kotlinx.serialization format by hand, through a six-element
 * descriptor whose element order fixes the indices 0 to 5 used by both directions. Serialization
 * writes every property in index order. Deserialization accepts elements in any order, sets one
 * bit per element read, and throws a missing-field error unless all six bits are present.
 * Subscription's serializer uses this object for its userInfo element.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.config

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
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

/** Serializer for the [UserInfo] of a [Subscription]; every property is required. */
@OptIn(InternalSerializationApi::class)
object UserInfoSerializer : KSerializer<UserInfo> {
    /**
     * Element order here defines indices 0 to 5 used in serialize and deserialize; changing it
     * means renumbering both.
     */
    override val descriptor = buildClassSerialDescriptor("com.priravex.vpn.shared.Subscription.UserInfo") {
        element<Int>("daysLeft")
        element<String>("trafficUsed")
        element<String>("trafficLimit")
        element("expiresAt", String.serializer().nullable.descriptor)
        element("username", String.serializer().nullable.descriptor)
        element("userStatus", String.serializer().nullable.descriptor)
    }

    /**
     * The three nullable strings use the nullable encode call, so a null is passed to the format
     * rather than the element being left out.
     */
    override fun serialize(encoder: Encoder, value: UserInfo) {
        encoder.encodeStructure(descriptor) {
            encodeIntElement(descriptor, 0, value.daysLeft)
            encodeStringElement(descriptor, 1, value.trafficUsed)
            encodeStringElement(descriptor, 2, value.trafficLimit)
            encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.expiresAt)
            encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.username)
            encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.userStatus)
        }
    }

    override fun deserialize(decoder: Decoder): UserInfo = decoder.decodeStructure(descriptor) {
        // Bit n records that element n was read, for example trafficLimit sets 0x04 and userStatus
        // sets 0x20; reading a key twice just sets its bit again.
        var seen = 0
        // Placeholder only; the bit check below guarantees daysLeft was actually decoded.
        var daysLeft = 0
        var trafficUsed: String? = null
        var trafficLimit: String? = null
        var expiresAt: String? = null
        var username: String? = null
        var userStatus: String? = null
        while (true) {
            // Runs until DECODE_DONE; any index outside 0 to 5 raises UnknownFieldException.
            when (val index = decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    daysLeft = decodeIntElement(descriptor, 0)
                    seen = seen or 0x01
                }
                1 -> {
                    trafficUsed = decodeStringElement(descriptor, 1)
                    seen = seen or 0x02
                }
                2 -> {
                    trafficLimit = decodeStringElement(descriptor, 2)
                    seen = seen or 0x04
                }
                3 -> {
                    expiresAt = decodeNullableSerializableElement(descriptor, 3, String.serializer(), expiresAt)
                    seen = seen or 0x08
                }
                4 -> {
                    username = decodeNullableSerializableElement(descriptor, 4, String.serializer(), username)
                    seen = seen or 0x10
                }
                5 -> {
                    userStatus = decodeNullableSerializableElement(descriptor, 5, String.serializer(), userStatus)
                    seen = seen or 0x20
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // The full mask is 0x3f; if only daysLeft and both traffic strings arrived, seen is 0x07,
        // which differs from 0x3f, so decoding throws even though the last three properties are
        // nullable.
        if ((seen and 0x3f) != 0x3f) throwMissingFieldException(seen, 0x3f, descriptor)
        // Because bits 0x02 and 0x04 are set, trafficUsed and trafficLimit were assigned by
        // decodeStringElement, so the !! assertions do not throw here.
        UserInfo(
            daysLeft = daysLeft,
            trafficUsed = trafficUsed!!,
            trafficLimit = trafficLimit!!,
            expiresAt = expiresAt,
            username = username,
            userStatus = userStatus
        )
    }
}
