/*
 * Gives each enum constant an Int code that need not match its ordinal, and gives each multi-field
 * message a toList that flattens it one level into a list of its fields. Messages nest: service
 * messages hold CharacteristicMessage lists, MutableCharacteristicMessage holds DescriptorIds, and
 * GattServiceMessage and MutableServiceMessage hold lists of their own type, so a tree of services
 * becomes nested lists. Only ErrorCode maps a code back to a constant. Where a message holds a
 * ByteArray, directly or inside a list or map, its generated equals and hashCode compare arrays by
 * identity, not content.
 */
package bluetooth

/*
 * The types of the codec's table for any variant other than 0 and 1. Messages that travel as a
 * list of fields list them in toList in the order the codec reads them back by index.
 */

enum class MtuState(val code: Int) {
    IDLE(0),
    REQUESTED(1),
    NEGOTIATED(2),
    FAILED(3)
}

enum class PhyType(val code: Int) {
    LE_1M(1),
    LE_2M(2),
    LE_CODED(3)
}

enum class ScanFilterType(val code: Int) {
    NONE(0),
    SERVICE_UUID(1),
    DEVICE_ADDRESS(2),
    DEVICE_NAME(3)
}

enum class ServiceType(val code: Int) {
    PRIMARY(0),
    SECONDARY(1)
}

enum class PermissionType(val code: Int) {
    READ(1),
    /**
     * Code and ordinal part here: WRITE has ordinal 1 but code 16.
     */
    WRITE(16)
}

enum class ConnPriority(val code: Int) {
    BALANCED(0),
    HIGH(1),
    LOW_POWER(2)
}

enum class ScanResultType(val code: Int) {
    ALL_MATCHES(1),
    FIRST_MATCH(2),
    /**
     * MATCH_LOST has ordinal 2 but code 4; the codes skip 3.
     */
    MATCH_LOST(4)
}

/** GATT status codes; a code that no constant has is [UNKNOWN_ERROR]. */
enum class ErrorCode(val code: Int) {
    SUCCESS(0),
    READ_NOT_PERMITTED(2),
    WRITE_NOT_PERMITTED(3),
    INSUFFICIENT_AUTHENTICATION(5),
    GATT_ERROR(133),
    /**
     * Code -1 belongs to no other constant, and fromCode falls back to this one, so both
     * fromCode(-1) and an unmatched fromCode(999) give UNKNOWN_ERROR.
     */
    UNKNOWN_ERROR(-1);

    companion object {
        /**
         * Scans the constants in declaration order and returns the first whose code matches, so
         * codes must stay unique: fromCode(133) gives GATT_ERROR, fromCode(4) gives UNKNOWN_ERROR.
         */
        fun fromCode(code: Int): ErrorCode = values().firstOrNull { it.code == code } ?: UNKNOWN_ERROR
    }
}

data class CharacteristicIds(
    val bluetoothDeviceUuid: ByteArray,
    val serviceUuid: ByteArray,
    val characteristicUuid: ByteArray
) {
    fun toList(): List<Any?> = listOf(bluetoothDeviceUuid, serviceUuid, characteristicUuid)
}

data class DescriptorIds(
    val bluetoothDeviceUuid: ByteArray,
    val characteristicUuid: ByteArray,
    val descriptorUuid: ByteArray
) {
    fun toList(): List<Any?> = listOf(bluetoothDeviceUuid, characteristicUuid, descriptorUuid)
}

data class ReadResult(val gattStatus: Long, val value: ByteArray) {
    fun toList(): List<Any?> = listOf(gattStatus, value)
}

data class DeviceInfoMessage(
    val name: String?,
    val serviceUuids: List<String?>,
    val serviceData: Map<String?, ByteArray?>,
    val manufacturerData: List<ByteArray?>
) {
    fun toList(): List<Any?> = listOf(name, serviceUuids, serviceData, manufacturerData)
}

data class ConnectionRequest(
    val phyMode: PhyType?,
    val autoConnect: Boolean?,
    val connTimeoutMs: Long?,
    val scanFilterType: ScanFilterType?
) {
    /**
     * Every field is nullable and goes into the list as it stands, so a null field stays null and
     * enum fields stay constants rather than codes.
     */
    fun toList(): List<Any?> = listOf(phyMode, autoConnect, connTimeoutMs, scanFilterType)
}

data class ScanRequest(
    val enableBluetooth: Boolean?,
    val requestLocation: Boolean?,
    val serviceUuids: List<String?>,
    val serviceData: Map<String?, ByteArray?>,
    val manufacturerData: List<ByteArray?>
) {
    fun toList(): List<Any?> = listOf(enableBluetooth, requestLocation, serviceUuids, serviceData, manufacturerData)
}

data class DeviceNameMessage(val name: String)

data class AddressMessage(val address: String)

data class RssiMessage(val rssi: Long, val address: String) {
    fun toList(): List<Any?> = listOf(rssi, address)
}

data class ServiceMessage(
    val handle: Long,
    val uuid: String,
    val includedServiceHandles: List<Long?>,
    val characteristics: List<CharacteristicMessage?>
) {
    fun toList(): List<Any?> = listOf(handle, uuid, includedServiceHandles, characteristics)
}

data class GattServiceMessage(
    val handle: Long,
    val uuid: String,
    val isPrimary: Boolean,
    val includedServices: List<GattServiceMessage?>,
    val characteristics: List<CharacteristicMessage?>
) {
    /**
     * The list is one level deep: nested services and characteristics stay message objects inside
     * it, and their own toList is not called here.
     */
    fun toList(): List<Any?> = listOf(handle, uuid, isPrimary, includedServices, characteristics)
}

data class CharacteristicMessage(val handle: Long, val uuid: String, val descriptorHandles: List<Long?>) {
    fun toList(): List<Any?> = listOf(handle, uuid, descriptorHandles)
}

data class MutableCharacteristicMessage(
    val handle: Long,
    val uuid: String,
    val properties: List<Long?>,
    val permissions: List<Long?>,
    val descriptors: List<DescriptorIds?>
) {
    fun toList(): List<Any?> = listOf(handle, uuid, properties, permissions, descriptors)
}

data class MutableServiceMessage(
    val handle: Long,
    val uuid: String,
    val isPrimary: Boolean,
    val includedServices: List<MutableServiceMessage?>,
    val characteristics: List<MutableCharacteristicMessage?>
) {
    fun toList(): List<Any?> = listOf(handle, uuid, isPrimary, includedServices, characteristics)
}
