/*
 * Turns two IOFileFilter values into an IOFunction over File. apply casts its argument to File and
 * returns FileUtils.d(primaryFilter, secondaryFilter, file) for kind 0, otherwise FileUtils.l with
 * the same arguments. An argument that is not a File fails with ClassCastException, while null
 * passes the cast and reaches the FileUtils call.
 */
package org.apache.commons.io;

import java.io.File;

import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.function.IOFunction;

public final class FileFilterFunction implements IOFunction {
    public final IOFileFilter primaryFilter;
    public final int kind;
    public final IOFileFilter secondaryFilter;

    /**
     * Parameter order is primary, secondary, kind, and the same order is kept when the filters are
     * handed on to FileUtils.
     */
    public FileFilterFunction(IOFileFilter primaryFilter, IOFileFilter secondaryFilter, int kind) {
        this.kind = kind;
        this.primaryFilter = primaryFilter;
        this.secondaryFilter = secondaryFilter;
    }

    @Override
    public final Object apply(Object value) {
        return switch (this.kind) {
            case 0 -> FileUtils.d(primaryFilter, secondaryFilter, (File) value);
            default -> FileUtils.l(primaryFilter, secondaryFilter, (File) value);
        };
    }
}
