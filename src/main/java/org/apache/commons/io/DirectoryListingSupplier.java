/*
 * Captures a directory, a recursion flag and an extensions array so that a FileUtils call can run
 * later through IOSupplier.get. Kind 0 calls FileUtils.f and any other kind calls FileUtils.m,
 * each with the same three arguments. An IOException from either passes through get unchanged.
 */
package org.apache.commons.io;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.function.IOSupplier;

public final class DirectoryListingSupplier implements IOSupplier {
    public final File file;
    public final int kind;
    public final String[] extensions;
    public final boolean recursive;

    public DirectoryListingSupplier(File file, boolean recursive, String[] extensions, int kind) {
        this.kind = kind;
        this.file = file;
        this.recursive = recursive;
        this.extensions = extensions;
    }

    @Override
    public final Object get() throws IOException {
        return switch (this.kind) {
            case 0 -> FileUtils.f(this.file, this.recursive, this.extensions);
            default -> FileUtils.m(this.file, this.recursive, this.extensions);
        };
    }
}
