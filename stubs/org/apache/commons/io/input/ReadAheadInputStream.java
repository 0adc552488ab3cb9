/*
 * Stands in for commons-io's ReadAheadInputStream: only the supplier of its one-byte read buffer.
 */
package org.apache.commons.io.input;

public class ReadAheadInputStream {

    /** A new one-byte buffer. */
    public static byte[] f0() {
        return new byte[1];
    }
}
