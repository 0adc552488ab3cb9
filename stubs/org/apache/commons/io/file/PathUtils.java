/*
 * Stands in for commons-io's PathUtils: only getTempDirectory.
 */
package org.apache.commons.io.file;

import java.nio.file.Path;
import java.nio.file.Paths;

public class PathUtils {

    /** The system's temporary directory (java.io.tmpdir). */
    public static Path getTempDirectory() {
        return Paths.get(System.getProperty("java.io.tmpdir"));
    }
}
