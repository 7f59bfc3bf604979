/*
 * Checks ExtendedMessageCodec by encoding values to bytes and decoding them back, for variants 0,
 * 1 and 2. Every helper builds a new codec, so nothing is shared between the encode and decode of
 * one round trip. Beyond each variant's own table, the tests cover standard values in every
 * variant, hand-built tag bytes followed by a standard value, and refusal of another variant's
 * type.
 */
package codec

import bluetooth.*
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import unnamed.BoolValueA
import unnamed.BoolValueB

class ExtendedMessageCodecTest {
    private fun encode(variant: Int, value: Any?): ByteArray =
        ByteArrayOutputStream().also { ExtendedMessageCodec(variant).k(it, value) }.toByteArray()

    private fun decode(variant: Int, bytes: ByteArray): Any? = ExtendedMessageCodec(variant).e(ByteBuffer.wrap(bytes))

    private fun roundTrip(variant: Int, value: Any?): Any? = decode(variant, encode(variant, value))

    @Test
    fun `variant 0 round-trips the device-state enums`() {
        // Equality here is by enum identity, so shared codes matter: ScanMode.LOW_POWER and
        // AdvertiseMode.LOW_POWER both have code 0 and must each come back as its own type.
        listOf(*DeviceState.values(), *ScanMode.values(), *ConnectionState.values(), *AdvertiseMode.values(), *BondState.values())
            .forEach { assertEquals(it, roundTrip(0, it)) }
    }

    @Test
    fun `variant 1 round-trips both flag messages`() {
        listOf(true, false, null).flatMap { listOf(BoolValueA(it), BoolValueB(it)) }
            .forEach { assertEquals(it, roundTrip(1, it)) }
    }

    @Test
    fun `variant 2 round-trips the Bluetooth enums`() {
        listOf(
            *MtuState.values(), *PhyType.values(), *ScanFilterType.values(), *ServiceType.values(),
            *ErrorCode.values(), *PermissionType.values(), *ConnPriority.values(), *ScanResultType.values()
        ).forEach { assertEquals(it, roundTrip(2, it)) }
    }

    /** ByteArray fields compare by identity, so each decoded message is encoded again and the bytes compared. */
    @Test
    fun `variant 2 round-trips the messages with nested fields`() {
        val descriptor = DescriptorIds(byteArrayOf(1), byteArrayOf(2), byteArrayOf(3))
        val characteristic = CharacteristicMessage(7, "2a00", listOf(8L, null))
        // The descriptor list holds a null, so nullable elements of a nested message type are
        // covered too.
        val mutableCharacteristic = MutableCharacteristicMessage(9, "2a01", listOf(2L), listOf(1L, 16L), listOf(descriptor, null))
        val address = "00:11:22:33:44:55"
        val messages = listOf(
            CharacteristicIds(byteArrayOf(4), byteArrayOf(5), byteArrayOf(6)),
            descriptor,
            ReadResult(133, byteArrayOf(7, 8)),
            DeviceInfoMessage("tag", listOf("180d", null), mapOf("180d" to byteArrayOf(9), null to null), listOf(byteArrayOf(10), null)),
            ConnectionRequest(PhyType.LE_CODED, false, 3000L, ScanFilterType.DEVICE_NAME),
            ScanRequest(true, null, listOf("180f"), mapOf("180f" to byteArrayOf(11)), listOf(byteArrayOf(12))),
            DeviceNameMessage("tag"),
            AddressMessage(address),
            RssiMessage(-60, address),
            ServiceMessage(2, "1800", listOf(1L, null), listOf(characteristic)),
            GattServiceMessage(4, "1801", true, listOf(GattServiceMessage(1, "180a", false, listOf(), listOf(characteristic))), listOf(characteristic, null)),
            characteristic,
            mutableCharacteristic,
            MutableServiceMessage(5, "1802", true, listOf(MutableServiceMessage(3, "180f", false, listOf(), listOf())), listOf(mutableCharacteristic))
        )
        messages.forEach { assertArrayEquals(encode(2, it), encode(2, roundTrip(2, it))) }
    }

    @Test
    fun `standard values pass through to the base codec in every variant`() {
        // Both 7 and 7L are listed because assertEquals tells a boxed Int from a Long, so each
        // must keep its type.
        val values = listOf(null, true, false, 7, 7L, "text", listOf(1, "a", null), mapOf("k" to 2L, 3 to listOf(false)))
        for (variant in 0..2) {
            values.forEach { assertEquals(it, roundTrip(variant, it)) }
            // A ByteArray is checked apart with assertArrayEquals, since assertEquals would
            // compare two arrays by identity.
            assertArrayEquals(byteArrayOf(1, 2), roundTrip(variant, byteArrayOf(1, 2)) as ByteArray)
        }
    }

    @Test
    fun `an unknown enum code decodes as null, but as the unknown constant for ErrorCode`() {
        // Prefixes the tag byte -127 (129 unsigned) to the encoding of the Long 999, a code that
        // no enum constant of variant 0 has.
        assertNull(decode(0, byteArrayOf(-127) + encode(0, 999L)))
        // Same build with the tag byte -123 (133 unsigned); here 999 must give
        // ErrorCode.UNKNOWN_ERROR, as ErrorCode.fromCode(999) does.
        assertEquals(ErrorCode.UNKNOWN_ERROR, decode(2, byteArrayOf(-123) + encode(2, 999L)))
    }

    @Test
    fun `a message tag whose payload is not a list decodes as null`() {
        // Tag byte -119 (137 unsigned) followed by a String instead of the field list that a
        // message tag expects.
        assertNull(decode(2, byteArrayOf(-119) + encode(2, "not a list")))
    }

    @Test
    fun `a type from another variant's table is refused on write`() {
        // BoolValueA belongs to variant 1's table, so variant 0's codec must reject it.
        assertThrows<IllegalArgumentException> { encode(0, BoolValueA(true)) }
    }
}
