/*
 * Stands in for commons-io's BrokenReader: only the supplier of the exception it throws by default.
 */
package org.apache.commons.io.input;

import java.io.IOException;

public class BrokenReader {

    /** A new IOException for a broken reader. */
    public static IOException F() {
        return new IOException("Broken reader");
    }
}
