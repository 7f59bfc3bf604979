/*
 * Variant 0's enums, each constant with an Int code. Codes repeat across enums, DeviceState and
 * BondState both using 10 to 12, so a code alone does not name its enum.
 */
package codec

/** Adapter power state, the first type of variant 0's table. */
enum class DeviceState(val code: Int) {
    OFF(10),
    TURNING_ON(11),
    ON(12),
    TURNING_OFF(13)
}

enum class ScanMode(val code: Int) {
    OPPORTUNISTIC(-1),
    LOW_POWER(0),
    BALANCED(1),
    LOW_LATENCY(2)
}

enum class ConnectionState(val code: Int) {
    DISCONNECTED(0),
    CONNECTING(1),
    CONNECTED(2),
    DISCONNECTING(3)
}

enum class AdvertiseMode(val code: Int) {
    LOW_POWER(0),
    BALANCED(1),
    LOW_LATENCY(2)
}

enum class BondState(val code: Int) {
    NONE(10),
    BONDING(11),
    BONDED(12)
}
