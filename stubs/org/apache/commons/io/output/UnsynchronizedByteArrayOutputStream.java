/*
 * Stands in for commons-io's UnsynchronizedByteArrayOutputStream: only its input-stream constructor.
 */
package org.apache.commons.io.output;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class UnsynchronizedByteArrayOutputStream extends AbstractByteArrayOutputStream {

    /** A stream reading length bytes of buffer from offset. */
    public static InputStream c(int offset, int length, byte[] buffer) {
        return new ByteArrayInputStream(buffer, offset, length);
    }
}
