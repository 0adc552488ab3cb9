/*
 * Stands in for commons-io's ByteOrderMark: a charset's name and the bytes of its mark.
 */
package org.apache.commons.io;

public class ByteOrderMark {

    private final String charsetName;
    private final int[] bytes;

    public ByteOrderMark(String charsetName, int... bytes) {
        this.charsetName = charsetName;
        this.bytes = bytes.clone();
    }

    public String getCharsetName() {
        return charsetName;
    }

    /** The number of bytes in the mark. */
    public int length() {
        return bytes.length;
    }
}
