/*
 * Stands in for commons-io's BrokenOutputStream: only the supplier of the exception it throws by default.
 */
package org.apache.commons.io.output;

import java.io.IOException;

public class BrokenOutputStream {

    /** A new IOException for a broken output stream. */
    public static IOException f0() {
        return new IOException("Broken output stream");
    }
}
