/*
 * Turns Bluetooth-related enum values and message objects into tagged entries of a byte stream,
 * and turns those entries back into objects. The tag table is chosen per instance by variant. k
 * writes one tag byte and then hands a Long code or a list of fields back to k. f reads a tag,
 * passes the buffer to e, and rebuilds the object from what e returns. Variants 0, 1 and the rest
 * give the same tag bytes different types, so writer and reader must use the same variant. Any tag
 * or value a variant does not claim goes to the superclass's f or k.
 */
package codec

import C2.s_2
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import bluetooth.AddressMessage
import bluetooth.CharacteristicIds
import bluetooth.CharacteristicMessage
import bluetooth.ConnPriority
import bluetooth.ConnectionRequest
import bluetooth.DescriptorIds
import bluetooth.DeviceInfoMessage
import bluetooth.DeviceNameMessage
import bluetooth.ErrorCode
import bluetooth.GattServiceMessage
import bluetooth.MutableCharacteristicMessage
import bluetooth.MutableServiceMessage
import bluetooth.MtuState
import bluetooth.PermissionType
import bluetooth.PhyType
import bluetooth.ReadResult
import bluetooth.RssiMessage
import bluetooth.ScanFilterType
import bluetooth.ScanRequest
import bluetooth.ScanResultType
import bluetooth.ServiceMessage
import bluetooth.ServiceType
import unnamed.BoolValueA
import unnamed.BoolValueB

/**
 * variant picks one of three tag tables: 0, 1, or any other Int. All other Ints share the last
 * table, so 2 and -5 behave alike.
 */
