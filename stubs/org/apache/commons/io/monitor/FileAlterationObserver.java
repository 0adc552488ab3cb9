/*
 * Stands in for commons-io's FileAlterationObserver: only its array factory for files.
 */
package org.apache.commons.io.monitor;

import java.io.File;

public class FileAlterationObserver {

    /** A new array of size files. */
    public static File[] g(int size) {
        return new File[size];
    }
}
