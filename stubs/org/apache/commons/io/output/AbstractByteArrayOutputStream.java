/*
 * Stands in for commons-io's AbstractByteArrayOutputStream: here a byte-array output stream and the
 * constructor of input streams over its buffer.
 */
package org.apache.commons.io.output;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public abstract class AbstractByteArrayOutputStream extends ByteArrayOutputStream {

    public interface InputStreamConstructor {
        InputStream construct(byte[] buffer, int offset, int length);
    }
}
