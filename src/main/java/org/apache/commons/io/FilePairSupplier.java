/*
 * Defers a two-file FileUtils call behind IOSupplier: get calls FileUtils.a(source, target) when
 * kind is 0 and FileUtils.b(source, target) for every other kind.
 */
package org.apache.commons.io;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.function.IOSupplier;

public final class FilePairSupplier implements IOSupplier {
    public final File target;
    public final File source;
    public final int kind;

    /**
     * Arguments come source first, though the fields are declared target first; callers must
     * follow the constructor order.
     */
    public FilePairSupplier(File source, File target, int kind) {
        this.kind = kind;
        this.source = source;
        this.target = target;
    }

    @Override
    public final Object get() throws IOException {
        return switch (this.kind) {
            case 0 -> FileUtils.a(this.source, this.target);
            default -> FileUtils.b(this.source, this.target);
        };
    }
}