internal class ExtendedMessageCodec(val variant: Int) : s_2() {
    /**
     * Returns null when e yields null, when the list cast fails, or when an enum code matches no
     * constant. A code that is not a Long, a missing list element, or a null in a non-null
     * position throws instead.
     */
    override fun f(type: Byte, buffer: ByteBuffer): Any? {
        when (variant) {
            // Tag bytes arrive signed. The byte k writes as 129 reads back as 129 - 256 = -127, so
            // each negative constant here pairs with the k branch that writes 256 plus it.
            0 -> when (type) {
                (-127).toByte() -> {
                    val raw = e(buffer)
                    // The Long? cast lets null through, and then this branch returns null. An
                    // Integer or other boxed type throws ClassCastException. toInt keeps only the
                    // low 32 bits, so 4294967297 becomes 1.
                    val code = (raw as Long?)?.toInt()
                    // firstOrNull scans the constants in order and returns null for a code that no
                    // DeviceState carries.
                    return code?.let { c ->
                        DeviceState.values().firstOrNull { it.code == c }
                    }
                }
                (-126).toByte() -> {
                    // Same lookup as tag -127, against ScanMode codes.
                    val raw = e(buffer)
                    val code = (raw as Long?)?.toInt()
                    return code?.let { c ->
                        ScanMode.values().firstOrNull { it.code == c }
                    }
                }
                (-125).toByte() -> {
                    val raw = e(buffer)
                    val code = (raw as Long?)?.toInt()
                    return code?.let { c ->
                        ConnectionState.values().firstOrNull { it.code == c }
                    }
                }
                (-124).toByte() -> {
                    val raw = e(buffer)
                    val code = (raw as Long?)?.toInt()
                    return code?.let { c ->
                        AdvertiseMode.values().firstOrNull { it.code == c }
                    }
                }
                (-123).toByte() -> {
                    // Tag -123 means BondState only in variant 0; the last table reads the same
                    // byte as an ErrorCode.
                    val raw = e(buffer)
                    val code = (raw as Long?)?.toInt()
                    return code?.let { c ->
                        BondState.values().firstOrNull { it.code == c }
                    }
                }
                else -> return super.f(type, buffer)
            }
            // Variant 1 reuses tags -127 and -126 for two one-flag wrappers. A bare Long code
            // reaching these branches is not a list, so as? yields null rather than throwing.
            1 -> when (type) {
                (-127).toByte() -> {
                    return (e(buffer) as? List<Any>)?.let {
                        // A null flag passes the Boolean? cast. An empty list throws
                        // IndexOutOfBoundsException.
                        BoolValueA(it[0] as Boolean?)
                    }
                }
                (-126).toByte() -> {
                    return (e(buffer) as? List<Any>)?.let {
                        BoolValueB(it[0] as Boolean?)
                    }
                }
                else -> return super.f(type, buffer)
            }
            else -> when (type) {
                (-127).toByte() -> {
                    val raw = e(buffer)
                    val code = (raw as Long?)?.toInt()
                    return code?.let { c ->
                        MtuState.values().firstOrNull { it.code == c }
                    }
                }
                (-126).toByte() -> {
                    val raw = e(buffer)
                    val code = (raw as Long?)?.toInt()
                    return code?.let { c ->
                        PhyType.values().firstOrNull { it.code == c }
                    }
                }
                (-125).toByte() -> {
                    val raw = e(buffer)
                    val code = (raw as Long?)?.toInt()
                    return code?.let { c ->
                        ScanFilterType.values().firstOrNull { it.code == c }
                    }
                }
                (-124).toByte() -> {
                    val raw = e(buffer)
                    val code = (raw as Long?)?.toInt()
                    return code?.let { c ->
                        ServiceType.values().firstOrNull { it.code == c }
                    }
                }
                (-123).toByte() -> {
                    val raw = e(buffer)
                    val code = (raw as Long?)?.toInt()
                    // ErrorCode is resolved through its own fromCode rather than a scan of
                    // values(), so its result for an unknown code depends on that function.
                    return code?.let { c ->
                        ErrorCode.fromCode(code = c)
                    }
                }
                (-122).toByte() -> {
                    val raw = e(buffer)
                    val code = (raw as Long?)?.toInt()
                    return code?.let { c ->
                        PermissionType.values().firstOrNull { it.code == c }
                    }
                }
                (-121).toByte() -> {
                    val raw = e(buffer)
                    val code = (raw as Long?)?.toInt()
                    return code?.let { c ->
                        ConnPriority.values().firstOrNull { it.code == c }
                    }
                }
                (-120).toByte() -> {
                    val raw = e(buffer)
                    val code = (raw as Long?)?.toInt()
                    return code?.let { c ->
                        ScanResultType.values().firstOrNull { it.code == c }
                    }
                }
                (-119).toByte() -> {
                    return (e(buffer) as? List<Any>)?.let {
                        // The three ids are cast to non-null ByteArray, so a null element throws.
                        // Their order is device, service, characteristic, matching the list k
                        // writes after tag 137.
                        CharacteristicIds(
                            bluetoothDeviceUuid = it[0] as ByteArray,
                            serviceUuid = it[1] as ByteArray,
                            characteristicUuid = it[2] as ByteArray
                        )
                    }
                }
                (-118).toByte() -> {
                    return (e(buffer) as? List<Any>)?.let {
                        // Element 1 is the characteristic id here, whereas tag -119 keeps the
                        // service id at index 1.
                        DescriptorIds(
                            bluetoothDeviceUuid = it[0] as ByteArray,
                            characteristicUuid = it[1] as ByteArray,
                            descriptorUuid = it[2] as ByteArray
                        )
                    }
                }
                (-117).toByte() -> {
                    return (e(buffer) as? List<Any>)?.let {
                        // gattStatus must arrive as a Long; a boxed Integer would fail the cast.
                        ReadResult(
                            gattStatus = it[0] as Long,
                            value = it[1] as ByteArray
                        )
                    }
                }
                (-116).toByte() -> {
                    return (e(buffer) as? List<Any>)?.let {
                        // The List and Map casts are unchecked under erasure. Only the outer type
                        // is tested, and a wrong element type fails later, where an element is
                        // used.
                        DeviceInfoMessage(
                            name = it[0] as String?,
                            serviceUuids = it[1] as List<String?>,
                            serviceData = it[2] as Map<String?, ByteArray?>,
                            manufacturerData = it[3] as List<ByteArray?>
                        )
                    }
                }
                (-115).toByte() -> {
                    return (e(buffer) as? List<Any>)?.let {
                        // Positions 0 and 3 are cast to PhyType? and ScanFilterType?. They must
                        // already be enum objects, not raw Long codes; a null element is accepted.
                        ConnectionRequest(
                            phyMode = it[0] as PhyType?,
                            autoConnect = it[1] as Boolean?,
                            connTimeoutMs = it[2] as Long?,
                            scanFilterType = it[3] as ScanFilterType?
                        )
                    }
                }
                (-114).toByte() -> {
                    return (e(buffer) as? List<Any>)?.let {
                        // Five positions: two nullable flags, then the same service-uuid,
                        // service-data and manufacturer-data triple that DeviceInfoMessage holds
                        // at indices 1 to 3.
                        ScanRequest(
                            enableBluetooth = it[0] as Boolean?,
                            requestLocation = it[1] as Boolean?,
                            serviceUuids = it[2] as List<String?>,
                            serviceData = it[3] as Map<String?, ByteArray?>,
                            manufacturerData = it[4] as List<ByteArray?>
                        )
                    }
                }
                (-113).toByte() -> {
                    return (e(buffer) as? List<Any>)?.let {
                        // The encoder passes the name through listOf. The decoder expects a list
                        // whose first element is the name.
                        DeviceNameMessage(
                            name = it[0] as String
                        )
                    }
                }
                (-112).toByte() -> {
                    return (e(buffer) as? List<Any>)?.let {
                        // A single-field list, like tag -113. The cast is to non-null String, so a
                        // null element throws.
                        AddressMessage(
                            address = it[0] as String
                        )
                    }
                }
                (-111).toByte() -> {
                    return (e(buffer) as? List<Any>)?.let {
                        // rssi is read first as Long and address second, the reverse of the order
                        // in which a lone address appears for tag -112.
                        RssiMessage(
                            rssi = it[0] as Long,
                            address = it[1] as String
                        )
                    }
                }
                (-110).toByte() -> {
                    return (e(buffer) as? List<Any>)?.let {
                        // The characteristics list is not rebuilt here, so its elements must
                        // already be CharacteristicMessage instances. includedServiceHandles are
                        // plain numbers.
                        ServiceMessage(
                            handle = it[0] as Long,
                            uuid = it[1] as String,
                            includedServiceHandles = it[2] as List<Long?>,
                            characteristics = it[3] as List<CharacteristicMessage?>
                        )
                    }
                }
                (-109).toByte() -> {
                    return (e(buffer) as? List<Any>)?.let {
                        // includedServices nests the same type, giving a service tree. Its element
                        // types are not checked here, only that it is a List.
                        GattServiceMessage(
                            handle = it[0] as Long,
                            uuid = it[1] as String,
                            isPrimary = it[2] as Boolean,
                            includedServices = it[3] as List<GattServiceMessage?>,
                            characteristics = it[4] as List<CharacteristicMessage?>
                        )
                    }
                }
                (-108).toByte() -> {
                    return (e(buffer) as? List<Any>)?.let {
                        // descriptorHandles holds plain numbers, whereas tag -107 carries full
                        // DescriptorIds objects.
                        CharacteristicMessage(
                            handle = it[0] as Long,
                            uuid = it[1] as String,
                            descriptorHandles = it[2] as List<Long?>
                        )
                    }
                }
                (-107).toByte() -> {
                    return (e(buffer) as? List<Any>)?.let {
                        // properties and permissions stay lists of Long and get no PermissionType
                        // lookup. descriptors must already hold DescriptorIds objects.
                        MutableCharacteristicMessage(
                            handle = it[0] as Long,
                            uuid = it[1] as String,
                            properties = it[2] as List<Long?>,
                            permissions = it[3] as List<Long?>,
                            descriptors = it[4] as List<DescriptorIds?>
                        )
                    }
                }
                (-106).toByte() -> {
                    return (e(buffer) as? List<Any>)?.let {
                        // Same five positions as tag -109, with the mutable nested types. The
                        // third position is a non-null Boolean.
                        MutableServiceMessage(
                            handle = it[0] as Long,
                            uuid = it[1] as String,
                            isPrimary = it[2] as Boolean,
                            includedServices = it[3] as List<MutableServiceMessage?>,
                            characteristics = it[4] as List<MutableCharacteristicMessage?>
                        )
                    }
                }
                else -> return super.f(type, buffer)
            }
        }
    }

