/*
 * Stands in for commons-io's ThresholdingOutputStream: here only an output stream over the one it wraps.
 */
package org.apache.commons.io.output;

import java.io.FilterOutputStream;
import java.io.OutputStream;

public class ThresholdingOutputStream extends FilterOutputStream {

    public ThresholdingOutputStream(OutputStream out) {
        super(out);
    }

    /** The stream writes go to. */
    public static OutputStream c(ThresholdingOutputStream stream) {
        return stream.out;
    }
}
