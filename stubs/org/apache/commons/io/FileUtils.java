/*
 * Stands in for commons-io's FileUtils: only the members the adapters in this package call. The
 * one-letter ones are renamed helpers; each does the plainest thing its types and callers give.
 */
package org.apache.commons.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.filefilter.IOFileFilter;

public class FileUtils {

    /** Deletes file now, a directory with its contents; IOException when it can't or file is missing. */
    public static void forceDelete(File file) throws IOException {
        File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
        if (children != null) {
            for (File child : children) {
                forceDelete(child);
            }
        }
        Files.delete(file.toPath());
    }

    /** Schedules file, a directory with its contents (not a link's target), for deletion when the JVM exits. */
    public static void forceDeleteOnExit(File file) {
        // Registered before its contents, so deleted after them.
        file.deleteOnExit();
        File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
        if (children != null) {
            for (File child : children) {
                forceDeleteOnExit(child);
            }
        }
    }

    /** The files in directory (and below it when recursive) ending in one of extensions; all when null. */
    public static List<File> f(File directory, boolean recursive, String... extensions) throws IOException {
        if (!directory.isDirectory()) {
            throw new FileNotFoundException("Not a directory: " + directory);
        }
        IOFileFilter named = file -> extensions == null
                || Arrays.stream(extensions).anyMatch(extension -> file.getName().endsWith("." + extension));
        return d(named, recursive ? File::isDirectory : null, directory);
    }

    /** Iterates over what f lists. */
    public static Iterator<File> m(File directory, boolean recursive, String... extensions) throws IOException {
        return f(directory, recursive, extensions).iterator();
    }

    /** The files in directory that fileFilter accepts, descending into subdirectories dirFilter accepts (none if null). */
    public static List<File> d(IOFileFilter fileFilter, IOFileFilter dirFilter, File directory) {
        List<File> found = new ArrayList<>();
        for (File file : directory.listFiles()) {
            if (!file.isDirectory()) {
                if (fileFilter.accept(file)) {
                    found.add(file);
                }
            } else if (dirFilter != null && dirFilter.accept(file)) {
                found.addAll(d(fileFilter, dirFilter, file));
            }
        }
        return found;
    }

    /** Iterates over what d lists. */
    public static Iterator<File> l(IOFileFilter fileFilter, IOFileFilter dirFilter, File directory) {
        return d(fileFilter, dirFilter, directory).iterator();
    }

    /** Whether file was modified after reference. */
    public static boolean a(File file, File reference) throws IOException {
        return o(file, Files.getLastModifiedTime(reference.toPath()).toInstant());
    }

    /** Whether file was modified before reference. */
    public static boolean b(File file, File reference) throws IOException {
        return g(file, Files.getLastModifiedTime(reference.toPath()).toInstant());
    }

    /** Whether file was modified after instant. */
    public static boolean o(File file, Instant instant) throws IOException {
        return Files.getLastModifiedTime(file.toPath()).toInstant().isAfter(instant);
    }

    /** Whether file was modified before instant. */
    public static boolean g(File file, Instant instant) throws IOException {
        return Files.getLastModifiedTime(file.toPath()).toInstant().isBefore(instant);
    }

    /** The file of that name. */
    public static File n(String name) {
        return new File(name);
    }

    /** A new array of size files. */
    public static File[] s(int size) {
        return new File[size];
    }
}