    /**
     * Writes one tag byte, then calls k again with the payload. A Long code matches none of these
     * branches, so that call reaches super.k. A value that no branch of the chosen variant matches
     * goes to super.k with no tag written here.
     */
    override fun k(stream: ByteArrayOutputStream, value: Any?) {
        when (variant) {
            0 -> when (value) {
                is DeviceState -> {
                    // write keeps only the low 8 bits, so 129 becomes byte 0x81, which f sees as
                    // -127.
                    stream.write(129)
                    // The code is widened to Long so that the decoder's Long? cast succeeds.
                    k(stream, value.code.toLong())
                }
                is ScanMode -> {
                    stream.write(130)
                    k(stream, value.code.toLong())
                }
                is ConnectionState -> {
                    stream.write(131)
                    k(stream, value.code.toLong())
                }
                is AdvertiseMode -> {
                    stream.write(132)
                    k(stream, value.code.toLong())
                }
                is BondState -> {
                    // 133 pairs with the decoder's -123, which means BondState in variant 0 only.
                    stream.write(133)
                    k(stream, value.code.toLong())
                }
                else -> super.k(stream, value)
            }
            // Tags 129 and 130 repeat variant 0's, so the reading codec's variant decides whether
            // these bytes mean a flag wrapper or a DeviceState or ScanMode code.
            1 -> when (value) {
                is BoolValueA -> {
                    stream.write(129)
                    // The flag is passed through listOf, and f reads it back as element 0 of a list.
                    // The two sides must keep the same shape.
                    k(stream, listOf(value.flag))
                }
                is BoolValueB -> {
                    // Same list shape as BoolValueA; only the tag differs, so swapping 129 and 130
                    // would swap the decoded types.
                    stream.write(130)
                    k(stream, listOf(value.flag))
                }
                else -> super.k(stream, value)
            }
            else -> when (value) {
                is MtuState -> {
                    stream.write(129)
                    // As in variant 0, the code is widened to Long so that f's Long cast succeeds.
                    k(stream, value.code.toLong())
                }
                is PhyType -> {
                    stream.write(130)
                    k(stream, value.code.toLong())
                }
                is ScanFilterType -> {
                    stream.write(131)
                    k(stream, value.code.toLong())
                }
                is ServiceType -> {
                    stream.write(132)
                    k(stream, value.code.toLong())
                }
                is ErrorCode -> {
                    // The code is written as a Long, and f turns it back through
                    // ErrorCode.fromCode.
                    stream.write(133)
                    k(stream, value.code.toLong())
                }
                is PermissionType -> {
                    stream.write(134)
                    k(stream, value.code.toLong())
                }
                is ConnPriority -> {
                    stream.write(135)
                    k(stream, value.code.toLong())
                }
                is ScanResultType -> {
                    stream.write(136)
                    k(stream, value.code.toLong())
                }
                is CharacteristicIds -> {
                    stream.write(137)
                    // f reads this list by position: device id, then service id, then
                    // characteristic id.
                    k(stream, value.toList())
                }
                is DescriptorIds -> {
                    stream.write(138)
                    k(stream, value.toList())
                }
                is ReadResult -> {
                    stream.write(139)
                    // f casts element 0 to Long and element 1 to ByteArray, so the status must
                    // come first.
                    k(stream, value.toList())
                }
                is DeviceInfoMessage -> {
                    stream.write(140)
                    k(stream, value.toList())
                }
                is ConnectionRequest -> {
                    stream.write(141)
                    // f casts positions 0 and 3 to PhyType? and ScanFilterType?, so the list must
                    // carry those enum objects at those indices.
                    k(stream, value.toList())
                }
                is ScanRequest -> {
                    stream.write(142)
                    k(stream, value.toList())
                }
                is DeviceNameMessage -> {
                    stream.write(143)
                    // Single-field messages are passed through listOf rather than toList. f reads
                    // the result as a list and takes element 0.
                    k(stream, listOf(value.name))
                }
                is AddressMessage -> {
                    stream.write(144)
                    // Single-field list like DeviceNameMessage; f reads it back as element 0 cast
                    // to non-null String.
                    k(stream, listOf(value.address))
                }
                is RssiMessage -> {
                    stream.write(145)
                    // f reads rssi at index 0 as Long and address at index 1.
                    k(stream, value.toList())
                }
                is ServiceMessage -> {
                    stream.write(146)
                    // f expects handle, uuid, included handles and characteristics at indices 0 to
                    // 3.
                    k(stream, value.toList())
                }
                is GattServiceMessage -> {
                    stream.write(147)
                    // f reads five positions in order: handle, uuid, isPrimary, includedServices,
                    // characteristics.
                    k(stream, value.toList())
                }
                is CharacteristicMessage -> {
                    stream.write(148)
                    // Three positions: handle, uuid, descriptorHandles.
                    k(stream, value.toList())
                }
                is MutableCharacteristicMessage -> {
                    stream.write(149)
                    // f reads five positions, ending with the descriptors list at index 4.
                    k(stream, value.toList())
                }
                is MutableServiceMessage -> {
                    stream.write(150)
                    // Last tag of the table: 150 reads back as -106, the final branch of f.
                    k(stream, value.toList())
                }
                else -> super.k(stream, value)
            }
        }
    }
}
