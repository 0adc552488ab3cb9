/*
 * Stands in for commons-io's BrokenWriter: only the supplier of the exception it throws by default.
 */
package org.apache.commons.io.output;

import java.io.IOException;

public class BrokenWriter {

    /** A new IOException for a broken writer. */
    public static IOException f0() {
        return new IOException("Broken writer");
    }
}
