/*
 * Defers a FileUtils call that takes a file and an Instant behind IOSupplier: get calls
 * FileUtils.o for kind 0 and FileUtils.g otherwise, always with the values fixed at construction.
 * Any IOException those calls throw leaves get unchanged.
 */
package org.apache.commons.io;

import java.io.File;
import java.io.IOException;
import java.time.Instant;

import org.apache.commons.io.function.IOSupplier;

public final class FileInstantSupplier implements IOSupplier {
    public final File file;
    public final Instant time;

    public final int kind;

    public FileInstantSupplier(File file, Instant time, int kind) {
        this.kind = kind;
        this.file = file;
        this.time = time;
    }

    @Override
    public final Object get() throws IOException {
        return switch (this.kind) {
            case 0 -> FileUtils.o(this.file, this.time);
            default -> FileUtils.g(this.file, this.time);
        };
    }
}
