/*
 * Stand-in for the host framework's output stream that the message codec writes into; the JDK's
 * ByteArrayOutputStream does that work.
 */
package C2

import java.io.ByteArrayOutputStream

typealias r_2 = ByteArrayOutputStream
