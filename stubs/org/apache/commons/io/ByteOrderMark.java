/*
 * Stands in for commons-io's ByteOrderMark: the bytes of a charset's mark.
 */
package org.apache.commons.io;

public class ByteOrderMark {

    private final int[] bytes;

    public ByteOrderMark(String charsetName, int... bytes) {
        this.bytes = bytes.clone();
    }

    /** The number of bytes in the mark. */
    public int length() {
        return bytes.length;
    }
}
