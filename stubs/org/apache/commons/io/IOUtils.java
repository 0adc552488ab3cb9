/*
 * Stands in for commons-io's IOUtils: only the members the adapters in this package call.
 */
package org.apache.commons.io;

import java.io.Closeable;
import java.io.IOException;

import org.apache.commons.io.output.ThresholdingOutputStream;

public class IOUtils {

    private static final int DEFAULT_BUFFER_SIZE = 8192;

    private static final byte[] SCRATCH_BYTE_BUFFER_WO = byteArray();

    /** A new byte buffer of the default size. */
    public static byte[] byteArray() {
        return new byte[DEFAULT_BUFFER_SIZE];
    }

    /** One shared buffer, handed to every caller that only writes into it. */
    public static byte[] getScratchByteArrayWriteOnly() {
        return SCRATCH_BYTE_BUFFER_WO;
    }

    /** The supplier form of byteArray(). */
    public static byte[] a() {
        return byteArray();
    }

    /** A new char buffer of the default size. */
    public static char[] d() {
        return new char[DEFAULT_BUFFER_SIZE];
    }

    /** Closes closeable unless it is null. */
    public static void close(Closeable closeable) throws IOException {
        if (closeable != null) {
            closeable.close();
        }
    }

    /** Flushes stream. */
    public static void c(ThresholdingOutputStream stream) throws IOException {
        stream.flush();
    }
}
