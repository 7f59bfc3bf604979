/*
 * Does the host channel's part: encodes a few values of each variant's table and decodes them.
 */
package example

import bluetooth.ConnectionRequest
import bluetooth.ErrorCode
import bluetooth.PhyType
import bluetooth.ScanFilterType
import codec.BondState
import codec.ExtendedMessageCodec
import codec.ScanMode
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import unnamed.BoolValueA
import unnamed.BoolValueB

/**
 * Each variant is paired only with values of its own table; the tests expect a codec to refuse
 * types from another variant's table.
 */
fun main() {
    val samples = mapOf(
        0 to listOf(ScanMode.LOW_LATENCY, BondState.BONDED),
        1 to listOf(BoolValueA(true), BoolValueB(null)),
        2 to listOf(ConnectionRequest(PhyType.LE_2M, true, 5000L, ScanFilterType.SERVICE_UUID), ErrorCode.GATT_ERROR)
    )
    for ((variant, values) in samples) {
        val codec = ExtendedMessageCodec(variant)
        for (value in values) {
            // A fresh stream per value, so the printed bytes hold that one value and nothing
            // before it.
            val stream = ByteArrayOutputStream()
            codec.k(stream, value)
            val bytes = stream.toByteArray()
            println("variant $variant: $value")
            // Masking with 0xff prints each byte unsigned, from 0 to 255, so the byte -127 prints
            // as 129.
            println("  bytes:   ${bytes.joinToString(" ") { (it.toInt() and 0xff).toString() }}")
            println("  decoded: ${codec.e(ByteBuffer.wrap(bytes))}")
        }
    }
}
