/*
 * Stands in for commons-io's BrokenInputStream: only the supplier of the exception it throws by default.
 */
package org.apache.commons.io.input;

import java.io.IOException;

public class BrokenInputStream {

    /** A new IOException for a broken input stream. */
    public static IOException f0() {
        return new IOException("Broken input stream");
    }
}
