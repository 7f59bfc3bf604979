/*
 * Two messages of one nullable flag, told apart only by class.
 */
package unnamed

/** A message of one optional flag, the first type of variant 1's table. */
data class BoolValueA(val flag: Boolean?)

data class BoolValueB(val flag: Boolean?)
