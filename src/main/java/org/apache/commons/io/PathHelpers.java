/*
 * Holds static helpers for java.nio.file: copyPath delegates straight to Files.copy, and walkTree
 * runs Files.walkFileTree with the given options and depth, letting its IOException escape
 * unchecked through sneakyThrow.
 */
package org.apache.commons.io;

import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;

import org.apache.commons.io.file.AccumulatorPathVisitor;

public abstract class PathHelpers {

    public static void copyPath(Path sourcePath, Path targetPath, CopyOption[] options) throws IOException {
        Files.copy(sourcePath, targetPath, options);
    }

    public static void walkTree(Path start, HashSet<FileVisitOption> options, int maxDepth, AccumulatorPathVisitor visitor) {
        try {
            // A maxDepth of 0 visits only start itself; a negative value makes Files.walkFileTree
            // throw IllegalArgumentException.
            Files.walkFileTree(start, options, maxDepth, visitor);
        } catch (IOException exception) {
            // Rethrows the checked exception unchanged without declaring it.
            throw sneakyThrow(exception);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
