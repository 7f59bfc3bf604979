/*
 * Stand-in for the host framework's standard message codec, which is not to be had here. It
 * encodes null, Boolean, Int, Long, String, ByteArray, List and Map, each as a type byte below 128
 * and a payload; type bytes from 128 up are left to subclasses.
 */
package C2

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

open class s_2 {
    /** Reads one value: its type byte, then the payload that [f] makes of the bytes after it. */
    fun e(buffer: ByteBuffer): Any? = f(buffer.get(), buffer)

    /**
     * Decodes the payload of a standard value of [type]. Sizes are 4-byte big-endian Ints; list
     * elements and map entries are read through [e], so that a subclass's types can nest in them.
     */
    open fun f(type: Byte, buffer: ByteBuffer): Any? = when (type.toInt()) {
        NULL -> null
        TRUE -> true
        FALSE -> false
        INT -> buffer.getInt()
        LONG -> buffer.getLong()
        STRING -> String(bytes(buffer), Charsets.UTF_8)
        BYTES -> bytes(buffer)
        LIST -> List(buffer.getInt()) { e(buffer) }
        MAP -> (1..buffer.getInt()).associate { e(buffer) to e(buffer) }
        else -> throw IllegalArgumentException("Unknown type byte $type")
    }

    /** Writes a standard value: its type byte, then its payload, with elements written through [k]. */
    open fun k(stream: ByteArrayOutputStream, value: Any?) {
        when (value) {
            null -> stream.write(NULL)
            is Boolean -> stream.write(if (value) TRUE else FALSE)
            is Int -> writeInt(stream, INT, value)
            is Long -> {
                stream.write(LONG)
                stream.write(ByteBuffer.allocate(8).putLong(value).array())
            }
            is String -> writeBytes(stream, STRING, value.toByteArray(Charsets.UTF_8))
            is ByteArray -> writeBytes(stream, BYTES, value)
            is List<*> -> {
                writeInt(stream, LIST, value.size)
                value.forEach { k(stream, it) }
            }
            is Map<*, *> -> {
                writeInt(stream, MAP, value.size)
                value.forEach { (key, item) ->
                    k(stream, key)
                    k(stream, item)
                }
            }
            else -> throw IllegalArgumentException("Cannot encode ${value.javaClass.name}")
        }
    }

    private fun bytes(buffer: ByteBuffer): ByteArray = ByteArray(buffer.getInt()).also { buffer.get(it) }

    /** Writes [type] and a 4-byte Int: the whole of an Int value, or the size before a payload. */
    private fun writeInt(stream: ByteArrayOutputStream, type: Int, value: Int) {
        stream.write(type)
        stream.write(ByteBuffer.allocate(4).putInt(value).array())
    }

    private fun writeBytes(stream: ByteArrayOutputStream, type: Int, bytes: ByteArray) {
        writeInt(stream, type, bytes.size)
        stream.write(bytes)
    }

    private companion object {
        const val NULL = 0
        const val TRUE = 1
        const val FALSE = 2
        const val INT = 3
        const val LONG = 4
        const val STRING = 5
        const val BYTES = 6
        const val LIST = 7
        const val MAP = 8
    }
}
